package jason.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.purse.Purse;
import example.purse.PurseImpl;

import jason.client.JasonSecurityException;
import jason.client.KeyStore;
import jason.client.SecureCardAccessor;
import jason.client.XORPrivateKey;
import jason.client.XORPublicKey;
import jason.terminal.LocalTerminal;

import java.rmi.RemoteException;
import java.util.Arrays;

import javacard.framework.UserException;
import javacard.security.Signature;

import org.junit.Before;
import org.junit.Test;

import com.sun.javacard.javax.smartcard.rmiclient.JavaCardRMIConnect;

/**
 * Purse_Skel with Session on a jcardsim card; the client's SecureCardAccessor does the client's half.
 */
public class SessionTest {

    private LocalTerminal terminal;
    private KeyStore keys;
    private SecureCardAccessor accessor;
    private JavaCardRMIConnect connect;

    @Before
    public void setUp() throws Exception {
        terminal = new LocalTerminal();
        keys = terminal.putKeys();
        accessor = terminal.connect();
        connect = new JavaCardRMIConnect(accessor);
    }

    private Purse login(byte role) throws Exception {
        connect.selectApplet(terminal.purseAID());
        assertTrue(accessor.login(role, keys));
        return (Purse) connect.getInitialReference();
    }

    @Test
    public void selectLoginAndSecuredCalls() throws Exception {
        connect.selectApplet(terminal.purseAID());
        String select = new String(terminal.lastResponse, "ISO-8859-1");
        assertTrue(select.startsWith("\u0090\u0000\u006f"));
        assertTrue(select.endsWith("\rexample/purse\tPurseImpl"));

        Purse bank = login(Purse.ROLE_BANK);
        assertEquals(0, bank.getBalance());
        bank.increaseBalance((short) 25);
        assertEquals(25, bank.getBalance());
        // the amount went to the card encrypted
        byte[] command = terminal.lastCommand;
        assertFalse(Arrays.equals(new byte[] {0, 25}, Arrays.copyOfRange(command, 11, 13)));

        Purse merchant = login(Purse.ROLE_MERCHANT);
        merchant.decreaseBalance((short) 12);
        assertEquals(13, merchant.getBalance());
    }

    @Test
    public void purseRulesComeBackAsReasons() throws Exception {
        Purse bank = login(Purse.ROLE_BANK);
        assertReason(PurseImpl.NEGATIVE_VALUE, () -> bank.increaseBalance((short) -1));
        bank.increaseBalance(PurseImpl.LIMIT);
        assertReason(PurseImpl.OVERFLOW, () -> bank.increaseBalance((short) 1));
        Purse merchant = login(Purse.ROLE_MERCHANT);
        merchant.decreaseBalance(PurseImpl.LIMIT);
        assertReason(PurseImpl.UNDERFLOW, () -> merchant.decreaseBalance((short) 1));
        assertEquals(0, merchant.getBalance());
    }

    interface Call {
        void run() throws Exception;
    }

    private static void assertReason(short reason, Call call) throws Exception {
        try {
            call.run();
            fail("no UserException");
        } catch (UserException e) {
            assertEquals(reason, e.getReason());
        }
    }

    /** The card refuses the call with 6982. */
    private void assertRefused(String accepted, Call call) throws Exception {
        try {
            call.run();
            fail(accepted);
        } catch (JasonSecurityException e) {
            assertArrayEquals(new byte[] {0x69, (byte) 0x82}, terminal.lastResponse);
        }
    }

    @Test
    public void twoConfidentialCallsArriveRight() throws Exception {
        Purse bank = login(Purse.ROLE_BANK);
        bank.increaseBalance((short) 25);
        bank.increaseBalance((short) 10);
        assertEquals(35, bank.getBalance());
    }

    @Test
    public void replayedCommandIsRefused() throws Exception {
        Purse bank = login(Purse.ROLE_BANK);
        bank.increaseBalance((short) 5);
        byte[] replay = terminal.lastCommand;
        assertArrayEquals(new byte[] {0x69, (byte) 0x82}, terminal.exchangeAPDU(replay));
        assertEquals(5, bank.getBalance());
    }

    @Test
    public void tamperedSignatureIsRefused() throws Exception {
        Purse bank = login(Purse.ROLE_BANK);
        terminal.commands = apdu -> {
            if (apdu[1] == Session.INS_INVOKE)
                apdu[apdu.length - 2] ^= 1; // the last byte of the signature
            return apdu;
        };
        assertRefused("tampered call accepted", () -> bank.increaseBalance((short) 5));
    }

    @Test
    public void aMethodOutsideTheRoleIsRefused() throws Exception {
        Purse merchant = login(Purse.ROLE_MERCHANT);
        terminal.commands = apdu -> {
            if (apdu[1] == Session.INS_INVOKE) { // sent as increaseBalance, which the JDF gives to the bank
                apdu[7] = (byte) 0xe5;
                apdu[8] = (byte) 0x8b;
            }
            return apdu;
        };
        assertRefused("the merchant called the bank's method", () -> merchant.decreaseBalance((short) 1));
    }

    @Test
    public void aCallAfterASignedAnswerIsSignedWithTheRoleKey() throws Exception {
        Purse bank = login(Purse.ROLE_BANK);
        bank.increaseBalance((short) 5);
        keys.setKey(Purse.ROLE_BANK, LocalTerminal.randomKey(), "DES");
        keys.increaseFreshnessCounter(Purse.ROLE_BANK); // back in step with the card: the call and its answer
        keys.increaseFreshnessCounter(Purse.ROLE_BANK);
        assertRefused("a call signed without the bank's key accepted", () -> bank.increaseBalance((short) 5));
    }

    @Test
    public void aNewRoleKeyStartsTheFreshnessCountersAgain() throws Exception {
        login(Purse.ROLE_BANK).increaseBalance((short) 5);
        XORPrivateKey key = LocalTerminal.randomKey();
        assertTrue(accessor.putKey((byte) 0x89, (byte) 3, new XORPublicKey(key), Purse.ROLE_BANK));
        keys.setKey(Purse.ROLE_BANK, key, "DES");
        Purse bank = login(Purse.ROLE_BANK);
        bank.increaseBalance((short) 5);
        assertEquals(10, bank.getBalance());
    }

    @Test
    public void signAndVerifyStartAgainFromTheKey() {
        byte[] key = new byte[16], message = {1, 2, 3}, first = new byte[8], second = new byte[8];
        key[0] = 7;
        Signature signature = Signature.getInstance((byte) 0, false);
        signature.init(new javacard.security.XORPrivateKey(key, (short) 0, (short) 16), Signature.MODE_SIGN);
        signature.sign(message, (short) 0, (short) 3, first, (short) 0);
        signature.sign(message, (short) 0, (short) 3, second, (short) 0);
        assertArrayEquals(first, second);
        signature.init(new javacard.security.XORPublicKey(new byte[] {7, 0, 0, 0, 0, 0, 0, 0}, (short) 0, (short) 8), Signature.MODE_VERIFY);
        assertTrue(signature.verify(message, (short) 0, (short) 3, first, (short) 0, (short) 8));
        assertTrue(signature.verify(message, (short) 0, (short) 3, first, (short) 0, (short) 8));
    }

    @Test
    public void aFailedLoginLeavesTheRoleLoggedOut() throws Exception {
        Purse merchant = login(Purse.ROLE_MERCHANT);
        KeyStore wrong = new KeyStore();
        wrong.setKey(SecureCardAccessor.ROLE_CARD, keys.getKey(SecureCardAccessor.ROLE_CARD), "DES");
        wrong.setKey(Purse.ROLE_MERCHANT, LocalTerminal.randomKey(), "DES");
        assertFalse(terminal.connect().login(Purse.ROLE_MERCHANT, wrong));
        try {
            merchant.decreaseBalance((short) 0);
            fail("a call ran as the merchant after a failed login");
        } catch (RemoteException e) { // the card no longer takes the session as the merchant's
        }
    }

    @Test
    public void wrongRoleKeyFailsLogin() throws Exception {
        keys.setKey(Purse.ROLE_BANK, LocalTerminal.randomKey(), "DES");
        connect.selectApplet(terminal.purseAID());
        assertFalse(accessor.login(Purse.ROLE_BANK, keys));
        // role, signature verification failed, and no session key
        assertArrayEquals(new byte[] {(byte) 0x90, 0, Purse.ROLE_BANK, 0x02}, terminal.lastResponse);
    }

    @Test
    public void unknownKeyTypeAndRoleOutsideTheStoreAreRefused() throws Exception {
        XORPublicKey key = new XORPublicKey(LocalTerminal.randomKey());
        connect.selectApplet(terminal.purseAID());
        assertFalse(accessor.putKey((byte) 0x42, (byte) 3, key, Purse.ROLE_OWNER));
        assertArrayEquals(new byte[] {0x69, (byte) 0x82}, terminal.lastResponse);
        assertFalse(accessor.putKey((byte) 0x89, (byte) 3, key, (byte) 4));
        assertTrue(accessor.putKey((byte) 0x89, (byte) 3, key, Purse.ROLE_OWNER));
    }
}
