/*
 * Syntax colouring for refining class files: the five refining class keywords are added to the
 * inherited keyword rule and are rejected by the identifier check. Both members read the same
 * static list.
 */
package ui.zenmefen.editors.refiningclasseditor;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

import ui.zenmefen.editors.ZenmefenCodeScanner;

public class ZenmefenRefiningClassCodeScanner extends ZenmefenCodeScanner {

    // Keywords of the ZenmeFen Refining Class language
    private static String[] zenmefenRefiningClassKeywords = {
    	"refinable",
    	"refining",
        "thisHook",
        "thisJoinPoint",
        "thisJoinPointObject"
    };

    public ZenmefenRefiningClassCodeScanner(IColorManager manager,
            IPreferenceStore store) {
        super(manager, store);
    }
	
    protected void addCodeScannerSpecificKeywords(WordRule wordrule) {
        // These keywords use the Java keyword token, so they are coloured like Java keywords.
        Token token= getToken("java_keyword"); //$NON-NLS-1$
        for (int i= 0; i < zenmefenRefiningClassKeywords.length; i++)
            wordrule.addWord(zenmefenRefiningClassKeywords[i], token);
    }
    
    public static boolean isIdentifier(String s) {
        boolean result = true;
        // A string passes only if the base check passes and it matches none of the five keywords;
        // "refining", for example, gives false.
        result &= ZenmefenCodeScanner.isIdentifier(s);
        for (int i = 0; i < zenmefenRefiningClassKeywords.length; i++)
            result &= !s.equals(zenmefenRefiningClassKeywords[i]);
        return result;
    }
}
