package example.purse;

import jason.server.KeyStore;
import jason.server.Session;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.service.Dispatcher;
import javacard.framework.service.RMIService;

/**
 *         Java Card applet source of Purse.
 */

public class Purse_Skel extends Applet {

    private Dispatcher dispatcher;

    /**
     * This holds the same bytes as the JDF in PurseImpl_Stub, written as unsigned casts: (byte)236
     * equals -20.
     */
    private static final byte[] JDF = {3, (byte)236, (byte)168, (byte)0, (byte)3, (byte)0, (byte)229, (byte)139, (byte)1, (byte)2, (byte)32, (byte)1, (byte)51, (byte)51, (byte)126, (byte)1, (byte)1, (byte)32, (byte)1, (byte)35};
	
	
	/**
	 * Purse_Skel constructor 
	 * Instantiates Dispatcher.
	 * Instantiates PurseImpl.
	 * Instantiates KeyStore.
	 * Instantiates a Session (wrapped with the KeyStore and the JDF).
	 * 
	 * Adds Dispatcher services: Session, RMIService
	 * Registers the applet
	 */
	public Purse_Skel() {
		
		// The capacity of 4 matches the four addService calls below.
		dispatcher = new Dispatcher((short)(4));
		PurseImpl impl = new PurseImpl();
		KeyStore ks = new KeyStore((short)(4));
		Session session = new Session(ks,JDF);
		// In PROCESS_COMMAND the session is added before RMIService, so it handles the command
		// first.
		dispatcher.addService(session, Dispatcher.PROCESS_INPUT_DATA);
		
		dispatcher.addService(session, Dispatcher.PROCESS_COMMAND);
		
		RMIService rmiService = new RMIService(impl);
		dispatcher.addService(rmiService, Dispatcher.PROCESS_COMMAND);
		
		dispatcher.addService(session, Dispatcher.PROCESS_OUTPUT_DATA);
		// With no arguments, the applet registers under the AID it was installed with. The install
		// parameters are not read.
		register();
		

    }

    public static void install(byte[] bArray, short bOffset, byte bLength ) {
		new Purse_Skel();
    }

    public boolean select() {
		return true;
    }

    public void process(APDU apdu) throws ISOException {
		dispatcher.process(apdu);
		// Objects that became unreachable while handling this APDU are released after every
		// command.
		JCSystem.requestObjectDeletion();
    }
	

}
