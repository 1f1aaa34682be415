/*
 * Gives the refining class editor the shared JDT color manager, its preference store and a
 * ZenmefenRefiningClassCodeScanner.
 */
package ui.zenmefen.editors.refiningclasseditor;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;

import ui.zenmefen.editors.ZenmefenCodeScanner;
import ui.zenmefen.editors.ZenmefenTextTools;

/**
 * Text tools of the refining class editor: they scan with the ZenmefenRefiningClassCodeScanner.
 */
public class ZenmefenRefiningClassTextTools extends ZenmefenTextTools {

	public ZenmefenRefiningClassTextTools(IPreferenceStore store) {
		super(store);
	}

	/**
	 * Runs inside the superclass constructor, while fields of this class are still unset, so only
	 * the given manager and store may be used.
	 */
	protected ZenmefenCodeScanner createCodeScanner(IColorManager manager, IPreferenceStore store) {
		return new ZenmefenRefiningClassCodeScanner(manager, store);
	}
}
