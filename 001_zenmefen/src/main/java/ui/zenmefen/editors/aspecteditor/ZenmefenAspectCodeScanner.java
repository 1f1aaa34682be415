package ui.zenmefen.editors.aspecteditor;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

import ui.zenmefen.editors.ZenmefenCodeScanner;

/**
 * Scanner to highlight keywords for the ZenmefenAspectDocumentProvider.
 */
public class ZenmefenAspectCodeScanner extends ZenmefenCodeScanner {

	/**
	 * An array that contains all keywords that we want to highlight besides the
	 * java keywords.
	 * 
	 * @see JavaCodeScanner
	 */
	private static String[] zenmefenAspectKeywords = { "after", "around", "before",
			"cflow", "complement", "execution", "global", "hook", "isApplicable",
			"proceed", "refinable", "returning", "start", "strict",
			"thisJoinPoint", "thisJoinPointObject", "throwing", "withincode" };

	/**
	 * Constructor for ZenmefenAspectCodeScanner.
	 * 
	 * @param manager
	 * @param store
	 */
	public ZenmefenAspectCodeScanner(IColorManager manager, IPreferenceStore store) {
		super(manager, store);
	}

	/**
	 * Overrides the implementation of the superclass.
	 * 
	 * @see JavaCodeScanner
	 * @see RuleBasedScanner
	 * @param wordrule
	 *            the wordrule to which we add the keywords
	 */
	protected void addCodeScannerSpecificKeywords(WordRule wordrule) {
		// Aspect keywords reuse the Java keyword token, so they get the same color and style as
		// Java keywords.
		Token token = getToken("java_keyword");
		for (int i = 0; i < zenmefenAspectKeywords.length; i++)
			wordrule.addWord(zenmefenAspectKeywords[i], token);
	}

	/**
	 * Returns whether a string is a valid identifier that is not an aspect keyword.
	 * 
	 * @param string
	 *            the string to test
	 * @return whether the string is a valid identifier and no aspect keyword
	 */
	public static boolean isIdentifier(String string) {
		// True only if the base identifier check passes and the string equals none of the aspect
		// keywords.
		boolean isIdentifier = true;
		isIdentifier &= ZenmefenCodeScanner.isIdentifier(string);
		// The comparison is case-sensitive: "before" is rejected, while "Before" depends only on
		// the base check.
		for (int i = 0; i < zenmefenAspectKeywords.length; i++)
			isIdentifier &= !string.equals(zenmefenAspectKeywords[i]);
		return isIdentifier;
	}
}
