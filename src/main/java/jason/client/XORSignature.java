/*
 * Computes an 8-byte XOR checksum as a JCA signature engine, where every byte fed in is XORed into
 * a circular 8-byte buffer. Initialising for signing derives the public key from the private key.
 * Both init paths clear the buffer and fold in the public key bytes before any message data.
 * Signing returns the buffer and verifying compares against it; both then reset, so the next
 * message starts from the same key-seeded state.
 */
package jason.client;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.Arrays;

public class XORSignature extends SignatureSpi {
    private XORPrivateKey privateKey;
    private XORPublicKey publicKey;
    private static final int SIGNATURE_LENGTH = 8;
    private byte[] buffer = new byte[SIGNATURE_LENGTH];
    private int offset = 0;

    public XORSignature() {
    }

    public boolean engineVerify(byte[] sigBytes) throws SignatureException {
        // Arrays.equals also compares lengths, so any signature not exactly 8 bytes long fails.
        boolean verified = Arrays.equals(sigBytes, buffer);
        reset();
        return verified;
    }

    public Object engineGetParameter(String param) throws InvalidParameterException {
        return null;
    }

    public void engineSetParameter(String param, Object value) throws InvalidParameterException {
    }

    public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        this.privateKey = (XORPrivateKey) privateKey;
        this.publicKey = new XORPublicKey(this.privateKey);
        for (int i = 0; i < SIGNATURE_LENGTH; i++) {
            buffer[i] = 0;
        }
        this.offset = 0;

        // feed the content
        byte[] e = this.publicKey.getEncoded();
        try {
            engineUpdate(e, 0, e.length);
        } catch (SignatureException e1) {
            e1.printStackTrace();
        }

    }

    public byte[] engineSign() throws SignatureException {
        // The caller gets this array itself; reset swaps in a fresh array, so later updates never
        // change the returned signature.
        byte[] signature = buffer;
        reset();
        return signature;
    }

    // back to the state after init: a new buffer with the public key folded in
    private void reset() throws SignatureException {
        buffer = new byte[SIGNATURE_LENGTH];
        this.offset = 0;
        byte[] e = publicKey.getEncoded();
        engineUpdate(e, 0, e.length);
    }

    public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        this.privateKey = null;
        this.publicKey = (XORPublicKey) publicKey;
        for (int i = 0; i < SIGNATURE_LENGTH; i++) {
            buffer[i] = 0;
        }
        this.offset = 0;

        // feed the content
        byte[] e = publicKey.getEncoded();
        try {
            engineUpdate(e, 0, e.length);
        } catch (SignatureException e1) {
            e1.printStackTrace();
        }

    }

    // XOR-folds each byte into the circular signature buffer
    public void engineUpdate(byte b) throws SignatureException {
        buffer[this.offset] ^= b;
        // The offset wraps after the last slot: 7 becomes 8 % 8 = 0, so the ninth byte is XORed
        // into buffer[0] again.
        this.offset = (++this.offset) % SIGNATURE_LENGTH;
    }

    public void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        // Covers b[off] through b[off + len - 1]; a len of 0 changes nothing.
        for (int i = off; i < off + len; i++) {
            engineUpdate(b[i]);
        }
    }
}
