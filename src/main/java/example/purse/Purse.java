package example.purse;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javacard.framework.UserException;

/**
 * The server interface to the purse card.
 */
public interface Purse extends Remote {

	// Role constants
	byte ROLE_ANYBODY = 0;
	/**
	 * These values are used as the role argument to getApplet, as the client does with ROLE_BANK.
	 * Changing a value changes which role is requested.
	 */
	byte ROLE_MERCHANT = 1;
	byte ROLE_BANK = 2;
	byte ROLE_OWNER = 3;

	/**
	 * Gets the purse balance.
	 * 
	 * @return the current purse balance
	 * @throws RemoteException
	 */
	short getBalance() throws RemoteException;

	/**
	 * Increases the purse balance.
	 * 
	 * @param amount
	 *            The amount to be added to the purse balance.
	 * @throws RemoteException
	 *             if an error occurs in the communication with the server.
	 * @throws UserException
	 *             if the purse can not be increased with this amount.
	 */
	void increaseBalance(short amount) throws RemoteException, UserException;

	/**
	 * Decreases the purse balance.
	 * 
	 * @param amount
	 *            The amount to be subtracted from the purse balance.
	 * @throws RemoteException
	 *             if an error occurs in the communication with the server.
	 * @throws UserException
	 *             if the purse can not be decreased with this amount.
	 */
	void decreaseBalance(short amount) throws RemoteException, UserException;
}
