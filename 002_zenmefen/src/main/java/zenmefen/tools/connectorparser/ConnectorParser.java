/*
 * Turns a connector or traversal connector file into a PConnector. It reads the header first
 * (package, imports, annotations, keyword, name, optional traversal text) and then the body one
 * statement at a time. statement uses token lookahead in isHookDeclaration to tell hook instance
 * declarations from Java statements. Declarations record their instance name in names, and later
 * statements that start with such a name are stored as advice executions or calls rather than Java
 * code, so an instance must be declared before the statements that use it.
 */
package zenmefen.tools.connectorparser;

import java.util.Vector;

import zenmefen.options.Options;
import zenmefen.tools.jascoparser.PImports;
import zenmefen.tools.jascoparser.Token;
import zenmefen.tools.jascoparser.ZenmefenBaseParser;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;

/**
 * Parses a connector or traversal connector file into a PConnector:
 * [package p;] import* @annotation* ([static] connector C | traversalconnector C(traversal))
 * { (hook instance [{ refinable method implementations }] | h.before(); h.after(); h.around(); |
 * h.call(...); | Java statement)* }
 */
public class ConnectorParser extends ZenmefenBaseParser {

	private PConnector connector = null;
	/**
	 * Hook instance names declared so far; they are also passed to text, javaCode and
	 * refinementMethod.
	 */
	private Vector names = new Vector();
	/**
	 * Counter that numbers advice executions in order across the connector.
	 */
	private int executions = 0;

	public ConnectorParser(ZenmefenParserTokenManager tokens, String fileName) {
		super(tokens, fileName);
	}

	/**
	 * The connector; after a syntax error, what was parsed so far (or null).
	 */
	public PConnector getParsedConnector() {
		return connector;
	}

	protected void parseFile() {
		String packageName = "";
		if (at(PACKAGE)) {
			next();
			packageName = qualifiedName("package name", false);
			expect(SEMICOLON, "';'");
		}
		Vector imports = new Vector();
		while (at(IMPORT))
			imports.add(parseImport());
		Vector annotations = new Vector();
		while (at(AT))
			annotations.add(parseAnnotation());
		boolean isStatic = at(STATIC);
		if (isStatic) next();
		Token t = la(0);
		// static may only precede connector, not traversalconnector.
		if (t.kind != CONNECTOR && (t.kind != TRAVERSALCONNECTOR || isStatic)) error("connector expected", pos);
		next();
		// The PConnector exists only once the name is read, so an earlier error leaves
		// getParsedConnector returning null.
		connector = new PConnector(identifier("connector name"), fileName);
		connector.setLine(t.beginLine);
		connector.setStaticConnector(isStatic);
		connector.setPackageName(packageName);
		// Imports are copied in before the body because aspectPackage reads them while resolving
		// hook types.
		for (int i = 0; i < imports.size(); i++)
			connector.getImports().addImport((zenmefen.tools.jascoparser.PImport) imports.elementAt(i));
		for (int i = 0; i < annotations.size(); i++)
			connector.addAnnotation((String) annotations.elementAt(i));
		if (t.kind == TRAVERSALCONNECTOR) {
			if (!at(LPAREN)) error("'(' expected", pos);
			int close = closing(pos);
			// Text inside the parentheses, "" for "()"; for a plain connector traversal stays
			// null.
			connector.setTraversal(close > pos + 1 ? text(pos + 1, close - 1) : "");
			pos = close + 1;
		}
		expect(LBRACE, "'{'");
		while (!at(RBRACE))
			statement();
		next();
		if (!at(EOF)) error("end of file expected", pos);
	}

	/**
	 * A hook instance, an advice execution, another call on a hook instance (kept as text ending
	 * in //line) or a Java statement (kept as lines; hook instances reached through myinstance).
	 */
	private void statement() {
		if (isHookDeclaration()) {
			hookDeclaration();
			return;
		}
		int start = pos;
		int end = end(pos);
		pos = end + 1;
		Token t = tok(start);
		if (isIdentifier(t) && names.contains(t.image) && tok(start + 1).kind == DOT) {
			int k = tok(start + 2).kind;
			// Exactly the six tokens "h . before ( ) ;" form an advice execution; its type code is
			// 0 for before, 1 for after and 2 for around.
			if ((k == BEFORE || k == AFTER || k == AROUND) && end == start + 5 && tok(start + 3).kind == LPAREN) {
				PCutpointExecution e = new PCutpointExecution();
				e.setLine(t.beginLine);
				e.setCutpointExecutionName(t.image);
				e.setCutpointAdaptationType(k == BEFORE ? 0 : k == AFTER ? 1 : 2);
				e.setExecutionNumber(executions++);
				connector.getCutpointExecutions().add(e);
			} else {
				// Any other statement on a hook instance is kept as text ending in "//" plus its
				// line.
				connector.getCutpointMethodExecutions().add(t.image + text(start + 1, end, names) + "//" + t.beginLine);
			}
		} else {
			connector.getAspectJavaCode().addJavaCode(javaCode(start, end, names));
		}
	}

	/**
	 * [perX] a.A.H name = new a.A.H(signature...: the constructor argument is no Java expression.
	 */
	private boolean isHookDeclaration() {
		// Any token kind between PERALL and PERTHREAD starts a declaration, which relies on those
		// kinds being numbered contiguously.
		if (kind(0) >= PERALL && kind(0) <= PERTHREAD) return true;
		int i = skipName(pos);
		if (i == -1 || !isIdentifier(tok(i)) || tok(i + 1).kind != ASSIGN || tok(i + 2).kind != NEW) return false;
		i = skipName(i + 3);
		if (i == -1 || tok(i).kind != LPAREN) return false;
		int k = tok(i + 1).kind;
		// After "Type name = new Type(", a '{', visiting, '*', void or a primitive type starts a
		// signature rather than an expression.
		if (k == LBRACE || k == VISITING || k == STAR || k == VOID || k == BOOLEAN || k == BYTE || k == CHAR
				|| k == SHORT || k == INT || k == LONG || k == FLOAT || k == DOUBLE) return true;
		// Otherwise it must be a type name, optional "[]" pairs, then an identifier or '*': "new
		// A.H(String x.get(" is a declaration, while "new Foo(bar)" reaches ')' and is not.
		i = skipName(i + 1);
		while (i != -1 && tok(i).kind == LBRACKET)
			i += 2;
		return i != -1 && (isIdentifier(tok(i)) || tok(i).kind == STAR);
	}

	/**
	 * The index after the name a.b.C at i, or -1.
	 */
	private int skipName(int i) {
		// Returns the index after the last identifier; a trailing dot with no identifier after it
		// is not consumed.
		if (!isIdentifier(tok(i))) return -1;
		while (tok(i + 1).kind == DOT && isIdentifier(tok(i + 2)))
			i += 2;
		return i + 1;
	}

	private void hookDeclaration() {
		Token first = la(0);
		String factory = null;
		if (kind(0) >= PERALL && kind(0) <= PERTHREAD) {
			String k = next().image;
			// Builds the factory class from the keyword text, uppercasing character 3, e.g.
			// "perthread" gives "zenmefen.runtime.aspect.factory.PerThreadFactory".
			factory = "zenmefen.runtime.aspect.factory.Per" + Character.toUpperCase(k.charAt(3)) + k.substring(4) + "Factory";
		}
		String type = qualifiedName("hook type", false);
		String name = identifier("hook instance name");
		expect(ASSIGN, "'='");
		expect(NEW, "new");
		int typeAt = pos;
		// The type after new must repeat the declared type exactly.
		if (!qualifiedName("hook type", false).equals(type)) error("new " + type + " expected", typeAt);
		int dot = type.lastIndexOf('.');
		if (dot == -1) error("hook type Aspect.Hook expected", typeAt);
		String aspect = type.substring(0, dot);
		int adot = aspect.lastIndexOf('.');
		// "a.b.Logger.Trace" gives package "a.b", aspect "Logger" and hook "Trace"; "Logger.Trace"
		// gets its package from the imports.
		PCutpointDeclaration d = new PCutpointDeclaration(adot == -1 ? aspectPackage(aspect) : aspect.substring(0, adot),
				aspect.substring(adot + 1), type.substring(dot + 1), name);
		d.setLine(first.beginLine);
		d.setAspectFactory(factory);
		expect(LPAREN, "'('");
		for (;;) {
			PCutpointDeclarationParameter p = new PCutpointDeclarationParameter();
			// Each constructor argument is either a braced list of signatures or a single
			// signature.
			if (at(LBRACE)) {
				next();
				p.add(signature());
				while (at(COMMA)) {
					next();
					p.add(signature());
				}
				expect(RBRACE, "'}'");
			} else {
				p.add(signature());
			}
			d.getCutpointDeclarationParameters().add(p);
			if (!at(COMMA)) break;
			next();
		}
		expect(RPAREN, "')'");
		// The name is registered before any refinement methods are parsed, so the names passed to
		// them include this instance.
		names.add(name);
		if (at(LBRACE)) {
			// { methods }: implementations of the hook's refinable methods for this instance
			next();
			while (!at(RBRACE))
				d.addAbstractImplementation(new PAbstractImplementation(refinementMethod(names)));
			next();
		}
		expect(SEMICOLON, "';'");
		connector.addCutpointDeclaration(d);
	}

	/**
	 * The package of an aspect named without one: from a single-type import, or an on-demand
	 * import under which the aspect class loads.
	 */
	private String aspectPackage(String aspect) {
		PImports imports = connector.getImports();
		for (int i = 0; i < imports.getImportsSize(); i++) {
			String name = imports.getImport(i).getImportName();
			// The first import that matches wins: a single-type "a.b.Logger" gives "a.b", and an
			// on-demand "a.b.*" gives "a.b" only if "a.b.Logger" loads as a class; "" when nothing
			// matches.
			if (name.endsWith("." + aspect)) return name.substring(0, name.length() - aspect.length() - 1);
			if (name.endsWith(".*") && Options.isClass(name.substring(0, name.length() - 1) + aspect))
				return name.substring(0, name.length() - 2);
		}
		return "";
	}

	/**
	 * visiting q.T, or <return type> <class>.<method>(<parameter types>), each part may be a
	 * pattern with *.
	 */
	private PCutpointDeclarationParameterInput signature() {
		int line = la(0).beginLine;
		PCutpointDeclarationParameterInput input;
		if (at(VISITING)) {
			next();
			// A visiting signature stores "visiting" as its return type and "*" as its method.
			input = new PCutpointDeclarationParameterInput("visiting", qualifiedName("visited type", false), "*");
		} else {
			int from = pos;
			while (!at(LPAREN)) {
				if (at(COMMA) || at(RPAREN) || at(RBRACE) || at(SEMICOLON) || at(EOF)) error("method signature expected", pos);
				next();
			}
			int group = pos - 1;
			// group moves back over tokens that adjacent joins into one run; that run is the class
			// and method name, and the tokens before it are the return type.
			while (group > from && adjacent(group - 1, group))
				group--;
			if (group <= from) error("method signature expected", from);
			String method = text(group, pos - 1);
			int dot = method.lastIndexOf('.');
			// For "void a.B.m(int, String)" this gives return type "void", class "a.B" and method
			// "m"; a name without a dot gets class "*".
			input = new PCutpointDeclarationParameterInput(text(from, group - 1), dot == -1 ? "*" : method.substring(0, dot),
					method.substring(dot + 1));
			int close = closing(pos);
			int p = pos + 1;
			// Splits the argument list at commas and at the closing ')'; empty parts such as "()"
			// add no parameter.
			for (int i = p; i <= close; i++) {
				if (i < close && tok(i).kind != COMMA) continue;
				if (i > p) input.addMethodParameter(text(p, i - 1));
				p = i + 1;
			}
			pos = close + 1;
		}
		input.setLine(line);
		return input;
	}
}
