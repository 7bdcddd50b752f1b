/*
 * Offers the method set of javax.crypto.Cipher but forwards each call to a single XORCipher.
 * Callers choose a mode with one of the init overloads, feed data through update, and finish with
 * doFinal. CipherAppender drives it that way: it calls update for each append and doFinal whenever
 * its buffer is fetched.
 */
package jason.client;

import java.security.AlgorithmParameters;
import java.security.Certificate;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.ExemptionMechanism;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class MyCipher {

	private XORCipher cipherSpi;
	private Provider provider;

	/**
	 * Mode values match those of javax.crypto.Cipher, so code written against that class passes
	 * the same numbers.
	 */
	public final static int ENCRYPT_MODE      = 1;
	public final static int DECRYPT_MODE      = 2;
	public final static int WRAP_MODE         = 3;
	public final static int UNWRAP_MODE       = 4;
	
	/**
	 * Key type codes, with the same values as Cipher.PUBLIC_KEY, PRIVATE_KEY and SECRET_KEY.
	 */
	public final static int PUBLIC_KEY        = 1;
	public final static int PRIVATE_KEY       = 2;
	public final static int SECRET_KEY        = 3;
	
	public MyCipher (CipherSpi cipherSpi, Provider provider, String transformation) {
		// A CipherSpi that is not an XORCipher makes construction fail with ClassCastException.
		this.cipherSpi = (XORCipher) cipherSpi;
		this.provider = provider;
	}
	
	/* getter methods of the class */

	public final Provider getProvider() {
		return provider;
	}

	public final String getAlgorithm() {
		// Fixed name, independent of the delegate and of the constructor arguments.
		return "XOR";
	}

	public final int getBlockSize() {
		return cipherSpi.engineGetBlockSize();
	}

	public final int getOutputSize(int inputLength) throws IllegalStateException {
	    return cipherSpi.engineGetOutputSize(inputLength);
	}


	public final byte[] getIV() {
		return cipherSpi.engineGetIV();
	}

	public final AlgorithmParameters getParameters() {
		return cipherSpi.engineGetParameters();
	}

	public final ExemptionMechanism getExemptionMechanism() {
		return null;
	}

	/* Initialization methods of the class */

	public final void init(int opmode, Key key) throws InvalidKeyException {
		// Overloads without a SecureRandom create a new one on each call; the random source is
		// passed to the delegate unchanged.
		cipherSpi.engineInit(opmode, key, new SecureRandom());
	}

	public final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		cipherSpi.engineInit(opmode, key, random);
	}

	public final void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherSpi.engineInit(opmode, key, params, new SecureRandom());
	}

	public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
	    cipherSpi.engineInit(opmode, key, params, random);
	}

	/**
	 * Same as the AlgorithmParameterSpec overloads but with an AlgorithmParameters object, passed
	 * on as is.
	 */
	public final void init(int opmode, Key key, AlgorithmParameters params ) throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherSpi.engineInit(opmode, key, params, new SecureRandom());
	}

	public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
	    cipherSpi.engineInit(opmode, key, params, random);
	}

	public final void init(int opmode, Certificate certificate) throws InvalidKeyException {
		init(opmode, certificate, new SecureRandom());
	}

	public final void init(int opmode, Certificate certificate, SecureRandom random) throws InvalidKeyException {
		// Only the certificate's public key reaches the delegate; nothing else in the certificate
		// is examined here.
		PublicKey publicKey = certificate.getPublicKey();
		cipherSpi.engineInit(opmode, publicKey, random);
	}

	


	/* Cipher operations */

	public final byte[] update(byte[] input) throws IllegalStateException {
		return cipherSpi.engineUpdate(input, 0, input.length);
	}

	public final byte[] update(byte[] input, int inputOffset, int inputLen ) throws IllegalStateException {
		return cipherSpi.engineUpdate(input, inputOffset, inputLen);
	}


	/**
	 * Output is written starting at index 0 of output; the returned count comes from the delegate.
	 */
	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalStateException, ShortBufferException {
		return cipherSpi.engineUpdate(input, inputOffset, inputLen, output, 0);
	}

	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalStateException, ShortBufferException {
		return cipherSpi.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

	/**
	 * Passes null input with zero offset and length, so only the delegate's finishing step runs;
	 * CipherAppender.getBuffer uses this form.
	 */
	public final byte[] doFinal() throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		return cipherSpi.engineDoFinal(null, 0, 0);
	}

	/**
	 * Also finishes with no input, writing at outputOffset and returning the delegate's byte
	 * count.
	 */
	public final int doFinal(byte[] output, int outputOffset) throws IllegalStateException, IllegalBlockSizeException, ShortBufferException, BadPaddingException {
		return cipherSpi.engineDoFinal(null, 0, 0, output, outputOffset);
	}
	public final byte[] doFinal(byte[] input) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		return cipherSpi.engineDoFinal(input, 0, input.length);
	}
	public final byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		return cipherSpi.engineDoFinal(input, inputOffset, inputLen);
	}

	/**
	 * Output is written starting at index 0 of output.
	 */
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return cipherSpi.engineDoFinal(input, inputOffset, inputLen, output, 0);
	}
	   
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return cipherSpi.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
	}

//	 Wrapped Keys

	public final byte[] wrap (Key key ) throws IllegalStateException, IllegalBlockSizeException, InvalidKeyException {
		return null;
	}

	public final Key unwrap ( byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
		return null;
	}
}
