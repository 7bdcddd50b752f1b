/*
 * Stand-in for the OpenCard Framework's SmartCard. Configured as OCF is, by
 * opencard.properties on the classpath: OpenCard.services names the card
 * service factories; OpenCard.terminals names the card in the reader, a
 * jcardsim Simulator with one applet installed, as "<applet class>|<AID>"
 * (the AID as bytes 0x.. joined by ':').
 */
package opencard.core.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import com.licel.jcardsim.base.Simulator;

import javacard.framework.AID;
import javacard.framework.Applet;

import opencard.core.terminal.CardTerminalException;

public class SmartCard {

    private static Properties properties;
    private static SmartCard card;

    private final Simulator simulator = new Simulator();

    private SmartCard(Class<? extends Applet> applet, byte[] aid) {
        simulator.installApplet(new AID(aid, (short) 0, (byte) aid.length), applet);
    }

    public static void start() throws IOException, ClassNotFoundException {
        properties = new Properties();
        try (InputStream in = ClassLoader.getSystemResourceAsStream("opencard.properties")) {
            properties.load(in);
        }
        // the applets ask for object deletion after every command
        System.setProperty("com.licel.jcardsim.object_deletion_supported", "1");
        String[] terminal = properties.getProperty("OpenCard.terminals").split("\\|");
        String[] bytes = terminal[1].trim().split(":");
        byte[] aid = new byte[bytes.length];
        for (int i = 0; i < aid.length; i++)
            aid[i] = (byte) Integer.decode(bytes[i]).intValue();
        card = new SmartCard(Class.forName(terminal[0].trim()).asSubclass(Applet.class), aid);
    }

    /** The card in the reader. */
    public static SmartCard waitForCard(CardRequest request) {
        return card;
    }

    /** Creates on this card the first class of the configured factories that is assignable to serviceClass. */
    public Object getCardService(Class serviceClass, boolean block) throws ReflectiveOperationException {
        for (String name : properties.getProperty("OpenCard.services").trim().split("\\s+")) {
            CardServiceFactory factory = (CardServiceFactory) Class.forName(name).getConstructor().newInstance();
            for (Enumeration e = factory.getClasses(new CardType()); e.hasMoreElements();) {
                Class c = (Class) e.nextElement();
                if (serviceClass.isAssignableFrom(c)) {
                    CardService service = (CardService) c.getConstructor().newInstance();
                    service.card = this;
                    return service;
                }
            }
        }
        throw new ClassNotFoundException("No card service for " + serviceClass.getName());
    }

    public static void shutdown() throws CardTerminalException {
        card = null;
    }

    byte[] transmit(byte[] command) {
        return simulator.transmitCommand(command);
    }
}
