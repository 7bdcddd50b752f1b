/*
 * Message-only security exception, catchable as JasonSecurityException or RemoteException.
 */
package jason.client;

public class InvalidSignatureException extends JasonSecurityException {
	public InvalidSignatureException(String message) { 
		super(message); 
	}
}
