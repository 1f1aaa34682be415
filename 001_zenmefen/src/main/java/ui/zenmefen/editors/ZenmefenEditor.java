package ui.zenmefen.editors;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.internal.ui.javaeditor.JavaOutlinePage;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

import ui.zenmefen.outline.ZenmefenOutlinePage;

/**
 * This is the abstract parent class of the Aspect/Connector editors
 */
public abstract class ZenmefenEditor extends CompilationUnitEditor {

	/**
	 * Shared by every Zenmefen editor. Holds the open editors, added when created and in doSetInput
	 * and removed in dispose; being a set, repeated adds of one editor have no effect.
	 */
	protected static Set activeEditorList = new HashSet();
    /** the outlinePage */
	private ZenmefenOutlinePage outlinePage;
	/** the file being edited */
	private IFile file;

	/**
	 * Default Constructor
	 */
	public ZenmefenEditor(){
		super();
	}

	/**
	 * Does save on the Editor and refreshes the Outline Page
	 */
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);
		// The outline page exists only after getAdapter has been asked for it; until then there is
		// nothing to refresh.
		if(outlinePage!=null) {
			outlinePage.refresh();
		}
	}

	/**
	 * Does <code>Save As</code> on the Editor and refreshes the Outline Page
	 */
	public void doSaveAs() {
		super.doSaveAs();
		if(outlinePage!=null) {
			outlinePage.refresh();
		}
	}

	static Class outlinePageInterfaceClass;
	/**
	 * Return the Adapter according to the <code>IContentOutlinePage</code>
	 *
	 * @param required the requested adapter class
	 *
	 * @return the outline page if <code>IContentOutlinePage</code> is requested, otherwise the superclass adapter
	 */
	public Object getAdapter(Class required) {
		// Looked up by name once and cached for all editors. If the class is absent, that surfaces
		// as NoClassDefFoundError.
		if(outlinePageInterfaceClass==null) {
			try {
				outlinePageInterfaceClass = Class.forName("org.eclipse.ui.views.contentoutline.IContentOutlinePage");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}
		if (outlinePageInterfaceClass.equals(required)) {
			if (outlinePage == null) {
				// Created once per editor and reused. The cast requires createOutlinePage to
				// return a ZenmefenOutlinePage, otherwise ClassCastException.
				outlinePage = (ZenmefenOutlinePage) createOutlinePage();
			}
			return outlinePage;
		}
		return super.getAdapter(required);
	}

    protected abstract JavaOutlinePage createOutlinePage();

    protected abstract void setOutlinePageInput(JavaOutlinePage outlinePage, IEditorInput editorInput);

	protected IJavaElement getElementAt( int offset )
	{
		return(null);
	}

	protected IJavaElement getCorrespondingElement(IJavaElement element)
	{
		return(null);
	}

	protected ITypeRoot getInputJavaElement()
	{
		return(null);
	}

	/**
	 * Creates the editor's controls and takes off the Java bracket inserter: it needs the
	 * compilation unit, which a ZenmeFen file is not (see getInputJavaElement).
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		try {
			Field bracketInserter = CompilationUnitEditor.class.getDeclaredField("fBracketInserter");
			bracketInserter.setAccessible(true);
			((ITextViewerExtension) getSourceViewer()).removeVerifyKeyListener((VerifyKeyListener) bracketInserter.get(this));
		} catch (Exception e) {
			// another JDT: its inserter stays
		}
	}

	/**
	 * @return the <code>IFile</code> representing the data being edited
	 */
	public IFile getFile(){
		return file;
	}

	/**
	 * Calls superclass to set input and does the necessary setup to
	 * handle the state of the editor save status.
	 * 
	 * @param editorInput the <code>IEditorInput</code> provider the input of the editor
	 * 
	 * @throws CoreException if the superclass could not set the input
	 */
	public void doSetInput(IEditorInput editorInput) throws CoreException {
		super.doSetInput(editorInput);
		if (editorInput instanceof IFileEditorInput){
			IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
			// Only file inputs update the file; any other input leaves the previous value in
			// place.
			this.file = fileEditorInput.getFile();
			
			activeEditorList.add(this);
		}	
	}

	/**
	 * Removes this editor from the active editors and disposes it
	 */
	public void dispose(){		
		// Whatever its input, since the editors' constructors add them too.
		activeEditorList.remove(this);
		
		super.dispose();
	}
}
