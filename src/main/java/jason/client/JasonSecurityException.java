/*
 * Base of the client's security exceptions; extending RemoteException lets remote method
 * signatures declare it.
 */
package jason.client;

import java.rmi.RemoteException;

public class JasonSecurityException extends RemoteException {
  public JasonSecurityException(String msg) { super(msg); }
}
