/*
 * Runs the example end to end against a terminal process: key set-up, two client runs whose
 * balance carries over, a second key set-up and a read of the resulting keystore file; a separate
 * test checks the purse's overflow check in process.
 */
package example.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.purse.PurseImpl;

import jason.terminal.TerminalProcess;

import java.io.File;
import java.nio.file.Files;

import javacard.framework.UserException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The terminal, the key set-up, the client and ReadKeyStore run as README runs them.
 */
public class ExampleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each search starts at the previous match, so the lines must appear in the given order, each
     * followed by a line break; a missing one fails with the whole output in the message.
     */
    private static void assertInOrder(String output, String... lines) {
        int at = 0;
        for (String line : lines) {
            at = output.indexOf(line + "\n", at);
            assertTrue("no " + line + " in:\n" + output, at >= 0);
        }
    }

    @Test
    public void keySetupClientAndReadKeyStore() throws Exception {
        File work = folder.getRoot();
        try (TerminalProcess terminal = new TerminalProcess()) {
            String setup = TerminalProcess.run(work, "example.client.KeySetup");
            assertInOrder(setup, "The card accepted the key of role 0", "The card accepted the key of role 3", "Wrote keystore.dat");

            String client = TerminalProcess.run(work, "example.client.Client");
            assertInOrder(client, "Logged in", "Balance: 0", "Balance after increase: 19", "You are not correctly logged in");
            String again = TerminalProcess.run(work, "example.client.Client");
            // The second run starts from the balance the first run left, so the balance outlives
            // the client process.
            assertInOrder(again, "Balance: 19", "Balance after increase: 32", "You are not correctly logged in");

            // new keys start the freshness counters again on the card as in keystore.dat
            TerminalProcess.run(work, "example.client.KeySetup");
            assertInOrder(TerminalProcess.run(work, "example.client.Client"), "Balance after increase: 4b");
        }
        // the bank's freshness counter: one signed call since the new keys, with a signed answer
        String keys = TerminalProcess.run(work, "jason.client.ReadKeyStore", "keystore.dat");
        assertInOrder(keys, "Keys:", "sessionAlgorithms:", "2 --> DES", "freshnessCounters:", "2 --> 2");

        Files.write(new File(work, "other.dat").toPath(), new byte[] {1, 2, 3});
        // Three bytes are not a serialized key store, so ReadKeyStore reports that instead of
        // showing keys.
        assertInOrder(TerminalProcess.run(work, "jason.client.ReadKeyStore", "other.dat"), "Cannot show keystore");
    }

    @Test
    public void anAmountPastTheShortRangeIsAnOverflow() throws Exception {
        PurseImpl purse = new PurseImpl();
        purse.increaseBalance((short) 10);
        try {
            // 10 + 32767 is past the short maximum of 32767, so the call must fail with OVERFLOW
            // and leave the balance at 10.
            purse.increaseBalance(Short.MAX_VALUE);
            fail("balance " + purse.getBalance());
        } catch (UserException e) {
            assertEquals(PurseImpl.OVERFLOW, e.getReason());
        }
        assertEquals(10, purse.getBalance());
    }
}
