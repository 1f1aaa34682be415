package zenmefen.tools.connectorparser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import zenmefen.options.Options;
import zenmefen.util.generators.ClassGenerator;
import zenmefen.util.generators.JavaGenerator;
import zenmefen.util.generators.MethodGenerator;

/**
 * Generates refinements: classes extending the _Zenmefen_Refinement of a hook (the class
 * compileAspect gives a hook with refinable methods) that override refinable methods. A
 * connector's one for a hook instance is a static nested class of the connector; a refining
 * class (.ref) is a class of its own.
 */
public class RefinableImplGenerator {

	private static final String NL = JavaGenerator.NEWLINE;

	private ClassGenerator connectorClass;

	public RefinableImplGenerator(ClassGenerator connectorClass) {
		this.connectorClass = connectorClass;
	}

	/**
	 * Returns the refinement class <hookName>_Refinement of the methods (MethodGenerators) the
	 * connector implements for its hook instance, added to the connector class; null when there
	 * are none.
	 */
	public ClassGenerator generateAbstractMethodImplemenations(String hookName, Iterator methods, String hookClassName)
			throws RefinableMethodGenerationFailed {
		// An empty iterator yields null and adds nothing to the connector class.
		if (!methods.hasNext()) return null;
		ClassGenerator refinement = generateRefinement(hookName + "_Refinement", methods, hookClassName);
		// Static, so it is instantiated without a connector instance; the hook comes in through
		// its constructor.
		refinement.addModifier(Modifier.STATIC);
		connectorClass.addInnerClass(refinement);
		return refinement;
	}

	/**
	 * The refinement class name of hook class hookClassName (p.Logger_Trace): its constructor takes
	 * the hook instance; each method must be refinable in the hook. The methods get
	 * thisJoinPoint and thisJoinPointObject, and //line on their first and last lines.
	 */
	public ClassGenerator generateRefinement(String name, Iterator methods, String hookClassName) throws RefinableMethodGenerationFailed {
		Class hookClass;
		try {
			// Throwable is caught so that linkage errors while loading also become this failure.
			hookClass = Options.loadClass(hookClassName);
		} catch (Throwable e) {
			throw new RefinableMethodGenerationFailed("Unknown hook type: " + hookClassName);
		}
		Class base = null;
		// getClasses also lists inherited public member classes, so the refinement may be declared
		// by a superclass of the hook; the last match wins.
		Class[] c = hookClass.getClasses();
		for (int i = 0; i < c.length; i++)
			if (c[i].getName().endsWith("$_Zenmefen_Refinement")) base = c[i];
		if (base == null) throw new RefinableMethodGenerationFailed(hookClass.getSuperclass().getCanonicalName() + " declares no refinable methods");
		String hook = base.getEnclosingClass().getCanonicalName();
		ClassGenerator refinement = new ClassGenerator(name);
		refinement.addModifier(Modifier.PUBLIC);
		refinement.setSuperClass(hook + "._Zenmefen_Refinement");
		MethodGenerator constructor = new MethodGenerator(name, "");
		constructor.addModifier(Modifier.PUBLIC);
		constructor.addVariable(hook, "hook");
		// hook.super() supplies hook as the enclosing instance of the inner superclass.
		constructor.setImplementation("hook.super();" + NL);
		refinement.addMethod(constructor);
		while (methods.hasNext()) {
			MethodGenerator m = (MethodGenerator) methods.next();
			if (!refinable(base, m.getName()))
				throw new RefinableMethodGenerationFailed(hook + " declares no refinable method " + m.getName(), m.getLineNo());
			refinement.addPlainJava(method(m));
		}
		return refinement;
	}

	private boolean refinable(Class base, String name) {
		// Only methods declared in base itself, of any access, matched by name alone; overloads
		// are not told apart.
		Method[] m = base.getDeclaredMethods();
		for (int i = 0; i < m.length; i++)
			if (m[i].getName().equals(name)) return true;
		return false;
	}

	/**
	 * The method's text; its implementation's lines already end in //line.
	 */
	private String method(MethodGenerator m) {
		String s = m.toString();
		String l = "//" + m.getLineNo();
		int nl = s.indexOf(NL);
		int last = s.lastIndexOf("//");
		String end = last > nl ? s.substring(last, s.indexOf(NL, last)) : l;
		return s.substring(0, nl) + l + NL
				+ "\tzenmefen.runtime.MethodJoinpoint thisJoinPoint = zenmefen.runtime.RuntimeContext.currentJoinpoint();" + l + NL
				+ "\tObject thisJoinPointObject = thisJoinPoint == null ? null : thisJoinPoint.getCalledObject();" + l + NL
				+ s.substring(nl + NL.length()) + end + NL;
	}
}
