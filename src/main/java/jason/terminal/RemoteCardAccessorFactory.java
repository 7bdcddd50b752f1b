/*
 * Factory that makes the inherited OCF accessor factory build RemoteCardAccessorImpl instances
 * instead of its default accessor class.
 */
package jason.terminal;

import com.sun.javacard.ocfrmiclientimpl.OCFCardAccessorFactory;

import java.util.Enumeration;
import java.util.Vector;

import opencard.core.service.CardType;

public class RemoteCardAccessorFactory extends OCFCardAccessorFactory {

	public RemoteCardAccessorFactory() {
	}

	/**
	 * Ignores the card type and yields a one-element enumeration holding only the logging accessor
	 * class.
	 */
	protected Enumeration getClasses(CardType cardType) {
		Vector vector = new Vector(1);
		vector.addElement(RemoteCardAccessorImpl.class);
		return vector.elements();
	}

}
