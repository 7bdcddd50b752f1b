/*
 * Holds what Parser reads for one interface method: its parameters in declaration order, the roles
 * from its accessible-to clause and the exception names after throws. Each getter copies the
 * current list into a new array.
 */
package jason.compiler;

import java.util.Vector;

public class Method extends SecurityObject {
  
  private	Vector parameters = new Vector();
  private	Vector roles = new Vector();
  private	Vector exceptions = new Vector();

  public Parameter[] getParameters() {
    Parameter[] p = new Parameter[parameters.size()];
    parameters.toArray(p);
    return p;
  }
  
  public void addParameter(Parameter param) {
    parameters.add(param);
  }
  
  public String[] getRoles() {
    String[] s = new String[roles.size()];
    roles.toArray(s);
    return s;
  }
  
  public void addRole(String role) {
    roles.add(role);
  }
  
  public String[] getExceptions() {
    String[] s = new String[exceptions.size()];
    exceptions.toArray(s);
    return s;
  }
  
  public void addException(String ex) {
    exceptions.add(ex);
  }
}
