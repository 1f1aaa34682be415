package ui.zenmefen.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.internal.ui.text.AbstractJavaScanner;
import org.eclipse.jdt.internal.ui.text.JavaWordDetector;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.IJavaColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Java code scanner that the Zenmefen scanners extend with their own keywords. JDT's
 * JavaCodeScanner is final today, so this one builds its rules itself. The Zenmefen files have no
 * Java partitioning, so comments and strings are also highlighted here.
 */
public abstract class ZenmefenCodeScanner extends AbstractJavaScanner {

	/** The Java keywords, including the literals true, false and null */
	private static String[] javaKeywords = {
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
		"const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
		"final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
		"int", "interface", "long", "native", "new", "null", "package", "private", "protected",
		"public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
		"this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while" };

	/** The types a return type may be besides a class name */
	private static String[] primitiveTypes = {
		"boolean", "byte", "char", "double", "float", "int", "long", "short", "void" };

	/** The preference keys of the tokens this scanner uses */
	private static String[] tokenProperties = {
		IJavaColorConstants.JAVA_KEYWORD,
		IJavaColorConstants.JAVA_STRING,
		IJavaColorConstants.JAVA_SINGLE_LINE_COMMENT,
		IJavaColorConstants.JAVA_MULTI_LINE_COMMENT,
		IJavaColorConstants.JAVA_DEFAULT };

	/**
	 * initialize runs from this constructor, so a subclass's addCodeScannerSpecificKeywords runs
	 * before the subclass's own fields are set and must not rely on them.
	 */
	public ZenmefenCodeScanner(IColorManager manager, IPreferenceStore store) {
		super(manager, store);
		// builds the tokens and then the rules, which asks the subclass for its keywords
		initialize();
	}

	/**
	 * Adds the keywords of one Zenmefen language to the keyword rule.
	 */
	protected abstract void addCodeScannerSpecificKeywords(WordRule wordrule);

	/* AbstractJavaScanner */
	protected String[] getTokenProperties() {
		// Every key passed to getToken in createRules must be listed here.
		return tokenProperties;
	}

	/* AbstractJavaScanner */
	protected List createRules() {
		List rules = new ArrayList();
		Token comment = getToken(IJavaColorConstants.JAVA_SINGLE_LINE_COMMENT);
		Token multiComment = getToken(IJavaColorConstants.JAVA_MULTI_LINE_COMMENT);
		Token string = getToken(IJavaColorConstants.JAVA_STRING);

		// Rules are tried in order, so comments and strings come before the word rule; keywords
		// inside them keep the comment or string colour.
		rules.add(new MultiLineRule("/*", "*/", multiComment));
		rules.add(new EndOfLineRule("//", comment));
		// With backslash as the escape, \" does not end the string.
		rules.add(new SingleLineRule("\"", "\"", string, '\\'));
		// Character literals get the string colour.
		rules.add(new SingleLineRule("'", "'", string, '\\'));
		rules.add(new WhitespaceRule(new IWhitespaceDetector() {
			public boolean isWhitespace(char c) {
				return Character.isWhitespace(c);
			}
		}));

		// words that are no keyword get the default token
		WordRule wordRule = new WordRule(new JavaWordDetector(), getToken(IJavaColorConstants.JAVA_DEFAULT));
		Token keyword = getToken(IJavaColorConstants.JAVA_KEYWORD);
		for (int i = 0; i < javaKeywords.length; i++)
			wordRule.addWord(javaKeywords[i], keyword);
		// This is added after the Java keywords, so a subclass word that is also a Java keyword
		// takes the subclass's token.
		addCodeScannerSpecificKeywords(wordRule);
		rules.add(wordRule);

		// Characters that no rule matches get the default colour.
		setDefaultReturnToken(getToken(IJavaColorConstants.JAVA_DEFAULT));
		return rules;
	}

	/**
	 * Returns whether s is a Java identifier that is not a Java keyword.
	 */
	public static boolean isIdentifier(String s) {
		// null, "" and a string starting with a digit are not identifiers.
		if (s == null || s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0)))
			return false;
		for (int i = 1; i < s.length(); i++) {
			if (!Character.isJavaIdentifierPart(s.charAt(i)))
				return false;
		}
		// The list holds true, false and null, so those are rejected too.
		for (int i = 0; i < javaKeywords.length; i++) {
			if (s.equals(javaKeywords[i]))
				return false;
		}
		return true;
	}

	/**
	 * Returns whether s is a return type: a primitive type, void or a (qualified) class name,
	 * optionally followed by []s, e.g. "int", "java.lang.String[]". void has no array form.
	 */
	public static boolean isReturnType(String s) {
		if (s == null)
			return false;
		String type = s.trim();
		boolean array = false;
		// Each "[]" is stripped with the spaces around it, e.g. "String [] []" becomes "String",
		// with array true.
		while (type.endsWith("[]")) {
			type = type.substring(0, type.length() - 2).trim();
			array = true;
		}
		for (int i = 0; i < primitiveTypes.length; i++) {
			// The primitive names are also Java keywords, so they must be accepted here before the
			// identifier check rejects them.
			if (type.equals(primitiveTypes[i]))
				return !(array && type.equals("void"));
		}
		// every part of a qualified name must be an identifier, so "a..b" and "a." fail
		String[] parts = type.split("\\.", -1);
		for (int i = 0; i < parts.length; i++) {
			if (!isIdentifier(parts[i]))
				return false;
		}
		return true;
	}
}
