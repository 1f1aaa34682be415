/*
 * Syntax colouring for connector files: adds the connector keywords to the inherited keyword rule,
 * and offers an identifier check that rejects those keywords. Both members read one static list,
 * so a word added there is both coloured and rejected as an identifier.
 */
package ui.zenmefen.editors.connectoreditor;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

import ui.zenmefen.editors.ZenmefenCodeScanner;

public class ZenmefenConnectorCodeScanner extends ZenmefenCodeScanner {

    // Keywords of the ZenmeFen Connector language
    private static String[] zenmefenConnectorKeywords = {
    	"after", 
    	"around",
    	"before",
    	"connector",
    	"default",
    	"onevent",
        "perall",
    	"percflow",
    	"perclass",
    	"permethod",
    	"perobject",
    	"perthread",
    	"refinable",
        "thisHook",
        "thisJoinPoint",
        "thisJoinPointObject",
    	"traversalconnector", 
    	"visiting"
    };
    
    public ZenmefenConnectorCodeScanner(IColorManager manager, IPreferenceStore store) {
		super(manager, store);
	}
	
    protected void addCodeScannerSpecificKeywords(WordRule wordrule) {
        // Connector keywords share the Java keyword token, so they are coloured the same as Java
        // keywords.
        Token token= getToken("java_keyword"); //$NON-NLS-1$
        for (int i= 0; i < zenmefenConnectorKeywords.length; i++)
            wordrule.addWord(zenmefenConnectorKeywords[i], token);
    }
    
    public static boolean isIdentifier(String s) {
        boolean result = true;
        // The result is true only if the base check passes and s equals none of the keywords;
        // "perclass", for example, gives false.
        result &= ZenmefenCodeScanner.isIdentifier(s);
        for (int i = 0; i < zenmefenConnectorKeywords.length; i++)
            result &= !s.equals(zenmefenConnectorKeywords[i]);
        return result;
    }
}
