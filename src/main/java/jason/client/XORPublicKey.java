package jason.client;

import java.security.PublicKey;

public class XORPublicKey implements PublicKey {
    private byte[] key;

    public XORPublicKey(byte[] key) {
        this.key = key;
    }

    public XORPublicKey(XORPrivateKey key) {
        byte[] e = key.getEncoded();
        this.key = new byte[e.length / 2];

        // each public key byte is the XOR of a pair of private key bytes
        for(int i = 0; i < e.length / 2; i++) {
            this.key[i] = (byte) (e[2*i] ^ e[2*i + 1]);
        }
    }

    public String getAlgorithm() {
        return "XOR";
    }

    public String getFormat() {
        throw new UnsupportedOperationException("Method getFormat() not yet implemented.");
    }

    public byte[] getEncoded() {
        return key;
    }
}
