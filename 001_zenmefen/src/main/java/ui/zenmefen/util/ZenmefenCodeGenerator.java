package ui.zenmefen.util;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * ZenmefenCodeGenerator.java
 *
 * Class that contains methods to produce Zenmefen code based on 
 * the information given to the wizard.
 */
public class ZenmefenCodeGenerator {


	// ReservedWords
	private static String HOOK		= "hook";
	private static String CLASS		= "class";
	private static String CONN     	= "connector";
	private static String TCONN    	= "traversalconnector";
	private static String NEW		= "new";
	private static String PKG		= "package";
	private static String STATIC	= "static";
	private static String IMPORT	= "import";
	private static String PUB		= "public";
	
	// Advices
	public static final int BEFORE = 0;
	public static final int AROUND = 1;
	public static final int AROUND_THROWING = 2;
	public static final int AROUND_RETURNING = 3;
	public static final int AFTER = 4;
	public static final int AFTER_THROWING = 5;
	public static final int AFTER_RETURNING = 6; 
	
	/**
	 * Indexed by the advice constants above, so BEFORE..AFTER_RETURNING (0..6) must stay in this
	 * order; any other index throws ArrayIndexOutOfBoundsException here and in createInvocation.
	 */
	private static String[] advices = {"before",
		"around",
		"around throwing",
		"around returning",
		"after",
		"after throwing",
		"after returning"
		};

	// Some useful chars and strings
	private static String SC 		= ";";						//  ; 
	private static String NL 		= System.getProperty("line.separator");	//  line separator
	private static String TAB 		= "\t";						//  \t
	private static String LB 		= "{";						//  {
	private static String RB 		= "}";						//  }
	private static String SP 		= " ";						//  space
	private static String IS 		= "=";						//  =
	private static String DOT		= ".";						//	.
	private static String LC		= "(";						//	(
	private static String RC		= ")";						//	)
	private static String COM		= ",";						//	,
	private static String ASS		= "=";						//	=
	private static String VAR 		= "*";						//	*
	private static String SEP		= "-";						//	-
	private static String VIS		= "visiting";	
	
	// Variables
	private static String ARG 		= "* *.*(*)";						// any arguments
	private static String CON_ARG 	= "method(..args)";					// constructor arguments
	private static String CON_BODY	= "execution(method)";				// constructor body
	private static String RET_PRO   = "return proceed()";				// invoke return proceed()
	private static String EXC		= "Exception e";
	private static String THR		= "throw e";
	private static String OBJ		= "Object o";
	private static String RET_OBJ   = "return o";
	
	/**
	 * Create a package
	 */
	public static String createPackage(String packageName) {
		String result = "";		
		 	result += PKG + SP + 
		 	packageName +
		 	SC;

		return result;
	}
	
	/**
	 * Create an import
	 */
	public static String createImport(String importName) {
		String result = "";		
	 	result += IMPORT + SP + 
	 	importName +
	 	SC;

		return result;
	}
	
	
	
	/**
	 * createAdvice
	 * 
	 * @param:
	 * 	- int type - advice type
	 * 
	 * @return:
	 * 	- advice as a string
	 * 
	 */
	public static String createAdvice(int TYPE) {
		String result = "";

		// An int outside 0..6 matches no case and yields an empty string rather than failing.
		// BEFORE and AFTER share a body because both take no parameter and leave an empty tabbed
		// line to fill in.
		switch (TYPE) {
			case BEFORE:
			case AFTER:
				result += advices[TYPE] + LC + RC + 
				SP + LB + NL;
				result += addTab("") + NL;
				result += RB;
				break;
			case AROUND:
				result += advices[TYPE] + LC + RC + 
				SP + LB + NL;
				result += addTab(RET_PRO + SC) + NL;
				result += RB;
				break;
			case AROUND_THROWING:
				result += advices[TYPE] + LC + EXC + RC +
				SP + LB + NL;
				result += addTab(THR + SC) + NL;
				result += RB;
				break;
			case AROUND_RETURNING:
				result += advices[TYPE] + LC + OBJ + RC +
				SP + LB + NL;
				result += addTab(RET_OBJ + SC) + NL;
				result += RB;
				break;				
			case AFTER_THROWING:
				result += advices[TYPE] + LC + EXC + RC +
				SP + LB + NL;
				result += addTab("") + NL;
				result += RB;
				break;
			case AFTER_RETURNING:
				result += advices[TYPE] + LC + OBJ + RC +
				SP + LB + NL;
				result += addTab("") + NL;
				result += RB;
				break;	
		}
		return result;
	}



	/**
	 * Create a hook constructor
	 * @param hookConstructorName the constructor name
	 * @return hook constructor as a string
	 */
	public static String createHookConstructor(String hookConstructorName) {
		String result = "";

		result += hookConstructorName + LC + CON_ARG + RC + SP + LB + NL
				  + addTab(CON_BODY + SC) + NL
				  + RB;  
		return result;
	}
	
	


	/**
	 * Create a new hook.
	 * - re-use createHookContructor
	 * 
	 */
	public static String createHook(String hookName, String hookContent) {
		String result = "";

		result += HOOK + SP +
				  hookName + SP + 
				  LB + NL;
		// add constructor
		result += addTab(NL + createHookConstructor(hookName));
		
		// add content to the class
		if (!hookContent.equals("")) {
			// Only non-empty content is appended; otherwise the hook would end with a stray
			// tab-only line before the closing brace.
			result += NL + addTab(NL + hookContent);
		}
		
		result += NL + RB;
		
		return result;
	}
	

	/**
	 * Create a class
	 */
	public static String createClass(String className, String classContent) {
		String result = "";

		result += CLASS + SP + className + SP + LB;
		
		// add content to the class
		if (!classContent.equals("")) {
			result += NL;
		}

		result += addTab(NL + classContent);
		result += NL + RB;
		
		return result;
	}

	
	/**
	 * Create an instance of the hook
	 */
	public static String createHookInstance(String hookInstanceClass, String hookInstanceName) {
		String result = "";
		// SignList h = new SignList(* *.*(*));
		result += hookInstanceClass + SP + hookInstanceName + SP + IS +
				  SP + NEW + SP + hookInstanceClass + LC + ARG + RC + SC;
		
		return result;		
	}
	

	/**
	 * Create an instance of the hook
	 */
	public static String createHookInstance(String hookInstanceClass, String hookInstanceName, Vector context) {
		String result = "";
		// SignList h = new SignList( { a, b } );
		result += hookInstanceClass + SP + hookInstanceName + SP + IS + SP + NEW + SP + hookInstanceClass + LC;
		
		// set the context
		switch (context.size()) {
		case 0:
			// use standard * *.*(*)
			result += ARG;
			break;
		case 1:
			// use single value
			result += (String)context.get(0);
			break;
		default:
			// use { , } construct to separate signs
			result += SP + LB + SP;
			for (int i = 0; i < context.size()-1; i++) {
				result += (String)context.get(i) + COM + SP;
			}
			result += (String)context.get(context.size()-1) + SP + RB + SP;
			break;
		}
		
		result += RC + SC;
		
		return result;		
	}	
	
	/**
	 * Create an invocation of an advice.
	 */
	public static String createInvocation(String invocationInstance, int TYPE) {
		String result = "";
		
			result += invocationInstance + DOT + advices[TYPE] + LC + RC + SC; // h.before();		
		
		return result;	
	}
	
	/**
	 * Create a new connector.
	 * @param connectorName name of connector
	 * @param connectorContent content (behaviour/hooks)
	 * @param isStatic whether the connector is static
	 * @return the generated connector code
	 */
	public static String createConnector(String connectorName, String connectorContent, boolean isStatic) {
		String result = "";
		
		// generate connector
		
		// if static, add static
		if (isStatic) {
			result += STATIC + SP;
		}		
		
		result += CONN + SP + connectorName + SP + LB;
		
		// add content to the class
		if (!connectorContent.equals("")) {
			result += NL;
		}

		result += addTab(NL + connectorContent);
		result += NL + RB;

		return result;
	}
	
	
	/**
	 * Create a traversal connector.
	 * 
	 * @param connectorName name of connector
	 * @param connectorTraversal traversal object
	 * @param connectorContent content (behaviour/hooks)
	 * @param connectorPackage the package: name
	 * @return the generated connector code
	 */
	public static String createTraversalConnector(String connectorName, String connectorTraversal, String connectorContent, String connectorPackage) {
		String result = "";
		
		// generate connector
		result += createPackage(connectorPackage) + NL + NL;
		result += TCONN + SP + connectorName +
		LC + connectorTraversal + RC + SP + LB;
		
		// add content to the class
		if (!connectorContent.equals("")) {
			result += NL;
		}

		result += addTab(NL + connectorContent);
		result += NL + RB;

		return result;
	}
	
	

	/**
	 * A method to be used before code is displayed in a file.
	 * Currently returns the code unchanged.
	 */
	public static String formatCode(String code) {
		return code;
	}
	
	/**
	 * create default argument to a hookinstance
	 * @param name
	 * @param var
	 * @return
	 */
	public static String createDefaultHook(String name, String var) {
		String result = "";
		
		// Foo h = new Foo(* *.*(*));
		result += name + SP + var + SP + ASS + SP + NEW + SP + name + LC + ARG + RC + SC;
		return result;
	}
	
	
	/**
	 * create ReturnType context
	 * @param returnType
	 * @return
	 */
	public static String createReturnTypeContext(String returnType) {
		String result = "";
		result += returnType + SP + VAR + DOT + VAR + LC + VAR + RC;
		return result;
	}
	
	/**
	 * createObjectContext
	 * @param object
	 * @return
	 */
	public static String createObjectContext(String object) {
		String result = "";
		result += VAR + SP + object + DOT + VAR + LC + VAR + RC;
		return result;
	}

	/**
	 * create a visiting context
	 * @param object
	 * @return
	 */
	public static String createVisitingContext(String object) {
		String result = "";
		result += VIS + SP + object;
		return result;
	}

	
	/**
	 * createObjectContext
	 * @param object
	 * @param returnType
	 * @return
	 */
	public static String createObjectContext(String object, String returnType) {
		String result = "";
		result += returnType + SP + object + DOT + VAR + LC + VAR + RC;
		return result;
	}
	

	/**
	 * Create a String representation of a Method
	 * 
	 */
	public static String createMethod(Method method) {
		String result = "";

		String returnType = method.getReturnType().getName();
		String name = method.getName();
		String declaringClass = method.getDeclaringClass().getName();
		Class[] args = method.getParameterTypes();

		result += returnType +
		SP +
		declaringClass + DOT + name + LC;

		// Parameter types are joined with commas and no spaces; the last one is added outside the
		// loop to avoid a trailing comma. An empty list gives "()".
		if (args.length != 0) {
			for (int i = 0; i < args.length - 1; i++) {
				result += args[i].getName() + COM;
			}
			result += args[args.length - 1].getName();
		}
		result += RC;
		return result;
	}


	/**
	 * Strips the package prefix. lastIndexOf returns -1 when there is no dot, so +1 gives 0 and
	 * the whole name is kept, e.g. "int" stays "int" and "java.lang.String" becomes "String".
	 */
	private static String getClass(String s) {
		return s.substring(s.lastIndexOf(".") + 1);
	}
	

	/**
	 * Creates a string representation of a method.
	 * @param method
	 * @return
	 */
	public static String createMethodDeclaration(Method method) {
		String result = "";

		// create the following string:
		// void  foo( a )  - Target
		result = result + getClass(method.getReturnType().getName()) + SP + SP;
		result = result + method.getName();
		result = result + LC + SP;
		
		Class[] parTypes = method.getParameterTypes();
		
		// Every parameter type is followed by a space and no comma, so two parameters render as "(
		// int String )".
		for (int i = 0; i < parTypes.length; i ++) {
			result = result + getClass(parTypes[i].getName()) + SP;
		}
			
		
		result = result + RC + SP + SP + SEP + SP + getClass(method.getDeclaringClass().getName());

		return result;
	}
	
	/**
	 * Creates the code for an Aspect based on the information
	 * provided in the class Aspect.
	 * 
	 * @param aspect aspect to create zenmefen code for
	 * @return the generated code
	 */
	public static String createAspect(Aspect aspect) {
		String result = "";
		result += createPackage(aspect.getParent()) + NL + NL;
		
		// get all advices and concatenate
		Vector adviceStrings = new Vector();
		String adviceString;
		
		// The order of these checks fixes the order of the advices in the generated hook.
		if (aspect.getBeforeAdvice()) adviceStrings.add(createAdvice(BEFORE));
		if (aspect.getAroundAdvice()) adviceStrings.add(createAdvice(AROUND));
		if (aspect.getAroundThrowingAdvice()) adviceStrings.add(createAdvice(AROUND_THROWING));
		if (aspect.getAroundReturningAdvice()) adviceStrings.add(createAdvice(AROUND_RETURNING));
		if (aspect.getAfterAdvice()) adviceStrings.add(createAdvice(AFTER));
		if (aspect.getAfterThrowingAdvice()) adviceStrings.add(createAdvice(AFTER_THROWING));
		if (aspect.getAfterReturningAdvice()) adviceStrings.add(createAdvice(AFTER_RETURNING));
		
		adviceString = "";
		
		// Advices are joined by one blank line, and none is added after the last one, so the hook
		// body carries no trailing blank lines.
		for (int i = 0; i < adviceStrings.size(); i++) {
			adviceString+=(String)adviceStrings.get(i);
			
			// add double enter
			if (i != (adviceStrings.size()  - 1)) adviceString += NL + NL;
		}
		
		// The hook is nested inside the class, so the advices end up indented twice.
		result += createClass(aspect.getName(), createHook(aspect.getHook(), adviceString));
		
		result += NL;
		
		return formatCode(result);
	}
	
	/**
	 * Creates code for a connector based on the information
	 * provided in the class Connector.
	 * @param connector
	 * @return the generated code
	 */
	public static String createConnector(Connector connector) {
		String result = "";
		
		// add content from connector
		String content = "";
		String instancesCode = "";
		
		// get instances
		String[] instances = connector.getInstances();
		
		// format instances
		for (int i = 0; i < instances.length; i ++) {
			instancesCode += instances[i];
			// Instances and behaviours are each joined by single line breaks; each following block
			// is separated from the previous one by a blank line.
			if (i != instances.length - 1) instancesCode += NL;
		}
		
		content += instancesCode;
		
		// behaviors
		String behaviorCode = "";
		
		Object[] behavior = connector.getBehavior();
		
		for (int i = 0; i < behavior.length; i++) {
			behaviorCode += (String)behavior[i];
			if (i != behavior.length - 1) behaviorCode += NL;
		}
		
		// Behaviour entries are cast to String, so any other element type throws
		// ClassCastException.
		if (!behaviorCode.equals("")) content += NL + NL + behaviorCode;
			
		// add combination strategy
		if (connector.getCombinationStrategy() != null) {
			content += NL + NL + connector.getCombinationStrategy();
		}
		
		// check if there is a traversal object
		if (connector.getTraversal() != null) {
			result = ZenmefenCodeGenerator.createTraversalConnector(connector.getName(), connector.getTraversal(), content, connector.getParent());
		} else {
			// create standard connector  
			result = ZenmefenCodeGenerator.createConnector(connector.getName(), content, connector.isStatic());
		}

		result += NL;

		return formatCode(result);
	}	
	
	

	/**
	 * createCombinationStrategy
	 * 
	 * 
	 * @param csPackage		the package of the combination strategy
	 * @param csName		the name of the combination strategy
	 * @param csNumberOfHooks	the number of hooks to combine
	 * @return the generated code
	 */
	public static String createCombinationStrategy(String csPackage, String csName, int csNumberOfHooks) {
		String result = "";
		
		// add package
		result += createPackage(csPackage) + NL + NL;

		// add imports
		result += createImport("zenmefen.runtime.connector.CombinationStrategy") + NL;
		result += createImport("zenmefen.runtime.connector.HookList") + NL;
		
		result += NL;
		
		// start class
		result += PUB + SP + CLASS + SP + csName + SP + "implements CombinationStrategy" + SP + LB + NL;
		
		String content = "";
		
		content += NL;
		
		// add instance variables
		for (int i = 0; i < csNumberOfHooks; i++) {
			content += "Object hook" + i + SC + NL;
		}

		content += NL;
		
		// add constructor
		content += PUB + SP + csName + LC;
		
		for (int i = 0; i < csNumberOfHooks; i++) {
			content += "Object hook" + i;
			// A comma goes between parameters only; with csNumberOfHooks of 0 the constructor has
			// no parameters and an empty body.
			if (i < csNumberOfHooks - 1) {
				content += COM + SP;
			}
		}
		
		content += RC + SP + LB + NL;
		
		// body of constructor
		String constructorBody = "";
		
		for (int i = 0; i < csNumberOfHooks; i++) {
			constructorBody += "this.hook" + i + SP + IS + SP + "hook" + i + SC;
			if (i < csNumberOfHooks - 1) {
				constructorBody += NL;
			}
		}
		
		// add to resulting content
		content += addTab(constructorBody) + NL;

		content += RB + NL + NL;

		// add method stub
		content += PUB + SP + "HookList validateCombinations(HookList hookList)" + SP + LB + NL;
		
		content += addTab("// TODO Implement concrete combination strategy" + NL + 
						"return hookList;") + NL;
		
		content += RB;
		
		// The whole class body is tabbed once here, so the constructor body that was tabbed
		// earlier ends up indented twice.
		result += addTab(content);
		
		// end class		
		result += NL + RB;
		
		result += NL;
		
		return formatCode(result);
	}
	
	
	/**
	 * Add a tab to the input, and add a tab
	 * after each NL in this input.
	 * 
	 * @param input
	 * @return the input TAB modified with extra tabs when a NL occurs
	 */
	public static String addTab(String input) {
		// replaceAll treats NL as a regular expression; "\n" and "\r\n" contain no metacharacters,
		// so every separator gets a following tab. Example: "a"+NL+"b" becomes "\ta"+NL+"\tb". A
		// leading NL in the input therefore yields a tab-only first line.
		return TAB + input.replaceAll(NL, NL + TAB);
	}
	
}
