/*
 * JCE cipher engine that XORs each data byte with the next byte of an 8-byte key, going back to
 * the first key byte after the eighth, so encrypting and decrypting are the same operation. Every
 * init copies the key's encoded bytes into the key array and restarts at key byte 0; update calls
 * carry the position on, and doFinal runs one more update and then restarts it. The output is
 * always as long as the input, there is no IV and no parameters, and the mode and padding strings
 * are only stored.
 */
package jason.client;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Cipher that XORs the data with a repeating key.
 */
public class XORCipher extends CipherSpi {

    /**
     * Always BLOCKSIZE bytes long; an encoded key shorter than that overwrites only its first
     * bytes, and the rest keep what the constructor or an earlier init left.
     */
    private byte[] key;
    /**
     * Position of the key byte for the next data byte, 0 to BLOCKSIZE - 1; it belongs to the
     * object, so one cipher object carries one message at a time.
     */
    private int keyIndex;
    private String padding, mode;
    public static final int BLOCKSIZE = 8;

    public XORCipher() {
        super();
        key = new byte[BLOCKSIZE];
    }

    /**
     * {@inheritDoc}
     */
    public int engineGetBlockSize() {
        return BLOCKSIZE;
    }

    /**
     * {@inheritDoc}
     */
    public int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key instanceof XORKey){
            // Only an XORKey is accepted here, and its size is the number of encoded bytes, not
            // bits.
            return ((XORKey) key).getEncoded().length;
        }
        throw new InvalidKeyException("XORKey expected");
    }

    /**
     * {@inheritDoc}
     */
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        this.mode = mode;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] engineGetIV() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        int n = engineUpdate(input, inputOffset, inputLen, output, outputOffset);
        keyIndex = 0; // the next message starts again from the first key byte, as after init
        return n;
    }

    /**
     * {@inheritDoc}
     */
    public int engineGetOutputSize(int inputLength) {
        return inputLength;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        byte[] result = engineUpdate(input, inputOffset, inputLen);
        keyIndex = 0; // the next message starts again from the first key byte, as after init
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public AlgorithmParameters engineGetParameters() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void engineInit(int opmode, Key key, SecureRandom securerandom) throws InvalidKeyException {
        byte[] engKey = key.getEncoded();
        // The copy goes into the existing array, so an encoded key longer than BLOCKSIZE raises
        // ArrayIndexOutOfBoundsException; opmode is not looked at, since XOR with the same key
        // both encrypts and decrypts.
        System.arraycopy(engKey, 0, this.key, 0, engKey.length);
        this.keyIndex = 0;
    }

    /**
     * {@inheritDoc}
     */
    public void engineInit(int opmode, Key key, AlgorithmParameters algorithmparameters, SecureRandom securerandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] engKey = key.getEncoded();
        System.arraycopy(engKey, 0, this.key, 0, engKey.length);
        this.keyIndex = 0;
    }

    /**
     * {@inheritDoc}
     */
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec algorithmparameterspec, SecureRandom securerandom) throws InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] engKey = key.getEncoded();
        System.arraycopy(engKey, 0, this.key, 0, engKey.length);
        this.keyIndex = 0;
    }

    /**
     * {@inheritDoc}
     */
    public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {

        // With key bytes k0 to k7 and keyIndex 6, a 3-byte input uses k6, k7 and k0 and leaves
        // keyIndex at 1.
        for (int i = inputOffset; i < inputOffset + inputLen; i++) {
            output[outputOffset++] = (byte) (input[i] ^ key[keyIndex]);
            keyIndex = ((keyIndex + 1) % key.length);
        }
        return inputLen;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // The output length equals the input length, so result is normally filled completely and
        // returned as is; the shorter copy below is taken only when fewer than inLen bytes were
        // written, as when n is set to 0 after a ShortBufferException.
        byte[] result = new byte[engineGetOutputSize(inputLen)];
        int n;
        try{
            n=  engineUpdate(input, inputOffset, inputLen, result, 0);
        }catch(ShortBufferException e){
            n=0;
        }
        if(result.length == n){ 
            return result;
        }
        
        byte[] doppelt=new byte[n];
        System.arraycopy(result, 0, doppelt, 0, n);
        return doppelt;
    }

        /**
         * {@inheritDoc}
         */
    public void engineSetPadding(String padding) throws NoSuchPaddingException {
        this.padding = padding;
    }

}
