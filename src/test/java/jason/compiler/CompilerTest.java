/*
 * Runs the .jason compiler's Main on the purse interface and on small sources written to a
 * temporary folder, checking the generated stub and skeleton, the printed usage and parse errors,
 * and how an undeclared role is encoded. JDF arrays are read back out of the generated Java text
 * with regular expressions.
 */
package jason.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.purse.PurseImpl_Stub;
import example.purse.Purse_Skel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compilesThePurseInterface() throws Exception {
        Path jason = folder.getRoot().toPath().resolve("Purse.jason");
        // The generated files are written beside the input, so the source is copied into the
        // temporary folder first.
        Files.copy(new File("src/main/java/example/purse/Purse.jason").toPath(), jason, StandardCopyOption.REPLACE_EXISTING);
        Main.main(new String[] {jason.toString()});

        Path stub = jason.resolveSibling("PurseImpl_Stub.java");
        Path skeleton = jason.resolveSibling("Purse_Skel.java");
        // The JDF of the checked-in stub and skeleton is the reference; the freshly generated
        // sources must hold the same bytes, so any change in the compiler's encoding shows up
        // here.
        byte[] jdf = new PurseImpl_Stub(null).getJDF();
        assertArrayEquals(jdf, jdfOf(stub));
        assertArrayEquals(jdf, jdfOf(skeleton));
        // The skeleton's JDF field is not public, so it is read through reflection.
        Field skeletonJDF = Purse_Skel.class.getDeclaredField("JDF");
        skeletonJDF.setAccessible(true);
        assertArrayEquals(jdf, (byte[]) skeletonJDF.get(null));

        int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
                "-cp", System.getProperty("java.class.path"), "-d", folder.newFolder("classes").toString(),
                jason.resolveSibling("Purse.java").toString(), stub.toString(), skeleton.toString());
        // 0 from the system compiler means the generated Purse.java, stub and skeleton compile
        // together against the test class path.
        assertEquals(0, compiled);
    }

    private static byte[] jdfOf(Path source) throws IOException {
        String text = new String(Files.readAllBytes(source), "UTF-8");
        // The array must stand on one line, since . does not match a line break.
        Matcher array = Pattern.compile("byte\\[\\] JDF = \\{(.*)\\};").matcher(text);
        assertTrue(array.find());
        List<Integer> values = new ArrayList<>();
        Matcher value = Pattern.compile("0x(\\p{XDigit}+)").matcher(array.group(1));
        while (value.find())
            values.add(Integer.parseInt(value.group(1), 16));
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = values.get(i).byteValue();
        return bytes;
    }

    private static String output(String... args) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Usage and parse errors are printed rather than thrown, so they are captured by swapping
        // System.out; finally restores it even when main throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void noArgumentPrintsTheSyntax() throws Exception {
        assertTrue(output().startsWith("Syntax: java jason.compiler.Main [options] <jasonfile>"));
    }

    @Test
    public void refusesAFileThatIsNotJason() throws Exception {
        try {
            // The name alone is refused, with an IOException rather than printed output.
            Main.main(new String[] {"Purse.java"});
            fail("accepted Purse.java");
        } catch (IOException e) {
            assertEquals("Purse.java is not a .jason file", e.getMessage());
        }
    }

    @Test
    public void reportsTheLineOfASyntaxError() throws Exception {
        File bad = folder.newFile("Bad.jason");
        Files.write(bad.toPath(), "package a;\npublic interface Bad {\n  roles a b;\n}\n".getBytes("UTF-8"));
        assertTrue(output(bad.toString()).startsWith("ParseException at 3: semicolon expected"));
        // After a parse error no stub is written for the failed input.
        assertFalse(new File(folder.getRoot(), "BadImpl_Stub.java").exists());
    }

    @Test
    public void aRoleNotDeclaredIsWrittenAsAnybody() throws Exception {
        File jason = folder.newFile("Open.jason");
        Files.write(jason.toPath(), "package a;\npublic interface Open {\n roles bank;\n accessible to bank, anybody public void f();\n}\n".getBytes("UTF-8"));
        Main.main(new String[] {jason.toString()});
        byte[] jdf = jdfOf(jason.toPath().resolveSibling("OpenImpl_Stub.java"));
        // methods, method id (2), roles: bank and anybody, return, parameters
        assertArrayEquals(new byte[] {2, 1, 0, 0, 0}, Arrays.copyOfRange(jdf, 3, jdf.length));
    }
}
