/*
 * Runs one session against the purse applet: it loads keystore.dat, gets a Purse proxy through Ans
 * for the bank role, reads the balance, adds 25, subtracts 12 and prints the balance after each
 * step. Card UserException reasons are matched against the PurseImpl codes, and the key store is
 * written back to the file on every exit path.
 */
package example.client;

import example.purse.Purse;
import example.purse.PurseImpl;

import jason.client.Ans;
import jason.client.InvalidFreshnessCounterException;
import jason.client.KeyStore;
import jason.client.LoginException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javacard.framework.UserException;

public class Client {

	public static void main(String[] args) throws Exception {

		final KeyStore ks = KeyStore.load(new FileInputStream("keystore.dat"));

		Ans ans = new Ans(ks);

		try {

			Purse purse = (Purse) ans.getApplet("jcrmi.server.Purse",
					Purse.ROLE_BANK);

			System.out.println("\npurse.getBalance()");
			// Balances print in hex, so a balance of 25 appears as 19.
			System.out.println("Balance: "
					+ Integer.toHexString(purse.getBalance()));

			System.out.println("\npurse.increaseBalance()");
			purse.increaseBalance((short) 25);

			System.out.println("Balance after increase: "
					+ Integer.toHexString(purse.getBalance()));

			System.out.println("\npurse.decreaseBalance()");
			purse.decreaseBalance((short) 12);

			System.out.println("Balance after decrease: "
					+ Integer.toHexString(purse.getBalance()));

		} catch (UserException ue) {
			// A reason other than the three codes matches no case and prints nothing.
			switch (ue.getReason()) {
			case PurseImpl.NEGATIVE_VALUE:
				System.out
						.println("You cannot increase or decrease the balance with a negative amount.");
				break;
			case PurseImpl.OVERFLOW:
				System.out.println("Maximum amount is reached.");
				break;
			case PurseImpl.UNDERFLOW:
				System.out.println("Negative balance not allowed");
				break;
			}
		} catch (LoginException le) {
			System.out.println(le.getMessage());
		} catch (InvalidFreshnessCounterException ife) {
			System.out.println("Freshness error: " + ife.getMessage());
		} finally {
			// Sits in finally so the key store is saved even after an exception.
			try {
				ks.store(new FileOutputStream("keystore.dat"));
			} catch (IOException ioe) {
				System.out.println("Cannot write keystore.dat: "
						+ ioe.getMessage());
			}
		}
	}

	private static String arrayToString(byte[] a) {
		StringBuffer s = new StringBuffer();
		if (a != null) {
			// Each byte is masked to 0..255 and padded to two hex digits, so {10, -1} gives "0a ff
			// "; null yields an empty string.
			for (int i = 0; i < a.length; i++) {
				String e = Integer.toHexString(a[i] & 0xFF);
				if (e.length() < 2)
					s.append('0');
				s.append(e);
				s.append(' ');
			}
		}
		return s.toString();
	}

}
