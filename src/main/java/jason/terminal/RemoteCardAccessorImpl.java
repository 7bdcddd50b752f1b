/*
 * Wraps the inherited OCF accessor's APDU exchange and prints each command and its response to
 * standard output as space-separated hex bytes.
 */
package jason.terminal;

import com.sun.javacard.ocfrmiclientimpl.OCFCardAccessor;

import java.io.IOException;

public class RemoteCardAccessorImpl extends OCFCardAccessor implements RemoteCardAccessor {

	public RemoteCardAccessorImpl() {
	}

	public byte[] exchangeAPDU(byte[] apdu) throws IOException {
		System.out.println("RemoteCardAccessor send:    " + arrayToString(apdu));
		// Delegates the real exchange; if it throws, the receive line is never printed.
		byte[] response = super.exchangeAPDU(apdu);
		System.out.println("RemoteCardAccessor receive: " + arrayToString(response));
		return response;
	}

	private static String arrayToString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		// A null array produces an empty string instead of failing.
		if (bytes != null) {
			for(int i = 0; i < bytes.length; i++) {
				// Masking with 0xff gives the unsigned value, so byte -1 prints as ff rather than
				// ffffffff; one-digit values are zero-padded, so 0x0A prints as 0a.
				String s = Integer.toHexString(bytes[i] & 0xff);
				if (s.length() < 2)
					sb.append('0');
				sb.append(s);
				sb.append(' ');
			}

		}
		return sb.toString();
	}

}
