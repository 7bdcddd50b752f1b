/*
 * Exercises Ans and the client crypto against a LocalTerminal: role logins and purse calls, key
 * and freshness checks on the card, the connection error, the restart of signature and cipher
 * after each message, and the stored applet table.
 */
package jason.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import example.purse.Purse;
import example.purse.PurseImpl;

import jason.terminal.LocalTerminal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Properties;

import javacard.framework.UserException;

import org.junit.Test;

public class AnsTest {

    @Test
    public void merchantDecreasesThroughGetApplet() throws Exception {
        LocalTerminal terminal = new LocalTerminal();
        KeyStore keys = terminal.putKeys();
        Ans ans = new Ans(keys, terminal.ansProperties());
        ((Purse) ans.getApplet("jcrmi.server.Purse", Purse.ROLE_BANK)).increaseBalance((short) 20);

        // The bank has raised the balance to 20 and the merchant lowers it by 5 to 15; a further
        // 16 would go below zero, so the card answers UNDERFLOW.
        Purse merchant = (Purse) ans.getApplet("jcrmi.server.Purse", Purse.ROLE_MERCHANT);
        merchant.decreaseBalance((short) 5);
        assertEquals(15, merchant.getBalance());
        try {
            merchant.decreaseBalance((short) 16);
            fail("balance below 0");
        } catch (UserException e) {
            assertEquals(PurseImpl.UNDERFLOW, e.getReason());
        }
    }

    @Test
    public void aBankKeyTheCardDoesNotHoldCannotLogIn() throws Exception {
        LocalTerminal terminal = new LocalTerminal();
        KeyStore keys = terminal.putKeys();
        // Only the client's bank key is replaced; the card keeps the old one, so the login as role
        // 2 fails.
        keys.setKey(Purse.ROLE_BANK, LocalTerminal.randomKey(), "DES");
        try {
            new Ans(keys, terminal.ansProperties()).getApplet("jcrmi.server.Purse", Purse.ROLE_BANK);
            fail("logged in");
        } catch (LoginException e) {
            assertEquals("Could not log in as role 2", e.getMessage());
        }
    }

    @Test
    public void aFreshnessCounterBehindTheCardIsRefused() throws Exception {
        LocalTerminal terminal = new LocalTerminal();
        KeyStore keys = terminal.putKeys();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The saved copy keeps the bank counter from before the signed call below, while the live
        // store and the card move past it.
        keys.store(saved);
        ((Purse) new Ans(keys, terminal.ansProperties()).getApplet("jcrmi.server.Purse", Purse.ROLE_BANK)).increaseBalance((short) 1);

        KeyStore behind = KeyStore.load(new ByteArrayInputStream(saved.toByteArray()));
        // Getting the applet still succeeds with the old copy; it is the signed call that is
        // refused, because its counter is behind the card's.
        Purse purse = (Purse) new Ans(behind, terminal.ansProperties()).getApplet("jcrmi.server.Purse", Purse.ROLE_BANK);
        try {
            purse.increaseBalance((short) 1);
            fail("the card took an old freshness counter");
        } catch (JasonSecurityException e) {
            assertEquals("For security reasons the card does not accept the command", e.getMessage());
        }
    }

    @Test
    public void freshnessCountersGoOnPast127() throws Exception {
        LocalTerminal terminal = new LocalTerminal();
        KeyStore keys = terminal.putKeys();
        Purse bank = (Purse) new Ans(keys, terminal.ansProperties()).getApplet("jcrmi.server.Purse", Purse.ROLE_BANK);
        for (int call = 0; call < 65; call++) // each call counts twice: the signed call and its signed answer
            bank.increaseBalance((short) 0);
        // 65 calls counted twice reach 130, which as a byte is -126, so the counter passes 127 and
        // wraps through -128 without the card refusing any call.
        assertEquals((byte) 130, keys.getFreshnessCounter(Purse.ROLE_BANK));
    }

    @Test
    public void anUnreachableHostIsReported() throws Exception {
        Properties properties = new Properties();
        properties.load(ClassLoader.getSystemResourceAsStream("jason/client/ans.properties"));
        // Port 0 picks a free port, and closing the socket at the end of the block leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            properties.setProperty("port", Integer.toString(socket.getLocalPort()));
        }
        try {
            new Ans(new KeyStore(), properties).getApplet("jcrmi.server.Purse", Purse.ROLE_BANK);
            fail("no error");
        } catch (RemoteException e) {
            assertEquals("Cannot connect to host", e.getMessage());
        }
    }

    @Test
    public void signatureAndCipherStartAgainAfterEachMessage() throws Exception {
        byte[] message = {1, 2, 3};
        MySignature signature = new MySignature(new XORSignature());
        signature.initSign(LocalTerminal.randomKey());
        signature.update(message, 0, 3);
        byte[] first = signature.sign();
        byte[] kept = first.clone();
        signature.update(message, 0, 3);
        byte[] out = new byte[10];
        // The second sign writes its 8 bytes into out from offset 1; the same message must give
        // the same signature, so the signing state restarts after each sign.
        assertEquals(8, signature.sign(out, 1, 9));
        // The array returned by the first sign must not be changed by the second sign.
        assertArrayEquals(kept, first);
        assertArrayEquals(kept, Arrays.copyOfRange(out, 1, 9));

        MyCipher cipher = new MyCipher(new XORCipher(), new XORProvider(), "XOR");
        cipher.init(MyCipher.ENCRYPT_MODE, new XORKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
        // doFinal puts the key position back to 0, so the 3-byte message encrypts the same twice;
        // otherwise the second would start at key byte 3.
        assertArrayEquals(cipher.doFinal(message), cipher.doFinal(message));
    }

    @Test
    public void appletTableKeepsAIDs() throws Exception {
        Ans ans = new Ans(new KeyStore(), new Properties());
        // Bytes above 0x7f and a zero byte check that the AID survives its string form in the
        // properties.
        byte[] aid = {(byte) 0xa0, 0, 0x7f, (byte) 0x80, (byte) 0xff};
        ans.addApplet("wallet", aid);
        // An applet can also be added from a string; this one is deleted again, so it must be
        // absent from the stored properties.
        ans.addApplet("old", "1:2");
        ans.deleteApplet("old");
        ans.setPort(9090);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        ans.store(stored);

        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(stored.toByteArray()));
        assertEquals("9090", properties.getProperty("port"));
        assertEquals(null, properties.getProperty("old"));
        Ans loaded = new Ans(new KeyStore(), properties);
        assertArrayEquals(aid, loaded.getAppletAID("wallet"));
    }
}
