package ui.zenmefen.outline;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Tree of an outline: the input is the root element (or null when the file could not be
 * parsed), the children come from the elements themselves.
 */
public class ZenmefenOutlineContentProvider implements ITreeContentProvider {

	/**
	 * Any other input, null included, shows an empty tree.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ZenmefenOutlineElement)
			return ((ZenmefenOutlineElement) inputElement).getChildren();
		return new Object[0];
	}

	/**
	 * This and the methods below assume every element is a ZenmefenOutlineElement; any other type
	 * throws ClassCastException.
	 */
	public Object[] getChildren(Object parentElement) {
		return ((ZenmefenOutlineElement) parentElement).getChildren();
	}

	public Object getParent(Object element) {
		return ((ZenmefenOutlineElement) element).getParent();
	}

	public boolean hasChildren(Object element) {
		return ((ZenmefenOutlineElement) element).hasChildren();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
