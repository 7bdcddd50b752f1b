/*
 * Holds, per role byte, the client's key, the name of its session algorithm and a freshness
 * counter, in three Hashtables keyed by Byte, and is saved and restored whole through Java
 * serialization. setKey resets the role's counter, getFreshnessCounter creates a zero entry on
 * first read, and increaseFreshnessCounter adds one in byte arithmetic. The static tables turn
 * algorithm names into the byte values sent to the card.
 */
package jason.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.Key;
import java.util.Enumeration;
import java.util.Hashtable;

public class KeyStore implements Serializable {

	/**
	 * Parallel to algorithmValues: the name at index i has the value at index i, so "DES" maps to
	 * 3.
	 */
	protected static final String[] algorithmNames =
	{
		"DES",
	};
	
	protected static final byte[] algorithmValues =
	{
		3,
	};
	
	/**
	 * Keyed by Byte, which compares by value, so a new Byte(role) finds what an earlier one
	 * stored.
	 */
	protected Hashtable keys = new Hashtable();
	protected Hashtable sessionAlgorithms = new Hashtable();
	protected Hashtable freshnessCounters = new Hashtable();
	
	public Key getKey (byte role) {
		return (Key) keys.get (new Byte(role));
	}

	public void setKey(byte role, Key value, String sessionAlgorithm) {
		keys.put (new Byte(role), value);
		sessionAlgorithms.put (new Byte(role), sessionAlgorithm);
		// Removing the entry lets getFreshnessCounter recreate it at 0, so a new key starts its
		// count again, as the card's setKey does.
		freshnessCounters.remove (new Byte(role));
	}
	
	public static byte algorithmNameToValue (String algorithmName) {
		for (int i = 0; i < algorithmNames.length; i++) {
			if (algorithmNames[i].equals(algorithmName))
				return algorithmValues[i];
		}
		// Any name not in the table, null included, gives -1.
		return -1;
	}
	
	public static String algorithmValueToName (byte algorithmValue) {
		for (int i = 0; i < algorithmValues.length; i++) {
			if (algorithmValues[i] == algorithmValue)
				return algorithmNames[i];
		}
		return null;
	}
	
	public byte getAlgorithmValue (byte role) {
		// Uses the key's own algorithm, not the session algorithm, and throws NullPointerException
		// when the role has no key.
		return algorithmNameToValue(getKey(role).getAlgorithm());
	}

	public String getSessionAlgorithmName(byte role) {
		return (String) sessionAlgorithms.get(new Byte(role));
	}
	
	public byte getSessionAlgorithmValue(byte role) {
		return algorithmNameToValue (getSessionAlgorithmName(role));
	}
	
	public void increaseFreshnessCounter (byte role) {
		// The sum wraps in a byte: 127 + 1 is stored as -128, and two more steps give -126, the
		// value of (byte) 130.
		freshnessCounters.put (new Byte(role), new Byte ((byte) (getFreshnessCounter (role)+1)));
	}
	
	public byte getFreshnessCounter(byte role) {
		Byte b = (Byte) freshnessCounters.get(new Byte(role));
		if (b == null) {
			b = new Byte((byte)0);
			freshnessCounters.put(new Byte(role), b);
		}
		return b.byteValue();
	}
	
	public static KeyStore load (InputStream is) throws IOException {
		KeyStore keyStore = null;
		ObjectInputStream ois;
		try {
			ois = (is instanceof ObjectInputStream) ? (ObjectInputStream) is : new ObjectInputStream (is);
			keyStore = (KeyStore) ois.readObject();
			ois.close();
		} catch (ClassNotFoundException e){
			// Only a missing class is caught here and answered with null; other read failures,
			// such as data that is not a serialized stream, propagate as IOException.
			e.printStackTrace();
		}
		return keyStore;
	}
	
	public void store (OutputStream os) throws IOException {
		// As in load, an object stream passed in is used as is rather than wrapped again, and it
		// is closed after the write.
		ObjectOutputStream oos = (os instanceof ObjectOutputStream) ? (ObjectOutputStream) os : new ObjectOutputStream (os);		
		oos.writeObject(this);
		oos.close();
	}

	public void show () {
		System.out.println ("Keys:");
		Enumeration e = keys.keys();
		while (e.hasMoreElements()) {
			Byte role = (Byte) e.nextElement();
			System.out.print (role + " --> ");
			Key key = (Key) keys.get(role);
			if (key instanceof XORKey)
				System.out.println (arrayToString (((XORKey)key).getEncoded()));
			if (key instanceof XORPrivateKey)
				System.out.println (arrayToString (((XORPrivateKey)key).getEncoded()));
			if (key instanceof XORPublicKey)
				System.out.println (arrayToString (((XORPublicKey)key).getEncoded()));
		}
		System.out.println ("sessionAlgorithms:");
		e = sessionAlgorithms.keys();
		while (e.hasMoreElements()) {
			Byte role = (Byte) e.nextElement();
			System.out.println (role + " --> " + sessionAlgorithms.get(role));
		}
		System.out.println ("freshnessCounters:");
		e = freshnessCounters.keys();
		while (e.hasMoreElements()) {
			Byte role = (Byte) e.nextElement();
			System.out.println (role + " --> " + freshnessCounters.get(role));
		}
	}	
	
	private static String arrayToString (byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				// Masking turns a negative byte into 0 to 255 and a leading zero keeps two digits,
				// so {10, -1} gives "0a ff ".
				String hexString = Integer.toHexString(bytes[i] & 0xff);
				if (hexString.length() < 2)
					sb.append('0');
				sb.append(hexString);
				sb.append(' ');
			}
		}
		return sb.toString();
	}
}
