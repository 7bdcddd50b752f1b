package jason.client;

import com.sun.javacard.javax.smartcard.rmiclient.CardAccessor;

import jason.Constants;
import jason.terminal.RemoteCardAccessor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Implements a {@link com.sun.javacard.javax.smartcard.rmiclient.CardAccessor}
 * on the client side with additional characteristics that allow a secure
 * communication between client and Java Card.
 * <p>
 * It encrypts and signs the APDUs and thereby uses the information from the
 * Java Dynamic Function (JDF) provided by the stub of the selected remote
 * class.
 * </p>
 */
public class SecureCardAccessor implements CardAccessor, Constants {

	/**
	 * Role identifier of the card itself. The key stored in the key store for
	 * this role is the public key of the card.
	 */
	public static final byte ROLE_CARD = (byte) 0;

	/**
	 * Contains the internal RemoteCardAccessor set in
	 * {@link #setRemote(String, int)} which passes the APDU to the host the
	 * terminal is attached to.
	 */
	private RemoteCardAccessor remoteCardAccessor = null;

	/**
	 * Session identifier taken from the response to the SELECT-APDU.
	 */
	private short id = 0;

	/**
	 * Byte array representation of a Java Dynamic Function.
	 */
	private byte[] jdf;

	/**
	 * The role of the user.
	 */
	private byte role;

	/**
	 * Instance of class {@link MyCipher} initialized for encryption and
	 * decryption of APDUs.
	 */
	private MyCipher cipher = null;

	/**
	 * Used for generating the login challenge.
	 */
	private SecureRandom secureRandom;

	/**
	 * Instance of class {@link MySignature} initialized for signing of APDUs.
	 */
	private MySignature signature = null;

	/**
	 * Contains keys for secure remote communication.
	 */
	private KeyStore keyStore;

	/**
	 * Session-key used for communication between Java Card and Client.
	 */
	private XORKey sessionKey;

	/**
	 * Header of the login command APDU.
	 */
	private static byte[] loginData = { (byte) 0x80, (byte) 0x39, 0x02, 0x02 };

	/**
	 * Just a constructor.
	 * 
	 * @see #login(byte, KeyStore)
	 */
	public SecureCardAccessor() {
		secureRandom = null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Prints received APDUs and those to be passed to the terminal along. If
	 * the first bytes within <code>apdu</code> indicate a SELECT-APDU,
	 * {@link #selectAPDU(byte[])} is called.
	 * </p>
	 * 
	 * @see #selectAPDU(byte[])
	 * @see RemoteCardAccessor
	 * @see CardAccessor#exchangeAPDU(byte[])
	 */
	public byte[] exchangeAPDU(byte[] apdu) throws IOException {
		System.out.println("Received from client: " + arrayToString(apdu));

		final byte[] response;
		if ((apdu[0] == 0x00) && (apdu[1] == (byte) 0xA4)) {
			// The APDU is a SELECT APDU
			response = selectAPDU(apdu);

		} else {
			response = invokeAPDU(apdu);
		}

		System.out.println("Send to client:       " + arrayToString(response));
		return response;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see CardAccessor#getSessionIdentifier()
	 */
	public short getSessionIdentifier() {
		return id;
	}

	/**
	 * Sets a {@link RemoteCardAccessor} implementing a CardAccessor on the
	 * server side.
	 * 
	 * @param host
	 *            server-name or -IP
	 * @param port
	 *            server-port where a RMI-registry is running
	 * @throws RemoteException
	 *             if the lookup of the RemoteCardAccessor fails
	 */
	public void setRemote(String host, int port) throws RemoteException {
		try {
			this.remoteCardAccessor = (RemoteCardAccessor) Naming.lookup("//" + host + ":" + port + "/RemoteCardAccessor");
		} catch (MalformedURLException e) {
			throw new RemoteException(e.getMessage());
		} catch (NotBoundException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Logs in with a role identifier.
	 * 
	 * @param role
	 *            role identifier
	 * @param keyStore
	 *            contains keys for the communication between client and Java
	 *            Card
	 * @return <code>true</code> if login was successful, <code>false</code>
	 *         otherwise
	 * @throws IOException
	 *             if problems with the transmission of the corresponding APDUs
	 *             occur
	 */
	public boolean login(byte role, KeyStore keyStore) throws IOException {
		this.keyStore = keyStore;
		this.role = role;
		System.out.println("Logging in as role " + role + "...");

		try {
			final XORPrivateKey privateKey = (XORPrivateKey) keyStore.getKey(role);

			if (privateKey == null) {
				return false;
			}

			System.out.println("role public key:      " + arrayToString(new XORPublicKey(privateKey).getEncoded()));

			if (secureRandom == null) {
				System.out.println("Initializing SecureRandom...");
				secureRandom = new SecureRandom();
			}
			final byte[] challenge1 = new byte[8];
			int index = 0;

			secureRandom.nextBytes(challenge1);

			byte[] request = new byte[loginData.length + 4 + challenge1.length];
			System.arraycopy(loginData, 0, request, 0, loginData.length);
			index = loginData.length;
			request[index++] = (byte) (challenge1.length + 2);
			request[index++] = role;
			request[index++] = (byte) challenge1.length;
			System.arraycopy(challenge1, 0, request, index, challenge1.length);
			index += challenge1.length;
			request[index++] = (byte) 0x7F;
			System.out.println("Send to client:       " + arrayToString(request));
			final byte[] response = remoteCardAccessor.exchangeAPDU(request);
			System.out.println("Received from client: " + arrayToString(response));

			index = 2; // skip the status word
			final byte challenge2Length = response[index++];
			final byte[] challenge2 = new byte[challenge2Length];
			System.arraycopy(response, index, challenge2, 0, challenge2Length);
			index += challenge2Length;
			final byte signatureLength = response[index++];

			final XORPublicKey cardPublicKey = (XORPublicKey) keyStore.getKey(ROLE_CARD);
			System.out.println("card public key:      " + arrayToString(cardPublicKey.getEncoded()));
			this.signature = new MySignature(new XORSignature());
			signature.initVerify(cardPublicKey);
			signature.update(response, index, signatureLength);

			if (signature.verify(challenge1)) {
				signature.initSign(privateKey);
				signature.update(challenge2, 0, challenge2.length);
				final byte[] signedChallenge2 = signature.sign();
				request = new byte[3 + 4 + signedChallenge2.length];
				index = 0;
				request[index++] = (byte) 0x80;
				request[index++] = (byte) 0x39;
				request[index++] = 0x02;
				request[index++] = 0x02;
				request[index++] = (byte) (signedChallenge2.length + 1);

				request[index++] = (byte) signedChallenge2.length;
				System.arraycopy(signedChallenge2, 0, request, index, signedChallenge2.length);
				index += signedChallenge2.length;
				request[index++] = (byte) 0x7F;
				System.out.println("Send to client:       " + arrayToString(request));
				final byte[] response2 = remoteCardAccessor.exchangeAPDU(request);
				System.out.println("Received from client: " + arrayToString(response2));
				System.out.println("Client random:           " + arrayToString(challenge1));
				System.out.println("Server random:           " + arrayToString(challenge2));
				System.out.println("Encrypted server random: " + arrayToString(signedChallenge2));

				if ((response2[0] == (byte) 0x90) && (response2[1] == 0x00) && (response2[2] == role) && (response2[3] == 0x01)) {
					// success
					this.cipher = new MyCipher(new XORCipher(), new XORProvider(), "XOR");
					cipher.init(Cipher.DECRYPT_MODE, new XORPublicKey(privateKey));
					final byte[] session = cipher.doFinal(response2, 5, response2[4]);
					this.sessionKey = new XORKey(session);
					cipher.init(Cipher.ENCRYPT_MODE, sessionKey);

					return true;

				}
				return false;
			} else {
				System.out.println("Invalid signature");
				throw new InvalidSignatureException("Invalid signature");
			}

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}

		remoteCardAccessor.exchangeAPDU(new byte[] { (byte) 0x80, (byte) 0x39, (byte) 0x02, (byte) 0x02, (byte) 0x00, (byte) 0x7F });

		return false;
	}

	/**
	 * Adds a key to the KeyStore of the Java Card.
	 * 
	 * @param keyType
	 *            type of key
	 * @param keyId
	 *            key identifier
	 * @param key
	 *            key itself
	 * @param keyRole
	 *            role of the key
	 * @return <code>true</code> if the key was added successfully,
	 *         <code>false</code> if the key could not be added successfully
	 * @throws IOException
	 *             if exceptions occur concerning the transmission
	 */
	public boolean putKey(byte keyType, byte keyId, Key key, byte keyRole) throws IOException {
		final byte[] keyData = key.getEncoded();
		int index = 0;
		final byte[] response, request = new byte[5 + 5 + keyData.length];
		request[index++] = (byte) 0x80;
		request[index++] = (byte) 0x40;
		request[index++] = 0x02;
		request[index++] = 0x02;
		request[index++] = (byte) (4 + keyData.length);
		request[index++] = keyRole;
		request[index++] = keyId;
		request[index++] = keyType;
		request[index++] = (byte) keyData.length;
		System.arraycopy(keyData, 0, request, index, keyData.length);
		index += keyData.length;
		request[index++] = (byte) 0x7F;

		response = remoteCardAccessor.exchangeAPDU(request);

		return (response != null) && (response.length >= 2) && (response[0] == (byte) 0x90) && (response[1] == 0x00);
	}

	/**
	 * Passes the SELECT-apdu to the card and logs the response. If the
	 * selection was successful, the JDF is taken from the stub class of the
	 * selected remote class.
	 * 
	 * @param apdu
	 *            SELECT-apdu
	 * @return response to <code>apdu</code>
	 * @throws IOException
	 *             if thrown by the remote card accessor
	 */
	private byte[] selectAPDU(byte[] apdu) throws IOException {
		final byte[] response = remoteCardAccessor.exchangeAPDU(apdu);
		String packageName, className;
		int index;

		System.out.println("Received from card:   " + arrayToString(response));
		if ((response[2] == FCI_TAG) && (response[4] == APPLICATION_DATA_TAG) && (response[6] == JC_RMI_DATA_TAG) && (response[11] == NORMAL_TAG)) {
			// Selection was successful: response has expected format
			id = (short) (((response[12] & 0xFF) << 8) | (response[13] & 0xFF));
			index = 15 + response[14];
			final byte packageNameLength = response[index++];
			try {
				packageName = new String(response, index, packageNameLength, "UTF-8").replace('/', '.');
			} catch (UnsupportedEncodingException e) {
				packageName = "";
			}
			index += packageNameLength;
			final byte classNameLength = response[index++];
			try {
				className = new String(response, index, classNameLength, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				className = "";
			}
			className = packageName + "." + className;
			System.out.println("Select " + className);
			index += classNameLength;
			try {
				final Class<?> stubClass = Class.forName(className + "_Stub");
				// parametertypes
				final Class<?>[] paramTypes = { RemoteRef.class };
				final Constructor<?> stubConstructor = stubClass.getConstructor(paramTypes);

				final Stub stub = (Stub) stubConstructor.newInstance(new Object[] { null });
				this.jdf = stub.getJDF();
				System.out.println("jdf = " + arrayToString(jdf));
			} catch (ClassNotFoundException e) {
				jdf = null;
			} catch (NoSuchMethodException e) {
				jdf = null;
			} catch (InstantiationException e) {
				jdf = null;
			} catch (IllegalAccessException e) {
				jdf = null;
			} catch (InvocationTargetException e) {
				jdf = null;

			}
		}
		return response;
	}

	/**
	 * This method is called, always when a command - APDU is received. Methods
	 * are first looked up in the JDF. If there is a corresponding
	 * method-identifier found, the parameters in <code>apdu</code> are checked
	 * for correct access and security values. Parameters are then grouped
	 * first, signed or encrypted information of the method-invocation is
	 * assigned to variables and finally transformed into an array of bytes by
	 * using {@link Appender} and its subtypes. Afterwards, this byte array is
	 * passed along by using {@link #remoteCardAccessor} and in the case of
	 * encrypted information the answer is decrypted. The same occurs, if there
	 * is signed data attached to the answer.
	 * 
	 * @param apdu
	 *            command - APDU
	 * @return response to <code>apdu</code> received from the
	 *         {@link #remoteCardAccessor}
	 * @throws IOException
	 *             if transmission-problems occur or the card rejects the
	 *             command
	 */
	private byte[] invokeAPDU(byte[] apdu) throws IOException {
		int index = 0;
		final byte nMethods = jdf[index++];

		for (int methodNr = 0; methodNr < nMethods; methodNr++) {

			// Are we calling the right method?
			if ((jdf[index] != apdu[7]) || (jdf[index + 1] != apdu[8])) {
				index += 2; // method number (2 bytes)
				index += jdf[index] + 2; // number of rights, rights and receipt right
				index += jdf[index] + 1; // number of parameters and parameters
				continue;
			}
			index += 2; // jump over method number
			byte number = jdf[index++];
			// Is the user allowed to execute the method?
			// Note: methods without rights are accessible to everyone.
			boolean authorized = (number == 0);
			boolean signedParam = (number != 0);

			for (int i = 0; i < number; i++) {
				authorized |= (jdf[index] == role);
				authorized |= (jdf[index] == ANYBODY);
				signedParam &= (jdf[index++] != ANYBODY);
			}
			if (!authorized) {
				throw new LoginException("You are not correctly logged in");
			}
			final byte receiptRight = jdf[index++];
			final byte paramNr = jdf[index++]; // parameter number

			final Appender plain = new Appender(false);
			final Appender plainSigned = new Appender(false);
			final CipherAppender enc = new CipherAppender(cipher, false);
			final SignatureAppender sign = new SignatureAppender(signature, false);
			// bit 0x20: signed
			boolean signed = signedParam | ((receiptRight & SECURITY_AUTHENTIC) == SECURITY_AUTHENTIC);
			int apduPos = 9; // position of first parameter in apdu
			byte freshnessCounter = 0;
			// find out if some side condition has to be hold (signature over apdu & freshness)
			for (int i = 0; i < paramNr; i++) {
				signed |= ((jdf[index + i] & SECURITY_AUTHENTIC) == SECURITY_AUTHENTIC);
			}
			// signature over method identifier & freshness counter
			if (signed) {
				try {
					signature.initSign((PrivateKey) keyStore.getKey(role)); // the card checks it with the role's public key
				} catch (InvalidKeyException e) {
					throw new InvalidSignatureException("Signature could not be made");
				}
				sign.append(apdu, 7, 2); // method identifier
				keyStore.increaseFreshnessCounter(role);
				freshnessCounter = keyStore.getFreshnessCounter(role);
				sign.append(freshnessCounter);
			}
			// append parameters to corresponding appenders
			for (int i = 0; i < paramNr; i++) {
				int size = 0;
				// lower three bits: size of the element type
				switch (jdf[index + i] & 0x07) {
				case TYPE_BYTE:
				case TYPE_BOOLEAN:
					size = 1;
					break;
				case TYPE_SHORT:
					size = 2;
					break;
				case TYPE_INT:
					size = 4;
					break;
				}

				// bit 0x08: array
				if ((jdf[index + i] & TYPE_ARRAY) == TYPE_ARRAY) {
					size = 1 + (apdu[apduPos] * size); // array length (1 byte)
				}
				// upper four bits: security (plain, encrypted, signed, signed and encrypted)
				switch (jdf[index + i] & 0xF0) {
				case SECURITY_PLAIN:
					plain.append(apdu, apduPos, size);
					break;
				case SECURITY_CONFIDENTIAL:
					enc.append(apdu, apduPos, size);
					break;
				case SECURITY_AUTHENTIC:
					plainSigned.append(apdu, apduPos, size);
					sign.append(apdu, apduPos, size);
					break;
				case SECURITY_CONFIDENTIAL_AUTHENTIC:
					sign.append(apdu, apduPos, size);
					enc.append(apdu, apduPos, size);
					break;
				}
				apduPos += size;
			}
			final byte[] plainData = plain.getBuffer();
			final byte[] encData = enc.getBuffer();
			final byte[] plainSignedData = plainSigned.getBuffer();
			final byte[] signData = sign.getBuffer();
			final Appender requestApdu = new Appender(false);
			requestApdu.append(apdu, 0, 9); // header up to the method identifier
			requestApdu.append((byte) plainData.length);
			requestApdu.append(plainData);
			requestApdu.append((byte) encData.length);
			requestApdu.append(encData);
			requestApdu.append((byte) plainSignedData.length);
			requestApdu.append(plainSignedData);
			requestApdu.append(freshnessCounter);
			if (signed) {
				requestApdu.append((byte) signData.length);
				requestApdu.append(signData);
			} else {
				requestApdu.append((byte) 0x00);
			}
			requestApdu.append((byte) 0x7F);
			final byte[] request = requestApdu.getBuffer();
			request[4] = (byte) (9 + plainData.length + encData.length + plainSignedData.length);
			if (signed) {
				request[4] += signData.length;
			}

			byte[] resultData = null;
			byte[] result = null;
			System.out.println("Send to card:         " + arrayToString(request));
			try {

				final byte[] tempResult = remoteCardAccessor.exchangeAPDU(request);
				System.out.println("Received from card:   " + arrayToString(tempResult));
				if ((tempResult[0] == 0x69) && (tempResult[1] == (byte) 0x82)) {
					throw new JasonSecurityException("For security reasons the card does not accept the command");
				} else if ((tempResult[0] != (byte) 0x90) || (tempResult[1] != 0x00)) {
					throw new RemoteException("Card error, SW = 0x" + Integer.toHexString(((tempResult[0] & 0xFF) << 8) | (tempResult[1] & 0xFF)));
				} else if (tempResult[2] != NORMAL_TAG) {
					return tempResult;
				}
				int resultSize = 0;

				switch ((byte) (receiptRight & 0x07)) {
				case TYPE_BYTE:
				case TYPE_BOOLEAN:
					resultSize = 1;
					break;
				case TYPE_SHORT:
					resultSize = 2;
					break;
				case TYPE_INT:
					resultSize = 4;
					break;
				default:
					resultSize = 0;
				}
				final boolean receiptArray = ((receiptRight & TYPE_ARRAY) == TYPE_ARRAY);
				switch ((byte) (receiptRight & 0xF0)) {
				case SECURITY_PLAIN:
					if (receiptArray) {
						resultSize = 1 + resultSize * tempResult[3];
					}
					resultData = new byte[resultSize];
					System.arraycopy(tempResult, 3, resultData, 0, resultSize);
					break;
				case SECURITY_CONFIDENTIAL:
					cipher.init(Cipher.DECRYPT_MODE, sessionKey);
					resultData = cipher.doFinal(tempResult, 3, tempResult.length - 3);
					break;
				case SECURITY_AUTHENTIC:
					if (receiptArray) {
						resultSize = 1 + resultSize * tempResult[3];
					}
					resultData = new byte[resultSize];

					System.arraycopy(tempResult, 3, resultData, 0, resultSize);
					try {
						signature.initVerify((PublicKey) keyStore.getKey(ROLE_CARD));
						final byte counter = tempResult[3 + resultSize];
						checkFreshnessCounter(counter);
						signature.update(counter);
						signature.update(resultData, 0, resultSize);
						final byte[] signedResult = new byte[tempResult.length - 4 - resultSize];
						System.arraycopy(tempResult, 4 + resultSize, signedResult, 0, signedResult.length);
						if (!signature.verify(signedResult)) {
							throw new InvalidSignatureException("Signature of response data is invalid");
						}
					} catch (SignatureException e) {
						throw new InvalidSignatureException("Signature could not be checked");
					}
					break;
				case SECURITY_CONFIDENTIAL_AUTHENTIC:
					cipher.init(Cipher.DECRYPT_MODE, sessionKey);
					final int encDataSize = tempResult[3];
					final int signDataSize = tempResult.length - encDataSize - 5;
					resultData = cipher.doFinal(tempResult, 4, encDataSize);
					try {
						signature.initVerify((PublicKey) keyStore.getKey(ROLE_CARD));
						final byte counter = tempResult[4 + encDataSize];
						checkFreshnessCounter(counter);
						signature.update(counter);
						signature.update(resultData, 0, resultData.length);
						final byte[] signedResult = new byte[signDataSize];
						System.arraycopy(tempResult, 5 + encDataSize, signedResult, 0, signDataSize);
						if (!signature.verify(signedResult)) {
							throw new InvalidSignatureException("Signature of response data is invalid");
						}
					} catch (SignatureException e) {
						throw new InvalidSignatureException("Signature could not be checked");
					}
					break;
				}
				result = new byte[3 + resultData.length];
				System.arraycopy(tempResult, 0, result, 0, 3);
				System.arraycopy(resultData, 0, result, 3, resultData.length);

			} catch (BadPaddingException e) {
				throw new JasonSecurityException("Response could not be decrypted");
			} catch (IllegalBlockSizeException e) {
				throw new JasonSecurityException("Response could not be decrypted");
			} catch (InvalidKeyException e) {
				throw new JasonSecurityException("Response could not be checked");
			}
			return result;
		}
		System.out.println("Method not found");
		return null;
	}

	/**
	 * Checks that the freshness counter delivered by the Java Card is the next
	 * expected value and, if so, advances the stored counter.
	 * 
	 * @param counter
	 *            freshness counter delivered by the Java Card
	 * 
	 * @throws InvalidFreshnessCounterException
	 *             if an invalid freshness-counter-value was specified
	 */
	private void checkFreshnessCounter(byte counter) throws InvalidFreshnessCounterException {
		if ((byte) (keyStore.getFreshnessCounter(role) + 1) == counter) {
			keyStore.increaseFreshnessCounter(role);
		} else {
			throw new InvalidFreshnessCounterException("FreshnessCounter " + counter + " found, but " + (byte) (keyStore.getFreshnessCounter(role) + 1) + " is expected.");
		}
	}

	private static String arrayToString(byte[] data) {
		return arrayToString(data, 0, data == null ? 0 : data.length);
	}

	private static String arrayToString(byte[] data, int start, int length) {
		final StringBuffer sb = new StringBuffer();
		if (data != null) {

			for (int i = start; i < start + length; i++) {
				final String hex = Integer.toHexString(data[i] & 0xff);
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
				sb.append(' ');
			}
		}
		return sb.toString();
	}
}
