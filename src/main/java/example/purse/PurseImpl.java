package example.purse;

import java.rmi.RemoteException;

import javacard.framework.UserException;
import javacard.framework.service.CardRemoteObject;

/**
 * This purse implementation allows the user to read the purse balance and to
 * increase or decrease the balance. The balance can not be negative and it has
 * an upper limit. Increasing or decreasing the balance with a negative amount,
 * is impossible and the card side implementation of the interface will throw a
 * NEGATIVE_VALUE UserException.
 * 
 * Increasing the purse with an amount that raises the balance to a value above
 * the upper limit, is not allowed either. An OVERFLOW UserException will be
 * thrown then.
 * 
 * Similarly you can not decrease the balance with an amount bigger than the
 * current balance. This will cause the card applet to throw a UNDERFLOW
 * UserException.
 * 
 */
@SuppressWarnings("serial")
public class PurseImpl extends CardRemoteObject implements Purse {

	// The class constants
	public static final short LIMIT = 250;
	/**
	 * The client switches on these reason values, so both sides must keep the same numbers.
	 */
	public static final short NEGATIVE_VALUE = 1;
	public static final short OVERFLOW = 2;
	public static final short UNDERFLOW = 3;

	// The current amount on the purse
	private short balance;

	// This constructor is called by the Purse_Skel constructor to create
	// an instance of the purse implementation class.
	public PurseImpl() {
		// A newly installed purse starts empty.
		balance = 0;
	}

	/**
	 * @see Purse#getBalance().
	 */
	public short getBalance() throws RemoteException {
		return balance;
	}

	/**
	 * @see Purse#increaseBalance(short).
	 */
	public void increaseBalance(short amount) throws UserException,
			RemoteException {
		// A negative amount is rejected first. All checks run before the assignment, so a rejected
		// call leaves balance unchanged.
		if (amount < 0)
			UserException.throwIt(NEGATIVE_VALUE);
		// With balance 240, adding 11 gives 251 and is refused. Adding 10 gives exactly LIMIT and
		// is allowed.
		if (amount > (short) (LIMIT - balance))
			UserException.throwIt(OVERFLOW);
		balance = (short) (balance + amount);
	}

	/**
	 * @see Purse#decreaseBalance(short).
	 */
	public void decreaseBalance(short amount) throws UserException,
			RemoteException {
		if (amount < 0)
			UserException.throwIt(NEGATIVE_VALUE);
		// With balance 5, taking 6 gives -1 and is refused. Taking 5 leaves 0.
		if ((short) (balance - amount) < 0)
			UserException.throwIt(UNDERFLOW);
		balance = (short) (balance - amount);
	}
}
