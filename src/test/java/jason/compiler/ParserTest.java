/*
 * Drives Parser directly on source strings: a full interface with roles, access lists, security
 * modifiers and throws clauses, one without package or imports, and a table of syntax errors with
 * the message and line each must report.
 */
package jason.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

public class ParserTest {

    private static Parser parse(String source) throws ParseException {
        Parser parser = new Parser(source);
        parser.parse();
        return parser;
    }

    @Test
    public void readsRolesAccessModifiersAndThrows() throws Exception {
        Parser parser = parse("package p.q; import a.B; import c.D;\n"
                + "/* roles */ public interface I {\n roles one, two, three;\n"
                + " /* see http://host/ */ public void f();\n"
                + " public short plain(); // anybody, not /* a block\n"
                + " accessible to two, three public confidential authentic byte[] get(authentic confidential short s, byte[] b, confidential int i) throws B, D;\n"
                + "}\n");
        assertEquals("p.q", parser.getPackageName());
        assertArrayEquals(new String[] {"a.B", "c.D"}, parser.getImports());
        assertEquals("I", parser.getInterfaceName());
        assertArrayEquals(new String[] {"one", "two", "three"}, parser.getRoles());

        Method[] methods = parser.getMethods();
        assertEquals(3, methods.length);
        // A method without an access list has no roles and no security flags.
        assertEquals(0, methods[0].getRoles().length);
        assertFalse(methods[0].isAuthentic() || methods[0].isConfidential());
        assertEquals(0, methods[0].getExceptions().length);

        Method get = methods[2];
        assertEquals("get", get.getName());
        assertEquals("byte[]", get.getType());
        assertArrayEquals(new String[] {"two", "three"}, get.getRoles());
        // The modifiers may come in either order, for the method as for a parameter.
        assertTrue(get.isAuthentic() && get.isConfidential());
        // Exception names are kept as written, not resolved through the imports.
        assertArrayEquals(new String[] {"B", "D"}, get.getExceptions());
        Parameter[] params = get.getParameters();
        assertEquals(3, params.length);
        assertTrue(params[0].isAuthentic() && params[0].isConfidential());
        assertEquals("short", params[0].getType());
        assertEquals("s", params[0].getName());
        assertFalse(params[1].isAuthentic() || params[1].isConfidential());
        assertEquals("byte[]", params[1].getType());
        assertTrue(params[2].isConfidential() && !params[2].isAuthentic());
    }

    @Test
    public void withoutPackageOrImports() throws Exception {
        Parser parser = parse("public interface I {\n}\n");
        // Absent package and imports give null, not an empty string or array, so callers must
        // check for null.
        assertNull(parser.getPackageName());
        assertNull(parser.getImports());
        assertEquals(0, parser.getMethods().length);
    }

    @Test
    public void reportsErrorsWithTheirLine() {
        assertError("package p\npublic interface I {}", "Semicolon expected", 2);
        assertError("import a.B\npublic interface I {}", "Semicolon expected, found: public", 2);
        assertError("interface I {}", "public expected, found: interface", 1);
        assertError("public class I {}", "interface expected, found: class", 1);
        assertError("public interface I\n(", "{ expected", 2);
        assertError("public interface I {\n roles a b;\n}", "semicolon expected", 2);
        assertError("public interface I {\n accessible from a public void f();\n}", "to expected", 2);
        assertError("public interface I {\n accessible to a void f();\n}", "public expected, found:void", 2);
        assertError("public interface I {\n public void f;\n}", "( expected", 2);
        assertError("public interface I {\n public void f(short a short b);\n}", ") expected", 2);
        assertError("public interface I {\n public void f()\n}", "semicolon expected", 3);
        assertError("public interface I {\n public void f();\n", "Unexpected end of file", 3);
    }

    private static void assertError(String source, String message, int line) {
        try {
            parse(source);
            fail("parsed: " + source);
        } catch (ParseException e) {
            assertEquals(message, e.getMessage());
            // The line number is carried in the ParseException's error offset, counted from 1.
            assertEquals(line, e.getErrorOffset());
        }
    }
}
