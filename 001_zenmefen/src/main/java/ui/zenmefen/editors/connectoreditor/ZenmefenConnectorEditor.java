/*
 * Editor for connector files that uses its own colouring and a connector outline. Each time the
 * preference store is set, a new ZenmefenSourceViewerConfiguration built on connector text tools
 * replaces the configuration. The outline page is filled from the editor's current input.
 */
package ui.zenmefen.editors.connectoreditor;

import org.eclipse.jdt.internal.ui.javaeditor.JavaOutlinePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;

import ui.zenmefen.editors.ZenmefenEditor;
import ui.zenmefen.editors.ZenmefenSourceViewerConfiguration;
import ui.zenmefen.outline.ZenmefenOutlinePage;
import ui.zenmefen.outline.connectoroutline.ZenmefenConnectorOutlinePage;

public class ZenmefenConnectorEditor extends ZenmefenEditor {

	public ZenmefenConnectorEditor() {
		super();
		activeEditorList.add(this);
	}
	
	/**
	 * Sets up the colouring when JavaEditor sets the store (with the input).
	 */
	protected void setPreferenceStore(IPreferenceStore store) {
		super.setPreferenceStore(store);
		// The text tools are built from the same store just passed to the superclass, so the
		// colours follow that store.
		ZenmefenConnectorTextTools textTools= new ZenmefenConnectorTextTools(store);	
		setSourceViewerConfiguration(new ZenmefenSourceViewerConfiguration(textTools, this));
	}
	
	/**
	 * Any configuration that is not a ZenmefenSourceViewerConfiguration is dropped, so only the one
	 * built in setPreferenceStore takes effect.
	 */
	protected void setSourceViewerConfiguration(SourceViewerConfiguration configuration) {
		if (configuration instanceof ZenmefenSourceViewerConfiguration)
			super.setSourceViewerConfiguration(configuration);
	}
	
	protected JavaOutlinePage createOutlinePage() {
		ZenmefenConnectorOutlinePage page= new ZenmefenConnectorOutlinePage("", this);
        setOutlinePageInput(page, getEditorInput());
		return page;
	}
	
	protected void setOutlinePageInput(JavaOutlinePage page, IEditorInput input) {
		// Only ZenmefenOutlinePage instances receive the input; any other page is left untouched.
		if (page instanceof ZenmefenOutlinePage)
			((ZenmefenOutlinePage) page).setInput(input);
	}
}
