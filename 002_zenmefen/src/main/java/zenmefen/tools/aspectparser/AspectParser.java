/*
 * Turns the token stream of an aspect file into a PAspect. It reads the package, the imports and
 * the class header, then each member of the class body, moving the cursor pos through the token
 * list. Plain class members become Java code of the aspect plus PField or PMethod entries. Each
 * hook block goes to parseHook, which sorts its contents into the hook constructor, advices, plain
 * members and refinable methods. The constructor's pointcut is compiled by or, and and unary into
 * a Java expression that builds PCutpointConstructor node objects, and refinable methods produce
 * generated wrapper, default and _Zenmefen_Refinement code text.
 */
package zenmefen.tools.aspectparser;

import java.lang.reflect.Modifier;
import java.util.Vector;

import zenmefen.tools.jascoparser.PField;
import zenmefen.tools.jascoparser.PJAsCoParseElement;
import zenmefen.tools.jascoparser.PJavaCode;
import zenmefen.tools.jascoparser.PJavaCodes;
import zenmefen.tools.jascoparser.PMethod;
import zenmefen.tools.jascoparser.Token;
import zenmefen.tools.jascoparser.ZenmefenBaseParser;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.util.generators.GPackage;
import zenmefen.util.generators.MethodGenerator;
import zenmefen.util.generators.VariableGenerator;

/**
 * Parses an aspect file into a PAspect:
 * [package p;] import*; class A { (Java member | hook H { H(m(..args)) { pointcut; } (Java member |
 * refinable member | isApplicable() {..} | advice)* })* }
 */
public class AspectParser extends ZenmefenBaseParser {

	/**
	 * Prefix of the pointcut node classes: or, and and unary append Or, And, Not, Execute, Cflow,
	 * Withincode or Call to it.
	 */
	private static final String POINTCUT = "zenmefen.runtime.aspect.PCutpointConstructor";

	/**
	 * Created at the start of parseFile; refinable reads its package and name, so it must exist
	 * before any hook is parsed.
	 */
	private PAspect aspect = null;

	public AspectParser(ZenmefenParserTokenManager tokens, String fileName) {
		super(tokens, fileName);
	}

	/**
	 * The aspect; after a syntax error, what was parsed so far.
	 */
	public PAspect getParsedAspect() {
		return aspect;
	}

	protected void parseFile() {
		aspect = new PAspect();
		if (at(PACKAGE)) {
			// The line of the package keyword is passed to the GPackage as its second argument.
			int line = next().beginLine;
			aspect.setPackage(new GPackage(qualifiedName("package name", false), "" + line));
			expect(SEMICOLON, "';'");
		}
		while (at(IMPORT))
			aspect.getImports().addImport(parseImport());
		// from marks the first token of the class header, so the header text keeps the modifiers
		// and annotations that modifiers(null) consumes and drops.
		int from = pos;
		int modifiers = modifiers(null);
		aspect.setLine(expect(CLASS, "class").beginLine);
		aspect.setAspectName(identifier("aspect name"));
		// Skips extends and implements clauses token by token; stopping at EOF lets the expect
		// below report a missing body.
		while (!at(LBRACE) && !at(EOF))
			next();
		aspect.setClassHeader(text(from, pos - 1), modifiers);
		expect(LBRACE, "'{'");
		// Annotations are read once per member but kept only for hooks; for other members they
		// survive only inside the code text taken from start.
		while (!at(RBRACE)) {
			int start = pos;
			Vector annotations = new Vector();
			int m = modifiers(annotations);
			if (at(HOOK)) {
				parseHook(annotations);
			} else {
				// start is passed so that the stored code includes the modifiers already consumed.
				PJAsCoParseElement e = member(start, m, aspect.getJavaCodes());
				if (e instanceof PField) aspect.addField(e);
				if (e instanceof PMethod) aspect.addMethod(e);
			}
		}
		// Consumes the class's closing brace; any token after it is an error.
		next();
		if (!at(EOF)) error("end of file expected", pos);
	}

	/**
	 * Reads annotations (into annotations when not null) and modifiers; returns the modifiers.
	 */
	private int modifiers(Vector annotations) {
		int m = 0;
		for (;;) {
			int k = kind(0);
			// '@' followed by interface begins an annotation type declaration, so the loop stops
			// and leaves it to member.
			if (k == AT && kind(1) != INTERFACE) {
				String a = parseAnnotation();
				if (annotations != null) annotations.add(a);
				continue;
			}
			// Maps a keyword to its java.lang.reflect.Modifier bit, with strictfp going to
			// Modifier.STRICT; for example "public static final" yields 1 | 8 | 16 = 25, and a
			// repeated keyword only ORs the same bit again.
			int bit = k == PUBLIC ? Modifier.PUBLIC : k == PRIVATE ? Modifier.PRIVATE : k == PROTECTED ? Modifier.PROTECTED
					: k == STATIC ? Modifier.STATIC : k == FINAL ? Modifier.FINAL : k == ABSTRACT ? Modifier.ABSTRACT
					: k == SYNCHRONIZED ? Modifier.SYNCHRONIZED : k == NATIVE ? Modifier.NATIVE
					: k == TRANSIENT ? Modifier.TRANSIENT : k == VOLATILE ? Modifier.VOLATILE : k == STRICTFP ? Modifier.STRICT : 0;
			// The first token that is not a modifier ends the loop without being consumed.
			if (bit == 0) return m;
			m |= bit;
			next();
		}
	}

	/**
	 * A Java member whose annotations and modifiers, from start, are read: its code goes to codes.
	 * Returns its PField or PMethod, or null for other members (classes, initialisers).
	 */
	private PJAsCoParseElement member(int start, int modifiers, PJavaCodes codes) {
		int from = pos;
		// end is the index of the member's last token; pos jumps past the whole member before it
		// is analysed.
		int end = end(pos);
		pos = end + 1;
		// The member's full text is stored even when no field or method is recognised below.
		codes.addJavaCode(javaCode(start, end, null));
		// depth counts '<' and '>' so that commas inside generic arguments such as Map<K, V> do
		// not end a field declarator.
		int depth = 0;
		for (int i = from; i <= end; i++) {
			int k = tok(i).kind;
			if (k == LT) depth++;
			if (k == GT) depth--;
			if (depth != 0) continue;
			// A '{' at depth 0 before any '(' or declarator end means a nested type or an
			// initialiser, which yields no element.
			if (k == LBRACE) return null;
			if (k == LPAREN) {
				// The method name is the identifier just before '('; the return type is the text
				// before the name, "" when the name is the first token, e.g. "int count() {" gives
				// count with type "int".
				if (i == from || !isIdentifier(tok(i - 1))) return null;
				MethodGenerator m = new MethodGenerator(tok(i - 1).image, i - 1 == from ? "" : text(from, i - 2));
				m.addModifier(modifiers);
				return new PMethod(m, tok(i - 1).beginLine);
			}
			// The first '=', ';' or ',' ends the first declarator, so for "int a, b;" only a is
			// recorded.
			if (k == ASSIGN || k == SEMICOLON || k == COMMA) {
				int n = i - 1;
				// Steps back over "[]" pairs after the name, e.g. in "int x[];" n moves from ']'
				// to x.
				while (n > from && tok(n).kind == RBRACKET)
					n -= 2;
				if (n <= from || !isIdentifier(tok(n))) return null;
				VariableGenerator v = new VariableGenerator(text(from, n - 1), tok(n).image);
				v.addModifier(modifiers);
				return new PField(v, tok(n).beginLine);
			}
		}
		return null;
	}

	/**
	 * A refinable method (its modifiers, from start, are read): the hook gets it as a method
	 * running the refinement of the hook instance, else _Zenmefen_default_<name>, the method with
	 * its default body (without one: a run-time error naming the method); refinements gets the
	 * method of the hook's _Zenmefen_Refinement, which runs the default body.
	 */
	private PMethod refinable(int start, int modifiers, PCutpoint hook, PJavaCode refinements) {
		int from = pos;
		int end = end(pos);
		int open = from;
		while (open < end && tok(open).kind != LPAREN)
			open++;
		// Needs a '(' before the member's last token, preceded by an identifier with at least one
		// type token before it.
		if (open == end || open - 1 <= from || !isIdentifier(tok(open - 1))) error("refinable method expected", from);
		String name = tok(open - 1).image;
		int line = tok(open - 1).beginLine;
		int close = closing(open);
		int block = close + 1;
		// block stops at the first '{' after the parameters, or at end when there is no body (e.g.
		// a member ending in ';').
		while (block < end && tok(block).kind != LBRACE)
			block++;
		pos = end + 1;
		String type = text(from, open - 2);
		// The header is the name, the parameter list and, when present, the tokens between ')' and
		// '{' such as a throws clause.
		String header = name + text(open, close) + (block > close + 1 ? " " + text(close + 1, block - 1) : "");
		Vector parameters = parameters(open, close);
		String args = "";
		for (int i = 0; i < parameters.size(); i++)
			args += (i > 0 ? ", " : "") + ((String[]) parameters.elementAt(i))[1];
		String dflt = "_Zenmefen_default_" + name + "(" + args + ")";
		String refined = "((_Zenmefen_Refinement) _r)." + name + "(" + args + ")";
		PJavaCode code = new PJavaCode();
		// The wrapper asks _Zenmefen_refinement() for a refinement object and runs the default
		// method when it is null, else calls the same method on it cast to _Zenmefen_Refinement;
		// void methods use if/else instead of return.
		code.addJavaCode(text(start, open - 2) + " " + header + " { Object _r = _Zenmefen_refinement(); "
				+ (type.equals("void") ? "if (_r == null) " + dflt + "; else " + refined + "; }" : "return _r == null ? " + dflt + " : " + refined + "; }"), line);
		// The default method keeps the declared modifiers and type under the prefixed name; its
		// body is appended next.
		code.addJavaCode(text(start, open - 2) + " _Zenmefen_default_" + header, line);
		// tok(block) is '{' only when a body was found.
		boolean body = tok(block).kind == LBRACE;
		if (body) {
			PJavaCode b = javaCode(block, end, null);
			for (int i = 0; i < b.getJavaCodeSize(); i++)
				code.addJavaCode(b.getJavaCode(i), b.getLineNumber(i));
		} else {
			// Without a body the default throws UnsupportedOperationException naming
			// package.aspect.hook.method, omitting the package part when it is "".
			String pkg = aspect.getPackage().getPackageName();
			code.addJavaCode("{ throw new UnsupportedOperationException(\"refinable method " + (pkg.equals("") ? "" : pkg + ".")
					+ aspect.getAspectName() + "." + hook.getCutpointName() + "." + name + " is not refined\"); }", line);
		}
		hook.getJavaCodes().addJavaCode(code);
		// Entry for the hook's _Zenmefen_Refinement class: a public method that runs the default
		// body, collected by parseHook.
		refinements.addJavaCode("public " + type + " " + header + " { " + (type.equals("void") ? "" : "return ") + dflt + "; }", line);
		MethodGenerator m = new MethodGenerator(name, type);
		// The recorded PMethod gets the ABSTRACT bit when no body was written, although the
		// generated code is concrete.
		m.addModifier(modifiers | (body ? 0 : Modifier.ABSTRACT));
		return new PMethod(m, line);
	}

	private void parseHook(Vector annotations) {
		PCutpoint hook = new PCutpoint();
		// next consumes the hook keyword; its line becomes the hook's line.
		hook.setLine(next().beginLine);
		String name = identifier("hook name");
		hook.setCutpointName(name);
		for (int i = 0; i < annotations.size(); i++)
			hook.addAnnotation((String) annotations.elementAt(i));
		expect(LBRACE, "'{'");
		PJavaCode refinements = new PJavaCode();
		while (!at(RBRACE)) {
			Token t = la(0);
			int k = kind(1);
			// An identifier equal to the hook name followed by '(' is the hook constructor.
			if (isIdentifier(t) && t.image.equals(name) && k == LPAREN) {
				parseHookConstructor(hook);
			} else if ((t.kind == BEFORE || t.kind == AROUND || t.kind == AFTER || t.kind == ISAPPLICABLE)
					&& (k == LPAREN || ((k == THROWING || k == RETURNING) && (t.kind == AROUND || t.kind == AFTER)))) {
				// Advice needs its keyword followed by '(' or, for around and after only, throwing
				// or returning; anything else is read as a member.
				parseAdvice(hook);
			} else {
				// The refinable keyword is consumed before start is taken, so it does not appear
				// in the member's code.
				boolean refinable = at(REFINABLE);
				if (refinable) next();
				int start = pos;
				int modifiers = modifiers(null);
				PJAsCoParseElement e = refinable ? refinable(start, modifiers, hook, refinements) : member(start, modifiers, hook.getJavaCodes());
				if (e instanceof PField) hook.addField(e);
				if (e instanceof PMethod) hook.addMethod(e);
			}
		}
		// A hook without a constructor holding a pointcut is an error, checked after its whole
		// body is read.
		if (hook.getCutpointConstructor().getPointcut() == null) error("hook constructor " + name + "(...) { pointcut; } expected", pos);
		next();
		if (refinements.getJavaCodeSize() > 0) {
			// the refinable methods running the default bodies; refinements extend it
			PJavaCode c = new PJavaCode();
			// Generated as a member class: "name.this" in thisHook refers to the enclosing hook
			// instance, so this code must stay inside the hook's code.
			c.addJavaCode("public class _Zenmefen_Refinement extends zenmefen.runtime.refinements.Refinement {", hook.getLine());
			c.addJavaCode("public final " + name + " thisHook = " + name + ".this;", hook.getLine());
			c.addJavaCode("public zenmefen.runtime.aspect.ZenmefenHook _Zenmefen_getHook() { return thisHook; }", hook.getLine());
			for (int i = 0; i < refinements.getJavaCodeSize(); i++)
				c.addJavaCode(refinements.getJavaCode(i), refinements.getLineNumber(i));
			c.addJavaCode("}", hook.getLine());
			hook.getJavaCodes().addJavaCode(c);
		}
		// Hooks are appended to the aspect in file order.
		aspect.getCutpoints().addCutpoint(hook);
	}

	/**
	 * H(m(..args), ...) { pointcut; }
	 */
	private void parseHookConstructor(PCutpoint hook) {
		PCutpointConstructor c = hook.getCutpointConstructor();
		// next consumes the hook's name token.
		c.setLine(next().beginLine);
		expect(LPAREN, "'('");
		while (!at(RPAREN)) {
			// Only each parameter's name is kept; its argument list is skipped, and its position
			// in the Vector is the index the pointcut refers to.
			c.getParameters().add(identifier("abstract method parameter"));
			if (!at(LPAREN)) error("'(' expected", pos);
			pos = closing(pos) + 1;
			if (!at(RPAREN)) expect(COMMA, "',' or ')'");
		}
		next();
		expect(LBRACE, "'{'");
		// The pointcut is parsed with the parameter names in scope, then the constructor must end
		// with "; }".
		c.setPointcut(or(c.getParameters()));
		expect(SEMICOLON, "';'");
		expect(RBRACE, "'}'");
	}

	/**
	 * '||' binds loosest and groups to the left; with parameters [m, n], "execution(m) &&
	 * !cflow(n) || call(m)" becomes Or(And(Execute("0"), Not(Cflow("1"))), Call("0")).
	 */
	private String or(Vector parameters) {
		String s = and(parameters);
		while (at(SC_OR)) {
			next();
			s = "new " + POINTCUT + "Or(" + s + ", " + and(parameters) + ")";
		}
		return s;
	}

	/**
	 * '&&' binds tighter than '||' and also groups to the left.
	 */
	private String and(Vector parameters) {
		String s = unary(parameters);
		while (at(SC_AND)) {
			next();
			s = "new " + POINTCUT + "And(" + s + ", " + unary(parameters) + ")";
		}
		return s;
	}

	/**
	 * !p, (p), or execution / call / cflow / withincode of a constructor parameter, by position.
	 */
	private String unary(Vector parameters) {
		if (at(BANG)) {
			next();
			return "new " + POINTCUT + "Not(" + unary(parameters) + ")";
		}
		if (at(LPAREN)) {
			next();
			String s = or(parameters);
			expect(RPAREN, "')'");
			return s;
		}
		// call is not a keyword token, so it is recognised by the identifier's text.
		String kind = at(EXECUTION) ? "Execute" : at(CFLOW) ? "Cflow" : at(WITHINCODE) ? "Withincode"
				: at(IDENTIFIER) && la(0).image.equals("call") ? "Call" : null;
		if (kind == null) error("execution, call, cflow or withincode expected", pos);
		next();
		expect(LPAREN, "'('");
		// The argument must name a constructor parameter; its index, not its name, goes into the
		// expression, e.g. the second parameter gives "1".
		int p = parameters.indexOf(la(0).image);
		if (p == -1) error("parameter of the hook constructor expected", pos);
		next();
		expect(RPAREN, "')'");
		return "new " + POINTCUT + kind + "(\"" + p + "\")";
	}

	/**
	 * before / around / after [throwing | returning] (T x) { ... } and isApplicable() { ... }
	 */
	private void parseAdvice(PCutpoint hook) {
		Token t = next();
		String type = t.image;
		// A following throwing or returning keyword extends the type, e.g. "after_returning".
		if (at(THROWING) || at(RETURNING)) type += "_" + next().image;
		PCutpointAdaptation a = new PCutpointAdaptation(type);
		a.setLine(t.beginLine);
		if (!at(LPAREN)) error("'(' expected", pos);
		int open = pos;
		int close = closing(open);
		String parameterType = "";
		// Typed advices need at least two tokens between the parentheses, a type and a name.
		if (type.indexOf('_') != -1) {
			if (close - open < 3) error("parameter expected", close);
			// For "(Exception e)" the parameter is "Exception e" and parameterType drops the last
			// token, giving "Exception".
			a.setParameter(text(open + 1, close - 1));
			parameterType = text(open + 1, close - 2);
		} else if (close != open + 1) {
			error("')' expected", open + 1);
		}
		pos = close + 1;
		if (!at(LBRACE)) error("'{' expected", pos);
		int end = closing(pos);
		// The body is stored without its braces, with the line of its closing '}' as the end line.
		a.setBody(javaCode(pos + 1, end - 1, null), tok(end).beginLine);
		pos = end + 1;
		// isApplicable is kept apart from the advice list; a later one replaces an earlier one.
		if (t.kind == ISAPPLICABLE) hook.setIsApplicable(a);
		else hook.addCutpointAdaptation(a, parameterType);
	}
}
