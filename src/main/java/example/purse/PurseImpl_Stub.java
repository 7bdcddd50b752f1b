/*
 * Client-side proxy for the purse applet: each Purse method forwards to the RemoteRef given to the
 * constructor, naming the call by a reflected Method and boxing any short argument. Declared
 * exceptions, including the card's UserException with its reason code, are rethrown unchanged, and
 * other checked exceptions are wrapped in UnexpectedException. getJDF returns the same bytes that
 * Purse_Skel gives its Session.
 */
package example.purse;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class PurseImpl_Stub
extends RemoteStub
implements Purse, Remote, jason.client.Stub
{
    private static final long serialVersionUID = 2;
    
    /**
     * Set only in the static initializer; each one tells ref.invoke which remote call to make.
     */
    private static Method $method_decreaseBalance_0;
    private static Method $method_getBalance_1;
    private static Method $method_increaseBalance_2;
    
    static {
	try {
	    // The methods are looked up once, when the class loads, on the Purse interface. A missing
	    // method fails class initialisation with NoSuchMethodError.
	    $method_decreaseBalance_0 = Purse.class.getMethod("decreaseBalance", new Class[] {short.class});
	    $method_getBalance_1 = Purse.class.getMethod("getBalance", new Class[] {});
	    $method_increaseBalance_2 = Purse.class.getMethod("increaseBalance", new Class[] {short.class});
	} catch (NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    // constructors
    public PurseImpl_Stub(RemoteRef ref) {
	// RemoteStub keeps ref in the protected field that every method below uses.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of decreaseBalance(short)
    public void decreaseBalance(short $param_short_1)
	throws RemoteException
	, javacard.framework.UserException
    {
	try {
	    // The short is boxed as a Short in the argument array; the final 0 is the method hash
	    // passed to invoke.
	    ref.invoke(this, $method_decreaseBalance_0, new Object[] {new Short($param_short_1)}, 0);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (javacard.framework.UserException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getBalance()
    public short getBalance()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getBalance_1, new Object[] {}, 0);
	    // A null result fails here with NullPointerException and a non-Short result with
	    // ClassCastException; both are unchecked and are rethrown below.
	    return ((Short) $result).shortValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of increaseBalance(short)
    public void increaseBalance(short $param_short_1)
	throws RemoteException
	, javacard.framework.UserException
    {
	try {
	    ref.invoke(this, $method_increaseBalance_2, new Object[] {new Short($param_short_1)}, 0);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (javacard.framework.UserException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * jason.client.Stub interface.
     */
    private static final byte[] JDF = {3, -20, -88, 0, 3, 0, -27, -117, 1, 2, 32, 1, 51, 51, 126, 1, 1, 32, 1, 35};
	
    /**
     * Returns the Java Descriptor File.
     */
    public byte[] getJDF() { return JDF; }
}
