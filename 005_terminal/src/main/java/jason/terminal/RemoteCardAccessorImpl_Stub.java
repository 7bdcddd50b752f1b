package jason.terminal;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemoteCardAccessorImpl_Stub extends RemoteStub implements RemoteCardAccessor {

	public RemoteCardAccessorImpl_Stub(RemoteRef remoteref) {
		super(remoteref);
	}

	public byte[] exchangeAPDU(byte[] abyte0) throws IOException {
		byte[] result = null;
		try {
			result = (byte[]) ref.invoke(this, exchangeAPDUMethod, new Object[] {abyte0}, -1007760648049202316L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
		return result;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	private static final long serialVersionUID = 2L;

	private static Method exchangeAPDUMethod;

	static Class remoteCardAccessorClass;

	static Class byteArrayClass;

	static { 
		try {
			exchangeAPDUMethod = (remoteCardAccessorClass != null ? remoteCardAccessorClass : (remoteCardAccessorClass = loadClass("jason.terminal.RemoteCardAccessor"))).getMethod("exchangeAPDU", new Class[] {byteArrayClass != null ? byteArrayClass : (byteArrayClass = loadClass("[B"))});
		} catch (NoSuchMethodException ex) {
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
}
