package ui.zenmefen.outline;

import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Labels of an outline: text and icon come from the elements. The icons are created once
 * per page, kept in imageCache and disposed with the viewer.
 */
public class ZenmefenOutlineLabelProvider extends LabelProvider {

	/** images by their ImageDescriptor, filled by the elements */
	private Hashtable imageCache = new Hashtable();

	public String getText(Object element) {
		// the root has no text of its own
		String text = ((ZenmefenOutlineElement) element).getText();
		// A null text would otherwise reach the viewer as the label.
		return text == null ? "" : text;
	}

	public Image getImage(Object element) {
		// The element adds the image to the cache when it creates it, so dispose below frees it.
		return ((ZenmefenOutlineElement) element).getImage(imageCache);
	}

	public void dispose() {
		Iterator i = imageCache.values().iterator();
		while (i.hasNext())
			((Image) i.next()).dispose();
		// Cleared so a second dispose does not dispose the same images again.
		imageCache.clear();
		super.dispose();
	}
}
