/*
 * RMI client stub for RemoteCardAccessor that forwards exchangeAPDU through the remote reference,
 * using a Method looked up once when the class loads.
 */
package jason.terminal;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemoteCardAccessorImpl_Stub extends RemoteStub implements RemoteCardAccessor {

	public RemoteCardAccessorImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	public byte[] exchangeAPDU(byte[] apdu) throws IOException {
		try {
			// The long constant is the method hash the remote reference passes to identify
			// exchangeAPDU on the server side.
			return (byte[]) ref.invoke(this, exchangeAPDUMethod, new Object[] {apdu}, -1007760648049202316L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	private static final long serialVersionUID = 2L;

	private static Method exchangeAPDUMethod;

	static { 
		try {
			// A failed lookup aborts class initialization with NoSuchMethodError instead of
			// leaving the method null.
			exchangeAPDUMethod = RemoteCardAccessor.class.getMethod("exchangeAPDU", new Class[] {byte[].class});
		} catch (NoSuchMethodException ex) {
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
}
