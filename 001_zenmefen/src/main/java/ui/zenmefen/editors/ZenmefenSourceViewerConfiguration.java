package ui.zenmefen.editors;

import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Configuration of the text viewer
 */
public class ZenmefenSourceViewerConfiguration extends
        JavaSourceViewerConfiguration {

	ZenmefenTextTools textTools = null;

	/**
	 * Constructor for ZenmefenSourceViewerConfiguration.
	 */
	public ZenmefenSourceViewerConfiguration(ZenmefenTextTools tools, ZenmefenEditor editor) {
		// Colors and preferences come from the same text tools that supply the scanners.
		super(tools.getColorManager(), tools.getPreferenceStore(), editor, null);
		textTools = tools;
	}

	/* JavaSourceViewerConfiguration */
	protected RuleBasedScanner getCodeScanner(){
		// Uses the Zenmefen scanner so that the extra keywords are highlighted.
		return textTools.getCodeScanner();
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#affectsTextPresentation(PropertyChangeEvent)
	 */
	public boolean affectsTextPresentation(PropertyChangeEvent event){
		// The presentation is refreshed when either the Zenmefen scanner or the Java configuration
		// reacts to the changed property.
		if(textTools.getZenmefenCodeScanner().affectsBehavior(event) ||
			super.affectsTextPresentation(event)){
			return true;
		}
		return false;
	}

	protected ZenmefenCodeScanner getTagScanner() {
		return textTools.getZenmefenCodeScanner();
	}
}
