package zenmefen.util.generators;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class defines a generator for java classes.
 */
public class ClassGenerator extends JavaGenerator {

  /**
   * A bit above all flags defined in java.lang.reflect.Modifier, so it can share the same
   * modifiers int.
   */
  public static final int ANNOTATION = 0x8000000;

  private GPackage thepackage = null;
  private String superclass = "";
  private final Vector interfaces = new Vector();
  private final GImports imports = new GImports();
  private final Vector methods = new Vector();
  private final Vector variables = new Vector();
  private final Vector staticInits = new Vector();
  /**
   * Printed verbatim, tab-indented, after the methods.
   */
  private final Vector plainJava = new Vector(); // class initializers and inner classes
  
  public static final boolean isAnnotation(int modifiers) {
		return (modifiers & ANNOTATION) != 0;
  }
  
  /**
   * Set the annotation bit in the modifiers
   * @param modifiers
   * @return modifiers with the annotation bit set
   */
  public static final int setAnnotation(int modifiers) {
		return modifiers | ANNOTATION;
  }
  
    public ClassGenerator() {
	// With an empty package, hasPackage() is false and no package line is printed.
	this("unknown",new GPackage(""));
    }
    
    public ClassGenerator(String name, GPackage gpackage) {
	super(name);
	setPackage(gpackage);
    }

  /**
   * Construct a ClassGenerator for a class in given package.
   * @param name name of the class
   * @param packageName name of the package
   */
  public ClassGenerator(String name, String packageName) {
    this(name, new GPackage(packageName));
  }

  /**
   * ClassGenerator without a package name.
   * @param name
   */
  public ClassGenerator(String name) {
    this(name,new GPackage(""));
  }

  /**
   * Get full class name, i.e., fully qualified class name including
   * package name.
   * @return full java class name
   */
  public String getFullName() {
    // For example, package "a.b" and name "C" give "a.b.C".
    if (hasPackage())
      return (thepackage.getPackageName() + "." + getName());
    else
      return getName();
  }

  /**
   * Check if class contains method with given name (regardless of return type and arguments)
   * @return true if class already contains given method
   */
  public boolean containsMethod(String methodName) {
    // Matches on name only, so any overload counts.
    Iterator methods = getMethods();
    while(methods.hasNext()) {
      MethodGenerator method = (MethodGenerator)methods.next();
      if (method.getName().equals(methodName))
	return true;
    }
    return false;
  }

  /**
   * check if class already contains instance variable with given name
   * @return true if class already contains given variable
   */
  public boolean containsVariable(String variableName) {
    Iterator variables = getVariables();
    while(variables.hasNext()) {
      VariableGenerator variable = (VariableGenerator)variables.next();
      if (variable.getName().equals(variableName))
	return true;
    }
    return false;
  }

  public void addStaticInitFirst(String init) {
    // Inserted at the front so this block is printed before those already added; static blocks run
    // in the order they appear in the text.
    staticInits.insertElementAt(init, 0);
  }

  public void addStaticInit(String init) {
    staticInits.add(init);
  }

  public Iterator getStaticInits() {
    return staticInits.iterator();
  }

  public Iterator getPlainJava() {
      return plainJava.iterator();
  }

  /**
   * Get constructors as an iterator of MethodGenerators
   * @return iterator over MethodGenerators
   */
  public Iterator getConstructors() {
      Vector constructors=new Vector();
      Iterator i=getMethods();
      while (i.hasNext()) {
	  MethodGenerator m=(MethodGenerator)i.next();
	  // Any method whose return type is "" is treated as a constructor.
	  if (m.getReturnType().equals("")) {
	      constructors.add(m);
	  }
      }
      return constructors.iterator();
      
  }

  /**
   * Add a class initializer to this classGenerator as plain java with an associated documentation.
   */
  public void addPlainJava(String plainJava, String documentation) {	
    // The documentation becomes a trailing line comment after the last line of the given text.
    this.plainJava.add(plainJava + documentate(documentation));
  }

  /**
   * Add a class initializer to this classGenerator as plain java.
   */
  public void addPlainJava(String plainJava) {	
    // The text is stored as given; indentation is added only in toString.
    this.plainJava.add(plainJava);
  }

    /**
     * Return the Package of this class.
     * @return Package of this class.
     */
    public GPackage getPackage() {
	return thepackage;
    }
    
    /**
     * Set the Package of this class.
     * @param p Package that will be the package of this class.
     */
    protected void setPackage(GPackage p) {
	thepackage=p;
    }

  public void setPackage(String pkgname) {
    thepackage=new GPackage(pkgname);
  }

  public String getPackageName() {
    // A null package reads as "".
    if (getPackage()!=null) return getPackage().getPackageName();
    return "";
  }

  public String getPackageDocumentation() {
    // toString calls this only after hasPackage(), which requires a non-null package.
    return getPackage().getDocumentation();
  }

  private String documentate(String doc) {
    if (doc!="")
      return " //" + doc;
    else
      return "";
  }

  public boolean hasPackage() {
    if (getPackageName()==null) return false;
    return !getPackageName().equals("");
  }

  public void addImportPackage(GImport gimport) {
      // Duplicates are detected by import name only; the static flag and documentation are not
      // compared.
      if (!isImportPackage(gimport.getImportName()))
      imports.addImport(gimport);
  }

  public Iterator getImportPackages() {
    return imports.iterator();
  }

  public boolean isImportPackage(String importname) {
    return imports.contains(importname);
  }

  public void addMethod(MethodGenerator methodGenerator) {
    methods.add(methodGenerator);
  }

  /**
   * Get Method given its name
   * @param name name of the method to retrieve
   * @return MethodGenerator with given name, null of no method exists with given name
   */
  public MethodGenerator getMethod(String name) {
    Iterator methodi=getMethods();
    while(methodi.hasNext()) {
      MethodGenerator method=(MethodGenerator)methodi.next();
      if(method.getName().equals(name))
	return method;
    }
    return null;
  }

  /**
   * Get an iterator over all the methods
   * @return iterator over MethodGenerators
   */
  public Iterator getMethods() {
    return methods.iterator();
  }

  public void addVariable(VariableGenerator vgen) {
    variables.add(vgen);
  }

  public Iterator getVariables() {
    return variables.iterator();
  }

  public VariableGenerator getVariable(String name) {
    Iterator vis=getVariables();
    while(vis.hasNext()) {
      VariableGenerator vi=(VariableGenerator)vis.next();
      if (vi.getName().equals(name))
	return vi;
    }
    return null;
  }

  public void setSuperClass(String superclass) {
    this.superclass = superclass;
  }

  public String getSuperClass() {
    return superclass;
  }

  public boolean hasSuperClass() {
    return !superclass.equals("");
  }

  public void addInterface(String interfaceName) {
      // Interfaces are kept unique by string equality and printed in the order they were added.
      if (!interfaces.contains(interfaceName)) interfaces.add(interfaceName); 
  }
  
  public Iterator getInterfaces() {
      return interfaces.iterator();
  }

  /**
   *Add names of qualified classes which are used, and then return the used class' simple name (without package name).
   * Calling this function will add an import statement to the generated class if the qualified class is used
   * with a fully qualified class name.
   * @param qualifiedClass classname to use, possibly fully qualified, if class is not in same package.
   * @return name of the used class by itself.
   */
  public String addImportAndGetClassName(String qualifiedClass) {
    // For example, "java.util.List" adds the import "java.util.*" and returns "List". A name
    // without a dot is returned unchanged and no import is added.
    int idx=qualifiedClass.lastIndexOf(".");
    if (idx==-1) return qualifiedClass;
    String packageName = qualifiedClass.substring(0,idx);
    addImportPackage(new GImport(packageName + ".*",""));
    return qualifiedClass.substring(idx+1);
  }
  

  public String getClassName(String qualifiedClass) {
    int idx=qualifiedClass.lastIndexOf(".");
    if (idx==-1) return qualifiedClass;
    return qualifiedClass.substring(idx+1);
  }
  

  public void addInnerClass(ClassGenerator nestedClass) {
      // The nested class is rendered now; later changes to nestedClass do not appear in this
      // class's output.
      addPlainJava(nestedClass.toString());
  }

    public String toString() {
	
	
      // Output order: package, imports, javadoc, annotations, modifiers, kind, name, generics,
      // extends, implements, then variables, static blocks, methods and plain Java.
      String out="";

      //Print package and import statements
      if (hasPackage()) {
	out += "package " + getPackageName() + ";" + documentate(getPackageDocumentation()) + NEWLINE + NEWLINE;
      }
      Iterator imports = getImportPackages();
      while(imports.hasNext()) {
	GImport gimport = (GImport)imports.next();
	out += "import ";
	if (gimport.isStatic())
	  out += "static ";
	out += gimport.getImportName() + ";" + documentate(gimport.getDocumentation()) + NEWLINE;
      }
      out+=NEWLINE;
	

      //Print javadoc, annotations and modifiers
      out += super.toString();
      out += getAnnotationsString() + NEWLINE;
      if(Modifier.isPublic(getModifiers()))
	out += "public ";
      if(Modifier.isPrivate(getModifiers()))
	out += "private ";
      if(Modifier.isProtected(getModifiers()))
	out += "protected ";
      if(Modifier.isAbstract(getModifiers()))
	out += "abstract ";
      if(Modifier.isFinal(getModifiers()))
	out += "final ";
      if(Modifier.isStatic(getModifiers()))
	out += "static ";
	
      //Print class definition
       
      if(Modifier.isInterface(getModifiers())) 
	  out += "interface ";
      else if (ClassGenerator.isAnnotation(getModifiers())) {
    	  out += "@interface ";
      }
      else
	  out += "class ";
    
      out += getName() + " ";
      out += getGenerics() + " ";
	    
      if (hasSuperClass())
	out += "extends " + getSuperClass() + " ";

      String implExtString="implements ";
      // An interface lists its super-interfaces with "extends" instead of "implements".
      if(Modifier.isInterface(getModifiers())) 
	  implExtString="extends ";
      Iterator ints=getInterfaces();
      if (ints.hasNext()) {
	  out += implExtString + (String)ints.next();
	  while(ints.hasNext())
	      out += ", " + (String)ints.next();
      }
	    
      out += " {" + NEWLINE + NEWLINE;

      //Print instance Variables
      Iterator variables = getVariables();
      while(variables.hasNext()) {
	out += addTabsBeforeLines(((VariableGenerator)variables.next()).toString()) + NEWLINE;
      }
      out += NEWLINE;

      //Print static init blocks
      Iterator staticinits = getStaticInits();
      while(staticinits.hasNext()) {
	String staticinit = (String)staticinits.next();
	// Each stored initializer gets its own static block.
	out += "\tstatic {" + NEWLINE + NEWLINE;
	out += addTabsBeforeLines(staticinit);
	out += "\t}" + NEWLINE;
      }
      out += NEWLINE;


      //Print Methods
      Iterator methods = getMethods();
      while(methods.hasNext())
	out += addTabsBeforeLines(((MethodGenerator)methods.next()).toString()) + NEWLINE + NEWLINE;

      //Print class initializers and inner classes
      Iterator cinits = getPlainJava();
      while(cinits.hasNext()) {
	String initializer = (String)cinits.next();
	out += addTabsBeforeLines(initializer);
      }
      out += NEWLINE;

      out += "}";

	
      return out;
    }

  /**
   * Generates a main Method in this Class
   * @param main
   */
  public void addMainMethod(String main) {
    // generate main method
    MethodGenerator mainMethod = new MethodGenerator("main", "void");
    // Flags are ORed into the existing modifiers.
    mainMethod.addModifier(Modifier.PUBLIC | Modifier.STATIC);
    mainMethod.setImplementation(main);
    mainMethod.addVariable("String[]","args");
    this.addMethod(mainMethod);
    

  }

  /**
   * Adds a method with the signature of the given method and the given body.
   */
  public void addMethodToFile(Method m, String methodBody) {

    String methodName=m.getName();
    String returnType=m.getReturnType().getCanonicalName();

    MethodGenerator methodGenerator=new MethodGenerator(methodName,returnType);

    //Modifiers
    int modifiers=m.getModifiers();
    // The reflected method's modifiers are copied as they are.
    methodGenerator.addModifier(modifiers);

    //Parameters

    Class[] parameters=m.getParameterTypes();
    for(int i=0;i<parameters.length;i++) {
      // Parameters are named by position: a method with two parameters gets par1 and par2.
      methodGenerator.addVariable(parameters[i].getCanonicalName(), "par"+(i+1));
    }

    //Exceptions
    Class[] exceptions=m.getExceptionTypes();
    for(int i=0;i<exceptions.length;i++) {
    	methodGenerator.addException(exceptions[i].getCanonicalName());
    }
    

    methodGenerator.setImplementation(methodBody);
    this.addMethod(methodGenerator);
  }


}
