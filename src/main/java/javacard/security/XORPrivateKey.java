package javacard.security;

/**
 * Private key of the card's XOR crypto; its public key is the XOR of each pair of its bytes.
 */
public class XORPrivateKey extends XORAsymmetricKey implements PrivateKey {

    public static final byte TYPE = (byte) 0x88;

    public XORPrivateKey(byte[] buffer, short offset, short length) {
        super(buffer, offset, length);
    }

    public byte getType() {
        return TYPE;
    }
}
