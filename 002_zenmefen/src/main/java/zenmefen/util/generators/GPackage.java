/*
 * Holds a package name and its documentation for ClassGenerator.
 */
package zenmefen.util.generators;

public class GPackage {
  
  String packagename = null;
  String documentation = null;
  
  public GPackage(String packagename, String documentation) {
    this.packagename = packagename;
    this.documentation = documentation;	  
  }

  /**
   * Empty documentation gives the package line no trailing comment.
   */
  public GPackage(String packagename) {
    this.packagename = packagename;
    this.documentation = "";
  }
  
  /**
   * A null name reads as the empty string, which ClassGenerator.hasPackage treats as having no
   * package.
   */
  public String getPackageName() {
    if (packagename!=null) {
      return packagename;
    }
    else {
      return "";
    }
  }
  
  public String getDocumentation(){
    return documentation;
  }

  public void setPackageName(String name) {
    packagename = name;
  }

  public void setDocumentation(String doc) {
    documentation = doc;
  }
}
