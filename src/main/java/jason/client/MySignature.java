/*
 * Mirrors the java.security.Signature API over one XORSignature, cast from the SignatureSpi passed
 * in; any other type raises ClassCastException. Callers call initSign or initVerify first, feed
 * data with update, then finish with sign or verify.
 */
package jason.client;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

public class MySignature {
	
	private XORSignature sigSpi;

	public MySignature (SignatureSpi sigSpi) {
		this.sigSpi = (XORSignature) sigSpi;
	}
	
	public void initVerify(PublicKey publicKey) throws InvalidKeyException {
	    sigSpi.engineInitVerify(publicKey);
	}

	public void initSign(PrivateKey privateKey) throws InvalidKeyException {
	    sigSpi.engineInitSign(privateKey);
	}

	public void update(byte b) throws SignatureException {
	    sigSpi.engineUpdate(b);
	}

	public void update(byte[] b, int off, int len) throws SignatureException {
	    sigSpi.engineUpdate(b, off, len);
	}

	public byte[] sign() throws SignatureException {
	    return sigSpi.engineSign();
	}
	
	/**
	 * Computes the whole signature before checking for room. If it is 8 bytes and len is 4,
	 * SignatureException is thrown and outbuf is left untouched; otherwise the bytes are copied to
	 * outbuf at offset and the length is returned.
	 */
	public int sign(byte[] outbuf, int offset, int len) throws SignatureException {
	    byte[] tmp = sign();
	    if (len < tmp.length)
	        throw new SignatureException("partial signatures not returned");
	    System.arraycopy (tmp, 0, outbuf, offset, tmp.length);
	    return tmp.length;
	}

	public boolean verify(byte[] sigBytes) throws SignatureException {
	    return sigSpi.engineVerify(sigBytes);
	}

	public void setParameter(String param, Object value) throws InvalidParameterException {
	    sigSpi.engineSetParameter(param, value);
	}

	public void setParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
	    sigSpi.engineSetParameter("Parameter", "Value");
	}

	public Object getParameter(String param) throws InvalidParameterException {
	    return sigSpi.engineGetParameter(param);
	}
}
