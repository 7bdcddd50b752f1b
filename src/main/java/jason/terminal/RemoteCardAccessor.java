/*
 * Remote interface for sending one command APDU and getting back the response bytes.
 */
package jason.terminal;

import java.io.IOException;
import java.rmi.Remote;

public interface RemoteCardAccessor extends Remote {

	public byte[] exchangeAPDU(byte[] apdu) throws IOException;

}
