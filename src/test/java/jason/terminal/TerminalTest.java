/*
 * Starts the real terminal and registry processes and looks the card accessor up by name on port
 * 8080. It sends one SELECT, then checks the answer and the terminal's log of the exchange. It
 * then presses enter and checks that the terminal exits with code 0.
 */
package jason.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.rmi.Naming;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TerminalTest {

    @Test
    public void sharesTheCardOverRmiAndStopsOnEnter() throws Exception {
        // try-with-resources destroys both processes even when an assertion fails.
        try (TerminalProcess process = new TerminalProcess()) {
            assertTrue(process.output.toString().startsWith("RemoteCardAccessor is running.\n"));
            RemoteCardAccessor card = (RemoteCardAccessor) Naming.lookup("//localhost:8080/RemoteCardAccessor");
            assertTrue(card instanceof RemoteCardAccessorImpl_Stub);

            // SELECT by AID (00 A4 04 00), Lc 10, the ten AID bytes, and 7F as Le.
            byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 10, (byte) 0xa0, 0, 0, 0, 0x62, 3, 1, 0x0c, 6, 1, 0x7F};
            byte[] response = card.exchangeAPDU(select);
            // Answers carry the status word 9000 first, then data starting with 6F.
            assertArrayEquals(new byte[] {(byte) 0x90, 0x00, 0x6F}, Arrays.copyOf(response, 3));
            assertTrue(process.awaitOutput("RemoteCardAccessor send:    00 a4 04 00 0a a0 00 00 00 62 03 01 0c 06 01 7f \n"
                    + "RemoteCardAccessor receive: 90 00 6f "));

            // The terminal's standard input; the newline answers its "Press enter" prompt.
            OutputStream enter = process.terminal.getOutputStream();
            enter.write('\n');
            enter.flush();
            assertTrue(process.terminal.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, process.terminal.exitValue());
            assertTrue(process.awaitOutput("Terminal is shutdown\n"));
        }
    }
}
