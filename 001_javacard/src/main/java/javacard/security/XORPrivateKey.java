package javacard.security;

import javacard.framework.Util;

/**
 * Private key of the card's XOR crypto; its public key is the XOR of each pair of its bytes.
 */
public class XORPrivateKey implements PrivateKey {

    public static final byte TYPE = (byte) 0x88;

    private byte[] key;

    public XORPrivateKey(byte[] buffer, short offset, short length) {
        key = new byte[length];
        Util.arrayCopy(buffer, offset, key, (short) 0, length);
    }

    public byte[] getEncoded() {
        return key;
    }

    public boolean isInitialized() {
        return true;
    }

    public void clearKey() {
        Util.arrayFillNonAtomic(key, (short) 0, (short) key.length, (byte) 0);
    }

    public byte getType() {
        return TYPE;
    }

    public short getSize() {
        return (short) (key.length * 8);
    }
}
