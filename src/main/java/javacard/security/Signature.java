package javacard.security;

import javacard.framework.Util;

/***
 * A cheap, trivial xor implementation of signature
 */
public class Signature {

    /**
     * The signature result.
     */
    private byte[] signature = new byte[8];

    private XORPublicKey key;
    private byte mode;
    private short offset;

    /**
     * Length in bytes of the signature.
     */
    public static final short SIGNATURE_LENGTH                                            = 8;

    /**
     * Digital signature algorithm ALG_DES_MAC4_NOPAD, signature length 4 bytes.
     */
    public static final byte ALG_DES_MAC4_NOPAD                                            = 1;

    /**
     * Digital signature algorithm ALG_DES_MAC8_NOPAD, signature length 8 bytes.
     */
    public static final byte ALG_DES_MAC8_NOPAD                                            = 2;

    /**
     * Signature Algorithm with MAC length 4 bytes.
     */
    public static final byte ALG_DES_MAC4_ISO9797_M1                                            = 3;

    /**
     * Signature Algorithm with MAC length 8 bytes.
     */
    public static final byte ALG_DES_MAC8_ISO9797_M1                                            = 4;

    /**
     * Signature Algorithm with MAC length 4 bytes.
     */
    public static final byte ALG_DES_MAC4_ISO9797_M2                                            = 5;

    /**
     * Signature Algorithm with MAC length 8 bytes.
     */
    public static final byte ALG_DES_MAC8_ISO9797_M2                                            = 6;

    /**
     * Signature Algorithm with MAC length 4 bytes.
     */
    public static final byte ALG_DES_MAC4_PKCS5                                            = 7;

    /**
     * Signature Algorithm with MAC length 8 bytes.
     */
    public static final byte ALG_DES_MAC8_PKCS5                                            = 8;

    /**
     * Signature Algorithm with RSA encryption ISO9796 padding.
     */
    public static final byte ALG_RSA_SHA_ISO9796                                            = 9;

    /**
     * Signature Algorithm with RSA encryption PKCS1 padding.
     */
    public static final byte ALG_RSA_SHA_PKCS1                                            = 10;

    /**
     * Signature Algorithm with RSA encryption PKCS1 padding.
     */
    public static final byte ALG_RSA_MD5_PKCS1                                            = 11;

    /**
     * Signature Algorithm with RSA encryption ISO9796 padding.
     */
    public static final byte ALG_RSA_RIPEMD160_ISO9796                                       = 12;

    /**
     * Signature Algorithm with RSA encryption PKCS1 padding.
     */
    public static final byte ALG_RSA_RIPEMD160_PKCS1                                       = 13;

    /**
     * Digital Signature Algorithm.
     */
    public static final byte ALG_DSA_SHA                                            = 14;

    /**
     * Signature Algorithm with RSA encryption RFC2409 padding.
     */
    public static final byte ALG_RSA_SHA_RFC2409                                            = 15;

    /**
     * Signature Algorithm with RSA encryption RFC2409 padding.
     */
    public static final byte ALG_RSA_MD5_RFC2409                                            = 16;

    /**
     * Digital Signature Algorithm.
     */
    public static final byte ALG_ECDSA_SHA                                            = 17;

    /**
     * Signature Algorithm with AES MAC, no padding.
     */
    public static final byte ALG_AES_MAC_128_NOPAD                                            = 18;

    /**
     * Signature Algorithm.
     */
    public static final byte ALG_DES_MAC4_ISO9797_1_M2_ALG3                                            = 19;

    /**
     * Signature Algorithm.
     */
    public static final byte ALG_DES_MAC8_ISO9797_1_M2_ALG3                                            = 20;

    /**
     * Signature Algorithm with RSA encryption PKCS1-PSS padding.
     */
    public static final byte ALG_RSA_SHA_PKCS1_PSS                                            = 21;

    /**
     * Signature Algorithm with RSA encryption PKCS1-PSS padding.
     */
    public static final byte ALG_RSA_MD5_PKCS1_PSS                                            = 22;

    /**
     * Signature Algorithm with RSA encryption PKCS1-PSS padding.
     */
    public static final byte ALG_RSA_RIPEMD160_PKCS1_PSS                                            = 23;

    /**
     * The signature mode for signing.
     */
    public static final byte MODE_SIGN                                            = 1;

    /**
     * The signature mode for verifying.
     */
    public static final byte MODE_VERIFY                                            = 2;

    /**
     * Answers a new instance of Signature using the xor algorithm.
     *@param algorithm (ignored)
     *@param externalAccess (ignored)
     * @return A new instance of Signature
     */
    public final static Signature getInstance( byte algorithm,  boolean externalAccess)
      throws CryptoException
    {
        return new Signature();
    }

    /**
     * Initializes the Signature object with the appropriate Key.
     * (for verification using the public key, for signing using the private key).
     * @param key
     * @param theMode
     */
    public void init( Key key,  byte theMode)
      throws CryptoException
    {
        
        this.mode = theMode;
        switch(theMode) {
            case MODE_SIGN:
                {
                    byte[] privateKey = ((XORPrivateKey)key).getEncoded();
                    byte[] publicKey = new byte[(short) (privateKey.length / (short) 2)];
                    for (short i = 0; i < publicKey.length; i++) {
                        publicKey[i] = (byte) (privateKey[(short) (i * 2)] ^ privateKey[(short) (i * 2 + 1)]);
                    }
                    this.key = new XORPublicKey(publicKey, (short) 0, (short) publicKey.length);
                    break;
                }
            case MODE_VERIFY:
                this.key = (XORPublicKey)key;
                break;
        }
        byte[] data = this.key.getEncoded();
        offset = 0;
        for (short i = 0; i < SIGNATURE_LENGTH; i++) {
            signature[i] = 0;
        }
        update(data, (short) 0, (short) data.length);
    }

    /**
     * Initializes the Signature object with the appropriate Key.
     * (for verification using the public key, for signing using the private key).
     * @param key
     * @param theMode
     * @param DESKeyData
     * @param kOff
     * @param kLen
     */
    public void init( Key key,  byte theMode,  byte[] DESKeyData,  short kOff,  short kLen)
        throws CryptoException {
        init(key, theMode);
    }

    protected Signature() {
        for (short i = 0; i < SIGNATURE_LENGTH; i++) {
            signature[i] = 0;
        }
        offset = 0;
    }

    /**
     * Returns the algorithm of the signature.
     * @return the algorithm
     */
    public byte getAlgorithm()
    {
        return 0;
    }

    /**
     * Returns the length in bytes of the signature.
     * @return signature length
     */
    public short getLength()
      throws CryptoException
    {
        return (short) signature.length;
    }

    /**
     * Add to data to sign or verify
     * @param buffer
     * @param off
     * @param len
     */
    public void update( byte[] buffer,  short off,  short len)
      throws CryptoException
    {
        for (short i = off; i < (short) (off + len); i++) {
            signature[this.offset] ^= buffer[i];
            this.offset = (short) ((this.offset + (short) 1) % SIGNATURE_LENGTH);
        }
    }

    /**
     * Generates the signature of all/last input data.
     * @param inBuff
     * @param inOffset
     * @param inLength
     * @param sigBuff
     * @param sigOffset
     * @return the number of bytes in sigBuff.
     */
    public short sign( byte[] inBuff,  short inOffset,  short inLength,  byte[] sigBuff,  short sigOffset) throws CryptoException {
        update(inBuff, inOffset, inLength);
        Util.arrayCopy(signature, (short) 0, sigBuff, sigOffset, SIGNATURE_LENGTH);
        init(key, MODE_VERIFY); // reset to the state init left: the kept public key folded in
        return (short) signature.length;
    }

    /**
     * Verifies the signature of all/last input data against the passed in signature.
     * @param inBuff
     * @param inOffset
     * @param inLength
     * @param sigBuff
     * @param sigOffset
     * @param sigLength
     * @return true if signature verifies, false otherwise.
     */
    public boolean verify( byte[] inBuff,  short inOffset,  short inLength,  byte[] sigBuff,  short sigOffset,  short sigLength) throws CryptoException {
        update(inBuff, inOffset, inLength);
        boolean verified = (Util.arrayCompare(sigBuff, sigOffset, signature, (short) 0, SIGNATURE_LENGTH) == 0);
        init(key, MODE_VERIFY); // reset to the state init left
        return verified;
    }

}
