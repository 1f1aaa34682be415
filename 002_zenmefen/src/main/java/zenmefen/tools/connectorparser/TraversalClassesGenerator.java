package zenmefen.tools.connectorparser;

import java.util.Vector;

import zenmefen.options.Options;
import zenmefen.runtime.aspect.HookHelper;
import zenmefen.tools.jascoparser.PImport;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;

/**
 * The source of the class p.Walk of "traversalconnector Walk(q.T)" in package p, a
 * zenmefen.runtime.TraversalConnector: one bean per aspect and the hook instances as public
 * fields, each hook registered with its visiting types and advice order, the connector's other
 * statements in the constructor, and "public void traverse(q.T root)" (* or nothing: Object).
 * Every line ends with //line of the .trv.
 */
public class TraversalClassesGenerator {

	private static final String NL = Options.NEWLINE;
	private static final String ELEMENT = "new zenmefen.runtime.connector.CutpointExecutionElement(";

	private PConnector connector;

	public TraversalClassesGenerator(PConnector connector) {
		this.connector = connector;
	}

	/**
	 * The source, or null after an error has been logged at its .trv line.
	 */
	public String generate() {
		String traversal = connector.getTraversal();
		// Appended to every line the connector itself produces, so compiler errors map back to the
		// .trv line.
		String l = "//" + connector.getLine() + NL;
		if (traversal == null) return error("traversalconnector expected", connector.getLine());
		// An empty or "*" traversal type makes traverse accept any root.
		if (traversal.equals("") || traversal.equals("*")) traversal = "Object";
		// Only dotted names with optional [] pairs pass: q.T[] does, List<q.T> does not.
		if (!traversal.matches("[\\w$.]+(\\[\\])*")) return error("traversal type expected: traversalconnector Name(q.Type)", connector.getLine());
		String name = connector.getConnectorName();
		String s = connector.getPackageName().equals("") ? "" : "package " + connector.getPackageName() + ";" + l;
		for (int i = 0; i < connector.getImports().getImportsSize(); i++) {
			PImport imported = connector.getImports().getImport(i);
			// Only written imports are emitted, each with its own line.
			if (!imported.isSynthetic()) s += "import " + imported.getImportName() + ";//" + imported.getLineNumber() + NL;
		}
		s += "public class " + name + " extends zenmefen.runtime.TraversalConnector {" + l;
		// Copied code may refer to hooks as myinstance.name (see ZenmefenBaseParser.image); this
		// local lets that compile in the constructor.
		String init = name + " myinstance = this;" + l;
		Vector beans = new Vector();
		PCutpointDeclarations hooks = connector.getCutpointDeclarations();
		for (int i = 0; i < hooks.getCutpointDeclarationsSize(); i++) {
			PCutpointDeclaration d = hooks.getCutpointDeclarations(i);
			String hook = d.getCutpointDeclarationName();
			String dl = "//" + d.getLine() + NL;
			Class hookClass;
			try {
				// Loads the generated class (p.Logger_Trace); the error names the written type
				// (p.Logger.Trace).
				hookClass = Options.loadClass(d.getFullClassName());
			} catch (Throwable e) {
				return error("Unknown hook type: " + d.getClassName(), d.getLine());
			}
			String visiting = visiting(d);
			String order = order(d, hookClass);
			// visiting or order has already logged the error.
			if (visiting == null || order == null) return null;
			String bean = d.getFullAspectBeanClassName();
			// One bean field per aspect class, shared by all its hooks; it is declared before the
			// first hook that uses it, since a field initialiser cannot read a later field.
			if (!beans.contains(bean)) {
				beans.add(bean);
				s += "public final " + bean + " " + d.getAspectClasssName() + " = new " + bean + "();" + dl;
			}
			s += "public final " + d.getFullClassName() + " " + hook + " = new " + d.getFullClassName() + "(" + d.getAspectClasssName() + ");" + dl;
			init += hook + "._Zenmefen_setCutpointName(\"" + hook + "\");" + dl;
			init += "addHook(" + hook + ", new Class[] { " + visiting + " }, " + order + ", \"" + hook + "\");" + dl;
		}
		// The connector's own statements run after every hook is registered.
		init += connector.getAspectJavaCode().toLines();
		Vector calls = connector.getCutpointMethodExecutions();
		for (int i = 0; i < calls.size(); i++)
			init += calls.elementAt(i) + NL;
		s += "public " + name + "() {" + l + init + "}" + l;
		s += "public void traverse(" + traversal + " root) throws Exception {" + l + "walk(root);" + l + "}" + l;
		return s + "}" + l;
	}

	/**
	 * "q.A.class, q.B.class" of the hook's visiting types; null after an error.
	 */
	private String visiting(PCutpointDeclaration d) {
		String s = "";
		PCutpointDeclarationParameters params = d.getCutpointDeclarationParameters();
		for (int i = 0; i < params.getCutpointDeclarationParametersSize(); i++) {
			PCutpointDeclarationParameter p = params.getCutpointDeclarationParameter(i);
			for (int j = 0; j < p.getCutpointDeclarationParameterInputSize(); j++) {
				PCutpointDeclarationParameterInput input = p.getCutpointDeclarationParameterInput(j);
				if (!input.getType().equals("visiting")) return error("visiting <type> expected", d.getLine());
				// Each input must be a visiting type; a hook without parameters gets an empty
				// class list.
				s += (s.equals("") ? "" : ", ") + input.getClassName() + ".class";
			}
		}
		return s;
	}

	/**
	 * The before, after and around elements of a hook: those its executions name (h.before(); ...)
	 * by their number in the file, else all its advices after the named ones; null after an error.
	 */
	private String order(PCutpointDeclaration d, Class hookClass) {
		// Slots 0, 1 and 2 hold before, after and around; "false, -1" leaves a kind off.
		String[] slots = { ELEMENT + "false, -1)", ELEMENT + "false, -1)", ELEMENT + "false, -1)" };
		String[][] advices = { { "before" }, { "after", "after_returning", "after_throwing" }, { "around", "around_returning", "around_throwing" } };
		boolean named = false;
		PCutpointExecutions executions = connector.getCutpointExecutions();
		for (int i = 0; i < executions.getCutpointExecutionsSize(); i++) {
			PCutpointExecution e = executions.getCutpointExecution(i);
			if (!e.getCutpointExecutionName().equals(d.getCutpointDeclarationName())) continue;
			named = true;
			int type = e.getCutpointAdaptationType();
			for (int k = 0; k < 3; k++) {
				if (type != k && type != 3) continue;
				// Kind 3 enables all three without checking the hook; a single kind must be
				// defined in one of its variants.
				if (type == k && !defines(hookClass, advices[k]))
					return error(d.getClassName() + " does not define " + (k == 0 ? "a before" : k == 1 ? "an after" : "an around") + " advice", e.getLine());
				slots[k] = ELEMENT + "true, " + e.getExecutionNumber() + ")";
			}
		}
		if (!named)
			for (int k = 0; k < 3; k++)
				slots[k] = ELEMENT + "true, 10000)";
		// h.before() numbered 1 and h.around() numbered 2 give "true, 1", "false, -1", "true, 2".
		return slots[0] + ", " + slots[1] + ", " + slots[2];
	}

	private static boolean defines(Class hookClass, String[] advices) {
		for (int i = 0; i < advices.length; i++)
			if (HookHelper.definesAdvice(hookClass, advices[i])) return true;
		return false;
	}

	private String error(String message, int line) {
		Logger.getInstance().showError(new CompileError(connector.getSourceName(), line, message));
		return null;
	}
}
