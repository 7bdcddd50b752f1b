/*
 * Stand-in for sun.rmi.rmic.IndentingWriter of the JDK 8 tools.jar, which is
 * gone from JDK 17; jason.compiler.Main writes the stub and skeleton with it.
 */
package sun.rmi.rmic;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class IndentingWriter extends BufferedWriter {

    private final int step;
    private int indent = 0;
    private boolean lineStart = true;

    public IndentingWriter(Writer out, int step) {
        super(out);
        this.step = step;
    }

    /** Writes the text, indented when it starts a line. */
    public void p(String s) throws IOException {
        if (lineStart && s.length() > 0) {
            for (int i = 0; i < indent; i++)
                write(' ');
            lineStart = false;
        }
        write(s);
    }

    public void pln(String s) throws IOException {
        p(s);
        pln();
    }

    public void pln() throws IOException {
        newLine();
        lineStart = true;
    }

    /** Writes the line, then indents the following ones by step. */
    public void plnI(String s) throws IOException {
        pln(s);
        indent += step;
    }

    /** Outdents by step, then writes the line. */
    public void pOln(String s) throws IOException {
        indent -= step;
        pln(s);
    }
}
