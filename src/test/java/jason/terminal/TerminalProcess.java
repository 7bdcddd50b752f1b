/*
 * Starts the JDK's rmiregistry on port 8080 and polls it until it answers. It then starts
 * jason.terminal.Main as a second process and waits for its ready line. A background thread copies
 * the terminal's merged stdout and stderr into output, which awaitOutput searches. close destroys
 * both processes. java and run build the same command line for other programs; run also waits for
 * the process and returns what it printed.
 */
package jason.terminal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The JDK's rmiregistry on 8080 and jason.terminal.Main, each a process of its own, started as
 * README says.
 */
public class TerminalProcess implements AutoCloseable {

    /**
     * Absolute, so the classpath stays valid when java() starts a process in another working
     * folder.
     */
    private static final String CLASSES = new File("target/classes").getAbsolutePath();
    /**
     * Taken from java.home so the child processes run on the same JDK as the tests.
     */
    private static final String BIN = System.getProperty("java.home") + File.separator + "bin" + File.separator;

    public final Process registry, terminal;
    public final StringBuffer output = new StringBuffer();

    public TerminalProcess() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(BIN + "rmiregistry", "8080").inheritIO();
        // The registry gets target/classes through the CLASSPATH environment variable rather than
        // a -cp option.
        builder.environment().put("CLASSPATH", CLASSES);
        registry = builder.start();
        // Polls every 100 ms. After the attempt with i == 100, about 10 s in, the last IOException
        // is rethrown.
        for (int i = 0; ; i++) {
            try {
                LocateRegistry.getRegistry(8080).list();
                break;
            } catch (IOException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
        // A registry already running on 8080 in another process would also answer the poll, so a
        // dead child here means this registry did not start.
        if (!registry.isAlive())
            throw new IllegalStateException("rmiregistry did not start: is port 8080 in use?");
        // Merging stderr into stdout lets one reader thread collect everything the terminal
        // prints.
        terminal = java(new File("."), "jason.terminal.Main").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(terminal.getInputStream()));
        // Runs until the terminal closes its output. output is a StringBuffer because this thread
        // appends to it while the test thread reads it.
        new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null;)
                    output.append(line).append('\n');
            } catch (IOException e) {
                output.append(e).append('\n');
            }
        }).start();
        if (!awaitOutput("Press enter to shutdown the terminal."))
            throw new IllegalStateException("The terminal did not start:\n" + output);
    }

    /** Waits up to 20 s for the terminal to print the text, which it may print while it runs or as it ends. */
    public boolean awaitOutput(String text) throws InterruptedException {
        // 200 checks 100 ms apart. The whole output is searched each time, so text printed before
        // the call still counts.
        for (int i = 0; !output.toString().contains(text); i++) {
            if (i == 200)
                return false;
            Thread.sleep(100);
        }
        return true;
    }

    /** java with README's classpath, library path and RMI host name. */
    public static ProcessBuilder java(File folder, String... arguments) {
        // The classpath is target/classes plus every jar in target/lib, through the trailing
        // wildcard.
        List<String> command = new ArrayList<>(Arrays.asList(BIN + "java",
                "-cp", CLASSES + File.pathSeparator + new File("target/lib").getAbsolutePath() + File.separator + "*",
                "-Djava.library.path=" + new File("target/native").getAbsolutePath(),
                "-Djava.rmi.server.hostname=localhost"));
        command.addAll(Arrays.asList(arguments));
        return new ProcessBuilder(command).directory(folder);
    }

    /** Runs java in the folder; answers what it printed. */
    public static String run(File folder, String... arguments) throws Exception {
        Process process = java(folder, arguments).redirectErrorStream(true).start();
        // readAllBytes blocks until the process closes its output, so the output is complete
        // before waitFor is reached.
        String printed = new String(process.getInputStream().readAllBytes(), "UTF-8");
        process.waitFor(60, TimeUnit.SECONDS);
        return printed;
    }

    public void close() throws InterruptedException {
        // Both processes are destroyed before either is waited for, so they shut down side by side
        // and the wait is at most about 10 s each.
        terminal.destroy();
        registry.destroy();
        terminal.waitFor(10, TimeUnit.SECONDS);
        registry.waitFor(10, TimeUnit.SECONDS);
    }
}
