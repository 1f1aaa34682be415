/*
 * Holds one import line: its name, a documentation text and a static flag. ClassGenerator.toString
 * prints each as "import " plus "static " when the flag is set, then the name, then the
 * documentation as a trailing line comment.
 */
package zenmefen.util.generators;

public class GImport {

  private String importname = null;
  private String documentation = null;
  private boolean isStatic = false;
  
  public GImport(String importname, String documentation, boolean isStatic) {
    this.importname = importname;
    this.documentation = documentation;
    this.isStatic = isStatic;
  }

  /**
   * Defaults to a non-static import.
   */
  public GImport(String importname, String documentation) {
    this(importname, documentation, false);
  }

  /**
   * Sets empty documentation, so no trailing comment is printed for this import.
   */
  public GImport(String importname) {
    this(importname, "", false);
  }

  public String getImportName() {
    return importname;
  }

  public String getDocumentation(){
    return documentation;
  }

  public void setImportName(String importname) {
    this.importname = importname;
  }

  public void setDocumentation(String documentation) {
    this.documentation = documentation;
  }
  
  public boolean isStatic() {
    return isStatic;
  }
}
