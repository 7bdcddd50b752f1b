package example.client;

import example.purse.Purse;

import jason.client.Ans;
import jason.client.KeyStore;
import jason.client.SecureCardAccessor;
import jason.client.XORPrivateKey;
import jason.client.XORPublicKey;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;

/**
 * Makes the keys of the example: a random XOR private key for the card and for each role of the
 * purse. The client's half goes to keystore.dat (the card's public key, the roles' private keys),
 * the card's half onto the card through the running terminal (its private key, the roles' public
 * keys).
 */
public class KeySetup extends Ans {

	private static final String SESSION_ALGORITHM = "DES";
	private static final byte TYPE_XOR_PRIVATE_KEY = (byte) 0x88;
	private static final byte TYPE_XOR_PUBLIC_KEY = (byte) 0x89;

	public KeySetup(KeyStore keyStore) {
		super(keyStore);
	}

	private void putKey(byte role, Key key, byte type) throws IOException {
		if (!cardAccessor.putKey(type, KeyStore.algorithmNameToValue(SESSION_ALGORITHM), key, role))
			throw new IOException("The card refused the key of role " + role);
		System.out.println("The card accepted the key of role " + role);
	}

	public static void main(String[] args) throws IOException {
		final KeyStore ks = new KeyStore();
		KeySetup setup = new KeySetup(ks);
		setup.javaCardRMIConnect.selectApplet(setup.getAppletAID("jcrmi.server.Purse"));

		SecureRandom random = new SecureRandom();
		byte[] roles = { SecureCardAccessor.ROLE_CARD, Purse.ROLE_MERCHANT, Purse.ROLE_BANK, Purse.ROLE_OWNER };
		for (int i = 0; i < roles.length; i++) {
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			XORPrivateKey privateKey = new XORPrivateKey(bytes);
			XORPublicKey publicKey = new XORPublicKey(privateKey);
			if (roles[i] == SecureCardAccessor.ROLE_CARD) {
				ks.setKey(roles[i], publicKey, SESSION_ALGORITHM);
				setup.putKey(roles[i], privateKey, TYPE_XOR_PRIVATE_KEY);
			} else {
				ks.setKey(roles[i], privateKey, SESSION_ALGORITHM);
				setup.putKey(roles[i], publicKey, TYPE_XOR_PUBLIC_KEY);
			}
		}
		ks.store(new FileOutputStream("keystore.dat"));
		System.out.println("Wrote keystore.dat");
	}
}
