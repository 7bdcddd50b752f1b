/*
 * Message-only security exception, catchable as JasonSecurityException or RemoteException.
 */
package jason.client;

public class InvalidFreshnessCounterException extends JasonSecurityException {
	public InvalidFreshnessCounterException (String message) {
		super(message);
	}
}
