package jason.terminal;

import com.sun.javacard.ocfrmiclientimpl.OCFCardAccessor;

import java.io.IOException;

public class RemoteCardAccessorImpl extends OCFCardAccessor implements RemoteCardAccessor {

	public RemoteCardAccessorImpl() {
	}

	public byte[] exchangeAPDU(byte[] bytes) throws IOException {
		System.out.println("RemoteCardAccessor send:    " + arrayToString(bytes));
		byte[] bytes1 = super.exchangeAPDU(bytes);
		System.out.println("RemoteCardAccessor receive: " + arrayToString(bytes1));
		return bytes1;
	}

	private static String arrayToString(byte[] bytes) {
		StringBuffer stringbuffer = new StringBuffer();
		if (bytes != null) {
			for(int i = 0; i < bytes.length; i++) {
				String s = Integer.toHexString(bytes[i] & 0xff);
				if (s.length() < 2)
					stringbuffer.append('0');
				stringbuffer.append(s);
				stringbuffer.append(' ');
			}

		}
		return stringbuffer.toString();
	}

}
