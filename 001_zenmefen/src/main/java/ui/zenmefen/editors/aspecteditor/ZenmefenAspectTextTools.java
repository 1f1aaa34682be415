/*
 * Gives the aspect editor the shared JDT color manager, its preference store and a
 * ZenmefenAspectCodeScanner.
 */
package ui.zenmefen.editors.aspecteditor;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;

import ui.zenmefen.editors.ZenmefenCodeScanner;
import ui.zenmefen.editors.ZenmefenTextTools;

/**
 * Text tools of the aspect editor: they scan with the ZenmefenAspectCodeScanner.
 */
public class ZenmefenAspectTextTools extends ZenmefenTextTools {

	public ZenmefenAspectTextTools(IPreferenceStore store) {
		super(store);
	}

	/**
	 * Called from inside the superclass constructor, before any field of this class is set, so it
	 * may use only its arguments.
	 */
	protected ZenmefenCodeScanner createCodeScanner(IColorManager manager, IPreferenceStore store) {
		return new ZenmefenAspectCodeScanner(manager, store);
	}
}
