package zenmefen.runtime.hotswap1;

import gnu.regexp.RE;

import zenmefen.options.Options;
import zenmefen.util.RegexpMatcher;
import zenmefen.util.generators.ClassGenerator;
import zenmefen.util.generators.JavaGenerator;
import zenmefen.util.generators.MethodGenerator;
import zenmefen.util.generators.VariableGenerator;
import zenmefen.util.javacompiler.JavaCompiler;
import zenmefen.util.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javassist.Modifier;

public class RuntimeBeanTransformerJavassist {
    private Vector excludedmethods = null;
    /* Vector containing all the adapted methods */
    private Vector adaptedmethods = new Vector ();
    /* Vector of inner class generators */
    private Vector innerClasses = new Vector ();
    /* Defaultpackage */
    private String packageName = "";
    /* Hashtable of methods that have to be transformed */
    private Hashtable methodTodoTable = new Hashtable ();
    /* The classPool containing all the needed classes */
    private static ClassPool classPool = ClassPool.getDefault();
    /* The decompiled form of the class the method is defined in */
    private CtClass theMakedClass = null;

    private CtClass fieldTheMakedClass = null;

    /* If filled in only this method is adapted */
    private String selectedMethod = null;
    /* Writer used for debug output */
    private FileWriter debugWriter = null;
    /* A unique id per transformation (used for the names of the callback and field classes) */
    private long theID = 0;
    /* List of methods that are selected for being used in transformation. These
     * methods can be excluded using the excludeMethods method
     */
    private Vector methodsToTransform = new Vector ();
    private StringBuffer initCode = new StringBuffer();

    /* Selects the methods that should be used in the transformation.
     * Those methods can further be excluded using the excludeMethods method
     */
    public void methodsToTransform (Vector methods) {
        methodsToTransform = methods;
    }

    /* Set the javassist ClassPool to use in the transformation */
    public void setClassPool(ClassPool pool) {
        classPool=pool;
    }

    /* Returns then class that is decompiled by this reader (after parsing) */
    public CtClass getDecompiledClass () {
        return theMakedClass;
    }

    /* Returns the defaultpackagename */
    public String getPackageName () {
        return packageName;
    }

    public CtClass getFieldClass() {
        return fieldTheMakedClass;
    }

    protected String getFieldClassName(CtClass main) {
        // theID goes into this name, so each transformation of the same class gets its own field
        // class, e.g. "a.B$_ZenmeFen_FIELDS2" on the second run.
        return main.getName()+"$_ZenmeFen_FIELDS"+theID;
    }


    /* Returns the transformed decompiled class bytecodes (after transform*/
    public byte[] getDecompiledClassBytecode () {
        try {
            if (getDecompiledClass() == null) {
                byte[] res = {};
                return res;
            }
            return getDecompiledClass().toBytecode();
        } catch (Exception ex) {
            Logger.getInstance().showError(ex);
            byte[] res = {};
            return res;
        }
    }

    protected void initFieldClass(CtClass main) {
        fieldTheMakedClass=classPool.makeClass(getFieldClassName(main));
        int mod;
        mod=fieldTheMakedClass.getModifiers();
        mod=javassist.Modifier.setPublic(mod);
        fieldTheMakedClass.setModifiers(mod);
    }

    protected String accessField(String f) {
        // The "#" separator is Javassist source syntax for a static member, e.g.
        // "a.B$_ZenmeFen_FIELDS1#_Zenmefen_ZenmefenMethod3". It is only valid in code passed to Javassist's
        // compiler, such as insertBefore, and not in plain Java source.
        return getFieldClass().getName()+"#"+f;
    }

    /* Generates in the temp directory a ZenmeFen_FIELDS class that is used to
     * encapsulated the different fields needed by this connector to operate
     * properly.
     */
    protected void generateFieldClass(File f) throws Exception  {
        // The static init method must be added before the bytecode is written. Otherwise the init
        // code collected by generateInitCode would not be in the file.
        generateStaticInit();
        FileOutputStream stream=new FileOutputStream(f);
        // Pruning is stopped so the class stays usable after toBytecode. The class is then
        // defrosted so it can still be changed.
        getFieldClass().stopPruning(true);
        stream.write(getFieldClass().toBytecode());
        stream.close();
        getFieldClass().defrost();
    }

    /* Performs the actual transformation of the given class */
    private boolean transformBeanImpl  (String classname, Vector theexcludedmethods) throws Exception {

        // The id rises on every call, so callback class and field class names never repeat within
        // one instance.
        theID = theID + 1;

        // Output goes to the temp directory, and generated inner classes are written under the
        // output directory.
        Options.setOutputDir(Options.getTempDir().getPath());

        // All per-class state is reset here, so nothing from an earlier transformBean call leaks
        // into this one.
        adaptedmethods = new Vector ();
        innerClasses = new Vector ();
        methodTodoTable = new Hashtable ();
        initCode = new StringBuffer();

        excludedmethods = theexcludedmethods;


        Logger.getInstance().showOutput("Processing: "+classname);
        /* Create the classfilename */
        String classFileName = classname.replace('.','/');
        /* Path of the <name>.class file */
        File classFile = new File(Options.getOutputDir()+File.separator+classFileName+".class");

        /* Parse the class */
        try {
            theMakedClass=classPool.get(classname);
            theMakedClass.stopPruning(true);
        } catch (Throwable ex) {
            Logger.getInstance().showError("Failed loading class: "+classname);
            Logger.getInstance().showError(ex.getMessage());
            Logger.getInstance().showError("Current Classpath: "+System.getProperty("java.class.path"));
            // A class that cannot be loaded is logged with the classpath and reported as not
            // transformed.
            return false;
        }

        // Interfaces have no bodies to rewrite, so they are never transformed.
        if (theMakedClass.isInterface()) {
            return false;
        }

        /* Make the non existing directories */
        (new File(classFile.getParent())).mkdirs();

        theMakedClass.stopPruning(true);
        // The class may already be frozen from an earlier toBytecode, so it is defrosted before
        // its methods are modified.
        theMakedClass.defrost();

        /* Retrieve all the methods in the decompiled class */
        CtMethod[] methods=getDecompiledClass().getDeclaredMethods();
        packageName=getDecompiledClass().getPackageName();

        /* Create the class holding the generated fields */
        initFieldClass(getDecompiledClass());

        /* Path of the field class file */
        File fieldClasFile=new File(Options.getTempDir()+File.separator+getFieldClass().getName().replace('.','/')+".class");

        /* Create a debugwriter if needed */
        if (Options.showDebugOutput()) {
            File f = new File(Options.getTempDir()+File.separator+classFileName+".java.bak");
            debugWriter = new FileWriter (f);
        }

        for (int j=0;j<methods.length;j++) {
            // Names containing '$' are never adapted. This also skips the generated callback class
            // and field class members.
            if (methods[j].getName().indexOf('$') != -1) {
                /* All methods that have a dollar in their name are to be ignored */
            } else {
                if (isExcluded(methods[j])) {
                    /* This method is on the excluded methodlist */
                    Logger.getInstance().showOutput("Skipping excluded method: "+methods[j].getName());
                } else {
                    // Abstract and native methods have no bytecode body for insertBefore, so they
                    // are skipped.
                    if (!(Modifier.isAbstract(methods[j].
                                              getModifiers())||Modifier.isNative(methods[j].getModifiers()))) {
                        if (Modifier.isPublic(methods[j].getModifiers())) {
                            /* This is a public method */
                            if ((selectedMethod==null)||((new RE(makeGNUReg(selectedMethod))).isMatch(makeGNUReg(methods[j].getName())))) {
                                Logger.getInstance().showOutput("Adapting public method: "+methods[j].getName());
                                // The value is the method's index in the getDeclaredMethods array.
                                // The same number names its fields ("_Zenmefen_ZenmefenMethod<j>") and
                                // selects it in the callback dispatch.
                                methodTodoTable.put(methods[j],new Integer (j));
                                /* Put the method into the adaptedmethods vector, it can now be transformed */
                                adaptedmethods.add(methods[j].getName());
                            }
                        } else {
                            /* Non-public methods are only transformed when allowed */
                            if (Options.transformAllMethods()) {
                                if ((selectedMethod==null)||((new RE(makeGNUReg(selectedMethod))).isMatch(makeGNUReg(methods[j].getName())))) {
                                    Logger.getInstance().showOutput("Adapting non-public method: "+methods[j].getName());
                                    methodTodoTable.put(methods[j],new Integer (j));
                                    /* Put the method into the adaptedmethods vector, it can now be transformed */
                                    adaptedmethods.add(methods[j].getName());
                                }
                            }
                        }
                    }
                }
            }
        }

        // With nothing to adapt, no callback class, field class or class file is produced, and the
        // result is false.
        if (adaptedmethods.size() == 0) {
            /* No tranformed methods */
            if (Options.showDebugOutput()) { debugWriter.close(); }
            return false;
        }

        /* Add a callback class */
        generateCallbackClasses();

        /* Generate all needes inner classed defined in  the class */
        generateInnerClasses();

        /* Generate FieldAttributes needed */
        generateAdaptedFields();

        /* Generate the field class */
        generateFieldClass(fieldClasFile);

        /* Adapt all methods that can be adapted */
        adaptMethods();

        /* Finish the debug writer */
        if (Options.showDebugOutput()) {
            // Without flush and close, the debug .java.bak file may be left partly written.
            debugWriter.flush();
            debugWriter.close();
        }

        return true;
    }

    /* Return a vector of all the adapted methods in the current class
     * Those can be recognized after the transformBean was called
     */
    public Vector getAdaptedMethods () {
        return adaptedmethods;
    }

    /* Returns wether a given String is a regular expression (contains a star) or
     * a normal string read from a file.
     */
    protected static boolean isRegularExp (String s)  {
        // Any '*' makes the string count as a pattern, e.g. "set*" is a pattern and "setName" is
        // not.
        if (s.indexOf('*')!=-1) {
            return true;
        } else {
            return false;
        }
    }

    /* Convert a given expression (in the simple format using stars) to a
     * regular expression for the GNU RE engine.
     */
    public static String makeGNUReg (String s) {
        return RegexpMatcher.makeGNUReg(s);
    }

    protected void adaptMethods () throws Exception {
        Iterator i=methodTodoTable.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();

            CtMethod method=(CtMethod)entry.getKey();
            Integer id=(Integer)entry.getValue();
            adaptMethod(method,id.intValue());
        }
    }

    protected void generateCallbackClasses() throws Exception {
        if (Options.optimizeLoadTime()) {
            generateCallbackClassJavassist(getDecompiledClass());
        } else {
            generateCallbackClass(getDecompiledClass());
        }
    }

    /* Returns the name to use for the References to the callbackclass */
    protected String getCallbackClass() {
        return "CallbackClass"+theID;
    }

    /* Returns the name to use for the References to the callbackclass */
    protected String getCallbackClassFullname() {
        // The callback class is nested in the transformed class, e.g. "a.B$CallbackClass1".
        return getDecompiledClass().getName()+"$"+getCallbackClass();
    }

    protected String getCallBackObject(CtMethod method) {
        return getCallbackClassFullname()+".INSTANCE";
    }

    protected void generateAdaptedFields() throws Exception {
        Iterator i=methodTodoTable.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            CtMethod method=(CtMethod)entry.getKey();
            Integer id=(Integer)entry.getValue();

            // This constant holds the method signature string from getMethodString, e.g. "int
            // a.B.m(int, java.lang.String)". executeTrap receives it as the trap id.
            String zenmefenTrapField="public static final java.lang.String _Zenmefen_ZenmefenMethod"+id.toString()+"ID = \""+getMethodString(
                method,getDecompiledClass())+"\";";
            addField(zenmefenTrapField,getFieldClass());

            String callBackObject=getCallBackObject(method);
            String zenmefenMethodField="public static final zenmefen.runtime.ZenmefenMethod _Zenmefen_ZenmefenMethod"+id.toString()+
                                    " ";
            // The ZenmefenMethod gets the signature, an empty string, an empty argument array, the
            // name, the class name, the id, the callback instance and the modifiers.
            zenmefenMethodField+=" = new zenmefen.runtime.ZenmefenMethod(\""+getMethodString(
                method,getDecompiledClass())+"\", "+"\""+"\""+", new Object[0], \""+method.getName()+"\" , \""+getDecompiledClass().getName()+"\", "+id.toString()+", "+
                callBackObject+
                ", " +method.getModifiers()+ ");"+JavaGenerator.NEWLINE;
            addField(zenmefenMethodField,getFieldClass());
            // Each adapted method adds one block to initCode, and the field class's static init
            // runs that block.
            generateInitCode(method,"_Zenmefen_ZenmefenMethod"+id.toString());
        }
    }

    /* Transforms a class to use the callback mechanism */
    public boolean transformBean (String classname, Vector theexcludedmethods) {
        return  transformBean(classname,theexcludedmethods,true,null);
    }

    public boolean transformBean (String classname, Vector theexcludedmethods, boolean finish, String selectedMethod) {
        try {
            this.selectedMethod=selectedMethod;
            boolean res = transformBeanImpl(classname,theexcludedmethods);
            // When nothing was transformed, no class file is written even if finish is true.
            if(!res) {
                return res;
            }
            String clname=classname.replace('.','/');
            File classFile = new File(Options.getTempDir()+File.separator+clname+".class");

            if (finish) { finish(classFile); }
            return res;
        } catch (Throwable ex) {
            Logger.getInstance().showError("Failed transformging class: "+classname);
            Logger.getInstance().showError(ex.getMessage());
            ex.printStackTrace();
            try {
                if (Options.showDebugOutput()) {
                    /* Finish the debug writer */
                    debugWriter.flush();
                    debugWriter.close();
                }
            } catch (Exception e) {

            }
            return false;
        }
    }

    protected void finish(File f) throws Exception {
        FileOutputStream stream=new FileOutputStream(f);
        getDecompiledClass().stopPruning(true);
        stream.write(getDecompiledClass().toBytecode());
        stream.close();
    }

    protected boolean isExcluded (CtMethod aMethod) {
        // Methods starting with "_Zenmefen_" are always excluded, which stops generated members from
        // being adapted.
        if (excludedmethods.contains(aMethod.getName())||aMethod.getName().startsWith("_Zenmefen_")) {
            return true;
        } else {
            return false;
        }
    }

    /* If debugging is on true writes the string to the debug output */
    protected void doDebug (String code) throws Exception {
        if (Options.showDebugOutput()) {
            debugWriter.write(code);
        }
    }

    protected CtClass toJavaAssistInner(ClassGenerator classGen) throws Exception {
        String fullClassName=classGen.getPackageName()+"."+classGen.getName();
        // With an empty package the name has no leading dot, e.g. "CallbackClass1" instead of
        // ".CallbackClass1".
        if(classGen.getPackageName().equals(""))
            fullClassName=classGen.getName();

        CtClass inner=classPool.makeClass(fullClassName);


        CtConstructor c = CtNewConstructor.defaultConstructor(inner);

        inner.addConstructor(c);
        Iterator it=classGen.getMethods();
        while(it.hasNext())
        {
            MethodGenerator g = (MethodGenerator) it.next();
            /* Generators without a return type are constructors */
            if(g.getReturnType().equals("")){
                java.lang.System.out.println(g.toString());
                CtConstructor method;
                method= CtNewConstructor.make(g.toString(),inner);
                inner.addConstructor(method);
                }
            else{
                CtMethod method;
                method= CtNewMethod.make(g.toString(),inner);
                inner.addMethod(method);
            }
        }
        it=classGen.getVariables();
        while(it.hasNext())
        {
                VariableGenerator g = (VariableGenerator) it.next();
                // Only a variable named INSTANCE becomes a field. It is public static final and
                // initialised with a new instance of the class.
                if(g.getName().equals("INSTANCE")){
                    CtField field = new CtField(inner, "INSTANCE", inner);
                    int m = field.getModifiers();
                    m = Modifier.setPublic(m);
                    m = m | Modifier.STATIC;
                    m = m | Modifier.FINAL;
                    field.setModifiers(m);
                    inner.addField(field,CtField.Initializer.byNew(inner));
                }
        }
        it=classGen.getInterfaces();
        while(it.hasNext())
        {
            String interfaceName = (String)it.next();
            CtClass cl;
            cl=classPool.get(interfaceName);
            inner.addInterface(cl);
        }
        return inner;
    }

    /* Adds an inner class */
    protected void addInnerClass (ClassGenerator classGen) throws Exception {
        innerClasses.add(classGen);
    }

    /* Generates all the inner classes that were found during the parsing */
    protected void generateInnerClasses() throws Exception {
        Iterator i=innerClasses.iterator();
        while (i.hasNext()) {
            ClassGenerator cg = (ClassGenerator)i.next();
            generateInnerClass(cg);
        }
    }

    /* Generates an innerclass to the filesystem */
    protected void generateInnerClass (ClassGenerator classGen) throws Exception {
        /* Make a file */
        String classFileName=Options.getOutputDir()+File.separator+getDecompiledClass().getName().replace('.','/')+"\\$"+classGen.getName();
        String classFileNameWithoutEscape=Options.getOutputDir()+File.separator+getDecompiledClass().getName().replace('.','/')+"$"+classGen.getName();
        if (Options.isWindows()) {
            classFileName = classFileNameWithoutEscape;
        }

        /* Fill in the name of the class */
        String className = getDecompiledClass().getSimpleName()+"$"+classGen.getName();
        // The generator is renamed to Outer$Inner, and its constructors are renamed to match, so
        // the source compiles under that name.
        classGen.setName(className);

        /* Fill in the packagename and remove all the modifiers */
        classGen.setPackage(getDecompiledClass().getPackageName());
        // Modifiers are cleared because a top-level compiled class file cannot be private or
        // static.
        classGen.setModifiers(0);

        /* Fill in the constructor's name */
        Iterator j= classGen.getConstructors();
        while (j.hasNext()) {
            MethodGenerator gen = (MethodGenerator)j.next();
            gen.setName(className);
        }

        if (!Options.optimizeLoadTime()) {
            /* Write the Java source to a file */
            FileWriter writer =
                    new FileWriter(classFileNameWithoutEscape+".java");
            writer.write(classGen.toString());
            writer.close();

            /* Compile the class source (a file name, not a shell word: no escape) */
            new JavaCompiler().compile(classFileNameWithoutEscape+".java",Options.
                                       getOutputDir()+
                                       Options.PATH_SEPARATOR+Options.
                                       getClassPath());
            /* Delete the temporary source file */
            if (Options.deleteTempFiles()) {
                new File(classFileNameWithoutEscape+".java").delete();
            }
        } else {
            /* Generate the ByteCode for the inner class */
            CtClass inner=toJavaAssistInner(classGen);
            /* Generate a Java Class File */
            File classFile = new File(classFileNameWithoutEscape+".class");
            FileOutputStream writer =
                    new FileOutputStream(classFile);
            // As for the field class, stop pruning before toBytecode, then defrost so the CtClass
            // stays editable.
            inner.stopPruning(true);
            writer.write(inner.toBytecode());
            writer.close();
            inner.defrost();
        }
    }

    /* Adds a to the decompiled class encoded String containing a field
     * definition.
     */
    protected void addField (String fields) throws Exception {
        addField(fields,getDecompiledClass());
    }

    /* Adds a to the given class encoded String containing a field
     * definition.
     */
    protected void addField (String fields,CtClass cl) throws Exception {
        doDebug(fields);
        CtField field = CtField.make(fields,cl);
        cl.addField(field);
    }

    /* Removes all packagenames of a fullyquoted classname */
    protected String getClassName (String name) {
        String res = name;
        int i = name.lastIndexOf(".");
        if (i != -1) {
            res = name.substring(i + 1);
        }
        return res;
    }

    protected void generateCallbackClass(CtClass javaClass) throws Exception {
        MethodGenerator method;
        String name = getCallbackClass();
        ClassGenerator callbackClass = new ClassGenerator(name,"");
        callbackClass.addModifier(Modifier.PRIVATE);
        callbackClass.addModifier(Modifier.STATIC);
        callbackClass.addInterface("zenmefen.runtime.ZenmeFenBeanCallback");
        method=new MethodGenerator("dispatch","Object");
        method.addModifier(Modifier.PUBLIC);
        method.addException("java.lang.Exception");
        method.addVariable("int","i");
        method.addVariable("java.lang.Object","objectA");
        method.addVariable("java.lang.Object[]","v");

        /* Make the INSTANCE variable */
        VariableGenerator instance = new VariableGenerator(getCallbackClassFullname(),"INSTANCE");
        instance.addModifier(Modifier.PUBLIC);
        instance.addModifier(Modifier.STATIC);
        instance.addModifier(Modifier.FINAL);
        instance.setInitialiser("new "+getCallbackClassFullname()+"();");
        callbackClass.addVariable(instance);

        /* Bearbeite alle Methoden die transformiert werden */
        String code = "";
        // The receiver arrives as Object and is cast to the transformed class before instance
        // methods are called.
        code+=getSourceName(javaClass)+" object = ("+getSourceName(javaClass)+") objectA;"+JavaGenerator.NEWLINE;
        code+="zenmefen.runtime.ConnectorRegistry.setThreadFlag();"+JavaGenerator.NEWLINE;
        code+="switch(i) {"+JavaGenerator.NEWLINE;

        /* Create all the methods that should be hooked */
        code+= JavaGenerator.NEWLINE;

        String caseCode="";

        Iterator it = methodTodoTable.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            CtMethod oldMethod=(CtMethod)entry.getKey();
            Integer id=(Integer)entry.getValue();
            // One case is generated per adapted method, keyed by its id from methodTodoTable.
            caseCode+="case "+id.toString()+": "+"{"+JavaGenerator.NEWLINE;
            String runCode="";
            String endCode="";

            if (oldMethod.getReturnType()!=CtClass.voidType) {
                runCode+="return ";
                if (oldMethod.getReturnType().isPrimitive()) {
                    // Primitive results are boxed, e.g. an int return becomes "return new
                    // Integer(object.m(var0));".
                    runCode+="new "+makePrimitiveObject(oldMethod.getReturnType())+"(";
                    endCode=")";
                }
            }

            boolean isStatic = Modifier.isStatic(oldMethod.getModifiers());

            if (isStatic) {
                // Static methods are called through the class name, because objectA has no use for
                // them.
                runCode+=getDecompiledClass().getName()+"."+oldMethod.getName()+"(";
            } else {
                runCode+="object."+oldMethod.getName()+"(";
            }
            CtClass[] params = oldMethod.getParameterTypes();
            for(int i=0;i<params.length;i++) {
                String src = getSourceName(params[i]);
                if (params[i].isPrimitive()) {

                    // Primitive arguments are unboxed from v, e.g. "int var0= ((Integer)
                    // v[0]).intValue();".
                    caseCode+=(src+" var"+i+"= ("+"("+(makePrimitiveObject(params[i]))+") v["+i+"])."+params[i].getName()+"Value();"+JavaGenerator.NEWLINE);
                } else {
                    caseCode+=(src+" var"+i+"= ("+src+") v["+i+"];"+JavaGenerator.NEWLINE);
                }
                runCode+= ("var"+i);
                if (i <params.length-1) {
                    runCode+= (", ");
                }
            }
            runCode+=(")"+endCode+";") +JavaGenerator.NEWLINE;

            caseCode+=runCode;

            if (oldMethod.getReturnType()==CtClass.voidType) {
                // Only void cases need a break. Non-void cases leave the switch through their
                // return.
                caseCode+=("break;") + JavaGenerator.NEWLINE;
            }
            caseCode+=("}")+JavaGenerator.NEWLINE+JavaGenerator.NEWLINE;
        }
        code+=JavaGenerator.addTabsBeforeLines(caseCode);
        code+=("}")+JavaGenerator.NEWLINE;

        // Void methods and unknown ids end here and return null.
        code+=("return null;")+JavaGenerator.NEWLINE;
        method.setImplementation(code);

        callbackClass.addMethod(method);

        // This INSTANCE lives in the field class and is typed as the callback interface. It is
        // separate from the public INSTANCE inside the callback class.
        String thefield="private static final zenmefen.runtime.ZenmeFenBeanCallback INSTANCE = new "+getCallbackClassFullname()+"();"+JavaGenerator.NEWLINE;
        addField(thefield,getFieldClass());

        /* Add the class as an inner class */
        addInnerClass(callbackClass);
    }

    protected void generateCallbackClassJavassist(CtClass javaClass) throws Exception {
        MethodGenerator method;
        String name = getCallbackClass();
        ClassGenerator callbackClass = new ClassGenerator(name,"");
        callbackClass.addModifier(Modifier.PRIVATE);
        callbackClass.addModifier(Modifier.STATIC);
        callbackClass.addInterface("zenmefen.runtime.ZenmeFenBeanCallback");
        method=new MethodGenerator("dispatch","Object");
        method.addModifier(Modifier.PUBLIC);
        method.addException("java.lang.Exception");
        method.addVariable("int","i");
        method.addVariable("java.lang.Object","objectA");
        method.addVariable("java.lang.Object[]","v");

        /* Make the INSTANCE variable */
        VariableGenerator instance = new VariableGenerator(getCallbackClassFullname(),"INSTANCE");
        instance.addModifier(Modifier.PUBLIC);
        instance.addModifier(Modifier.STATIC);
        instance.addModifier(Modifier.FINAL);
        instance.setInitialiser("new "+getCallbackClassFullname()+"();");
        callbackClass.addVariable(instance);

        /* Bearbeite alle Methoden die transformiert werden */
        String code = "";
        code+=getSourceName(javaClass)+" object = ("+getSourceName(javaClass)+") objectA;"+JavaGenerator.NEWLINE;
        code+="zenmefen.runtime.ConnectorRegistry.setThreadFlag();"+JavaGenerator.NEWLINE;
        /* Create all the methods that should be hooked */

        Iterator it = methodTodoTable.entrySet().iterator();
        // In this mode the dispatch is built as an if/else-if chain on i instead of a switch. The
        // first test has no "else".
        boolean noElse=true;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            CtMethod oldMethod=(CtMethod)entry.getKey();
            Integer id=(Integer)entry.getValue();
            if(noElse){
                code+="if(i=="+id.toString()+")"+"{"+JavaGenerator.NEWLINE;
                noElse=false;
            }else
                code+="else if(i=="+id.toString()+")"+"{"+JavaGenerator.NEWLINE;
            String runCode="";
            String endCode="";

            if (oldMethod.getReturnType()!=CtClass.voidType) {
                runCode+="return ";
                if (oldMethod.getReturnType().isPrimitive()) {
                    runCode+="new "+makePrimitiveObject(oldMethod.getReturnType())+"(";
                    endCode=")";
                }
            }

            boolean isStatic = Modifier.isStatic(oldMethod.getModifiers());

            if (isStatic) {
                runCode+=
                        getDecompiledClass().getName()+"."+oldMethod.getName()+"(";
            } else {
                runCode+="object."+oldMethod.getName()+"(";
            }
            CtClass[] params = oldMethod.getParameterTypes();
            for (int i = 0; i < params.length; i++) {
                String src = getSourceName(params[i]);
                if (params[i].isPrimitive()) {

                    code+=(src+" var"+i+"= ("+"("+(makePrimitiveObject(params[i]))+") v["+i+"])."+params[i].getName()+"Value();"+JavaGenerator.NEWLINE);
                } else {
                    code+=(src+" var"+i+"= ("+src+") v["+i+"];"+JavaGenerator.NEWLINE);
                }
                runCode+= ("var"+i);
                if (i <params.length-1) {
                    runCode+= (", ");
                }
            }
            runCode+=(")"+endCode+";") +JavaGenerator.NEWLINE;

            code+=runCode;

            if (oldMethod.getReturnType()==CtClass.voidType) {
                // Void calls return null right away, so execution does not fall through into later
                // branches.
                code+=("return null;")+ JavaGenerator.NEWLINE;
            }
            code+=("}")+JavaGenerator.NEWLINE+JavaGenerator.NEWLINE;
        }

        code+=("return null;")+JavaGenerator.NEWLINE;
        method.setImplementation(code);

        callbackClass.addMethod(method);

        String thefield="private static final zenmefen.runtime.ZenmeFenBeanCallback INSTANCE = new "+getCallbackClassFullname()+"();"+JavaGenerator.NEWLINE;
        addField(thefield,getFieldClass());

        /* Add the class as an inner class */
        addInnerClass(callbackClass);
    }

    public void generateInitCode(CtMethod method, String methodvar) throws Exception {
        String res="";
        methodvar=getFieldClass().getName()+"#"+methodvar;
        CtClass[] fargs=method.getParameterTypes();
        CtClass[] excs=method.getExceptionTypes();
        // Each method's init code is wrapped in its own block, so the locals fargs and excs can be
        // declared again for the next method.
        res+="{String[] fargs = new String["+fargs.length+"];"+JavaGenerator.NEWLINE;
        for (int i=0;i<fargs.length;i++) {
            res+="fargs["+i+"]"+" = \""+fargs[i].getName()+
                      "\";"+JavaGenerator.NEWLINE;
        }
        res+=methodvar+".setFormalArgumentTypes(fargs);"+JavaGenerator.NEWLINE;
        res+="String[] excs = new String["+excs.length+"];"+JavaGenerator.NEWLINE;
        for (int i=0;i<excs.length;i++) {
            res+="excs["+i+"]"+" = \""+excs[i].getName()+
                      "\";"+JavaGenerator.NEWLINE;
        }
        res+=methodvar+".setExceptionTypes(excs);}"+JavaGenerator.NEWLINE;
        // "loader" is the parameter of the generated init(ClassLoader) method that this code is
        // placed into.
        res+=methodvar+".initClassLoader(loader);"+JavaGenerator.NEWLINE;
        initCode.append(res);
    }

    protected void generateStaticInit() throws Exception {
        // The whole initCode is concatenated into one init method body, so an empty initCode gives
        // an empty method.
        String code="public static void init(ClassLoader loader) {";
        code+=initCode.toString();
        code+="}";
        CtMethod method=CtNewMethod.make(code,getFieldClass());
        getFieldClass().addMethod(method);

        CtConstructor c = getFieldClass().makeClassInitializer();
        // The static initializer calls init with the system class loader. Class loading therefore
        // sets argument types, exception types and the loader on every ZenmefenMethod.
        c.setBody("init(ClassLoader.getSystemClassLoader());");
    }

    /* Adapts an early rewritten methods */
    public void adaptMethod (CtMethod method,int pos) throws Exception {
        CtMethod oldMethod = method;
        /* Adapt the method call name */

        String zenmefenMethodField = "_Zenmefen_ZenmefenMethod"+pos;
        String zenmefenTrapIdField = "_Zenmefen_ZenmefenMethod"+pos+"ID";
        CtClass[] params=oldMethod.getParameterTypes();
        /* Make the arguments array */
        StringBuffer argsArrayCreateCode=new StringBuffer("Object[] argsArray = new Object[");
        argsArrayCreateCode.append(params.length);
        argsArrayCreateCode.append("];");
        for(int j=0; j<params.length;j++) {
            if (params[j].isPrimitive()) {
                /* Wrap the value */
                argsArrayCreateCode.append("argsArray[");
                argsArrayCreateCode.append(j);
                argsArrayCreateCode.append("]=new ");
                argsArrayCreateCode.append(makePrimitiveObject(params[j]));
                argsArrayCreateCode.append("($");
                // Javassist numbers parameters from $1, and $0 is "this". That is why argument j
                // is read from $(j+1), e.g. argsArray[0]=new Integer($1).
                argsArrayCreateCode.append(j+1);
                argsArrayCreateCode.append(");");

            } else {
                /* No wrapping needed, just paste the argument value */
                argsArrayCreateCode.append("argsArray[");
                argsArrayCreateCode.append(j);
                argsArrayCreateCode.append("]=$");
                argsArrayCreateCode.append(j+1);
                argsArrayCreateCode.append(";");
            }
        }
        argsArrayCreateCode.append(JavaGenerator.NEWLINE);
        StringBuffer codeBuffer= new StringBuffer();
        /* If the method is adapted and interception is on */
        codeBuffer.append("if(zenmefen.runtime.ConnectorRegistry#isAdaptedAndThreadFlag(");
        codeBuffer.append(accessField(zenmefenMethodField));
        codeBuffer.append("))");
        codeBuffer.append(" {");

        /* try catch block */
        codeBuffer.append("try {");
        codeBuffer.append(JavaGenerator.NEWLINE);
        /* Add the code to makle the argument Array */
        codeBuffer.append(argsArrayCreateCode.toString());
        /* Set the args Array and the trapped Object */
        codeBuffer.append(accessField(zenmefenMethodField));
        codeBuffer.append(".setArgumentsArray(argsArray);");
        codeBuffer.append(JavaGenerator.NEWLINE);
        String code=codeBuffer.toString();
        String thisInstance="$0";

        if (Modifier.isStatic(oldMethod.getModifiers())) {
            // Static methods have no $0. The trap receives zenmefen.runtime.NULL#instance instead,
            // and no called object is set.
            thisInstance="zenmefen.runtime.NULL#instance";
        } else {
            code+=accessField(zenmefenMethodField)+".setCalledObject($0);" +JavaGenerator.NEWLINE;
        }

        String startCode = "";
        String returnCode = "";

        if (oldMethod.getReturnType()!=CtClass.voidType) {
            returnCode+="return ";
            if (oldMethod.getReturnType().isPrimitive()) {
                String type=makePrimitiveObject(oldMethod.getReturnType());
                // For a primitive return, the trap result is cast to its wrapper and unboxed, e.g.
                // "Integer res = (Integer)..." followed by "return res.intValue();".
                startCode+=type+" res = "+"("+type+")";
                returnCode+="res."+oldMethod.getReturnType().getName()+"Value();";
            } else {
                String type=oldMethod.getReturnType().getName();
                startCode+=type+" res = "+" ("+type+") ";
                returnCode+=" res;";
            }
        } else {
            returnCode = "return;"+JavaGenerator.NEWLINE;
        }

        code+=startCode;
        code+="zenmefen.runtime.ConnectorRegistry#executeTrap("+accessField(zenmefenTrapIdField)+", "+thisInstance+","+accessField(zenmefenMethodField)+")"+";"+JavaGenerator.NEWLINE;
        code+=returnCode;

        /* Add the exception code */
        CtClass[] exceptions=method.getExceptionTypes();
        code+="} catch(java.lang.Exception b) {"+JavaGenerator.NEWLINE;
        // Exceptions of the declared types are rethrown unchanged. Any other exception goes to
        // doDebugException, and then control falls through to the original body.
        for (int i=0;i<exceptions.length;i++) {
            code+="\tif(b instanceof "+exceptions[i].getName()+")";
            code+=" throw ("+exceptions[i].getName()+") b;"+JavaGenerator.NEWLINE;
        }
        code+="\t"+"zenmefen.options.Options#doDebugException(b);"+JavaGenerator.NEWLINE;

        code+="}}"+JavaGenerator.NEWLINE;

        /* Add The else part with a threadflag release */
        code+="else zenmefen.runtime.ConnectorRegistry#releaseThreadFlag();"+JavaGenerator.NEWLINE;

        /* Cal the doDebug method to make the writer possible to give some debug messages */
        doDebug(code);
        /* Insert the code at the beginning of the method */
        method.insertBefore(code);
    }

    /* Returns the name of a given Java parsed class : the name in
     * signatures
     */
    public String getSignatureSourceName (CtClass aClass) {
        return aClass.getName();
    }

    /* Returns the name of a given Java parsed class : the name in
     * normal sourcefiles
     */
    protected String getSourceName (CtClass aClass) throws Exception {
        return getSignatureSourceName(aClass);
    }

    protected String getMethodString (CtMethod theMethod,CtClass javaClass,String newName) throws Exception {
        boolean fireMethod=false;
        // "_Zenmefen_fire" is 14 characters, so the prefix is stripped and the return type is
        // replaced by "onevent". For example, "_Zenmefen_fireX" gives "onevent a.B.X(...)".
        if (newName.startsWith("_Zenmefen_fire")) {
            fireMethod = true;
            newName = newName.substring(14);
        }

        String res = "";
        if (!fireMethod) {
            res += getSignatureSourceName(theMethod.getReturnType());
        } else {
            res += "onevent";
        }

        // Arguments are separated by ", ", e.g. "void a.B.m(int, java.lang.String)" or "void
        // a.B.m()".
        res += " " + javaClass.getName() + "." + newName + "(";

        // Voeg alle argumenten toe aan de code
        CtClass[] params = theMethod.getParameterTypes();
        for (int j = 0; j < params.length; j++) {
            res += getSignatureSourceName(params[j]);
            if (j < params.length - 1) {
                res +=", ";
            }
        }
        res+=")";
        return res;
    }

    protected String getMethodString (CtMethod theMethod,CtClass javaClass) throws Exception {
        return getMethodString(theMethod,javaClass,theMethod.getName());
    }

    /* Returns the name of the Object that represents a primitive type
     * example: int -> Integer
     */
    public String makePrimitiveObject (CtClass aClass) {
        // CtClass primitive types are singletons, so they are compared by identity.
        if (aClass == CtClass.booleanType) {
            return "Boolean";
        } else if (aClass == CtClass.intType) {
            return "Integer";
        } else
        if (aClass == CtClass.floatType) {return "Float"; }
        else
        if (aClass == CtClass.doubleType) {return "Double"; }
        else
        if (aClass == CtClass.charType) {return "Character"; }
        else
        if (aClass == CtClass.byteType) {return "Byte"; }
        else
        if (aClass == CtClass.shortType) {return "Short"; }
        else
        if (aClass == CtClass.longType) {return "Long"; }
        else
        return "Not recognized Primitive!!";
    }
}
