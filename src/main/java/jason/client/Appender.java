/*
 * Builds a byte array by concatenation. Shorts are written as two bytes, low byte first, and when
 * storeLengths is set each appended array is prefixed with its length as such a short.
 */
package jason.client;

  /**
   * Collects bytes into a buffer. By default each appended array is preceded by its length as two bytes.
   */
  public class Appender {
		protected boolean storeLengths;
		protected byte[] buffer;
		
		public Appender() {
			this(true);
		}
		public Appender(boolean storeLengths) {
			this.storeLengths = storeLengths;
			buffer = new byte[0];
		}
		
		/**
		 * Each call allocates a new array of the combined size and copies both parts into it, so
		 * buffer is replaced rather than grown in place.
		 */
		protected void appendIntern (byte[] src, int offset, int length) {
			byte[] tmp = new byte[buffer.length+length];
			System.arraycopy (buffer, 0, tmp, 0, buffer.length);
			System.arraycopy (src, offset, tmp, buffer.length, length);
			buffer = tmp;
		}
		protected void appendIntern(byte[] bytes) {
			appendIntern (bytes, 0, bytes.length);
		}
		
		public void append (byte b) {
			appendIntern (new byte[] {b});
		}
		public void append (boolean b) {
			append ((byte) (b ? 1 : 0));
		}
		public void append (short shortValue) {
			byte[] bytes = new byte[2];
			bytes[0] = (byte) (shortValue & 255);
			// Example: 0x0102 gives {0x02, 0x01}.
			bytes[1] = (byte) (shortValue >> 8);
			appendIntern (bytes);
		}
		
		public void append (byte[] bytes, int offset, int length) {
			// The cast keeps only the low 16 bits of the length.
			if (storeLengths)
				append ((short) length);
			appendIntern(bytes, offset, length);
		}
		
		public void append (byte[] bytes) {
			append (bytes, 0, bytes.length);
		}
		
		public void append (Appender appender) {
			append (appender.getBuffer());
		}
		
		/**
		 * Returns the internal array itself, not a copy.
		 */
		public byte[] getBuffer() {
			return buffer;
		}
  }
