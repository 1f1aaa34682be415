package ui.zenmefen.editors.aspecteditor;

import org.eclipse.jdt.internal.ui.javaeditor.JavaOutlinePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;

import ui.zenmefen.editors.ZenmefenEditor;
import ui.zenmefen.editors.ZenmefenSourceViewerConfiguration;
import ui.zenmefen.outline.ZenmefenOutlinePage;
import ui.zenmefen.outline.aspectoutline.ZenmefenAspectOutlinePage;

/**
 * <code>ZenmefenAspectEditor</code> is the Aspect Editor
 */
public class ZenmefenAspectEditor extends ZenmefenEditor {

	/**
	 * Constructor for ZenmefenAspectEditor.
	 */
	public ZenmefenAspectEditor() {
		super();
		// Added before any input exists. The later add in doSetInput changes nothing, since the
		// set ignores duplicates.
		activeEditorList.add(this);
	}

	/**
	 * Sets up the aspect editor's colouring with the store. Today's JavaEditor sets its preference
	 * store only when it gets its input, so this happens here and not in initializeEditor.
	 * 
	 * @see org.eclipse.jdt.internal.ui.javaeditor.JavaEditor#setPreferenceStore(IPreferenceStore)
	 */
	protected void setPreferenceStore(IPreferenceStore store) {
		super.setPreferenceStore(store);
		// Each editor builds its own text tools from its own preference store.
		ZenmefenAspectTextTools textTools = new ZenmefenAspectTextTools(store);
		setSourceViewerConfiguration(new ZenmefenSourceViewerConfiguration(
				textTools, this));
	}

	/**
	 * Only accepts a <code>ZenmefenSourceViewerConfiguration</code>.
	 * 
	 * @param configuration
	 * @see CompilationUnitEditor#setSourceViewerConfiguration
	 */
	protected void setSourceViewerConfiguration(
			SourceViewerConfiguration configuration) {
		// Any other configuration, including a plain Java one, is silently dropped, so the Zenmefen
		// configuration from setPreferenceStore stays in place.
		if (configuration instanceof ZenmefenSourceViewerConfiguration) {
			super.setSourceViewerConfiguration(configuration);
		}
	}

	/**
	 * Return the JavaOutline page
	 * 
	 * @return JavaOutlinePage
	 */
	protected JavaOutlinePage createOutlinePage() {
		JavaOutlinePage outlinePage = new ZenmefenAspectOutlinePage("", this);
		// The page receives the editor input as soon as it is created.
		setOutlinePageInput(outlinePage, getEditorInput());
		return outlinePage;
	}

	/**
	 * Sets the input of Zenmefen Outline Page after if fullfills requirements.
	 * 
	 * @param outlinePage
	 *            the current outlineto set the input to
	 * @param editorInput
	 *            <code>IEditorInput</code> the editors input
	 */
	protected void setOutlinePageInput(JavaOutlinePage outlinePage,
			IEditorInput editorInput) {
		// Pages that are not ZenmefenOutlinePage are left without input.
		if (outlinePage instanceof ZenmefenOutlinePage) {
			((ZenmefenOutlinePage) outlinePage).setInput(editorInput);
		}
	}
}
