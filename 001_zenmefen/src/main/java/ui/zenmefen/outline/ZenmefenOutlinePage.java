package ui.zenmefen.outline;

import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jdt.internal.ui.javaeditor.JavaOutlinePage;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorInput;

import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Parent of the aspect and connector outline pages. The pages show their own tree of
 * ZenmefenOutlineElements in treeViewer instead of the Java outline viewer of the superclass.
 */
public abstract class ZenmefenOutlinePage extends JavaOutlinePage {

	/** the page's own viewer, set by the subclasses in createControl */
	protected TreeViewer treeViewer;

	/** the editor whose lines the selected elements are shown in */
	private JavaEditor editor;

	public ZenmefenOutlinePage(String contextMenuID, JavaEditor editor) {
		super(contextMenuID, editor);
		// The editor is kept here because revealLine needs its document provider and selection.
		this.editor = editor;
	}

	/**
	 * Parses the input and shows it in the tree.
	 */
	public abstract void setInput(IEditorInput input);

	/**
	 * Parses the editor's input again.
	 */
	public abstract void refresh();

	/**
	 * Selecting an element in the tree selects and reveals its line in the editor.
	 */
	protected void createSelectionChangedListener() {
		// treeViewer must be set before this is called.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first element of a multiple selection is revealed.
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element instanceof ZenmefenOutlineElement)
					revealLine(((ZenmefenOutlineElement) element).getLineNumber());
			}
		});
	}

	/**
	 * Selects the line (counted from 1, as the parser does) in the editor; a line outside the
	 * document is ignored.
	 */
	private void revealLine(int line) {
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		if (document == null || line < 1)
			return;
		try {
			IRegion region = document.getLineInformation(line - 1);
			editor.selectAndReveal(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			// the file was changed since it was parsed
		}
	}

	/**
	 * JavaOutlinePage.dispose expects the Java outline viewer and its actions, which this page
	 * never creates, so it is not called.
	 */
	public void dispose() {
		// Only the reference to the viewer is dropped here.
		treeViewer = null;
	}
}
