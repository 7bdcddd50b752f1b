/*
 * Deserializes a KeyStore from the file named in the first argument and calls show on it.
 */
package jason.client;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class ReadKeyStore {
	public static void main(String[] args) {
		try {
			String keyStoreName = args[0];
			ObjectInputStream ois = new ObjectInputStream (new FileInputStream (keyStoreName));
			KeyStore keyStore = (KeyStore) ois.readObject();
			ois.close();
			keyStore.show();
		} catch (Exception e) {
			System.out.println ("Cannot show keystore");
		}
	}
}
