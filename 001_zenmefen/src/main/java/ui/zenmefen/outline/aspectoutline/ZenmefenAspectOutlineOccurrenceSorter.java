/*
 * Orders outline elements by ascending getLineNumber value and is installed on the tree by the
 * page when the "Occurrence" sort is chosen.
 */
package ui.zenmefen.outline.aspectoutline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ui.zenmefen.outline.aspectoutline.domainmodel.ZenmefenAspectOutlineElement;

public class ZenmefenAspectOutlineOccurrenceSorter extends ViewerSorter {

        public ZenmefenAspectOutlineOccurrenceSorter() {
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
                // Both casts assume the viewer holds only ZenmefenAspectOutlineElement instances;
                // a smaller line number gives a negative result and sorts first.
                return ((ZenmefenAspectOutlineElement) e1).getLineNumber() 
                - ((ZenmefenAspectOutlineElement) e2).getLineNumber();
        }

}
