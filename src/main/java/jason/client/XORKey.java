package jason.client;

import javax.crypto.SecretKey;

/**
 * Used for symmetric en- and decryption.
 */
public class XORKey implements SecretKey {

    private byte[] key;

    /**
     * Constructor.
     *
     * @param key key in representation of an array of <code>byte</code>s
     */
    public XORKey(byte[] key) {
        this.key = key;
    }

    /**
     * {@inheritDoc}
     */
    public String getAlgorithm() {
        return "XOR";
    }

    /**
     * {@inheritDoc}
     */
    public String getFormat() {
        return "XOR";
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getEncoded() {
        return key;
    }
}
