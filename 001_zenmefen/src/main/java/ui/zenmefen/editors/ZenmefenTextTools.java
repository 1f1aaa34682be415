package ui.zenmefen.editors;

import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.RuleBasedScanner;

/**
 * Holds what a Zenmefen source viewer configuration needs: the shared Java color manager, the
 * editor's preference store and the Zenmefen code scanner of one language.
 */
public abstract class ZenmefenTextTools {

	private IColorManager colorManager;
	private IPreferenceStore preferenceStore;
	private ZenmefenCodeScanner codeScanner;

	public ZenmefenTextTools(IPreferenceStore store) {
		preferenceStore = store;
		// the color manager of JDT, so the Java colors are shared with the Java editor
		colorManager = JavaUI.getColorManager();
		// This is called from this constructor, before a subclass's constructor body runs, so
		// implementations may use only their arguments.
		codeScanner = createCodeScanner(colorManager, store);
	}

	/**
	 * Creates the scanner of one Zenmefen language. Called from the constructor.
	 */
	protected abstract ZenmefenCodeScanner createCodeScanner(IColorManager manager, IPreferenceStore store);

	/**
	 * This returns the same object as getZenmefenCodeScanner, typed for the viewer configuration.
	 */
	public RuleBasedScanner getCodeScanner() {
		return codeScanner;
	}

	public ZenmefenCodeScanner getZenmefenCodeScanner() {
		return codeScanner;
	}

	public IColorManager getColorManager() {
		return colorManager;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}
}
