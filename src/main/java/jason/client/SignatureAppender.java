package jason.client;

import java.security.SignatureException;

/**
 * Appender that feeds the appended data into a signature instead of a buffer.
 * {@link #getBuffer()} returns the signature over all appended data.
 */
public class SignatureAppender extends Appender {
	protected MySignature signature;

	public SignatureAppender(MySignature signature) {
		this(signature, true);
	}

	public SignatureAppender(MySignature signature, boolean storeLengths) {
		super(storeLengths);
		this.signature = signature;
	}

	protected void appendIntern(byte data[], int start, int length) {
		try {
			if (signature != null) {
				signature.update(data, start, length);
			}
		} catch (SignatureException e) {
		}
	}

	public byte[] getBuffer() {
		try {
			if (signature != null) {
				return signature.sign();
			} else {
				return new byte[0];
			}
		} catch (SignatureException e) {
			return null;
		}
	}
}
