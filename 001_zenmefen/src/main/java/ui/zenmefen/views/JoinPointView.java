/*
 * Lists method results in an Eclipse view and jumps to a result's source line when it is
 * double-clicked. addInput replaces the list contents from a Vector and titles the view with the
 * number of entries shown. The double-click listener set up in createPartControl takes the first
 * selected MethodResultEntry and passes its file and line to openFile. openFile places a text
 * marker there and opens the editor at it. createPartControl must run before addInput, since the
 * viewer is created there.
 */
package ui.zenmefen.views;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.util.MethodInfoLabelProvider;

public class JoinPointView extends ViewPart implements ISelectionListener {
	
	ListViewer viewer;
	Label label;
	
	public void createPartControl(Composite parent) {
		viewer = new ListViewer(parent);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new MethodInfoLabelProvider());
		// Selected elements are cast to MethodResultEntry, so the input is expected to hold only
		// that type.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				MethodResultEntry entry = (MethodResultEntry)selection.getFirstElement();
				openFile(entry.getFile(),entry.getLineNumber());
			}
		});
	}
	
	public void addInput(Object newInput){
		// through the viewer's input, so that it knows the elements a selection stands for
		if (newInput instanceof Vector)
			viewer.setInput(((Vector) newInput).toArray());
		// The count is read from the list widget, so input that is not a Vector keeps the old
		// entries and still retitles the view with their count.
		int size = viewer.getList().getItemCount();
		// Exactly one item takes the singular wording; zero and more take the plural.
		if (size == 1){
			setPartName(new StringBuffer("Joinpoint lookup: ").append(size).append(" joinpoint found").toString());
		} else {
			setPartName(new StringBuffer("Joinpoint lookup: ").append(size).append(" joinpoints found").toString());
		}
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}
	
	public void setFocus() {
	}
	
	/**
	 * Creates a text marker at the given line of the file and shows that line in its editor.
	 */
	void openFile(IFile file, int linenumber) {
		try {
			IMarker marker = file.createMarker("org.eclipse.core.resources.textmarker");
			marker.setAttribute("lineNumber",linenumber);
			IDE.openEditor(getSite().getPage(), marker);
		} catch (Exception e) {
			ErrorHandler.printException(e.toString());
		}
	}
}
