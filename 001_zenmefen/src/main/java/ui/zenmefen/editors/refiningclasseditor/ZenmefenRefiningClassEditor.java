/*
 * Editor for refining class files. Whenever the preference store is set, it rebuilds its source
 * viewer configuration from refining class text tools. It offers no outline.
 */
package ui.zenmefen.editors.refiningclasseditor;

import org.eclipse.jdt.internal.ui.javaeditor.JavaOutlinePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;

import ui.zenmefen.editors.ZenmefenEditor;
import ui.zenmefen.editors.ZenmefenSourceViewerConfiguration;

public class ZenmefenRefiningClassEditor extends ZenmefenEditor {

    public ZenmefenRefiningClassEditor() {
        super();
        activeEditorList.add(this);
    }
    
    /**
     * Sets up the colouring when JavaEditor sets the store (with the input).
     */
    protected void setPreferenceStore(IPreferenceStore store) {
        super.setPreferenceStore(store);
        // The text tools are built from the store just handed to the superclass, so the colouring
        // follows that store.
        ZenmefenRefiningClassTextTools textTools= new ZenmefenRefiningClassTextTools(store);  
        setSourceViewerConfiguration(new ZenmefenSourceViewerConfiguration(textTools, this));
    }
    
    /**
     * Only a ZenmefenSourceViewerConfiguration is accepted; any other configuration is ignored.
     */
    protected void setSourceViewerConfiguration(SourceViewerConfiguration configuration) {
        if (configuration instanceof ZenmefenSourceViewerConfiguration)
            super.setSourceViewerConfiguration(configuration);
    }
    
    protected JavaOutlinePage createOutlinePage() {
        // Returning null means this editor supplies no outline page of its own.
        return null;
    }
    
    /**
     * This is empty because this editor never has an outline page to fill.
     */
    protected void setOutlinePageInput(JavaOutlinePage page, IEditorInput input) {}

}
