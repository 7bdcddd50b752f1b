package jason.terminal;

import com.sun.javacard.ocfrmiclientimpl.OCFCardAccessorFactory;

import java.util.Enumeration;
import java.util.Vector;

import opencard.core.service.CardType;

public class RemoteCardAccessorFactory extends OCFCardAccessorFactory {

	public RemoteCardAccessorFactory() {
	}

	protected Enumeration getClasses(CardType cardtype) {
		Vector vector = new Vector(1);
		vector.addElement(remoteCardAccessorImplClass != null ? remoteCardAccessorImplClass : (remoteCardAccessorImplClass = loadClass("jason.terminal.RemoteCardAccessorImpl")));
		return vector.elements();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	static Class remoteCardAccessorImplClass;

}
