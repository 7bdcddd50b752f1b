/*
 * Runs a card-side security layer for remote method calls as a Java Card service. A two-step login
 * exchanges random challenges signed with stored keys, which fixes the caller's role, and returns
 * a fresh session key encrypted under that role's key. A separate command stores keys per role.
 * For an invoke, processDataIn finds the method in the JDF descriptor, checks role, freshness
 * counter and signature, and writes the decrypted parameters back into the APDU buffer;
 * processDataOut later protects the return value as the same entry says. The fields role, cipher,
 * signature, methodOffset and the flags carry state between these calls.
 */
package jason.server;

import jason.Constants;

import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.framework.service.BasicService;
import javacard.security.CryptoException;
import javacard.security.DESKey;
import javacard.security.Key;
import javacard.security.KeyBuilder;
import javacard.security.RandomData;
import javacard.security.Signature;
import javacard.security.XORKey;
import javacard.security.XORPrivateKey;
import javacard.security.XORPublicKey;

import javacardx.crypto.Cipher;

public class Session
                extends BasicService
                implements Constants {
    
    /**
     * Instruction bytes this service acts on; other instructions are not handled here and return
     * false.
     */
    public static final byte INS_INVOKE = (byte) 0x38;
    public static final byte INS_LOGIN = (byte) 0x39;
    public static final byte INS_PUT_KEY = (byte) 0x40;
    
    // the unique role of the card, relates to the servers roles
    public static final byte ROLE_CARD = (byte) 0x00;
    
    /**
     * Seeded with the client random before each server random is drawn, and also the source of
     * session key bytes.
     */
    private RandomData randomData;
    /**
     * Both challenges are 8 bytes, and the 18-byte first login response depends on that.
     */
    private byte[] clientRandom, serverRandom;
    /**
     * Caller role. Its default 0 equals ANYBODY, and a failed or missing login signature sets it
     * back, which makes decrypt return at once.
     */
    private byte role;
    
    /**
     * Set when a command is rejected; while true, processCommand and processDataOut return true at
     * once. Only processDataIn clears it, at the start of each command.
     */
    private boolean failure;
    
    private KeyStore keyStore;
    /**
     * Keyed with the session key at the end of a verified login; decrypt reads confidential
     * parameters through it.
     */
    private Cipher cipher;
    /**
     * Created by the first login step and reused for every later sign and verify.
     */
    private Signature signature;
    private XORKey sessionKey;
    
    private byte[] jdf;
    /**
     * Offset of the matched JDF entry's method id, saved by decrypt so encrypt can find the return
     * modifier.
     */
    private short methodOffset;
    
    /**
     * isInvoking gates encrypt in processDataOut; isLoggingIn selects which login step runs.
     */
    private boolean isInvoking, isLoggingIn;
    
    public Session(KeyStore ks, byte[] jdfarg) {
        keyStore = ks;
        jdf = jdfarg;
        
        isInvoking = false;
        isLoggingIn = false;
        
        randomData = RandomData.getInstance(RandomData.ALG_SECURE_RANDOM);
        clientRandom = new byte[8];
        serverRandom = new byte[8];
    }
    
    /**
     * For INVOKE the result of decrypt is returned. That result is false on success too, so later
     * processing sees the rewritten buffer.
     */
    public boolean processDataIn(APDU apdu) {
        failure = false;
        if (getINS(apdu) != INS_INVOKE) { // method invocation
            isInvoking = false;
            return false;
        }
        
        isInvoking = true;
        return decrypt(apdu);
    }
    
    public boolean processCommand(APDU apdu) {
        if (failure) {
            return true;
        }
        
        switch (getINS(apdu)) {
            case INS_LOGIN: {
                return login(apdu);
            }
            case INS_PUT_KEY: {
                return putKey(apdu);
            }
        }
        
        return false;
    }
    
    /*
     * First call:
     * buffer[0] - buffer[4]: APDU header
     * buffer[5]: role
     * buffer[7] - buffer[14]: client random
     *
     *    Response:
     * buffer[5]: server random length
     * buffer[6] - buffer[13]: server random
     * buffer[14]: signature length
     * buffer[15] ...: signature of client random
     *
     * Second call:
     * buffer[5]: signature length
     * buffer[6] - buffer[13]: signature of server random
     *
     *    Response:
     * buffer[5]: role
     * buffer[6]: 0x00: no signature sent
     *            0x01: signature verified
     *            0x02: signature verification failed
     * buffer[7]: session key length
     * buffer[8] ...: encrypted session key
     */
    private boolean login(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        
        // Each call flips isLoggingIn. If step two never arrives, the next login command is taken
        // as step two.
        if (!isLoggingIn) {
            signature = Signature.getInstance((byte) 0, false);
            isLoggingIn = true;
            apdu.setIncomingAndReceive();
            
            // Role and client random are copied out before setOutgoing, because the response is
            // written over the same buffer.
            role = buffer[5];
            Util.arrayCopy(buffer, (short) 7, clientRandom, (short) 0, (short) 8);
            
            isInvoking = false;
            apdu.setOutgoing(); // to client
            // 18 is 1 length byte, 8 random bytes, 1 length byte and 8 signature bytes.
            setOutputLength(apdu, (short) 18);
            
            // The generator is seeded with the client's bytes, then draws the server random that
            // step two expects back signed.
            randomData.setSeed(clientRandom, (short) 0, (short) 8);
            randomData.generateData(serverRandom, (short) 0, (short) 8);
            
            short index = 5;
            buffer[index++] = (byte) serverRandom.length;
            Util.arrayCopy(serverRandom, (short) 0, buffer, index, (short) serverRandom.length);
            index += serverRandom.length;
            
            // This length byte is clientRandom.length, which is 8, not the value sign returns.
            buffer[index++] = (byte) clientRandom.length;
            XORPrivateKey key = (XORPrivateKey) keyStore.getKey(ROLE_CARD);
            
            // The card signs the client random with the key stored for ROLE_CARD and writes the
            // signature from offset 15.
            signature.init(key, Signature.MODE_SIGN);
            signature.sign(clientRandom, (short) 0, (short) 8, buffer, index);
            return succeed(apdu);
        } else {
            short signlen;
            // The flag is cleared first, so the next login starts at step one whatever happens
            // here.
            isLoggingIn = false;
            apdu.setIncomingAndReceive();
            // A length byte of zero or less means no signature was sent; bytes 0x80 to 0xFF are
            // negative as a signed byte.
            signlen = (short) buffer[5];
            
            if (signlen > 0) {
                signature.init(keyStore.getKey(role), Signature.MODE_VERIFY);
                apdu.setOutgoing(); // to client
                
                // Byte 5 is overwritten only after signlen was read. The signature is read from
                // offset 6 using the fixed Signature.SIGNATURE_LENGTH, not signlen.
                buffer[5] = role;
                if (signature.verify(serverRandom, (short) 0, (short) 8, buffer, (short) 6, Signature.SIGNATURE_LENGTH)) {
                    buffer[6] = 0x01;
                    buffer[7] = XORKey.KEYLENGTH;
                    // Session key bytes are held in a CLEAR_ON_RESET transient array and drawn
                    // from the same generator.
                    byte[] skeybuf = JCSystem.makeTransientByteArray(XORKey.KEYLENGTH, JCSystem.CLEAR_ON_RESET);
                    randomData.generateData(skeybuf, (short) 0, XORKey.KEYLENGTH);
                    
                    sessionKey = new XORKey();
                    sessionKey.setKey(skeybuf, (short) 0);
                    
                    // 11 covers offsets 5 to 15: role, status, length byte, and the encrypted key
                    // starting at offset 8.
                    setOutputLength(apdu, (short) 11);
                    cipher = Cipher.getInstance((byte) 0, false);
                    // The session key travels encrypted under the role's stored key. cipher is
                    // then re-keyed with the session key and left that way for decrypt and
                    // encrypt.
                    cipher.init(keyStore.getKey(role), Cipher.MODE_ENCRYPT);
                    cipher.doFinal(skeybuf, (short) 0, XORKey.KEYLENGTH, buffer, (short) 8);
                    cipher.init(sessionKey, Cipher.MODE_ENCRYPT);
                } else {
                    // A failed check answers only role and status 0x02 and drops the role, so
                    // later invokes are passed on by decrypt unchecked.
                    setOutputLength(apdu, (short) 2);
                    buffer[6] = 0x02;
                    role = ANYBODY;
                }
            } else {
                apdu.setOutgoing(); // to client
                setOutputLength(apdu, (short) 2);
                buffer[5] = role;
                buffer[6] = 0x00;
                role = ANYBODY;
            }
        }
        
        // Reached only by step two, since step one returns earlier. Deletion of the objects made
        // here that are no longer referenced is requested before the reply.
        JCSystem.requestObjectDeletion();
        return succeed(apdu);
    }
    
    /*
     *    Command Data Body:
     *    buffer[5]: role
     *    buffer[6]: algorithm
     *    buffer[7]: type
     *    buffer[8]: key length
     *    buffer[9] ...: key content
     *
     *    Response Data Body:
     *    None
     */
    private boolean putKey(APDU apdu) {
        // Clearing isInvoking stops processDataOut from treating the reply as a method result.
        isInvoking = false;
        byte[] buffer = apdu.getBuffer();
        apdu.setIncomingAndReceive();
        short index = 5;
        byte role = buffer[index++];
        byte algorithm = buffer[index++];
        byte type = buffer[index++];
        // keyLength counts bytes, and the key content starts at offset 9. For DES it is turned
        // into bits, so 8 gives a 64-bit key.
        byte keyLength = buffer[index++];
        try {
            Key key;
            switch (type) {
                case XORPrivateKey.TYPE:
                    key = new XORPrivateKey(buffer, index, keyLength);
                    break;
                case XORPublicKey.TYPE:
                    key = new XORPublicKey(buffer, index, keyLength);
                    break;
                case KeyBuilder.TYPE_DES:
                    key = KeyBuilder.buildKey(type, (short) (keyLength *8), false);
                    ((DESKey) key).setKey(buffer, index);
                    break;
                default:
                    // An unknown type passes a null key to setKey, whose result decides the reply.
                    key = null;
            }
            // A false result from the store is handled like a crypto error: failure is set and
            // status 0x6982 is returned.
            if (keyStore.setKey(role, key, algorithm)) {
                setOutputLength(apdu, (short) 0);
                return succeed(apdu);
            } else {
                failure = true;
                return fail(apdu, ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
            }
        } catch (CryptoException e) {
            failure = true;
            return fail(apdu, ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
        }
    }
    
    /*
     * Format of JDF:
     * number of methods(1)
     * per method: method id(2), number of roles(1), roles(n),
     *             return modifier(1), number of parameters(1), parameter modifiers(n)
     *
     * modifier byte:
     *  bits 0-2: type (TYPE_VOID, TYPE_BYTE, TYPE_BOOLEAN, TYPE_SHORT, TYPE_INT, TYPE_OBJECT)
     *  bit 3:    TYPE_ARRAY
     *  bits 4-5: security (SECURITY_PLAIN, SECURITY_CONFIDENTIAL, SECURITY_AUTHENTIC,
     *            SECURITY_CONFIDENTIAL_AUTHENTIC)
     */
    private boolean decrypt(APDU apdu) {
        // Without a role, returning false passes the invoke on untouched.
        if (role == ANYBODY) {
            JCSystem.requestObjectDeletion();
            return false;
        }
        byte[] buffer = apdu.getBuffer();
        apdu.setIncomingAndReceive();
        
        // The body after the method id at offsets 7-8 has, in order: plain length and bytes,
        // encrypted length and bytes, authentic length and bytes, a freshness byte, and signature
        // length and bytes. For example, l_p=2 puts plain at 10-11 and l_e at 12.
        byte index = 9;
        byte l_p = buffer[index++]; //Plains
        byte i_p = index;
        index += l_p;
        byte l_e = buffer[index++];
        byte i_e = index;
        index += l_e;
        byte l_a = buffer[index++];
        byte i_a = index;
        index += l_a;
        byte f = buffer[index++]; //Freshness counter
        byte l_s = buffer[index++];
        byte i_s = index;
        
        // Each section is copied out first, because parameters are later written back over the
        // same buffer from offset 9.
        byte[] plain = JCSystem.makeTransientByteArray((short) l_p, JCSystem.CLEAR_ON_RESET);
        if (l_p > 0)
            Util.arrayCopy(buffer, (short) i_p, plain, (short) 0, (short) l_p);
        
        byte[] encrypted = JCSystem.makeTransientByteArray((short) l_e, JCSystem.CLEAR_ON_RESET);
        // Only the encrypted section goes through cipher. The length it returns, l_ee, is what
        // counts toward the new Lc.
        short l_ee = 0;
        if (l_e > 0)
            l_ee = cipher.doFinal(buffer, (short) i_e, (short) l_e, encrypted, (short) 0);
        
        byte[] authentic = JCSystem.makeTransientByteArray((short) l_a, JCSystem.CLEAR_ON_RESET);
        if (l_a > 0)
            Util.arrayCopy(buffer, (short) i_a, authentic, (short) 0, (short) l_a);
        
        byte[] stream = JCSystem.makeTransientByteArray((short) l_s, JCSystem.CLEAR_ON_RESET);
        if (l_s > 0)
            Util.arrayCopy(buffer, (short) i_s, stream, (short) 0, (short) l_s);
        
        short jdf_index = 0;
        // Each JDF entry holds 2 id bytes, a role count, the roles, a return modifier, a parameter
        // count and the modifiers.
        byte method_count = jdf[jdf_index++];
        boolean check_signature = false;
        for (short i = 0; i < method_count; i++) {
            // A non-matching entry is skipped by its own counts. Role count n adds n+2 (count,
            // roles, return modifier), then parameter count m adds m+1, so n=1 and m=2 skip 8
            // bytes in total.
            if ((jdf[jdf_index] != buffer[7]) ||
            (jdf[(short) (jdf_index + 1)] != buffer[8])) {
                jdf_index += 2;
                jdf_index += (short) (jdf[jdf_index] + 2);
                jdf_index += (short) (jdf[jdf_index] + 1);
                continue;
            }
            
            // Saved for encrypt, which finds the return modifier from here.
            methodOffset = jdf_index;
            
            jdf_index += 2;
            byte allowed = jdf[jdf_index++];
            // Access is granted when no roles are listed, or when any listed role is the caller's
            // role or ANYBODY.
            boolean allowed_anyone = (allowed == 0);
            // This starts true only when roles are listed, and stays true only if none of them is
            // ANYBODY. Authentic modifiers below can also set it.
            check_signature = (allowed != 0); // to ensure at least one role is not anyone
            for (short k = 0; k < allowed; k++) {
                // allowed should == role || allowed == 0
                allowed_anyone |= (jdf[jdf_index] == role) | (jdf[jdf_index] == ANYBODY);
                check_signature &= (jdf[jdf_index++] != ANYBODY);
            }
            if (!allowed_anyone) {
                failure = true;
                return fail(apdu, ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
            }
            byte return_modifier = jdf[jdf_index++];
            byte num_parameter = jdf[jdf_index++];
            short plain_index = 0, authentic_index = 0, encrypted_index = 0;
            
            // The 0x20 mask matches both SECURITY_AUTHENTIC and SECURITY_CONFIDENTIAL_AUTHENTIC
            // (0x30).
            check_signature |= ((return_modifier & SECURITY_AUTHENTIC) == SECURITY_AUTHENTIC);
            
            for (short j = 0; j < num_parameter; j++)
                check_signature |= ((jdf[(short) (jdf_index + j)] & SECURITY_AUTHENTIC) == SECURITY_AUTHENTIC);
            
            if (check_signature) {
                signature.init(keyStore.getKey(role), Signature.MODE_VERIFY);
                // Signed data is the two method id bytes, then the one-byte freshness counter,
                // then each authentic parameter in order.
                signature.update(buffer, (short) (0x07), (short) (0x02));
                // The sent counter must be exactly one above the stored one, with byte wrap, so a
                // stored 0xFF expects 0x00. A match advances the stored value, so the same request
                // cannot pass twice.
                if ((byte) (keyStore.freshnessCounters[role] + 1) == f) {
                    keyStore.freshnessCounters[role]++;
                    signature.update(keyStore.freshnessCounters, (short) role, (short) 1);
                } else {
                    failure = true;
                    return fail(apdu, ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
                }
            }
            
            // parameters are written back into the buffer starting after the header
            short data_index = 9;
            for (short j = 0; j < num_parameter; j++) {
                check_signature |= ((jdf[(short) (jdf_index + j)] & SECURITY_AUTHENTIC) == SECURITY_AUTHENTIC);
                short length = 0;
                // Element size comes from the low three bits. Void, TYPE_OBJECT and any unlisted
                // code give 0.
                switch ((byte) (jdf[(short) (jdf_index + j)] & 0x07)) {
                                case TYPE_VOID: {
                                    break;
                                }
                                case TYPE_BYTE:
                                        case TYPE_BOOLEAN: {
                                            length = 1;
                                            break;
                                        }
                                        case TYPE_SHORT: {
                                            length = 2;
                                            break;
                                        }
                                        case TYPE_INT: {
                                            length = 4;
                                            break;
                                        }
                                    }
                
                switch ((byte) (jdf[(short) (jdf_index + j)] & 0xf0)) {
                                case SECURITY_PLAIN: {
                                    // For arrays, the first byte of the section is the element
                                    // count and is copied along. A short array with count 3 takes
                                    // 2*3+1 = 7 bytes.
                                    if ((byte) (jdf[(short) (jdf_index + j)] & TYPE_ARRAY) == TYPE_ARRAY) { //type array
                                        length = (short) (length * plain[plain_index] + 1);
                                    }
                                    Util.arrayCopy(plain, plain_index, buffer, data_index, length);
                                    plain_index += length;
                                    break;
                                }
                                case SECURITY_CONFIDENTIAL: {
                                    if ((byte) (jdf[(short) (jdf_index + j)] & TYPE_ARRAY) == TYPE_ARRAY) { //type array
                                        length = (short) (length * encrypted[encrypted_index] + 1);
                                    }
                                    Util.arrayCopy(encrypted, encrypted_index, buffer, data_index, length);
                                    encrypted_index += length;
                                    break;
                                }
                                case SECURITY_AUTHENTIC: {
                                    if ((byte) (jdf[(short) (jdf_index + j)] & TYPE_ARRAY) == TYPE_ARRAY) { //type array
                                        length = (short) (length * authentic[authentic_index] + 1);
                                    }
                                    Util.arrayCopy(authentic, authentic_index, buffer, data_index, length);
                                    // Authentic bytes are both copied and fed to the signature.
                                    // The confidential-authentic case feeds the decrypted bytes
                                    // instead.
                                    signature.update(authentic, authentic_index, length); //signature check
                                    authentic_index += length;
                                    break;
                                }
                                case SECURITY_CONFIDENTIAL_AUTHENTIC: {
                                    if ((byte) (jdf[(short) (jdf_index + j)] & TYPE_ARRAY) == TYPE_ARRAY) { //type array
                                        length = (short) (length * encrypted[encrypted_index] + 1);
                                    }
                                    Util.arrayCopy(encrypted, encrypted_index, buffer, data_index, length);
                                    signature.update(encrypted, encrypted_index, length); //signature check
                                    encrypted_index += length;
                                    break;
                                }
                            }
                
                // Parameters are packed back to back from offset 9, each read in order from its
                // own section.
                data_index += length;
            }
            
            // The scan continues through the remaining entries after a match.
            jdf_index += num_parameter;
        }
        
        // Verify takes no further input, so everything fed so far is checked against the signature
        // section.
        if (check_signature && !signature.verify(null, (short) 0, (short) 0, stream, (short) 0, (short) l_s)) {
            failure = true;
            return fail(apdu, ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
        }
        
        // Lc becomes the 4 bytes at offsets 5-8 plus the section lengths, using the decrypted
        // length l_ee. For example, l_p=1, l_ee=4 and l_a=0 give 9.
        buffer[4] = (byte) (4 + l_p + l_ee + l_a);
        
        JCSystem.requestObjectDeletion();
        // Success also returns false, handing the rewritten command on for processing.
        return false;
    }
    
    /**
     * Turns the return value at buffer offset 6 into the protected response that the matched
     * entry's return modifier asks for.
     */
    private boolean encrypt(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        // Skips the id, then the role count and roles, to reach the return modifier.
        short index = (short) (methodOffset + 2);
        index += (short) (jdf[index] + 1);
        byte modifier = jdf[index];
        
        short out_length = 0;
        short length = 0;
        
        switch ((byte) (modifier & 0x07)) {
                        case TYPE_VOID: {
                            break;
                        }
                        case TYPE_BYTE:
                                case TYPE_BOOLEAN: {
                                    out_length = 1;
                                    break;
                                }
                                case TYPE_SHORT: {
                                    out_length = 2;
                                    break;
                                }
                                case TYPE_INT: {
                                    out_length = 4;
                                    break;
                                }
                            }
        
        if ((byte) (modifier & TYPE_ARRAY) != 0x00) {
            // Array results carry their element count at offset 6, so an int array of 2 elements
            // takes 4*2+1 = 9 bytes.
            out_length = (short) (out_length * buffer[6] + 1);
        }
        byte[] plain = JCSystem.makeTransientByteArray((short) out_length, JCSystem.CLEAR_ON_RESET);
        // The value is copied out because ciphertext and signature are written over it.
        Util.arrayCopy(buffer, (short) 6, plain, (short) 0, out_length);
        
        
        index = 6; //Cursor control
        switch ((byte) (modifier & 0xf0)) {
                        case SECURITY_PLAIN: {
                            // Plain results stay in place.
                            index += out_length;
                            break;
                        }
                        case SECURITY_CONFIDENTIAL: {
                            cipher.init(sessionKey, Cipher.MODE_ENCRYPT);
                            // Ciphertext replaces the value from offset 6, and its length comes
                            // from doFinal.
                            length = cipher.doFinal(plain, (short) 0, out_length, buffer, (short) (index));
                            index += length;
                            break;
                        }
                        case SECURITY_AUTHENTIC: {
                            // The card uses its private key to generate the signagure
                            signature.init(keyStore.getKey(ROLE_CARD), Signature.MODE_SIGN);
                            
                            // Freshness counter
                            keyStore.freshnessCounters[role]++;
                            // Each signed response advances the role's counter, which decrypt also
                            // advances, so requests and responses share one sequence. The
                            // signature covers the counter, then the plaintext.
                            signature.update(keyStore.freshnessCounters, (short) role, (short) 1);
                            
                            index += out_length;
                            // Add Freshness counter
                            buffer[index++] = keyStore.freshnessCounters[role];
                            // The response holds the value, the counter byte, then the signature;
                            // the length sign returns moves the cursor.
                            index += signature.sign(plain, (short) 0, out_length, buffer, index);
                            break;
                        }
                        case SECURITY_CONFIDENTIAL_AUTHENTIC: {
                            cipher.init(sessionKey, Cipher.MODE_ENCRYPT);
                            signature.init(keyStore.getKey(ROLE_CARD), Signature.MODE_SIGN);
                            
                            // Encrypt the data
                            length = cipher.doFinal(plain, (short) 0, out_length, buffer, (short) (index + 1));
                            // Byte 6 holds the ciphertext length and the ciphertext follows from
                            // 7. The signature covers the plaintext, not the ciphertext.
                            buffer[index] = (byte) length;
                            index = (short) (index + length + 1);
                            
                            // Freshness counter
                            keyStore.freshnessCounters[role]++;
                            signature.update(keyStore.freshnessCounters, (short) role, (short) 1);
                            buffer[index++] = keyStore.freshnessCounters[role];
                            
                            index += signature.sign(plain, (short) 0, out_length, buffer, index);
                            break;
                        }
                    }
        
        // Output is counted from offset 5, the tag byte. A plain int result ends at index 10 and
        // sends 5 bytes.
        setOutputLength(apdu, (short) (index - 5));
        
        JCSystem.requestObjectDeletion();
        return true;
    }
    
    /**
     * Only the result of an accepted invoke is transformed. isInvoking must be set, bytes 2-3 must
     * be 0x90 0x00 and byte 5 must be NORMAL_TAG; otherwise false leaves the response as it is.
     */
    public boolean processDataOut(APDU apdu) {
        if (failure) {
            return true;
        }
        
        byte[] buffer = apdu.getBuffer();
        if (isInvoking & (buffer[2] == (byte) 0x90) && (buffer[3] == (byte) 0x00) && (buffer[5] == NORMAL_TAG)) {
            return encrypt(apdu);
        } else {
            return false;
        }
    }
}
