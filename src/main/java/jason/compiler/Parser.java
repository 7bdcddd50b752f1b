/*
 * Reads an interface declaration extended with role and security keywords and turns it into a
 * package name, imports, an interface name, interface roles and Method objects. The source comes
 * from a file or a string. parse first strips comments into a second buffer, keeping every
 * newline. It then walks that buffer with nextToken, which advances the shared parseIndex while
 * skipWhiteSpace counts lines for error messages. The getters return parsed data only after parse
 * has run.
 */
package jason.compiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Vector;

public class Parser {
  
  private	String packageName;
  private	String interfaceName;
  private	Vector roles = new Vector();
  private	Vector methods = new Vector();
  /**
   * Created lazily, so it stays null when the source has no import statement.
   */
  private	Vector imports;

  /**
   * Raw source text; stripComments writes the comment-free copy that every token is read from.
   */
  String contents;
  String strippedFromComments;

  /**
   * Next unread position in strippedFromComments.
   */
  int		parseIndex;
  /**
   * Line number passed as the offset of every ParseException; it stays accurate because comment
   * stripping keeps each newline.
   */
  int line;


  private Parser() {
  }

  public Parser(File file) throws IOException {
    this();
    StringBuffer b = new StringBuffer();
    // Lines are rejoined with \n, so any line ending in the file becomes a single \n.
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String s;
    while ((s = reader.readLine()) != null) {
      b.append(s + "\n");
    }
    reader.close();
    contents = b.toString();
  }

  public Parser(String contents) {
    this();
    this.contents = contents;
  }

  public void parse() throws ParseException {
    // Resetting the cursor lets parse run again, though roles and methods keep what earlier calls
    // added.
    parseIndex = 0;
    line = 1;
    stripComments();
    String token = nextToken();
    // package
    if (token.equals("package")) {
      // A package name is one token, so a dotted name such as a.b.c must contain no spaces.
      packageName = nextToken();
      String t = nextToken();
      if (!t.equals(";"))
        throw new ParseException("Semicolon expected", line);
      token = nextToken();
    }
    // imports
    while (token.equals("import")) {
      if (imports == null)
        imports = new Vector();
      imports.add(nextToken());
      String t = nextToken();
      if (!t.equals(";"))
        throw new ParseException("Semicolon expected, found: " + t,line);
      token = nextToken();
    }
    // interface
    if (token.equals("public")) {
      String it = nextToken();
      if (it.equals("interface")) {
        interfaceName = nextToken();
        String t = nextToken();
        if (!t.equals("{"))
          throw new ParseException("{ expected", line);
      }
      else
        throw new ParseException("interface expected, found: "+it,line);
    }
    else
      throw new ParseException("public expected, found: " + token,line);
    // roles and methods
    String t = nextToken();
    // The body holds any mix of roles lists and method declarations, up to the closing brace.
    while (!t.equals("}")) {
      // A clause such as roles admin, user; adds both names to the interface-level list.
      if (t.equals("roles")) {
        roles.add(nextToken());
        t = nextToken();
        while (t.equals(",")) {
          roles.add(nextToken());
          t = nextToken();
        }
        if (!t.equals(";"))
          throw new ParseException("semicolon expected", line);
        t = nextToken();
        continue;
      }
      if (!t.equals("}")) {
        // accessible
        Method m = new Method();
        // The optional accessible to clause binds roles to this method only; its list ends at the
        // first token that is not a comma, and that token must be public.
        if (t.equals("accessible")) {
          t = nextToken();
          if (!t.equals("to"))
            throw new ParseException("to expected", line);
          m.addRole(nextToken());
          t = nextToken();
          while(t.equals(",")) {
            m.addRole(nextToken());
            t = nextToken();
          }
        }
        // public
        if (!t.equals("public"))
          throw new ParseException("public expected, found:"+t,line);
        t = nextToken();
        // authentic confidential
        while (t.equals("authentic") || t.equals("confidential")) {
          if (t.equals("authentic"))
	    m.setAuthentic();
          else if (t.equals("confidential"))
            m.setConfidential();
          t = nextToken();
        }
        // type
        m.setType(t);
        // name
        m.setName(nextToken());
        //params if any
        t = nextToken();
        if (!t.equals("("))
          throw new ParseException("( expected", line);
        t = nextToken();
        // Each parameter is zero or more modifiers, a type and a name, followed by a comma or );
        // an empty () yields no parameters.
        while (!t.equals(")")) {
          Parameter param = new Parameter();
          while (t.equals("authentic") || t.equals("confidential")) {
	    if (t.equals("authentic"))
	      param.setAuthentic();
	    else if (t.equals("confidential"))
	      param.setConfidential();
            t = nextToken();
	  }
          param.setType(t);
          param.setName(nextToken());
          m.addParameter(param);
          t = nextToken();
          if (t.equals(","))
            t = nextToken();
          else if (!t.equals(")"))
            throw new ParseException(") expected", line);
        }
        t = nextToken();
        // After the first name, each pass consumes one separator token and then one name, so
        // throws A, B; records A and B.
        if (t.equals("throws")) {
          m.addException(nextToken());
          t = nextToken();
          while (!t.equals(";")) {
            m.addException(nextToken());
            t = nextToken();
          }
        }
        if (!t.equals(";"))
          throw new ParseException("semicolon expected", line);
        t = nextToken();
        methods.add(m);
      }
      else
        return;
    }
  }

  /**
   * Throws a ParseException at end of input. Each of ; ( ) { } , is a token by itself, and a quoted string
   * comes back with its quotes.
   */
  private String nextToken() throws ParseException {
    StringBuffer buffer = new StringBuffer();
    skipWhiteSpace();
    if (parseIndex == strippedFromComments.length())
      throw new ParseException("Unexpected end of file", line);
    boolean isToken = true;

    char c = strippedFromComments.charAt(parseIndex);

    // Each punctuation character is returned alone, even with no space around it.
    if (c==';' || c=='(' || c==')' || c=='{' || c=='}' || c==',') {
      parseIndex++;
      return ""+c;
    } else if (c == '"') {
        // The +1 keeps the closing quote: at "a b"; this returns "a b" with its quotes and leaves
        // parseIndex on the ;.
        int i = strippedFromComments.indexOf("\"", parseIndex + 1) + 1;
        String s = strippedFromComments.substring(parseIndex, i);
        parseIndex = i;
        return s;
    } else {
 
      while (parseIndex < strippedFromComments.length() && isToken) {
        c = strippedFromComments.charAt(parseIndex++);
        if (c == ' ' || c == '\t' || c == '\n' || c == '(' || c == ')' || c == '{' || c == '}' || c == ';'|| c == ',') {
	  // Steps back so the delimiter is read by the next call; for foo) this returns foo, and )
	  // comes next.
	  parseIndex--;
          isToken = false;
        }
        else {
          buffer.append(c);
        }
      }
      return buffer.toString();
    }
  }

  /**
   * Only space, tab and newline count as whitespace, and each newline passed increments line.
   */
  private void skipWhiteSpace() {
    boolean notWhiteSpace = false;
    while (!notWhiteSpace && parseIndex < strippedFromComments.length()) {
      char c = strippedFromComments.charAt(parseIndex);
      if (c == '\n')
        line++;
      if (c == ' ' || c == '\t' || c == '\n')
        parseIndex++;
      else
        notWhiteSpace = true;
    }
  }

  private void stripComments(){
    StringBuffer buffer = new StringBuffer();

    boolean block = false;
    boolean inLineComment = false;

    for (int i = 0; i < contents.length(); i++) {
      char c = contents.charAt(i);
      switch (c) {

        case '\n':
          inLineComment = false;
          buffer.append(c); // in a block comment too, so that lines still count
          break;

        case '/':
          if (i < contents.length() - 1) {
            switch (contents.charAt(i + 1)) {

              case '*':
                if (!inLineComment)
                  block = true;
                i++;
                break;

              case '/':
                if (!block)
                  inLineComment = true;
                i++;
                break;

              default:
                if (!block && !inLineComment)
                  buffer.append(c);
            }
          }
          break;

        case '*':
          if (i<contents.length()-1) {
            if ( contents.charAt(i + 1) == '/') {
              block = false;
              i++;
            }
            else if (!block&& !inLineComment)
              buffer.append(c);
          }
          break;

        default:
          if (!block&& !inLineComment)
            buffer.append(c);
      }

    }
    strippedFromComments = buffer.toString();
  }

  public String getPackageName() {
    return packageName;
  }

  public String getInterfaceName() {
    return interfaceName;
  }

  public String[] getRoles() {
    if (roles == null)
      return null;
    String[] s = new String[roles.size()];
    roles.toArray(s);
    return s;
  }

  public Method[] getMethods() {
    if (methods == null)
      return null;
    Method[] m = new Method[methods.size()];
    methods.toArray(m);
    return m;
  }

  /**
   * Returns null rather than an empty array when the source had no import.
   */
  public String[] getImports() {
    if (imports == null)
      return null;
    String[] s = new String[imports.size()];
    imports.toArray(s);
    return s;
  }

  /**
   * "abc" gives abc, while abc stays unchanged.
   */
  public static String removeQuotes(String s) {
    if (s.startsWith("\"") && s.endsWith("\"")) {
      s = s.substring(1,s.length()-1);
    }
    return s;
  }

  /**
   * Joins lines the same way as the File constructor; the stream is not closed here, so the caller
   * still owns it.
   */
  public static String readString(InputStream in) throws IOException {
      StringBuffer b = new StringBuffer();
      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      String s;
      while ((s = reader.readLine()) != null) {
            b.append(s + "\n");
      }
      return b.toString();
  }

}
