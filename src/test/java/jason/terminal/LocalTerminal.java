/*
 * Starts OpenCard, takes the first card that offers a RemoteCardAccessor service, and exports
 * itself over RMI in a new registry on a free port, so the SecureCardAccessor objects that
 * connect() returns reach the card through exchangeAPDU. Each command first passes through the
 * commands operator, and lastCommand and lastResponse keep what the card got and what it answered
 * for the tests to check. putKeys selects the purse applet and loads a fresh random key for each
 * of roles 0 to 3, returning the client's matching KeyStore. purseAID looks the applet's AID up
 * through Ans, using ans.properties redirected to this terminal's port.
 */
package jason.terminal;

import static org.junit.Assert.assertTrue;

import jason.client.Ans;
import jason.client.KeyStore;
import jason.client.SecureCardAccessor;
import jason.client.XORPrivateKey;
import jason.client.XORPublicKey;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.function.UnaryOperator;

import com.sun.javacard.javax.smartcard.rmiclient.JavaCardRMIConnect;

import opencard.core.service.CardRequest;
import opencard.core.service.SmartCard;

/**
 * The terminal in the tests' JVM: a new card of opencard.properties, taken as jason.terminal.Main
 * takes it, behind a registry on a free port. Commands can be rewritten on their way to the card.
 */
public class LocalTerminal implements RemoteCardAccessor {

    public final int port;
    /**
     * Identity by default; a test may replace it to rewrite commands, and it may change the array
     * in place, since whatever it returns is what goes to the card.
     */
    public UnaryOperator<byte[]> commands = UnaryOperator.identity();
    public byte[] lastCommand, lastResponse;

    private final RemoteCardAccessor card;

    public LocalTerminal() throws Exception {
        SmartCard.start();
        card = (RemoteCardAccessor) SmartCard.waitForCard(new CardRequest(1, null, RemoteCardAccessor.class))
                .getCardService(RemoteCardAccessor.class, true);
        // Binding port 0 lets the system pick a free port; the socket is closed at once so that
        // the registry can be created on that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Exporting on port 0 lets RMI choose the object's own port; only the registry sits on the
        // chosen port.
        LocateRegistry.createRegistry(port).rebind("RemoteCardAccessor", UnicastRemoteObject.exportObject(this, 0));
    }

    public byte[] exchangeAPDU(byte[] apdu) throws IOException {
        // lastCommand keeps the command after rewriting, not the one the client sent, so tests see
        // exactly what reached the card.
        lastCommand = commands.apply(apdu);
        return lastResponse = card.exchangeAPDU(lastCommand);
    }

    /** ans.properties pointed at this terminal. */
    public Properties ansProperties() throws IOException {
        Properties properties = new Properties();
        properties.load(ClassLoader.getSystemResourceAsStream("jason/client/ans.properties"));
        // Overrides the file's port so anything built from these properties talks to this
        // registry.
        properties.setProperty("port", Integer.toString(port));
        return properties;
    }

    public SecureCardAccessor connect() throws IOException {
        SecureCardAccessor accessor = new SecureCardAccessor();
        accessor.setRemote("localhost", port);
        return accessor;
    }

    public static XORPrivateKey randomKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return new XORPrivateKey(bytes);
    }

    /** Puts new keys of the card and the purse's three roles on the card; answers the client's key store. */
    public KeyStore putKeys() throws IOException {
        SecureCardAccessor accessor = connect();
        new JavaCardRMIConnect(accessor).selectApplet(purseAID());
        KeyStore keyStore = new KeyStore();
        // For the card role the store keeps the public half and the card gets the private key as
        // key type 0x88. For every other role it is the reverse: the store keeps the private key
        // and the card gets the public half as type 0x89. The assert stops setup if the card
        // refuses any key.
        for (byte role = 0; role < 4; role++) {
            XORPrivateKey key = randomKey();
            boolean isCard = role == SecureCardAccessor.ROLE_CARD;
            keyStore.setKey(role, isCard ? new XORPublicKey(key) : key, "DES");
            assertTrue(accessor.putKey((byte) (isCard ? 0x88 : 0x89), (byte) 3, isCard ? key : new XORPublicKey(key), role));
        }
        return keyStore;
    }

    public byte[] purseAID() throws IOException {
        // An empty key store is enough here, because only the AID lookup is needed.
        return new Ans(new KeyStore(), ansProperties()).getAppletAID("jcrmi.server.Purse");
    }
}
