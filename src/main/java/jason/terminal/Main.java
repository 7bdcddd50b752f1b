/*
 * Starts OpenCard, waits for a card that offers a RemoteCardAccessor service, exports that service
 * for RMI and binds it as RemoteCardAccessor in the registry on localhost port 8080, replacing any
 * earlier binding. A separate thread checks standard input once a second; on any input it shuts
 * OpenCard down and exits the process.
 */
package jason.terminal;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;

import opencard.core.service.CardRequest;
import opencard.core.service.SmartCard;
import opencard.core.terminal.CardTerminalException;

public class Main {

	public static void main(String args[]) throws Exception {
		SmartCard.start();

		RemoteCardAccessor cardService = (RemoteCardAccessor) SmartCard.waitForCard(new CardRequest(1, null, RemoteCardAccessor.class)).getCardService(RemoteCardAccessor.class, true);

		UnicastRemoteObject.exportObject(cardService);

		Naming.rebind("//localhost:8080/RemoteCardAccessor", cardService);

		System.out.println("RemoteCardAccessor is running.");
		System.out.println("Press enter to shutdown the terminal.");

		new ShutdownThread().start();
	}

	static class ShutdownThread extends Thread {

		public void run() {
			try {
				while (System.in.available() <= 0)
					sleep(1000);
			} catch (IOException ioe) {
			} catch (InterruptedException ie) {
			}
			try {
				SmartCard.shutdown();
			} catch (CardTerminalException e) {
				System.err.println("Could not shutdown terminal");
			}
			System.out.println("Terminal is shutdown");
			System.exit(0);
		}

		ShutdownThread() {
		}
	}

}
