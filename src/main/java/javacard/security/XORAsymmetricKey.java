package javacard.security;

import javacard.framework.Util;

/**
 * The bytes of a key of the card's XOR crypto, shared by XORPrivateKey and XORPublicKey.
 */
abstract class XORAsymmetricKey implements Key {

    private byte[] key;

    XORAsymmetricKey(byte[] buffer, short offset, short length) {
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

    public short getSize() {
        return (short) (key.length * 8);
    }
}
