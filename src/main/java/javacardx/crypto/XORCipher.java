package javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.XORKey;
import javacard.security.XORPublicKey;

/**
 * Cipher that XORs each byte with the next key byte, as jason.client.XORCipher does. The key
 * position runs on across update calls; doFinal starts it again from the first key byte, as init
 * does.
 */
public class XORCipher extends Cipher {

    private byte[] key;
    private short keyIndex;

    public void init(Key theKey, byte theMode) throws CryptoException {
        if (theKey instanceof XORKey) {
            key = new byte[XORKey.KEYLENGTH];
            ((XORKey) theKey).getKey(key, (short) 0);
        } else {
            key = ((XORPublicKey) theKey).getEncoded();
        }
        keyIndex = 0;
    }

    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        init(theKey, theMode);
    }

    public byte getAlgorithm() {
        return ALG_XOR;
    }

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        short length = update(inBuff, inOffset, inLength, outBuff, outOffset);
        keyIndex = 0;
        return length;
    }

    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        for (short i = 0; i < inLength; i++) {
            outBuff[(short) (outOffset + i)] = (byte) (inBuff[(short) (inOffset + i)] ^ key[keyIndex]);
            keyIndex = (short) ((keyIndex + 1) % key.length);
        }
        return inLength;
    }
}
