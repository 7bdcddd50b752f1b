/*
 * Defines an abstract cipher with mode and algorithm constants. Subclasses supply both init
 * overloads, update and doFinal, which read from an input buffer range and write to an output
 * buffer at an offset, returning a short.
 */
package javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;

public abstract class Cipher
{
    public static final byte MODE_DECRYPT = 0;

    public static final byte MODE_ENCRYPT = 1;

    public static final byte ALG_XOR          =  (byte) 80;

    protected Cipher() {}

    /**
     * Both arguments are ignored, so every call returns a new XORCipher whatever algorithm id is
     * passed.
     */
    public final static Cipher getInstance(byte alg, boolean externalAccess)
        throws CryptoException
    {
	return new XORCipher();
    }

    public abstract void init(Key theKey, byte theMode) throws CryptoException;

    public abstract void init(Key theKey, byte theMode, byte[] bArray,
			      short bOff, short bLen) throws CryptoException;

    public abstract byte getAlgorithm();

    public abstract short doFinal(byte[] inBuff, short inOffset,
				  short inLength, byte[] outBuff, 
				  short outOffset)
	throws CryptoException;

    public abstract short update(byte[] inBuff, short inOffset,
				 short inLength, byte[] outBuff, 
				 short outOffset)
	throws CryptoException;
}
