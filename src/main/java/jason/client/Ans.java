/*
 * Connects a client to a Java Card over RMI, selects an applet by its stored AID, logs in with a
 * role, and returns the applet's initial remote reference. All settings live in one Properties
 * object. "host" and "port" hold the link settings, and any other key maps an applet name to a
 * colon-separated AID string. The constructors load the settings and call init, which opens the
 * connection; getApplet only works after that.
 */
package jason.client;

import com.sun.javacard.javax.smartcard.rmiclient.JavaCardRMIConnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Properties;

public class Ans {

	
	static {
		/* Load low level functions */
		System.loadLibrary("NativeMethods");
	}

	protected Properties 				properties;
	protected KeyStore 					keyStore;
	protected JavaCardRMIConnect 		javaCardRMIConnect;
	protected SecureCardAccessor 		cardAccessor;
	
	public Ans(KeyStore keyStore) {
		properties = new Properties();
		try {
			properties.load(ClassLoader.getSystemResourceAsStream("jason/client/ans.properties"));
			init(keyStore);
		} catch (IOException e) {
			e.printStackTrace();
			cardAccessor = null;
			javaCardRMIConnect = null;
			
		}
	}

	public Ans(KeyStore keyStore, Properties properties) {
		this.properties = properties;
		init(keyStore);
	}

	protected void init(KeyStore keyStore) {

		this.keyStore = keyStore;

		this.cardAccessor = new SecureCardAccessor();
		
		try {  	
			// Defaults apply when the keys are absent. A non-numeric port makes parseInt throw
			// NumberFormatException, which is not caught here. If setRemote throws,
			// javaCardRMIConnect is never assigned.
			cardAccessor.setRemote(properties.getProperty("host", "localhost"),Integer.parseInt(properties.getProperty("port", "8080")));
			System.out.println("RMI connecting....");
    		javaCardRMIConnect = new JavaCardRMIConnect(cardAccessor);
		} catch (RemoteException e) { 	System.out.println("Cannot connect to host");	}
    }
	
	/**
	 * Returns the Remote Java Card object to the client
	 * Before this, the client logs in to the card with the given role
	 */
	public Object getApplet (String appletName, byte role) throws IOException {
		System.out.println("selectApplet");
		// Null when construction could not read the settings or reach the host; that case is
		// reported as RemoteException.
		if (javaCardRMIConnect == null)
			throw new RemoteException("Cannot connect to host");
		javaCardRMIConnect.selectApplet (getAppletAID(appletName));
			
		// LoginException extends RemoteException, which is an IOException, so both connection and
		// login failures come through the declared IOException.
		if (cardAccessor.login (role, keyStore)) {
			System.out.println("Logged in");
			System.out.println("\ngetInitialReference");
			return javaCardRMIConnect.getInitialReference();
		} else {
			System.out.println("Not logged in");
			throw new LoginException("Could not log in as role " + role);
		}
	}
	
	/**
	 * Changes only the stored setting; the existing connection is not rebuilt until init runs
	 * again.
	 */
	public void setHost(String host) {
		properties.setProperty ("host", host);
	}
	
	public void setPort (int port) {
		properties.setProperty ("port", Integer.toString(port));
	}
	
	/**
	 * Merges the keys from the stream into the current settings and closes the stream, so callers
	 * must not reuse it afterwards.
	 */
	public void load (InputStream is) throws IOException {
		properties.load(is);
		is.close();
	}
	
	public void store(OutputStream os) throws IOException {
		properties.store(os, null);
		os.close();
	}
	
	public void addApplet (String name, String appletAID) {
		properties.setProperty (name, appletAID);
	}
		
	/**
	 * Writes each byte as unpadded lowercase hex with a 0x prefix and joins them with colons, e.g.
	 * {0xA0, 0x05} becomes "0xa0:0x5"; getAppletAID reads this form back.
	 */
	public void addApplet (String name, byte[] appletAID) {		
		StringBuffer sb = new StringBuffer();
		boolean colonStart = true;
		for (int i = 0; i < appletAID.length; i++) {
			if (!colonStart)
				sb.append(':');
			else
				colonStart = false;
			sb.append("0x"); 
			sb.append(Integer.toHexString((appletAID[i] & 0xff)));	
		}
		addApplet (name, sb.toString());
	}
	
	public void deleteApplet (String name) {
		properties.remove(name);
	}
	
	/**
	 * Splits the stored string at its colons, one byte per part. Parts starting with 0x are parsed
	 * as hex, the others as decimal, and each value is cast to byte, so "0xa0:0x5" gives
	 * {(byte)0xA0, 5}. The name must already be stored, because a missing key yields null from
	 * getProperty.
	 */
	public byte[] getAppletAID(String name) {
		String appletAIDstr = properties.getProperty(name);
		int arrayLength = 1;
		for (int i = 0; i < appletAIDstr.length(); i++) {
			if (appletAIDstr.charAt(i)==':')
				arrayLength++;
		}
		byte[] appletAID = new byte[arrayLength];
		
		int lastIndex = 0;
		for (int i = 0; i < arrayLength; i++) {
			String str;
			if (i==arrayLength-1)
				str = appletAIDstr.substring(lastIndex);
			else
				str = appletAIDstr.substring(lastIndex, appletAIDstr.indexOf(':', lastIndex));

			if (!str.startsWith("0x")) {
				appletAID[i] = (byte) Integer.parseInt (str);
			} else {
				str = str.substring(2);
				appletAID[i] = (byte) Integer.parseInt(str, 16);
			}
			// Advances to the character after the next colon, which is the start of the following
			// part.
			lastIndex = appletAIDstr.indexOf(':', lastIndex+1)+1;
		}
		return appletAID;		
	}
	
	
}
