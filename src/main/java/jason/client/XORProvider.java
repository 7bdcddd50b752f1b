package jason.client;

import java.security.Provider;

/**
 * Security provider registering the XOR cipher.
 */
public final class XORProvider extends Provider {

    /**
     * Constructor.
     */
    public XORProvider() {
        super("XOR", 1.0, "XOR cipher used as substitute for other encryption algorithms");
        this.put("Cipher.XOR", "jcrmi.client.XORCipher");
    }
}
