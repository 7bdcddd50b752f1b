package jason.client;

import java.security.PrivateKey;

/**
 * Private key for the XOR cipher.
 */
public class XORPrivateKey implements PrivateKey {

    private byte[] key;

    /**
     * Constructor.
     *
     * @param key one XOR-key
     */
    public XORPrivateKey(byte[] key) {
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
        throw new UnsupportedOperationException("Method getFormat() not yet implemented.");

    }

    /**
     * {@inheritDoc}
     */
    public byte[] getEncoded() {
        return key;
    }
}
