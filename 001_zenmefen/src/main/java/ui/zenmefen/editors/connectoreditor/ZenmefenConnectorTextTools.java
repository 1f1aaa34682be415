/*
 * Gives the connector editor the shared JDT color manager, its preference store and a
 * ZenmefenConnectorCodeScanner.
 */
package ui.zenmefen.editors.connectoreditor;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jface.preference.IPreferenceStore;

import ui.zenmefen.editors.ZenmefenCodeScanner;
import ui.zenmefen.editors.ZenmefenTextTools;

/**
 * Text tools of the connector editor: they scan with the ZenmefenConnectorCodeScanner.
 */
public class ZenmefenConnectorTextTools extends ZenmefenTextTools {

	public ZenmefenConnectorTextTools(IPreferenceStore store) {
		super(store);
	}

	/**
	 * The superclass constructor calls this before fields of this subclass are initialized, so the
	 * scanner must be built from the arguments alone.
	 */
	protected ZenmefenCodeScanner createCodeScanner(IColorManager manager, IPreferenceStore store) {
		return new ZenmefenConnectorCodeScanner(manager, store);
	}
}
