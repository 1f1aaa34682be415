/*
 * Keeps GImport entries in insertion order, which is the order ClassGenerator prints them.
 */
package zenmefen.util.generators;

import java.util.Iterator;
import java.util.Vector;

public class GImports {

  private Vector imports = new Vector();

  /**
   * Adds without checking duplicates; ClassGenerator.addImportPackage calls contains first.
   */
  public void addImport(GImport _import) {
    imports.add(_import);
  }

  public int getImportsSize() {
    return imports.size();
  }

  /**
   * Exact string match over every entry, so "java.util.*" and "java.util.List" count as different
   * names.
   */
  public boolean contains(String importname) {
    boolean result = false;
    for(int i = 0;i < getImportsSize();i++) {
      String iname = getImport(i).getImportName();
      if(iname.equals(importname))
	result = true;
    }
    return result;
  }
  
  public Iterator iterator() {
    return imports.iterator();
  }
  
  public GImport getImport(int i) {
    return (GImport)imports.elementAt(i);
  }


}
