/*
 * Turns a parsed connector description into the Java source of a connector class, writes that
 * source under the output directory, compiles it, and reports compile errors against the
 * connector's own source lines. generateConnector drives the whole run. It adds copy declarations
 * for hooks annotated with DistributedAdviceSynchronized, then fills a ClassGenerator with fixed
 * fields and accessors, per-declaration hook fields, hook elements and generated methods. Most
 * per-cutpoint setup is collected as code snippets in staticInitCode, and generateAspectInitMethod
 * emits them as the initAspects body, which the generated load method calls first. The vectors
 * cutpointnames, cutpointbefore, cutpointafter and cutpointreplace are parallel lists, indexed by
 * cutpoint position. Problems in the connector are raised as ZenmefenParseException, which
 * generate logs.
 */
package zenmefen.tools.connectorparser;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.runtime.aspect.HookHelper;
import zenmefen.runtime.aspect.PCutpointConstructorApplicationDesignator;
import zenmefen.runtime.aspect.PCutpointConstructorCall;
import zenmefen.runtime.aspect.PCutpointConstructorExecute;
import zenmefen.runtime.connector.CutpointExecutionElement;
import zenmefen.runtime.distribution.annotation.DistributedAdviceSynchronized;
import zenmefen.tools.jascoparser.ZenmefenParseException;
import zenmefen.tools.jascoparser.PImport;
import zenmefen.tools.jascoparser.PJavaCode;
import zenmefen.tools.jascoparser.PJavaCodes;
import zenmefen.util.Queue;
import zenmefen.util.generators.ClassGenerator;
import zenmefen.util.generators.GImport;
import zenmefen.util.generators.GPackage;
import zenmefen.util.generators.JavaGenerator;
import zenmefen.util.generators.JavaNameGenerator;
import zenmefen.util.generators.MethodGenerator;
import zenmefen.util.generators.VariableGenerator;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.javacompiler.JavaCompiler;
import zenmefen.util.logging.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class ConnectorClassesGenerator {

	// used to store the next index for the initialisers in the connector.
	private static int index = 0;
	
    /**
     * Parsed connector being translated; generateCopyHooks also adds copied declarations to it, so
     * later loops over its declarations include those copies.
     */
    private PConnector connector = null;
    /**
     * Fully qualified aspect bean class names whose global field has already been added;
     * generatedGlobal checks it so declarations sharing one bean produce a single field.
     */
    private Vector generatedglobals = new Vector();
    /**
     * Cutpoint names in order of registration: names with explicit executions come first, then
     * declarations without one; index i here matches index i in the three advice vectors below.
     */
    private Vector cutpointnames = new Vector();
    /**
     * Before-advice entry per cutpoint; its toString text is pasted into the generated HookElement
     * constructor, so each entry must be a CutpointExecutionElement by the time
     * generateCutpointElements runs.
     */
    private Vector cutpointbefore = new Vector();
    /**
     * After-advice entry per cutpoint, kept at the same index as its name in cutpointnames.
     */
    private Vector cutpointafter = new Vector();
    /**
     * Around (replace) advice entry per cutpoint, kept at the same index as its name in
     * cutpointnames.
     */
    private Vector cutpointreplace = new Vector();
    /**
     * Maps declaration name to declaration. It is filled by the first declaration loop in
     * generateConnector, and the naming, setConnector, method-execution and hook-element steps
     * look names up here, so they must run after that loop.
     */
    private HashMap nameMap = new HashMap();
    /**
     * Snippets for the generated load method body; generateAspectInitMethod puts the initAspects()
     * call at position 0 so it runs before the rest.
     */
    private Vector loadCode = new Vector();
    /**
     * Snippets, in the order addAspectInitCode received them, that become the body of the
     * generated initAspects method.
     */
    private Vector staticInitCode = new Vector();
    /**
     * Used both as the generated method's name and in the call text placed in the load method, so
     * the two always agree.
     */
    private static final String ASPECT_INIT_METHOD = "initAspects";

    
    /**
     * Compile errors from the most recent compile; it stays null until generateConnector reaches
     * the compile step.
     */
    private Vector lastErrors ;
    
	/**
	 * Only stores the connector; nothing is generated until generate or generateConnector is
	 * called.
	 */
	public ConnectorClassesGenerator(PConnector aConnector){
		connector = aConnector;
	}
	

	/**
	 * Runs generateConnector and logs the two failure kinds it reports: IllegalArgumentException
	 * from a name lookup, and ZenmefenParseException carrying a CompileError that points at the
	 * connector source; any other exception propagates.
	 */
	public void generate(){
		try
		{
			generateConnector();
		}
		catch(IllegalArgumentException ex)
		{
			Logger.getInstance().showError(ex.getMessage());	
		}
		catch(ZenmefenParseException ex)
		{
			Logger.getInstance().showError(ex.getError());
		}

	}
	
	
	public void generateConnector(){
		// The connector name serves as the generated class name, the type of the myinstance
		// singleton, the return value of getName and the .java file name.
		String connectorname = connector.getConnectorName();

		//check if we have aspects that create: copy aspects
		generateCopyHooks(connector);
		
		// Copy declarations were added just before this, so every declaration loop below,
		// including field generation and nameMap filling, already sees them.
		ClassGenerator connectorClass = new ClassGenerator(connectorname,new GPackage(Options.getConnectorPackage()));
		
		// The bare interface name resolves in the generated source through the
		// zenmefen.runtime.connector.* import added below.
		connectorClass.addInterface("Connector");
		
		connectorClass.addImportPackage(new GImport("java.lang.*"));
		connectorClass.addImportPackage(new GImport("java.util.*"));
		connectorClass.addImportPackage(new GImport("zenmefen.runtime.aspect.*"));
		connectorClass.addImportPackage(new GImport("zenmefen.runtime.connector.*"));		
		connectorClass.addImportPackage(new GImport("zenmefen.runtime.*"));	
		connectorClass.addModifier(Modifier.PUBLIC);
		
		//methods Vector generation
		VariableGenerator methods = new VariableGenerator("Vector","methods");
		methods.addModifier(Modifier.PRIVATE);
		// Each list field starts empty; initAspects clears methods, combinationStrategies,
		// cutpoints and methodHashtableVector and refills them.
		methods.setInitialiser("new Vector()");
		connectorClass.addVariable(methods);
				
		//methods combination Vector generation
		VariableGenerator combinationstrategies = new VariableGenerator("Vector","combinationStrategies");
		combinationstrategies.addModifier(Modifier.PRIVATE);
		combinationstrategies.setInitialiser("new Vector()");
		connectorClass.addVariable(combinationstrategies);

		//instance Vector
		VariableGenerator instances = new VariableGenerator("Vector","instances");
		instances.addModifier(Modifier.PRIVATE);
		instances.setInitialiser("new Vector()");
		connectorClass.addVariable(instances);
		
		//addCombinationStrategy method
		MethodGenerator addCombinationstrategy = new MethodGenerator("addCombinationStrategy","void");
		addCombinationstrategy.addVariable("CombinationStrategy","aStrategy");		
		// The generated method is static, so it reaches the list through the myinstance singleton
		// rather than through this.
		String code = "myinstance.combinationStrategies.addElement(aStrategy);"+ JavaGenerator.NEWLINE;
		addCombinationstrategy.setImplementation(code);
		addCombinationstrategy.addModifier(Modifier.PRIVATE);
		addCombinationstrategy.addModifier(Modifier.STATIC);
		connectorClass.addMethod(addCombinationstrategy);		

		//addInstance method
		MethodGenerator addInstance = new MethodGenerator("addInstance","void");
		addInstance.addVariable("Object","object");		
		// addInstance and removeInstance maintain the instances list that findCutpointForMethod
		// checks when the connector adapts only on instances.
		code = "instances.addElement(object);" + JavaGenerator.NEWLINE;
		addInstance.setImplementation(code);
		addInstance.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(addInstance);		

		//removeInstance method
		MethodGenerator removeInstance = new MethodGenerator("removeInstance","void");
		removeInstance.addVariable("Object","object");		
		code = "instances.removeElement(object);" + JavaGenerator.NEWLINE;
		removeInstance.setImplementation(code);
		removeInstance.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(removeInstance);		
		
		//Connector instance
		VariableGenerator myinstance = new VariableGenerator(connectorname,"myinstance");
		myinstance.addModifier(Modifier.PRIVATE);
		myinstance.addModifier(Modifier.STATIC);
		// The generated class's static initialiser creates exactly one instance here, and
		// getConnector returns it.
		myinstance.setInitialiser("new "  + connectorname + "()");
		connectorClass.addVariable(myinstance);

		//Get connector method
		MethodGenerator getconnector = new MethodGenerator("getConnector",connectorname);
		code = "return myinstance;"+ JavaGenerator.NEWLINE;
		getconnector.setImplementation(code);
		getconnector.addModifier(Modifier.PUBLIC);
		getconnector.addModifier(Modifier.STATIC);
		connectorClass.addMethod(getconnector);
		
		// static
		VariableGenerator isClassAdapter = new VariableGenerator("boolean","isClassAdapter");
		isClassAdapter.addModifier(Modifier.PRIVATE);
		String bol = "";
		// Static connectors start with isClassAdapter true; a non-static one starts false and a
		// warning is logged at generation time.
		if (connector.isStaticConnector()) {
			bol = "true"; 
		} else {
			bol = "false"; 
			Logger.getInstance().showWarning("the connector is declared non-static and only triggers on instance-level! (default=static)");
		}
		isClassAdapter.setInitialiser(bol);
		connectorClass.addVariable(isClassAdapter);
		
		MethodGenerator isClassAdapterM = new MethodGenerator("adaptOnClasses","boolean");
		code = "return isClassAdapter;" + JavaGenerator.NEWLINE;
		isClassAdapterM.setImplementation(code);
		isClassAdapterM.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(isClassAdapterM);

		// gets the Name of the connector
		MethodGenerator getName = new MethodGenerator("getName","String");
		// The connector name is baked in as a string literal, so getName needs no field.
		code = "return \"" + connectorname + "\";" + JavaGenerator.NEWLINE;
		getName.setImplementation(code);
		getName.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getName);
		
		
		MethodGenerator setAdaptOnClasses = new MethodGenerator("setAdaptOnClasses","void");
		setAdaptOnClasses.addVariable("boolean","bol");
		code = "setAdaptOnClassesImpl(bol);"+ JavaGenerator.NEWLINE;
		// setAdaptOnClasses changes and then saves the connector, while setAdaptOnClassesImpl only
		// changes the value and notifies hooks, so code can apply the change without saving it.
		code += "ConnectorPersistance.saveConnector(this);" + JavaGenerator.NEWLINE;
		setAdaptOnClasses.setImplementation(code);
		setAdaptOnClasses.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(setAdaptOnClasses);		

		MethodGenerator setAdaptOnClassesImpl = new MethodGenerator("setAdaptOnClassesImpl","void");
		setAdaptOnClassesImpl.addVariable("boolean","bol");
		code = "isClassAdapter = bol;"+ JavaGenerator.NEWLINE;
		// The change is broadcast to every registered cutpoint through the generated
		// firePropertyChangeEvent.
		code += "firePropertyChangeEvent(new HookPropertyChangeEvent(HookPropertyChangeEvent.IS_STATIC,new Boolean(bol)));" + JavaGenerator.NEWLINE;
		setAdaptOnClassesImpl.setImplementation(code);
		setAdaptOnClassesImpl.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(setAdaptOnClassesImpl);		

		// get the enumeration list of methods
		MethodGenerator getMethods = new MethodGenerator("getMethods","Enumeration");
		code = "return methods.elements();" + JavaGenerator.NEWLINE;
		getMethods.setImplementation(code);
		getMethods.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getMethods);
		
		// gets the hashtable corresponding to nr i
		MethodGenerator getMethodsHash = new MethodGenerator("getMethodHashtable","Hashtable");
		getMethodsHash.addVariable("int","i");
		// Index i must be a cutpoint position; methodHashtableVector is filled in step with
		// cutpoints by the init blocks from generateMethodWithCutpoints.
		code = "return (Hashtable) methodHashtableVector.elementAt(i);" + JavaGenerator.NEWLINE;
		getMethodsHash.setImplementation(code);
		getMethodsHash.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getMethodsHash);	
		
		// gets the hashtable corresponding to cutpoint c
		MethodGenerator getMethodsHashC = new MethodGenerator("getMethodHashtable","Hashtable");
		getMethodsHashC.addVariable("HookElement","c");
		code = "";
		// The hook element must already be registered in cutpoints; for an unknown element indexOf
		// gives -1 and elementAt(-1) throws.
		code += "int pos = cutpoints.indexOf(c);" + JavaGenerator.NEWLINE;
		code += "return (Hashtable) methodHashtableVector.elementAt(pos);" + JavaGenerator.NEWLINE;
		getMethodsHashC.setImplementation(code);
		getMethodsHashC.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getMethodsHashC);	

		// returns the index of a hookelement in th cutpoint vector.
		MethodGenerator getIndex = new MethodGenerator("indexOf","int");
		getIndex.addVariable("HookElement","c");
		code = "return cutpoints.indexOf(c);" + JavaGenerator.NEWLINE;
		getIndex.setImplementation(code);
		getIndex.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getIndex);
		
		// enabled/disable method calls
		MethodGenerator setEnabled = new MethodGenerator("setEnabled","void");
		setEnabled.addVariable("boolean","b");		
		code = "setEnabledImpl(b);"+ JavaGenerator.NEWLINE;
		// Same split as setAdaptOnClasses: the public setter saves the connector after
		// setEnabledImpl sets the flag and notifies the hooks.
		code += "ConnectorPersistance.saveConnector(this);" + JavaGenerator.NEWLINE;
		setEnabled.setImplementation(code);
		setEnabled.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(setEnabled);		

		MethodGenerator setEnabledImpl = new MethodGenerator("setEnabledImpl","void");
		setEnabledImpl.addVariable("boolean","b");		
		code = "isEnabled=b;"+ JavaGenerator.NEWLINE;
		code += "firePropertyChangeEvent(new HookPropertyChangeEvent(HookPropertyChangeEvent.IS_ENABLED,new Boolean(b)));" + JavaGenerator.NEWLINE;
		setEnabledImpl.setImplementation(code);
		setEnabledImpl.addModifier(Modifier.PUBLIC);		
		connectorClass.addMethod(setEnabledImpl);		

		// property change event
		MethodGenerator firePropertyChangeEvent = new MethodGenerator("firePropertyChangeEvent","void");
		firePropertyChangeEvent.addVariable("HookPropertyChangeEvent","event");		

		// Iterates the current cutpoints list, so hooks registered after initAspects ran are
		// notified, and none are notified before it.
		code = "Enumeration i = getCutpoints();" + JavaGenerator.NEWLINE;
		code += "while(i.hasMoreElements()) {" + JavaGenerator.NEWLINE;
		String tmpcode = "HookElement next = (HookElement) i.nextElement();" + JavaGenerator.NEWLINE;
		tmpcode += "next.globalPropertyChangeEvent(event);" + JavaGenerator.NEWLINE;
		// Only the loop body is indented; the braces stay at the method's own level.
		tmpcode = JavaGenerator.addTabsBeforeLines(tmpcode);
		code += tmpcode;
		code += "}" + JavaGenerator.NEWLINE;		
		
		firePropertyChangeEvent.setImplementation(code);		
		firePropertyChangeEvent.addModifier(Modifier.PUBLIC);		
		connectorClass.addMethod(firePropertyChangeEvent);				

		MethodGenerator isEnabled = new MethodGenerator("isEnabled","boolean");
		code = "return isEnabled;"+ JavaGenerator.NEWLINE;
		isEnabled.setImplementation(code);
		isEnabled.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(isEnabled);		

		VariableGenerator isEnabledVar = new VariableGenerator("boolean","isEnabled");
		isEnabledVar.addModifier(Modifier.PRIVATE);
		// Connectors start enabled; while disabled, the generated findCutpointForMethod returns an
		// empty Vector at once.
		isEnabledVar.setInitialiser("true");
		connectorClass.addVariable(isEnabledVar);	
		
		VariableGenerator doNotCacheF = new VariableGenerator("boolean","doNotCache");
		doNotCacheF.addModifier(Modifier.PRIVATE);
		// Starts false; the generated code touches it only through the doNotCache and
		// setDoNotCache accessors.
		doNotCacheF.setInitialiser("false");
		connectorClass.addVariable(doNotCacheF);
		
		MethodGenerator doNotCache = new MethodGenerator("doNotCache","boolean");
		code = "return doNotCache;"+ JavaGenerator.NEWLINE;
		doNotCache.setImplementation(code);
		doNotCache.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(doNotCache);		

		MethodGenerator setDoNotCache = new MethodGenerator("setDoNotCache","void");
		setDoNotCache.addVariable("boolean","b");
		code = "doNotCache=b;"+ JavaGenerator.NEWLINE;
		setDoNotCache.setImplementation(code);
		setDoNotCache.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(setDoNotCache);		

		// get the cutpoints
		MethodGenerator getCutpoints = new MethodGenerator("getCutpoints","Enumeration");
		code = "return cutpoints.elements();" + JavaGenerator.NEWLINE;
		getCutpoints.setImplementation(code);
		getCutpoints.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getCutpoints);		

		// get the combination strategies
		MethodGenerator getCombinationStrategies = new MethodGenerator("getCombinationStrategies","Enumeration");
		code = "return combinationStrategies.elements();" + JavaGenerator.NEWLINE;
		getCombinationStrategies.setImplementation(code);
		getCombinationStrategies.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getCombinationStrategies);		

		// get the hooks/cutpoints
		MethodGenerator getHooks = new MethodGenerator("getHooks","Enumeration");
		// Alias for getCutpoints, so both names enumerate the same list.
		code = "return getCutpoints();" + JavaGenerator.NEWLINE;
		getHooks.setImplementation(code);
		getHooks.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getHooks);		

		// get the instances
		MethodGenerator getInstances = new MethodGenerator("getInstances","Enumeration");
		code = "return instances.elements();" + JavaGenerator.NEWLINE;
		getInstances.setImplementation(code);
		getInstances.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getInstances);		
		
		//cutpoints Vector
		VariableGenerator cutpoints = new VariableGenerator("Vector","cutpoints");
		cutpoints.addModifier(Modifier.PRIVATE);
		cutpoints.setInitialiser("new Vector()");
		connectorClass.addVariable(cutpoints);
		
		//methods Vector
		VariableGenerator methodHash = new VariableGenerator("Vector","methodHashtableVector");
		methodHash.addModifier(Modifier.PRIVATE);
		methodHash.setInitialiser("new Vector()");
		connectorClass.addVariable(methodHash);
		
		// filename
		VariableGenerator filename = new VariableGenerator("String","filename");
		filename.addModifier(Modifier.PRIVATE);		
		// No initialiser, so the value is null until the generated load method calls setFilename.
		connectorClass.addVariable(filename);
		MethodGenerator filenameGM = new MethodGenerator("getFilename","String");
		code = "return filename;" + JavaGenerator.NEWLINE;
		filenameGM.setImplementation(code);
		filenameGM.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(filenameGM);
		MethodGenerator filenameSM = new MethodGenerator("setFilename","void");
		filenameSM.addVariable("String","filename");
		code = "this.filename=filename;" + JavaGenerator.NEWLINE;
		filenameSM.setImplementation(code);
		filenameSM.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(filenameSM);

		// priority
		MethodGenerator getPrio = new MethodGenerator("getPriority","int");
		code = "return priority;"+ JavaGenerator.NEWLINE;
		getPrio.setImplementation(code);
		getPrio.addModifier(Modifier.PUBLIC);
		connectorClass.addMethod(getPrio);
		
		MethodGenerator setPrio = new MethodGenerator("setPriority","void");
		setPrio.addVariable("int","p");
		code = "this.priority=p;"+ JavaGenerator.NEWLINE;
		// Changing priority makes the registry reorder its connectors right away.
		code += "ConnectorRegistry.reOrderConnectors();" + JavaGenerator.NEWLINE;
		setPrio.setImplementation(code);
		setPrio.addModifier(Modifier.PUBLIC);		
		connectorClass.addMethod(setPrio);	

		VariableGenerator prio = new VariableGenerator("int","priority");
		prio.addModifier(Modifier.PRIVATE);	
		// Defaults to 0 unless initAspects sets it from the annotations, which happens only when
		// the connector has annotations.
		connectorClass.addVariable(prio);	

		//Add the cutpoint declarations
		PCutpointDeclarations declarations = connector.getCutpointDeclarations();		
		// Adds imports, globals, hook fields and accessor methods for each declaration and fills
		// nameMap; later steps depend on both.
		for(int i=0; i<declarations.getCutpointDeclarationsSize();++i){
		   PCutpointDeclaration declaration = declarations.getCutpointDeclarations(i);
		   generateCutpointDeclaration(declaration,connectorClass);
		   nameMap.put(declaration.getCutpointDeclarationName(),declaration);
		}
	
		//Add the cutpoint annotations
		generateAnnotations(connectorClass);
		
		//Add the cutpoint execution code
		generateCutpointMethodExecutions(connectorClass);
		
		//Add the cutpoint names (used for advice auto matching)
		generateCutpointNaming(connectorClass);

		//Add the abstract implementation of hooks
		generateAbstractMethodImplemenations(connectorClass);
		
		//Add the setConnector code
		generateSetConnectors(connectorClass);
		
	    //Add the aspectbeans imports
		for(int i=0;i<connector.getImports().getImportsSize();++i){
			PImport imported = connector.getImports().getImport(i);
			// Synthetic imports are skipped; the rest keep their source line number, which the
			// generator receives along with the import name.
			if(!imported.isSynthetic()){
				connectorClass.addImportPackage(new GImport(imported.getImportName(),""+imported.getLineNumber()));
			}
		}

		//Add the Execution definitions
		PCutpointExecutions executions = connector.getCutpointExecutions();
		// Explicit executions are registered first, so their adaptation type and execution number
		// win over the defaults given below.
		for(int i=0;i<executions.getCutpointExecutionsSize();++i){
			PCutpointExecution execution = executions.getCutpointExecution(i);
			generateCutpointExecution(execution, connectorClass);
		}
			
		// Add the variable elements
			for(int i=0;i<declarations.getCutpointDeclarationsSize();++i){
				PCutpointDeclaration declaration = declarations.getCutpointDeclarations(i);
				String name = declaration.getCutpointDeclarationName();
				// A declaration with no explicit execution gets "" placeholders and a generated
				// execution of type 3 with number 10000, which takes the default branch of
				// addExecution and enables every advice kind the hook defines. For example, a hook
				// defining before and around gets before true, after false and replace true, all
				// numbered 10000.
				if(!cutpointnames.contains(name)){				
					cutpointnames.add(name);
					cutpointbefore.add("");
					cutpointafter.add("");
					cutpointreplace.add("");
				
					// add executions for methods without execution
					PCutpointExecution execBefore = new PCutpointExecution();
					execBefore.setCutpointAdaptationType(3);
					execBefore.setExecutionNumber(10000);
					execBefore.setCutpointExecutionName(name);
					addExecution(execBefore,connectorClass,cutpointnames.size()-1);
				}
			}
			// Runs only after every cutpoint name is registered and every placeholder replaced;
			// the default branch of addExecution overwrites all three entries.
			generateCutpointElements(connectorClass);

			//Generate method with elements and cutpoints
			for(int i=0;i<declarations.getCutpointDeclarationsSize();++i){
				// Each declaration adds one init block; the blocks run in declaration order, which
				// sets the order of cutpoints and methodHashtableVector.
				PCutpointDeclaration declaration = declarations.getCutpointDeclarations(i);
				generateMethodWithCutpoints(declaration,connectorClass);
			}

			// add cutpoint finding method
			addCutpointFinder(connectorClass);
						
			// generate the init aspect methods.
			generateAspectInitMethod(connectorClass);
			
			// generate the load method
			generateLoadMethod(connectorClass);
		
			// generate combination strategy method
			generateVerifyCombinationsMethod(connectorClass);
		
		// The order above matters: generateAspectInitMethod must follow every step that calls
		// addAspectInitCode and must precede generateLoadMethod, because it inserts the
		// initAspects call into loadCode. The source is written to
		// outputDir/package-path/connectorname.java.
		try{
			   File filetowrite =  new File(Options.getOutputDir() + "/" +Options.getConnectorPackage().replace('.','/') + 
							"/" + connectorname + ".java");
				
			   // An existing file is deleted before being rewritten; otherwise the missing parent
			   // directories are created.
			   if (filetowrite.exists()) {
			  	 filetowrite.delete();
			 	}
			 	else
			 	{
					if(filetowrite.getParent()!=null){
						File parent = new File(filetowrite.getParent());
						parent.mkdirs();
					}
			 	}

				BufferedWriter out = new BufferedWriter(new FileWriter(filetowrite));
				try {
					// The writer is closed in finally, so a failed write does not leave the file
					// open.
					out.write(connectorClass.toString());
				} finally {
					out.close();
				}
			
				String classpath = Options.getClassPath();
				// The compiler receives a canonical path built with the platform separator, while
				// the write above used "/".
				String source = new File(Options.getOutputDir()).getCanonicalPath() + 
								Options.FILE_SEPARATOR + 
								Options.getConnectorPackage().replace('.',File.separatorChar) + 
								Options.FILE_SEPARATOR +  
								connectorname+".java";
				JavaCompiler compile = new JavaCompiler();
				compile.compile(source,classpath);
				Vector errors = compile.getErrors();
				// Stored before the errors are printed so getLastErrors gives the same list
				// callers saw logged.
				lastErrors = errors;
				this.translateAndPrint(errors);
				if (Options.deleteTempFiles())  {
					// The source is deleted only after compiling, and only when the options
					// request it.
					filetowrite.delete();
				}
		}
		catch(Exception e){
			// Write and compile failures are logged but not rethrown, so bean transformation below
			// still runs.
			Logger.getInstance().showFullError(e);
		}

		
		// Bean transformation is optional; without the option, generation ends after compiling.
		if (!Options.transformBean()) return;

		for(int i=0;i<declarations.getCutpointDeclarationsSize();++i){
			PCutpointDeclaration declaration = declarations.getCutpointDeclarations(i);
			adaptMethods(declaration,connectorClass);
		}
		
	}
	
    private void generateCopyHooks(PConnector aConnector) {
    		// The declarations are read from the connector field; the size is taken once before
    		// the loop, so the loop visits at most the original number of declarations.
    		PCutpointDeclarations declarations = connector.getCutpointDeclarations();
    		int size = declarations.getCutpointDeclarationsSize();
    		for(int i = 0; i < size; i++){
    			PCutpointDeclaration declaration = declarations.getCutpointDeclarations(i);
			generateCopyHooks(declaration);
		}
	}

    private void generateCopyHooks(PCutpointDeclaration declaration) {
    		String name = declaration.getFullClassName();
    		try {
    			// The hook class must be loadable at generation time; its
    			// DistributedAdviceSynchronized annotation decides whether a copy is needed.
    			Class hook = Options.loadClass(name);
    			Annotation annot = hook.getAnnotation(DistributedAdviceSynchronized.class);
    			if (annot != null) {
    				// generate copy and associated copy hook
    				PCutpointDeclaration copy = declaration.copy();
    				// The copy gets both its cutpoint type and its declaration name passed through
    				// HookHelper.getCopyName, so it becomes a separate declaration with its own
    				// field.
    				copy.setCutpointType(HookHelper.getCopyName(copy.getCutpointType()));
    				copy.setCutpointDeclarationName(HookHelper.getCopyName(copy.getCutpointDeclarationName()));
    				connector.addCutpointDeclaration(copy);
    			}
    		}
    		catch(ClassNotFoundException e) {
    			// A missing hook class becomes a parse error at the declaration's line;
    			// newParseException throws, so processing stops here.
    			newParseException("Unknown hook type: " + declaration.getClassName(), declaration.getLine());
    		}
	}

	private void generateAnnotations(ClassGenerator connectorClass) {
        // Each connector annotation is passed on by its toString text.
        Iterator i = connector.getAnnotations();
        while (i.hasNext()) {
        		connectorClass.addAnnotation(i.next().toString());
        }
	}

	/**
	 * Returns null before any compile has run, not an empty iterator.
	 */
	public Iterator getLastErrors(){
    	if(lastErrors!=null){
    		return lastErrors.iterator();
    	}
    	else{
    		return null;
    	}
    	
    }

	/**
	 * Used to retrieve the PCutpointDeclaration for a certain name
	 */
	protected PCutpointDeclaration getCutpointDeclaration4name(String name){
		// Linear search that returns the first declaration with an equal name; an unknown name
		// raises IllegalArgumentException, which generate logs.
		PCutpointDeclarations declarations = connector.getCutpointDeclarations();
		for(int i=0;i<declarations.getCutpointDeclarationsSize();++i){
			if(declarations.getCutpointDeclarations(i).getCutpointDeclarationName().equals(name)){
				return declarations.getCutpointDeclarations(i);
			}
		}
		throw new IllegalArgumentException("Problem with finding declaration: " + name);
	}
	

	/**
		 * generates the verifyCombinations method
		 */
		protected void generateVerifyCombinationsMethod(ClassGenerator cg){
			// The generated method passes the hook list through each strategy in registration
			// order; each strategy receives the previous one's result, and with no strategies the
			// list comes back unchanged.
			String code = "Enumeration combinations = combinationStrategies.elements();" + JavaGenerator.NEWLINE;
			code += "while(combinations.hasMoreElements()) {" + JavaGenerator.NEWLINE;
			code += "\tCombinationStrategy strategy = (CombinationStrategy) combinations.nextElement();" + JavaGenerator.NEWLINE;
			code += "\thooks=strategy.validateCombinations(hooks);" + JavaGenerator.NEWLINE;
			code += "}" + JavaGenerator.NEWLINE;
			code += "return hooks;" + JavaGenerator.NEWLINE;			
			MethodGenerator checkCode = new MethodGenerator("verifyCombinations","HookList");
			checkCode.addVariable("HookList","hooks");			
			checkCode.addModifier(Modifier.PROTECTED);
			checkCode.setImplementation(code);
			cg.addMethod(checkCode);
		}

	
	/**
	 * generates the code for the aspect init method of the generated connector
	 * =>executes the code found on the execute on the cutpointdeclarations.
	 */
	protected void generateCutpointMethodExecutions(ClassGenerator cg){
		// The init code starts with the connector's embedded Java code; every line carries a
		// trailing line-number comment so translateAndPrint can map compile errors back.
		String code = generateJavaCode();
		
		Vector methodexecutions = connector.getCutpointMethodExecutions();
		for(int i=0;i<methodexecutions.size();++i){
			String exe = (String)methodexecutions.elementAt(i);
			// Each method execution is a statement text starting with a declaration name and a
			// dot, and is run against the singleton's field of that name.
			code += "myinstance" + "." + exe + JavaGenerator.NEWLINE;
			// make sure that we transform the cutpointvariablename to classname
			int index = exe.indexOf(".");
			// The text before the first dot is taken as the declaration name, so every execution
			// entry must contain a dot and name a declaration in nameMap.
			String name = exe.substring(0,index);
			PCutpointDeclaration declaration = (PCutpointDeclaration)this.nameMap.get(name);
			// Factory-made hooks also receive the execution as a HookInitializer property. For
			// name "t", class "P.T", execution "t.go();" and index 0, the generated line is
			// myinstance.t_cutpoint.addProperty(""+DynamicHookElement.INITIALIZER+0, ...) with
			// init casting the hook to P.T into a local t and running t.go().
			if(declaration.hasAspectFactory()){
				// get the classname
				String icode = "";
				String fullClassName = declaration.getClassName();
				// getNextIndex draws from a static counter, so the keys keep increasing across
				// every generator in the same run and property keys stay distinct.
				icode += "myinstance." + name +"_cutpoint." + "addProperty(\"\"+DynamicHookElement.INITIALIZER+"+ this.getNextIndex() +", new HookInitializer() {"+JavaGenerator.NEWLINE;
   				icode += "\tpublic void init(IHook c) {"+JavaGenerator.NEWLINE;
				icode += "\t\t" + fullClassName + " " +name  +  " = (" + fullClassName + ")c;" + JavaGenerator.NEWLINE;
				icode += "\t\t" + exe + JavaGenerator.NEWLINE;				
   				icode += "}});" + JavaGenerator.NEWLINE;
				code += icode;
			}
			
	    }
			
		// The Java code and all executions form a single init snippet, kept in order.
		this.addAspectInitCode(code);		
	}

	/**
	 * Adds code to the aspect init method of the connector
	 * @param code
	 */
	protected void addAspectInitCode(String code) {
		// Snippets keep their insertion order, and that order is the execution order inside
		// initAspects.
		this.staticInitCode.add(code);
	}

	/**
	 * generates the names of pointcuts. This one is used in the advice matching.
	 * 
	 * @param cg
	 */
	protected void generateCutpointNaming(ClassGenerator cg){
		// Unlike most setup, the naming code goes into the class's static initialiser, not into
		// initAspects, so it runs once when the class initialises.
		String code = "";
		PCutpointDeclarations declarations = connector.getCutpointDeclarations();
		for(int i=0;i<declarations.getCutpointDeclarationsSize();++i){
			PCutpointDeclaration c = declarations.getCutpointDeclarations(i);
			String name = c.getCutpointDeclarationName();
			code += "myinstance" + "." + name + "." + "_Zenmefen_setCutpointName(" + "\"" + name + "\");" + JavaGenerator.NEWLINE;
			
			// provide cutpoint aspects with the cutpoint's name			
			PCutpointDeclaration declaration = (PCutpointDeclaration)this.nameMap.get(name);		
			if(declaration.hasAspectFactory()){
				// Factory-made hooks receive their cutpoint name as a property, since their
				// instances are created later by the factory.
				code += "myinstance." + name +"_cutpoint." + "addProperty(\"_Zenmefen_setCutpointName\", \"" + name + "\");"+JavaGenerator.NEWLINE;
			}
		}
	
			cg.addStaticInit(code);
	}

	/**
	 * make sure that the aspectclasses have access to the correct global variables and connector
	 * @param cg
	 */
	protected void generateSetConnectors(ClassGenerator cg){
			String code = "";
			PCutpointDeclarations declarations = connector.getCutpointDeclarations();
			for(int i=0;i<declarations.getCutpointDeclarationsSize();++i){
				PCutpointDeclaration c = declarations.getCutpointDeclarations(i);
				String name = c.getCutpointDeclarationName();
				// Every hook field is told the singleton connector; the text runs inside
				// initAspects, which reaches fields through myinstance.
				code += "myinstance" + "." + name + "." + "_Zenmefen_setConnector(myinstance);" + JavaGenerator.NEWLINE;

				// set the connector
				PCutpointDeclaration declaration = (PCutpointDeclaration)this.nameMap.get(name);		
				if(declaration.hasAspectFactory()){
					// Factory-made hooks receive the connector and the global (read from the
					// declared hook field) as properties.
					code += "myinstance." + name +"_cutpoint." + "addProperty(\"_Zenmefen_setConnector\",  myinstance );"+JavaGenerator.NEWLINE;
				// set the global of the cutpoint
					code += "myinstance." + name +"_cutpoint." + "addProperty(\"_Zenmefen_setGlobal\", myinstance" + "." + name + "._Zenmefen_getGlobal());"+JavaGenerator.NEWLINE;
				}
			}			
			// put this in the Init of aspects
			this.addAspectInitCode(code);
		}		


	/**
	 * Generate the abstract method implementations in order to match the superclass.
	 */
	protected void generateAbstractMethodImplemenations(ClassGenerator cg){
		// One refinement attempt per declaration, in declaration order.
		PCutpointDeclarations declarations = connector.getCutpointDeclarations();
		for(int i=0;i<declarations.getCutpointDeclarationsSize();++i){
			PCutpointDeclaration c = declarations.getCutpointDeclarations(i);
			generateAbstractMethodImplemenations(c,cg);
		}
	}

	/**
	 * Throws a ZenmefenParseException for the given message and line of the connector source.
	 * @param message
	 * @param lineno
	 */
	protected void newParseException(String message, int lineno){
		// Always throws, so callers can treat the call as ending the method, as the checks in
		// addExecution do.
		throw new ZenmefenParseException(new CompileError(connector.getSourceName(),lineno,message));
	}

	/**
	 * generates the method implementations for the abstract methods of a cutpoint declaration
	 * @param decl
	 * @param cg
	 */
	protected void generateAbstractMethodImplemenations(PCutpointDeclaration decl,ClassGenerator cg){
		// Gathers the method infos of the declaration's abstract implementations and asks
		// RefinableImplGenerator for a class; when one is produced, initAspects registers a new
		// instance of it, built with the declaration's hook field.
		RefinableImplGenerator refGen = new RefinableImplGenerator(cg);
		ClassGenerator result = null;
		try
		{
			Vector v = new Vector();
			for (Iterator i = decl.getAbstractImplementations(); i.hasNext(); ) {
				PAbstractImplementation next = (PAbstractImplementation) i.next();
				v.add(next.getAbstractImplementation().getMethodInfo());
			}
			result = refGen.generateAbstractMethodImplemenations(decl.getCutpointDeclarationName(), v.iterator(), decl.getFullClassName());

			// add refinements to aspect init method.
			if(result == null) return;
			this.addAspectInitCode("zenmefen.runtime.refinements.RefinementManager.getInstance().registerRefinement(new " + result.getName() + "(myinstance." + decl.getCutpointDeclarationName() + "));" + JavaGenerator.NEWLINE );
			
		}
		catch(RefinableMethodGenerationFailed e)
		{
			// A generation failure is reported as a parse error at the declaration's line.
			newParseException(e.getMessage(), decl.getLine());
		}
	}


	/**
	 * Used to generate the java code of the connector, each line followed
	 * by its source line number in a comment.
	 */
	protected String generateJavaCode(){
		// The result is one string; the header comment line carries no line tag.
		PJavaCodes javacode = connector.getAspectJavaCode();
		String code = "//Java Code" + JavaGenerator.NEWLINE;
		for(int i=0;i<javacode.getJavaCodeSize();++i){
			PJavaCode codes = javacode.getJavaCode(i);
			// use the line numbers!
			for(int j=0;j<codes.getJavaCodeSize();++j){
				code += codes.getJavaCode(j) + "//"+ codes.getLineNumber(j) + "\n";
			}
		}
		return code;
	}
	
	
	/**
	 * generates the method load in the generated connector.
	 */
	protected void generateLoadMethod(ClassGenerator cg){
		StringBuffer lcode = new StringBuffer();
	
		// The whole load body runs while holding the singleton's monitor, so two concurrent loads
		// do not interleave.
		lcode.append("synchronized(myinstance) {");
		lcode.append( "getConnector().setFilename(filename);" + JavaGenerator.NEWLINE);

		
		// add load code to the load method
		java.util.Iterator i = loadCode.iterator();
		// loadCode starts with the initAspects call inserted by generateAspectInitMethod, so
		// aspect setup happens before registration.
		while(i.hasNext()){
			lcode.append(i.next().toString());
		}				
		
		// register the connector at the end
		lcode.append("ConnectorRegistry.registerConnector(myinstance);" + JavaGenerator.NEWLINE);
		// Registration happens after setup, then every hook is told the connector was added.
		lcode.append( "myinstance.firePropertyChangeEvent(new HookPropertyChangeEvent(HookPropertyChangeEvent.IS_ADDED));" + JavaGenerator.NEWLINE);		

		lcode.append("}");
		MethodGenerator load = new MethodGenerator("load","void");
		load.addVariable("String","filename");				
		load.setImplementation(lcode.toString());
		load.addModifier(Modifier.PUBLIC);
		// Generated as public static load(String filename); the filename is stored on the
		// singleton first.
		load.addModifier(Modifier.STATIC);		
		cg.addMethod(load);
	}
	
	 
	
	private void translateAndPrint(Vector aErrors){
		String source = connector.getSourceName();
		for(int i=0;i<aErrors.size();++i){
			CompileError error = (CompileError) aErrors.elementAt(i);
			String errorstring = error.getErrorString();
			int documentationindex = errorstring.lastIndexOf("//");
			if(documentationindex==-1){
				Logger.getInstance().showError(error);
			}
			else{
				int restindex = errorstring.indexOf(Options.NEWLINE,documentationindex);
				String linenumber = errorstring.substring(documentationindex+2,restindex);
				int reallinenumber = new Integer(linenumber).intValue();
				String realerror = errorstring.substring(0,documentationindex) + Options.NEWLINE + errorstring.substring(restindex+1);
				CompileError newerror = new CompileError(source,reallinenumber,realerror);
				Logger.getInstance().showError(newerror);
			}		
		}
		// A count summary is printed only when errors exist, with singular wording for exactly
		// one.
		if(aErrors.size()!=0){
			if (aErrors.size() == 1)
	        {
	        	Logger.getInstance().showOutput("1 error");	
	        }
	        else
	        {
	        	Logger.getInstance().showOutput(aErrors.size() + " errors");	
	        }
	     
		}

	}
	
	/**
	 * Generates a static transformMethods that copies each element of the Vector stored at methods
	 * position 0 into methodHashtable, keyed by its index as a string, so element 3 goes under
	 * "3".
	 */
	private void generateTranformMethod(ClassGenerator cl){
		MethodGenerator method = new MethodGenerator("transformMethods","void");
		method.addModifier(Modifier.PROTECTED);
		method.addModifier(Modifier.STATIC);
		String code = "";
		code = "Vector v = (Vector) myinstance.methods.elementAt(0);" + JavaGenerator.NEWLINE;
		code += "for(int i=0; i<v.size(); ++i)" + JavaGenerator.NEWLINE;
		code += "\tmyinstance.methodHashtable.put(i+\"\" , v.elementAt(i));" + JavaGenerator.NEWLINE;
		method.setImplementation(code);
		cl.addMethod(method);
	}

	private void generateCutpointDeclaration(PCutpointDeclaration aCutpointDeclaration, ClassGenerator connectorClass){
		//import the package of that aspect
		if(!aCutpointDeclaration.getAspectPackage().equals("")){
		// An empty aspect package adds no import; otherwise the whole package is imported with a
		// wildcard.
		connectorClass.addImportPackage(new GImport(aCutpointDeclaration.getAspectPackage()+".*"));
		}
		//just add a global variable embedding the unique aspect instance
	    String aspecttype = aCutpointDeclaration.getAspectType();
		String cutpointtype =	aCutpointDeclaration.getCutpointType();	
		String cutpointname = aCutpointDeclaration.getCutpointDeclarationName();
	    
		String theglobalaspect = aspecttype;

		// generate the global
		generateGlobal(aCutpointDeclaration, connectorClass);
		
		// The field type is aspecttype + "_" + cutpointtype without a package, while the
		// initialiser names the full class, passing the aspect type name as its constructor
		// argument text. For aspect type A, cutpoint type B and name c, the field is public final
		// A_B c.
		String cutpointClassNameWithoutPackage =  aspecttype + "_"+cutpointtype;		
		String cutpointClassName = aCutpointDeclaration.getFullClassName();
		
		//Add the variable
		VariableGenerator cutpoint = new VariableGenerator(cutpointClassNameWithoutPackage,cutpointname);
		cutpoint.addModifier(Modifier.PUBLIC);
		cutpoint.addModifier(Modifier.FINAL);		
		cutpoint.setInitialiser("new "+cutpointClassName + "(" + theglobalaspect + ")");
		connectorClass.addVariable(cutpoint);

		// Add a AspectOf method if necessary
		if(!aCutpointDeclaration.hasAspectFactory()){
				MethodGenerator aspectOfGenerator = new MethodGenerator(cutpointname,cutpointClassNameWithoutPackage);
				aspectOfGenerator.addModifier(Modifier.PUBLIC);
				aspectOfGenerator.addModifier(Modifier.FINAL);
				aspectOfGenerator.setImplementation("return " + cutpointname + ";");
				connectorClass.addMethod(aspectOfGenerator);		
		}
		else{  
			// use the new dynamic mechanism
			MethodGenerator aspectOfGenerator = new MethodGenerator(cutpointname,cutpointClassNameWithoutPackage);
			aspectOfGenerator.addVariable("Object","key");			
			aspectOfGenerator.addModifier(Modifier.PUBLIC);
			aspectOfGenerator.addModifier(Modifier.FINAL);
			aspectOfGenerator.setImplementation("return (" + cutpointClassNameWithoutPackage + ")" + cutpointname+"_cutpoint.getCutpoint(key);");
			connectorClass.addMethod(aspectOfGenerator);					
		}
	}

	/**
	 * Takes care of generating the proper aspectbeandecl (global)
	 * (no check for bean is done here!)
	 * 
	 * @param cutpointDeclaration
	 * @param connectorClass
	 */
	private void generateGlobal(PCutpointDeclaration cutpointDeclaration, ClassGenerator connectorClass) {
			// The global is a public final field named by the aspect class name and typed by the
			// full bean class name, initialised with the bean declaration's own text.
			String theglobalaspect = cutpointDeclaration.getAspectClasssName();
			String fullglobalaspectname = cutpointDeclaration.getFullAspectBeanClassName();	
		
			if(!this.generatedGlobal(fullglobalaspectname)){
				PAspectBeanDeclaration aspectbeandecl = connector.getAspectBeanDeclaration(fullglobalaspectname);				
				// Recorded before the field is added, so a later declaration naming the same bean
				// finds it in generatedglobals and adds nothing.
				this.addGeneratedGlobal(fullglobalaspectname);
				// do not generate those that are previously generated to avoid duplicate fields
				VariableGenerator global = new VariableGenerator(fullglobalaspectname,theglobalaspect);
				global.addModifier(Modifier.PUBLIC);
				global.addModifier(Modifier.FINAL);
				global.setInitialiser(aspectbeandecl.getDeclarationString());
				connectorClass.addVariable(global);
			}		
		}


	private void generateCutpointExecution(PCutpointExecution aCutpointExecution, ClassGenerator connectorClass){
		// Reuses the index of an already registered name, so several executions for one cutpoint
		// update the same slots; each adaptation type overwrites only its own vector.
		String cutpointname = aCutpointExecution.getCutpointExecutionName();

		for(int i=0;i<cutpointnames.size();++i){
			if(cutpointname.equals((String)cutpointnames.elementAt(i))){
				addExecution(aCutpointExecution, connectorClass, i);
				return;
				}
			}
			// A new name starts with three disabled entries, (false, -1), before addExecution
			// fills in the requested ones.
			cutpointnames.add(cutpointname);
			// no advice
			cutpointbefore.add(new CutpointExecutionElement(false,-1));
			cutpointafter.add(new CutpointExecutionElement(false,-1));
			cutpointreplace.add(new CutpointExecutionElement(false,-1));
	
			addExecution(aCutpointExecution, connectorClass, cutpointnames.size()-1);

	}

	/**
	 * adds an execution to the code and does korrectness check
	 * @param aCutpointExecution
	 * @param connectorClass
	 * @param i
	 */
	private void addExecution(PCutpointExecution aCutpointExecution,
							ClassGenerator connectorClass, int i) {
		int type = aCutpointExecution.getCutpointAdaptationType();
		String cutpointname =aCutpointExecution.getCutpointExecutionName();
		// The execution must name a declared cutpoint; otherwise getCutpointDeclaration4name
		// throws IllegalArgumentException.
		PCutpointDeclaration declaration = getCutpointDeclaration4name(cutpointname);
		String cutpointType = declaration.getFullClassName();			
		int line = aCutpointExecution.getLine() == 0 ? declaration.getLine() : aCutpointExecution.getLine();

		Class hookClass = null;
		try{
			// A load failure raises a parse error, and that throws, so hookClass is non-null
			// below.
			hookClass = Options.loadClass(cutpointType);
		}
		catch(Exception ex){
			newParseException("Error loading hook: " + cutpointType, line);
		}
		
		// Each advice kind accepts any of its variants: after counts after_returning and
		// after_throwing, and replace counts around_returning and around_throwing.
		boolean hasBefore = HookHelper.definesAdvice(hookClass,"before");
		boolean hasAfter = HookHelper.definesAdvice(hookClass,"after") ||
						HookHelper.definesAdvice(hookClass, "after_returning") ||
						HookHelper.definesAdvice(hookClass, "after_throwing");
		boolean hasReplace = HookHelper.definesAdvice(hookClass,"around") ||
							HookHelper.definesAdvice(hookClass, "around_returning") ||
							HookHelper.definesAdvice(hookClass, "around_throwing");

		// Type 0 selects before, 1 after and 2 around advice. Each of these reports a parse error
		// at the line if the hook lacks that advice. Any other type sets all three
		// entries from what the hook defines.
		switch(type){
				case 0:{if(!hasBefore) newParseException(cutpointType+" does not define a before!", line);
						// overwrite (hack)
						cutpointbefore.setElementAt(new CutpointExecutionElement(true,aCutpointExecution.getExecutionNumber()),i);
						break;
						}
				case 1:{if(!hasAfter) newParseException(cutpointType+" does not define an after!", line);
						cutpointafter.setElementAt(new CutpointExecutionElement(true,aCutpointExecution.getExecutionNumber()),i);
						break;}
				case 2:{if(!hasReplace) newParseException(cutpointType+" does not define an around (aka replace) advice !", line);
						cutpointreplace.setElementAt(new CutpointExecutionElement(true,aCutpointExecution.getExecutionNumber()),i);
						break;}
				default:{
					cutpointbefore.setElementAt(new CutpointExecutionElement(hasBefore,aCutpointExecution.getExecutionNumber()),i);
					cutpointafter.setElementAt(new CutpointExecutionElement(hasAfter,aCutpointExecution.getExecutionNumber()),i);
					cutpointreplace.setElementAt(new CutpointExecutionElement(hasReplace,aCutpointExecution.getExecutionNumber()),i);
		}		
	}
	}

	/**
	 * Each cutpoint gets a private field name_cutpoint. Its initialiser passes the hook field, the
	 * toString of the three advice entries and the quoted name. For name c the text is new
	 * HookElement (c, before, after, replace, "c"), with the entries' own text in those three
	 * places.
	 */
	public void generateCutpointElements(ClassGenerator connectorClass){
		for(int i=0;i<cutpointnames.size();++i){
			String name = (String) cutpointnames.elementAt(i);
			// Every registered name has a declaration here, because addExecution already required
			// a matching declaration.
			PCutpointDeclaration declaration = (PCutpointDeclaration)this.nameMap.get(name);		
			
			VariableGenerator cpElement = new VariableGenerator("HookElement",name+"_cutpoint");
			cpElement.addModifier(Modifier.PRIVATE);
			String cutpointType = "HookElement";
			// Factory declarations use DynamicHookElement, and initAspects casts the field to set
			// its factory.
			if( declaration.hasAspectFactory()){
				// this hook can be an emedded one.
				cutpointType = "DynamicHookElement";			
				// add the call to the setAspectFactory method
				this.addAspectInitCode("((DynamicHookElement)myinstance."+cpElement.getName()+").setAspectFactory(new "+declaration.getAspectFactory()+"());"+JavaGenerator.NEWLINE);
			}
			cpElement.setInitialiser("new "+cutpointType+" ("+(String) cutpointnames.elementAt(i) + ", " 
					+ cutpointbefore.elementAt(i) + ", "
					+ cutpointafter.elementAt(i) + ", "
					+ cutpointreplace.elementAt(i) +  ", " 
					+ "\""+(String) cutpointnames.elementAt(i) +"\")");
			connectorClass.addVariable(cpElement);
		}
	}

	/**
	 * generates for a certain CutpointDeclaration a method containing the 
	 * necessairy cutpoiny elements
	 * @param aCutpointDeclaration
	 * @param connectorClass
	 */
	private void generateMethodWithCutpoints(PCutpointDeclaration aCutpointDeclaration, ClassGenerator connectorClass){
		// Adds an init block that builds one signature matcher per declaration parameter,
		// registers this cutpoint and its matcher table at the same position, and records the
		// matchers named by the hook's pointcut in methods.
		String code = "";
		// find the aspect

		String aspecttype = aCutpointDeclaration.getAspectType();
		String packagename = aCutpointDeclaration.getAspectPackage();
	
		String cutpointClassName =  aCutpointDeclaration.getFullClassName();

		/**
		 * The pointcut representation of the cutpoint constructor is read
		 * from the loaded hook class by reflection
		 */
		Set calledmethodmatch = new TreeSet();
		try
		{
			Class cl = Options.loadClass(cutpointClassName);
			// The pointcut of the hook is read from its public static field
			// _Zenmefen_cutpointconstructorRep. Any failure to load or read it becomes an
			// IllegalArgumentException, which generate() logs.
			PCutpointConstructorApplicationDesignator pointcut = 
					(PCutpointConstructorApplicationDesignator)cl.getField("_Zenmefen_cutpointconstructorRep").get(null);
			// try to find a call or execute pointcut in the cuoinstructor pointcut
			// also the leaves are represented by a PCutpointConstructorApplicationDesignator so we
			// iterate over them.
			calledmethodmatch = findCalledMethod(pointcut); 
		}
		catch(Exception ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace();
			// After logging the exception, the failure is raised as a parse error at the
			// declaration's line.
			newParseException("Failed loading aspect:" + packagename+"."+aspecttype, aCutpointDeclaration.getLine());
		}
		
		boolean first = true;		
		// The braces give each declaration's block its own local methodHashtable, so several
		// blocks can sit in one initAspects body.
		code += "{Hashtable methodHashtable=new Hashtable();" + JavaGenerator.NEWLINE;
		
		Hashtable methodmappings = new Hashtable();
		// Add methodSignatures for all the parameters of the cutpoint declarations
		PCutpointDeclarationParameters cutpointdeclarationparameters = aCutpointDeclaration.getCutpointDeclarationParameters();
		for(int k=0;k<cutpointdeclarationparameters.getCutpointDeclarationParametersSize();k++){
			PCutpointDeclarationParameter cutpointdeclarationparameter = cutpointdeclarationparameters.getCutpointDeclarationParameter(k);
			// Unique names from JavaNameGenerator keep the locals of different parameters and
			// blocks from clashing.
			String nextVarV = JavaNameGenerator.getDefault().getNextUniqueName();
			code += "Vector "+ nextVarV  + " = new Vector();" + JavaGenerator.NEWLINE;

			for(int j=0;j<cutpointdeclarationparameter.getCutpointDeclarationParameterInputSize();j++){
				PCutpointDeclarationParameterInput cutpointdeclarationparameterinput = cutpointdeclarationparameter.getCutpointDeclarationParameterInput(j);
			
				String nextVar = JavaNameGenerator.getDefault().getNextUniqueName();
				// Each parameter input supplies its own MethodSignature construction expression.
				code += "MethodSignature " + nextVar +" = " + cutpointdeclarationparameterinput.generateMethodSignatureBuilder()+";" + JavaGenerator.NEWLINE;										
				code += nextVarV + ".add("+nextVar+");" + JavaGenerator.NEWLINE;
			}
			
			// add combinedmethodSignature around this vector
			String sigVar = JavaNameGenerator.getDefault().getNextUniqueName();
			code += "ISignatureMatcher " + sigVar + " = new CombinedMethodSignature("+nextVarV+");" + JavaGenerator.NEWLINE;
			// Matchers are stored under the parameter position as a string, "0" for the first, and
			// methodmappings records the same key so the loop below can find the local name.
			code += "methodHashtable.put(\""+ k + "\", "+sigVar+");" + JavaGenerator.NEWLINE;
			methodmappings.put(k+"",sigVar);
		}
		
			
		// These two adds keep cutpoints and methodHashtableVector aligned by index, which
		// getMethodHashtable(int) and the generated findCutpointForMethod depend on.
		code += "myinstance.cutpoints.addElement(myinstance."  + aCutpointDeclaration.getCutpointDeclarationName()  + "_cutpoint" +  ");" +  JavaGenerator.NEWLINE;
		code += "myinstance.methodHashtableVector.addElement(methodHashtable);" + JavaGenerator.NEWLINE;

		Iterator calledmethodmatchI = calledmethodmatch.iterator();
		while(calledmethodmatchI.hasNext())
		{
		    String pos = (String)calledmethodmatchI.next();
			// A key from the pointcut is looked up as a parameter position; a key with no matching
			// parameter yields the text null in the generated call.
			code += "myinstance.methods.addElement(" + methodmappings.get(pos)+ ");" + JavaGenerator.NEWLINE;
		}
							
		code += "}" + JavaGenerator.NEWLINE;
		this.addAspectInitCode(code);
	}

	/**
	 * adds the aspect Init method for the generated connector
	 * @param cg
	 */
	protected void generateAspectInitMethod(ClassGenerator cg){
		// Must run after every addAspectInitCode call, because it reads staticInitCode once and
		// puts the initAspects call in front of the load code.
		Iterator i = staticInitCode.iterator();		
		
		MethodGenerator generateAspect = new MethodGenerator(ASPECT_INIT_METHOD,"void");
		generateAspect.addModifier(Modifier.PROTECTED);
		generateAspect.addModifier(Modifier.STATIC);		
		StringBuffer buffer = new StringBuffer();

		// Priority is set from annotations only when the connector has any; otherwise the
		// generated field keeps its default.
		if (connector.getAnnotations().hasNext()) {
			// init the priority from the annotations
			buffer.append("myinstance.priority=zenmefen.runtime.connector.ConnectorManager.initPriority(myinstance);" + JavaGenerator.NEWLINE);			
		}

		// Clearing first lets initAspects run again and rebuild the lists instead of adding
		// duplicate entries.
		buffer.append("myinstance.methods.clear();" + JavaGenerator.NEWLINE);
		buffer.append("myinstance.combinationStrategies.clear();" + JavaGenerator.NEWLINE);
		buffer.append("myinstance.cutpoints.clear();" + JavaGenerator.NEWLINE);	
		buffer.append("myinstance.methodHashtableVector.clear();" + JavaGenerator.NEWLINE);						
		
		// add the static initialisation commands
		while(i.hasNext()){
			buffer.append((String)i.next());
		}

		generateAspect.setImplementation(buffer.toString());
		cg.addMethod(generateAspect);
		
		// call the init method first in the load code
		loadCode.insertElementAt(ASPECT_INIT_METHOD+"();" + JavaGenerator.NEWLINE,0);
	}

	/**
	 * Returns the part of param between its first space and its first "("
	 * @param param
	 */
	protected String transformParam(String param) {
		// Takes the text before the first "(" and then what follows its first space: "public void
		// foo(int)" becomes "public void foo" and then "void foo". The input must contain "(".
		int i = param.indexOf("(");
		param = param.substring(0,i);
		i = param.indexOf(" ");
		param = param.substring(i+1);
		return param;
	}

	/**
	 *  Finds a call or execution pointcut
	 * @param d the current pointcut node
	 * @return the fully qualified name of the called method
	 */
	protected Set findCalledMethod(PCutpointConstructorApplicationDesignator d) {
		// Breadth-first walk over the pointcut tree, collecting the called method of every call
		// and execute node.
		Queue q = new Queue();
		q.enqueue(d);
		Set res = new TreeSet();
		while(!q.isEmpty()) {
			PCutpointConstructorApplicationDesignator des = (PCutpointConstructorApplicationDesignator) q.dequeue();
			if (des instanceof PCutpointConstructorExecute) {
				res.add(((PCutpointConstructorExecute) des).getCalledMethod());
			} else if (des instanceof PCutpointConstructorCall) {
				res.add(((PCutpointConstructorCall) des).getCalledMethod());
			}
			Iterator i = des.allPointcuts().iterator();
			while(i.hasNext()) {
				Object o = i.next();
				// The contains check keeps a node from being queued twice while it waits, and the
				// result set drops duplicate names.
				if (!q.contains(o)) {
					q.enqueue(o);
				}
			}
		}
		return res;
	}
	
	/**
	 * Records a global as generated; generatedGlobal reads this list.
	 */
	public void addGeneratedGlobal(String aGlobal){
		this.generatedglobals.add(aGlobal);
	}
	

	/**
     * generates an cutpoint finder method for a connector.
     * The method findCutpointForMethod has to be
     * implemented by the generated connector in order to work with the
     * advice execution class.
     */
    public void addCutpointFinder(ClassGenerator connectorClass){
        // The generated method filters by enabled state and instance, tests each cutpoint against
        // its matcher table, and lets the combination strategies adjust the result.
        MethodGenerator method = new MethodGenerator("findCutpointForMethod","Vector");
        method.addModifier(Modifier.PUBLIC);        
        method.addVariable("Object","anInstance");        
        method.addVariable("MethodJoinpoint","aZenmefenMethod");
        method.addVariable("int","startID");
        method.addVariable("boolean","forJutta");
        String code = "";
        code += "Vector results = new Vector();" + JavaGenerator.NEWLINE;
        // A disabled connector, or an instance-level connector given a non-null instance it does
        // not know, returns an empty Vector; a null instance skips the instance check.
        code += "if(!isEnabled()) return results;" + JavaGenerator.NEWLINE;
        code += "if(!adaptOnClasses() && anInstance!=null && !instances.contains(anInstance)) {" + JavaGenerator.NEWLINE;
        code += "\treturn results;" + JavaGenerator.NEWLINE + "}" + JavaGenerator.NEWLINE;
        code += "for (int i = 0; i < cutpoints.size() ; i++) { "+ JavaGenerator.NEWLINE;
        code += "\t\tHookElement element = (HookElement) cutpoints.elementAt(i);"+ JavaGenerator.NEWLINE;
        // Matcher table i belongs to cutpoint i, and each applicable element is added after
        // transformOrder(startID).
        code += "\t\tif(element.isApplicable(getMethodHashtable(i),aZenmefenMethod,forJutta))"+ JavaGenerator.NEWLINE;
        code += "\t\t\tresults.addElement(element.transformOrder(startID));"+ JavaGenerator.NEWLINE;        
        code += "}" + JavaGenerator.NEWLINE;
        // The matches are wrapped in a HookList so verifyCombinations can run the strategies
        // before the elements are returned.
        code += "HookList hooks = new HookList(results);";
        code += "HookList returnlist = verifyCombinations(hooks);";
        code += "return returnlist.getCutpointElements();" + JavaGenerator.NEWLINE;
        method.setImplementation(code);           
        connectorClass.addMethod(method);        
    }

	/**
	 * Walks every input of every declaration parameter and transforms its target class in the
	 * output directory when it is a class, not already a bean, and bean transformation is enabled.
	 */
	public void adaptMethods(PCutpointDeclaration aCutpointDeclaration, ClassGenerator connectorClass) {

		PCutpointDeclarationParameters cutpointdeclarationparameters = aCutpointDeclaration.getCutpointDeclarationParameters();
		for(int k=0;k<cutpointdeclarationparameters.getCutpointDeclarationParametersSize();k++){
			PCutpointDeclarationParameter cutpointdeclarationparameter = cutpointdeclarationparameters.getCutpointDeclarationParameter(k);			
		
			for(int j=0;j<cutpointdeclarationparameter.getCutpointDeclarationParameterInputSize();j++){
				PCutpointDeclarationParameterInput cutpointdeclarationparameterinput = cutpointdeclarationparameter.getCutpointDeclarationParameterInput(j);		   					
				
				String classname = cutpointdeclarationparameterinput.getClassName();
				String type = cutpointdeclarationparameterinput.getType();				

				String methodname = cutpointdeclarationparameterinput.getMethodName();
				String cutpointname =  type + "_" + classname + "_" + methodname +"_";
				for(int i=0; i<cutpointdeclarationparameterinput.getMethodParametersSize(); ++i){
					cutpointname+=cutpointdeclarationparameterinput.getMethodParameter(i);
					if(i<(cutpointdeclarationparameterinput.getMethodParametersSize()-1)) cutpointname+="_";
				}
				// Transform if this cutpoint is on a bean!
				if (!Options.isZenmeFenBean(classname) && (Options.isClass(classname)) && Options.transformBean()) {
						// automatically transform bean!
						System.out.println("Transforming bean: "+ classname);
						// The class is transformed in the output directory with an empty Vector as
						// the second argument.
						Zenmefen.transformBeanInOutputDir(classname,new Vector());
				}
			}
		}		
	}

	/**
	 * "int" and "char" map to Integer and Character; any other name gets its first letter
	 * upper-cased, so "boolean" becomes "Boolean" and "double" becomes "Double".
	 */
	public String makePrimitiveObject(String aPrimitive){
		if(aPrimitive.equals("int")) return "Integer";
		if(aPrimitive.equals("char")) return "Character";
		String firstletter = aPrimitive.substring(0,1);
		String rest = aPrimitive.substring(1,aPrimitive.length());
		String newfirstletter = firstletter.toUpperCase();
		return newfirstletter+rest;
	}

	/**
	 * True only for the eight Java primitive type names, matched exactly; "void" and boxed names
	 * give false.
	 */
	public boolean isPrimitive(String aPrimitive){
		boolean result = false;
		if(aPrimitive.equals("boolean")) result = true;
		if(aPrimitive.equals("byte")) result = true;
		if(aPrimitive.equals("char")) result = true;
		if(aPrimitive.equals("short")) result = true;
		if(aPrimitive.equals("int")) result = true;
		if(aPrimitive.equals("long")) result = true;
		if(aPrimitive.equals("float")) result = true;
		if(aPrimitive.equals("double")) result = true;
		return result;
	}

	/**
	 * Linear scan with exact string equality over the recorded globals.
	 */
	public boolean generatedGlobal(String aGlobal){
		for(int i=0;i<generatedglobals.size();++i){
			String global = (String)generatedglobals.elementAt(i);
			if(global.equals(aGlobal))return true;
		}
		return false;
	}

	/**
	 * Post-increment on a static counter: the first call returns 0, and the count is shared by all
	 * generator instances.
	 */
	public int getNextIndex() {
		return index++;
	}

}
