/*
 * Collects role names in insertion order, keeping duplicates; getRoles returns them as a new
 * array.
 */
package jason.compiler;

import java.util.Vector;

public class Roles {
  
  private Vector roles = new Vector();

  public void addRole(String role) {
    roles.add(role);
  }
  
  public String[] getRoles() {
    String[] s = new String[roles.size()];
    roles.toArray(s);
    return s;
  }
}
