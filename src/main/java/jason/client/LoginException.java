/*
 * Message-only RemoteException that Ans.getApplet throws when login to the card fails.
 */
package jason.client;

import java.rmi.RemoteException;

public class LoginException extends RemoteException {
  public LoginException(String s) { 
  	super(s); 
  }
}
