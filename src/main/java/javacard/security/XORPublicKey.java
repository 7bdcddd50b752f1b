package javacard.security;

/**
 * Public key of the card's XOR crypto.
 */
public class XORPublicKey extends XORAsymmetricKey implements PublicKey {

    public static final byte TYPE = (byte) 0x89;

    public XORPublicKey(byte[] buffer, short offset, short length) {
        super(buffer, offset, length);
    }

    public byte getType() {
        return TYPE;
    }
}
