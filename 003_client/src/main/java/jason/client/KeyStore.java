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

	protected static final String[] algorithmNames =
	{
		"DES",
	};
	
	protected static final byte[] algorithmValues =
	{
		3,
	};
	
	protected Hashtable keys = new Hashtable();
	protected Hashtable sessionAlgorithms = new Hashtable();
	protected Hashtable freshnessCounters = new Hashtable();
	
	public Key getKey (byte keyType) {
		return (Key) keys.get (new Byte(keyType));
	}

	public void setKey(byte keyType, Key value, String sessionAlgorithm) {
		keys.put (new Byte(keyType), value);
		sessionAlgorithms.put (new Byte(keyType), sessionAlgorithm);
	}
	
	public static byte algorithmNameToValue (String algorithmName) {
		for (int i = 0; i < algorithmNames.length; i++) {
			if (algorithmNames[i].equals(algorithmName))
				return algorithmValues[i];
		}
		return -1;
	}
	
	public static String algorithmValueToName (byte algorithmValue) {
		for (int i = 0; i < algorithmValues.length; i++) {
			if (algorithmValues[i] == algorithmValue)
				return algorithmNames[i];
		}
		return null;
	}
	
	public byte getAlgorithmValue (byte keyType) {
		return algorithmNameToValue(getKey(keyType).getAlgorithm());
	}

	public String getSessionAlgorithmName(byte keyType) {
		return (String) sessionAlgorithms.get(new Byte(keyType));
	}
	
	public byte getSessionAlgorithmValue(byte keyType) {
		return algorithmNameToValue (getSessionAlgorithmName(keyType));
	}
	
	public void increaseFreshnessCounter (byte keyType) {
		freshnessCounters.put (new Byte(keyType), new Byte ((byte) (getFreshnessCounter (keyType)+1)));
	}
	
	public byte getFreshnessCounter(byte keyType) {
		Byte b = (Byte) freshnessCounters.get(new Byte(keyType));
		if (b == null) {
			b = new Byte((byte)0);
			freshnessCounters.put(new Byte(keyType), b);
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
			e.printStackTrace();
		}
		return keyStore;
	}
	
	public void store (OutputStream os) throws IOException {
		ObjectOutputStream oos = (os instanceof ObjectOutputStream) ? (ObjectOutputStream) os : new ObjectOutputStream (os);		
		oos.writeObject(this);
		oos.close();
	}

	public void show () {
		System.out.println ("Keys:");
		Enumeration e = keys.keys();
		while (e.hasMoreElements()) {
			Byte aByte = (Byte) e.nextElement();
			System.out.print (aByte + " --> ");
			Key key = (Key) keys.get(aByte);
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
			Byte aByte = (Byte) e.nextElement();
			System.out.println (aByte + " --> " + sessionAlgorithms.get(aByte));
		}
		System.out.println ("freshnessCounters:");
		e = freshnessCounters.keys();
		while (e.hasMoreElements()) {
			Byte aByte = (Byte) e.nextElement();
			System.out.println (aByte + " --> " + freshnessCounters.get(aByte));
		}
	}	
	
	private static String arrayToString (byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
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
