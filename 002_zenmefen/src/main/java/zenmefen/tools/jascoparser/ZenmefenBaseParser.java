package zenmefen.tools.jascoparser;

import java.lang.reflect.Modifier;
import java.util.Vector;

import zenmefen.options.Options;
import zenmefen.util.generators.MethodGenerator;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;

/**
 * The common part of the aspect and connector parsers: a recursive descent parser over the
 * tokens of ZenmefenParserTokenManager (comments are special tokens and never seen). Tokens are
 * kept by index, so Java code can be copied back as lines with their line numbers.
 */
public abstract class ZenmefenBaseParser implements ZenmefenParserConstants {

	protected String fileName;
	private ZenmefenParserTokenManager tokens;
	/**
	 * Every token read so far, by absolute index; never trimmed, so earlier tokens can be
	 * revisited.
	 */
	private Vector read = new Vector();
	protected int pos = 0;
	private boolean error = false;

	protected ZenmefenBaseParser(ZenmefenParserTokenManager tokens, String fileName) {
		this.tokens = tokens;
		this.fileName = fileName;
	}

	/**
	 * Parses the file. A syntax error is logged as a CompileError, then Options.stop() exits,
	 * throws ZenmeFenStopException or returns.
	 */
	public void start() {
		try {
			parseFile();
		} catch (ZenmefenParseException e) {
			// Set before logging because Options.stop() may return; hadError then tells the
			// caller.
			error = true;
			Logger.getInstance().showError(e.getError());
			Options.stop();
		}
	}

	protected abstract void parseFile();

	/**
	 * True when start() found a syntax error.
	 */
	public boolean hadError() {
		return error;
	}

	/**
	 * The token at an absolute index; EOF repeats at the end.
	 */
	protected Token tok(int i) {
		while (read.size() <= i) {
			Token t = read.isEmpty() ? null : (Token) read.lastElement();
			// Once EOF is read it is added again for every further index, so lookahead past the
			// end sees EOF.
			if (t == null || t.kind != EOF) {
				try {
					t = tokens.getNextToken();
				} catch (TokenMgrError e) {
					String m = e.getMessage();
					int line = t == null ? 1 : t.endLine;
					int l = m.indexOf("line ");
					if (l != -1) line = Integer.parseInt(m.substring(l + 5, m.indexOf(',', l)));
					throw new ZenmefenParseException(new CompileError(fileName, line, m));
				}
			}
			read.add(t);
		}
		return (Token) read.elementAt(i);
	}

	protected Token la(int k) {
		return tok(pos + k);
	}

	protected int kind(int k) {
		return la(k).kind;
	}

	protected boolean at(int kind) {
		return kind(0) == kind;
	}

	protected Token next() {
		return tok(pos++);
	}

	protected Token expect(int kind, String what) {
		// error always throws, so the token is consumed only when it matches.
		if (!at(kind)) error(what + " expected", pos);
		return next();
	}

	/**
	 * Java identifiers; the ZenmeFen keywords are identifiers in Java code.
	 */
	protected boolean isIdentifier(Token t) {
		// Relies on the keyword kinds AFTER through WITHINCODE being consecutive in
		// ZenmefenParserConstants.
		return t.kind == IDENTIFIER || (t.kind >= AFTER && t.kind <= WITHINCODE);
	}

	protected String identifier(String what) {
		if (!isIdentifier(la(0))) error(what + " expected", pos);
		return next().image;
	}

	/**
	 * a.b.C, and with stars a.b.* when allowed.
	 */
	protected String qualifiedName(String what, boolean star) {
		String name = identifier(what);
		// A dot not followed by a name part is left unread.
		while (at(DOT) && (isIdentifier(la(1)) || (star && kind(1) == STAR))) {
			next();
			name += "." + next().image;
		}
		return name;
	}

	/**
	 * import a.b.C; or import a.b.*; (also static); returns the PImport.
	 */
	protected PImport parseImport() {
		int line = expect(IMPORT, "import").beginLine;
		String name = at(STATIC) ? next().image + " " : "";
		name += qualifiedName("imported name", true);
		expect(SEMICOLON, "';'");
		return new PImport(name, line, false);
	}

	/**
	 * Skips an annotation (@a.B or @a.B(...)) and returns its text.
	 */
	protected String parseAnnotation() {
		int from = pos;
		expect(AT, "'@'");
		qualifiedName("annotation name", false);
		if (at(LPAREN)) pos = closing(pos) + 1;
		return text(from, pos - 1);
	}

	/**
	 * The parameters between the parentheses at open and close: { type, name } each (int a[]
	 * has the type int[]).
	 */
	protected Vector parameters(int open, int close) {
		Vector v = new Vector();
		int p = open + 1;
		int depth = 0;
		for (int i = p; i <= close; i++) {
			int k = tok(i).kind;
			if (k == LT) depth++;
			if (k == GT) depth--;
			if (k == LPAREN) i = closing(i);
			// Splits only at commas outside <...> and at the closing parenthesis; parenthesised
			// parts are skipped whole, and an empty part, as in (), gives no parameter.
			if (i < close && (k != COMMA || depth != 0)) continue;
			if (i > p) {
				int n = i - 1;
				String dims = "";
				// Trailing [] pairs move to the type: int a[][] gives { "int[][]", "a" }.
				for (; n > p && tok(n).kind == RBRACKET; n -= 2)
					dims += "[]";
				v.add(new String[] { text(p, n - 1) + dims, tok(n).image });
			}
			p = i + 1;
		}
		return v;
	}

	/**
	 * A method of a refinement (in a connector's hook instance, in a refining class):
	 * [annotations] [refinable] [modifiers] type name(parameters) [throws types] { body }. It is
	 * public; its implementation is the body's lines ending in //line, the last one that of the
	 * closing brace; identifiers in names as in image().
	 */
	protected PMethod refinementMethod(Vector names) {
		Vector annotations = new Vector();
		for (;;) {
			if (at(AT)) annotations.add(parseAnnotation());
			else if (at(REFINABLE) || at(PUBLIC) || at(PROTECTED) || at(PRIVATE) || at(FINAL) || at(SYNCHRONIZED) || at(STRICTFP)) next();
			else break;
		}
		int from = pos;
		// A ';', '=', brace or end of file before '(' means a field or block, not a method.
		while (!at(LPAREN)) {
			if (at(SEMICOLON) || at(ASSIGN) || at(LBRACE) || at(RBRACE) || at(EOF)) error("method expected", pos);
			next();
		}
		// At least two tokens must precede '(': "void log(" gives type "void" and name "log".
		if (pos - 1 <= from || !isIdentifier(la(-1))) error("return type and method name expected", pos);
		int line = la(-1).beginLine;
		MethodGenerator m = new MethodGenerator(la(-1).image, text(from, pos - 2));
		// The written modifiers are consumed and dropped; the method is always made public.
		m.addModifier(Modifier.PUBLIC);
		m.setLineNo(line);
		for (int i = 0; i < annotations.size(); i++)
			m.addAnnotation((String) annotations.elementAt(i));
		int close = closing(pos);
		Vector p = parameters(pos, close);
		for (int i = 0; i < p.size(); i++)
			m.addVariable(((String[]) p.elementAt(i))[0], ((String[]) p.elementAt(i))[1]);
		pos = close + 1;
		if (at(THROWS)) {
			do {
				next();
				m.addException(qualifiedName("exception type", false));
			} while (at(COMMA));
		}
		if (!at(LBRACE)) error("'{' expected", pos);
		int end = closing(pos);
		PJavaCode body = javaCode(pos + 1, end - 1, names);
		// The empty line carries the closing brace's line, so the implementation's last //line is
		// the brace's; RefinableImplGenerator.method relies on it.
		body.addJavaCode("", tok(end).beginLine);
		m.setImplementation(body.toLines());
		pos = end + 1;
		return new PMethod(m, line);
	}

	/**
	 * The index of the bracket closing the one at index i; only brackets of its kind count, so a
	 * mistake with the others inside is left to the Java compiler.
	 */
	protected int closing(int i) {
		// tok(i) must be an opening bracket; the depth counts from it.
		int open = tok(i).kind;
		int close = open == LPAREN ? RPAREN : open == LBRACE ? RBRACE : RBRACKET;
		int depth = 0;
		for (;; i++) {
			int k = tok(i).kind;
			if (k == EOF) error("unexpected end of file", i);
			if (k == open) depth++;
			if (k == close) depth--;
			if (depth == 0) return i;
		}
	}

	/**
	 * The last index of the declaration or statement starting at i: its ';' or the '}' of its
	 * block (a block followed by else, catch, finally, ';', '.', ',' or ')' goes on).
	 */
	protected int end(int i) {
		int first = tok(i).kind;
		boolean assign = false;
		for (;; i++) {
			int k = tok(i).kind;
			if (k == EOF || k == RBRACE || k == RPAREN || k == RBRACKET) error("unexpected '" + tok(i).image + "'", i);
			if (k == SEMICOLON) return i;
			// After '=', a block is an initialiser and the statement runs on to ';'.
			if (k == ASSIGN) assign = true;
			if (k == LPAREN || k == LBRACKET) i = closing(i);
			else if (k == LBRACE) {
				i = closing(i);
				int n = tok(i + 1).kind;
				// "do { } while (...);" goes on past its block to the ';'.
				if (!assign && n != ELSE && n != CATCH && n != FINALLY && n != SEMICOLON && n != DOT && n != COMMA
						&& n != RPAREN && !(n == WHILE && first == DO)) return i;
			}
		}
	}

	protected String text(int from, int to) {
		return text(from, to, null);
	}

	/**
	 * The tokens from..to on one line, one space where the source had white space.
	 */
	protected String text(int from, int to, Vector names) {
		String s = "";
		for (int i = from; i <= to; i++) {
			if (i > from && !adjacent(i - 1, i)) s += " ";
			s += image(i, names);
		}
		return s;
	}

	/**
	 * The token's text; an identifier in names becomes myinstance.name (the hook instances of a
	 * connector are fields of its singleton).
	 */
	private String image(int i, Vector names) {
		Token t = tok(i);
		// In x.h the h is left as is; the i == 0 check keeps tok(-1) from being read.
		if (names != null && isIdentifier(t) && names.contains(t.image) && (i == 0 || tok(i - 1).kind != DOT))
			return "myinstance." + t.image;
		return t.image;
	}

	protected boolean adjacent(int a, int b) {
		return tok(a).endLine == tok(b).beginLine && tok(a).endColumn + 1 == tok(b).beginColumn;
	}

	/**
	 * The source lines of the tokens from..to, rebuilt from the token positions, with their line
	 * numbers; identifiers in names as in image().
	 */
	protected PJavaCode javaCode(int from, int to, Vector names) {
		PJavaCode code = new PJavaCode();
		StringBuffer line = null;
		Token last = null;
		for (int i = from; i <= to; i++) {
			Token t = tok(i);
			if (last == null || t.beginLine != last.endLine) {
				// Lines holding only comments or nothing produce no entry; each entry gets the end
				// line of its last token.
				if (line != null) code.addJavaCode(line.toString(), last.endLine);
				line = new StringBuffer();
				// A new line is indented to the token's column and gaps keep their width, so
				// columns match the source.
				for (int c = 1; c < t.beginColumn; c++) line.append(' ');
			} else {
				for (int c = last.endColumn + 1; c < t.beginColumn; c++) line.append(' ');
			}
			line.append(image(i, names));
			last = t;
		}
		if (line != null) code.addJavaCode(line.toString(), last.endLine);
		return code;
	}

	/**
	 * Throws the syntax error at the token with index i: the message, the line so far and a caret.
	 */
	protected void error(String message, int i) {
		Token t = tok(i);
		int from = i;
		while (from > 0 && tok(from - 1).endLine == t.beginLine) from--;
		String line = from < i ? javaCode(from, i - 1, null).getJavaCode(0) : "";
		String caret = "";
		for (int c = 1; c < t.beginColumn; c++) caret += ' ';
		// Pads the text to the token's column: a token at column 5 after "ab" gives "ab  " plus
		// the token, and the caret line "    ^".
		line += caret.substring(Math.min(line.length(), caret.length())) + (t.kind == EOF ? "" : t.image);
		throw new ZenmefenParseException(new CompileError(fileName, t.beginLine,
				message + Options.NEWLINE + line + Options.NEWLINE + caret + "^"));
	}
}
