package zenmefen.util.generators;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

/**
 * JavaGenerator is the parent class of different Generators The
 * Generators define classes to represent the components of Java: a
 * class, a method, a variable, an import statement, ...  This
 * generator classes can be used to create (a part of) the code of
 * java classes.
 *
 *
 * They have toString() methods which return the generated java code
 * fitted to be written to file.
 */
public class JavaGenerator implements Cloneable {
  
    /**
     * Sentinel for "no line number set"; see hasLineNo.
     */
    public static final int NOLINE = -1;  
    /**
     * readLine accepts \n, \r and \r\n, so text passed through addStringBeforeLines ends up with
     * this separator on every line.
     */
    public static final String NEWLINE = System.getProperty("line.separator");
    public static final String TAB = "\t";
  
    private String name;
    private int modifiers = 0;
    private String documentation = "";
    private Vector annotations = new Vector();
    private int lineno = NOLINE; // track line number in file for use in error messages etc...
    private String generics = "";
  
    public JavaGenerator(String name) {
	this.name = name;
    }
  
    public void setLineNo(int lineNo) {
	this.lineno = lineNo;
    }
  
    public int getLineNo() {
	return lineno;
    }
  
    public boolean hasLineNo() {
	return getLineNo() != NOLINE;
    }
  
    public Iterator getAnnotations() {
	return annotations.iterator();
    }
  
    public void addAnnotation(String annotation) {
	annotations.add(annotation);
    }
  
    public String getAnnotationsString() {
	String result = "";
	for (Iterator i = this.getAnnotations(); i.hasNext();) {
	    String annotation = (String) i.next();
	    // Each annotation is followed by one space; with no annotations the result is "".
	    result = result + annotation + " ";
	}
	return result;
    }
  
    public boolean definesAnnotation(String name) {
	// Check if class defines an annotation that starts with the given name
	// Use @ in "fully qualified" variant. E.g. @Override
	if (!name.startsWith("@")) {
	    // Adding the @ lets "Override" and "@Override" match the same way. The prefix match also
	    // makes "@Suppress" match "@SuppressWarnings(...)".
	    name = "@" + name;
	}
	for (Iterator i = this.getAnnotations(); i.hasNext();) {
	    String annotation = (String) i.next();
	    if (annotation.startsWith(name)) return true;
	}
      
	return false;
    }
  
    public void addModifier(int modifier) {
	// Flags can only be added here; use setModifiers to clear them.
	modifiers |= modifier;
    }
  
    public int getModifiers() {
	return modifiers;
    }
  
    public void setModifiers(int modifiers) {
	this.modifiers = modifiers;  
    }
  
    public String getName() {
	return name;
    }
  
    public void setName(String newName) {
	this.name = newName;
    }
    public boolean hasDocumentation() {
	return !documentation.equals("");
    }
  
    public void setDocumentation(String documentation) {
	this.documentation = documentation;
    }
  
    public String getDocumentation() {
	return documentation;
    }

    /**
     * split the given String into lines and add the prefix
     * to every line. The result is returned as a new String.
     * @param s: String to be transformed
     * @param prefix: String to be added before each line.
     */
     protected static String addStringBeforeLines(String s, String prefix) {
	try {
	    String line = "";
	    StringBuffer out = new StringBuffer("");
	    BufferedReader reader = new BufferedReader(new StringReader(s));
	    //readLine leaves out the NEWLINEs so we have to readd them
	    while ((line = reader.readLine()) != null) {
		// Every line, including the last, ends with NEWLINE. For example, "a\nb" with prefix "\t"
		// gives "\ta", NEWLINE, "\tb", NEWLINE; "a\n" gives only "\ta" and NEWLINE; "" gives "".
		out.append(prefix).append(line).append(NEWLINE);
	    }
	    reader.close();
	    return out.toString();
	} catch (IOException e) {
	    System.out.println(e);
	    // On failure the input is returned unchanged, without prefixes.
	    return s;
	}
    }
  
    /**
     * Put the first character of a String in lowercase
     * @param s The String to change.
     * @return A String with the first character in lowercase.
     */
    public static String lowerCaseFirst(String s) {
	char[] c=s.toCharArray();
	// s must be non-empty; "" has no index 0 and throws.
	c[0]=Character.toLowerCase(c[0]);
	return new String(c);
    }
  
    /**
     * Put the first character of a String in upperCase.
     * @param s The String to change.
     * @return A String with the first character in upperCase
     */
    public static String upperCaseFirst(String s) {
	char[] c=s.toCharArray();
	// s must be non-empty; "" has no index 0 and throws.
	c[0]=Character.toUpperCase(c[0]);
	return new String(c);
    }
  
    /**
     * Split the given String into lines and append one tab in front of every
     * line. The result is returned as a new String.
     * @param s: String to be transformed into new string.
     * @return The new String with one tab in front of every line
     */
    public static String addTabsBeforeLines(String s) {
	return addStringBeforeLines(s,TAB);
    }
  
    /**
     * Return the complete Javadoc documentation string of this class
     * @return documentation string in Javadoc format
     */
    protected String createJavadocDocumentation() {
	// With no documentation nothing is emitted, not even an empty comment.
	if (!hasDocumentation()) return "";  
	String out = "";
	out += "/**" + NEWLINE;
	out += addStringBeforeLines(getDocumentation(), " * ");
	out += " */" + NEWLINE;
	return out;
    }
  
    /**
     * @return The Javadoc documentation of this element.
     */
    public String toString() {
	// Subclasses put this in front of their own output through super.toString().
	return createJavadocDocumentation();
    } 
    /**
     * @return The generic parameters of this element.
     */
    public String getGenerics() {
	return generics;
    }
    /**
     * Sets the generic usage of a class in the form of:
     * <pre>{@code [<Args>]}</pre>
     * @param generics
     */
    public void setGenerics(String generics) {
	this.generics = generics;
    }
}
