package jason.compiler;

/**
 * Base of Method and Parameter: a name, a type as written ("short", "byte[]") and the
 * authentic and confidential flags.
 */
public class SecurityObject {

  private String name;
  private String type;
  private boolean authentic;
  private boolean confidential;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public boolean isAuthentic() {
    return authentic;
  }

  public void setAuthentic() {
    authentic = true;
  }

  public boolean isConfidential() {
    return confidential;
  }

  public void setConfidential() {
    confidential = true;
  }
}
