package ui.zenmefen.outline.aspectoutline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ui.zenmefen.outline.aspectoutline.domainmodel.ZenmefenAspectOutlineElement;

/**
 * Orders outline elements by their normal-order rank, so elements group by kind (fields, hook
 * constructor, advice, methods, hooks) as ranked in ZenmefenAspectOutlineElement.
 */
public class ZenmefenAspectOutlineNormalOrderSorter extends ViewerSorter {

        public ZenmefenAspectOutlineNormalOrderSorter() {
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
                // Subtraction is safe here because every rank lies between 0 and 17. Both casts
                // assume the viewer only holds ZenmefenAspectOutlineElement instances.
                return ((ZenmefenAspectOutlineElement) e1).getNormalOrder()
                - ((ZenmefenAspectOutlineElement) e2).getNormalOrder();
        }

}
