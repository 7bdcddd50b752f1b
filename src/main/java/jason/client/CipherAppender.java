/*
 * Sends every appended byte through the cipher's update, length prefixes included, because all of
 * Appender's append methods route through the overridden appendIntern. getBuffer then adds the
 * doFinal output.
 */
package jason.client;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

  /**
   * Appender that passes the appended bytes through the cipher, if one is set.
   */
  public class CipherAppender extends Appender {
		protected MyCipher cipher;
		
		public CipherAppender (MyCipher cipher) {
			this (cipher, true);
		}
		public CipherAppender (MyCipher cipher, boolean storeLengths) {
			super(storeLengths);
			this.cipher = cipher;
		}
		
		protected void appendIntern (byte[] bytes, int offset, int length) {
			if (cipher == null)
				super.appendIntern(bytes, offset, length);
			else {
				byte[] b = cipher.update(bytes, offset, length);
				super.appendIntern(b, 0, b.length);
			}
		}
		
		public byte[] getBuffer() {
			try {
				if (cipher != null)
					super.appendIntern (cipher.doFinal());
			} catch (IllegalBlockSizeException e) {
				return null;
			} catch (BadPaddingException e) {
				return null;
			}
			return buffer;
		}
  }
