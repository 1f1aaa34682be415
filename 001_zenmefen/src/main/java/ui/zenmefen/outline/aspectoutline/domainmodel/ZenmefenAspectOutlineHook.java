/*
 * Outline node for one PCutpoint (a hook), labelled with the cutpoint name and ranked 17, the
 * highest rank, so hooks sort after every other sibling under normal order. Each call to
 * getChildren builds new children: the hook constructor, then fields, methods, and the advice
 * grouped by kind (before, replace, around throwing, around returning, after, after throwing,
 * after returning). The throwing and returning kinds arrive as maps whose values are Vectors of
 * adaptations, which are flattened into the list.
 */
package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.aspectparser.PCutpoint;
import zenmefen.tools.aspectparser.PCutpointAdaptation;
import zenmefen.tools.jascoparser.PField;
import zenmefen.tools.jascoparser.PMethod;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

public class ZenmefenAspectOutlineHook extends ZenmefenAspectOutlineElement {

        /**
         * Method ZenmefenAspectOutlineHook.
         * @param parent
         * @param cutpoint
         */
        public ZenmefenAspectOutlineHook(ZenmefenAspectOutlineElement parent, PCutpoint cutpoint) {
                super(parent, cutpoint);
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getChildren()
         */
        public ZenmefenOutlineElement[] getChildren() {
                PCutpoint cutpoint = (PCutpoint) getContent();

                Vector v = new Vector();

                // The constructor node is always added first, so the list is never empty.
                v.add(new ZenmefenAspectOutlineHookConstructor(this,
                                cutpoint.getCutpointConstructor()));

                Iterator i = cutpoint.getFields();
                while(i.hasNext()) {
                        // Fields of a hook reuse the aspect field node, so they rank and display
                        // like aspect fields.
                        v.add(new ZenmefenAspectOutlineField(this,(PField) i.next()));
                }

                i = cutpoint.getMethods();
                while(i.hasNext()) {
                        v.add(new ZenmefenAspectOutlineMethod(this,(PMethod) i.next()));
                }

                i = cutpoint.getBeforeCutpointAdaptation();
                while (i.hasNext()) {
                        v.add(new ZenmefenAspectOutlineAdvice(this,
                                        (PCutpointAdaptation) i.next()));
                }

                // Replace adaptations also become advice nodes; their icon, rank and label come
                // from each adaptation's own type string.
                i = cutpoint.getReplaceCutpointAdaptation();
                while (i.hasNext()) {
                        v.add(new ZenmefenAspectOutlineAdvice(this,
                                        (PCutpointAdaptation) i.next()));
                }

                // Each map value is a Vector of adaptations; the order between entries follows the
                // map's own iteration order.
                i = cutpoint.getAroundThrowingCutpointAdaptation().values().iterator();
                while(i.hasNext()) {
                Iterator j = ((Vector) i.next()).iterator();
                while (j.hasNext()) {
                v.add(new ZenmefenAspectOutlineAdvice(this,
                        (PCutpointAdaptation) j.next()));
                        }
                }

                // Flattened the same way as the around throwing map above.
                i = cutpoint.getAroundReturningCutpointAdaptation().values().iterator();
                while(i.hasNext()) {
                        Iterator j = ((Vector) i.next()).iterator();
                        while (j.hasNext()) {
                                v.add(new ZenmefenAspectOutlineAdvice(this,
                                        (PCutpointAdaptation) j.next()));
                        }
                }

                i = cutpoint.getAfterCutpointAdaptation();
                while (i.hasNext()) {
                        v.add(new ZenmefenAspectOutlineAdvice(this,
                                        (PCutpointAdaptation) i.next()));
                }

                // Each Vector value in this map is walked in turn and every adaptation in it
                // becomes an advice node.
                i = cutpoint.getAfterThrowingCutpointAdaptation().values().iterator();
                while(i.hasNext()) {
                        Iterator j = ((Vector) i.next()).iterator();
                        while (j.hasNext()) {
                                v.add(new ZenmefenAspectOutlineAdvice(this,
                                        (PCutpointAdaptation) j.next()));
                        }
                }

                // Same flattening for the after returning map; this is the last group added.
                i = cutpoint.getAfterReturningCutpointAdaptation().values().iterator();
                while(i.hasNext()) {
                        Iterator j = ((Vector) i.next()).iterator();
                        while (j.hasNext()) {
                                v.add(new ZenmefenAspectOutlineAdvice(this,
                                        (PCutpointAdaptation) j.next()));
                        }
                }

                // Returned in insertion order; the viewer's sorter decides the order shown.
                ZenmefenAspectOutlineElement[] result = new ZenmefenAspectOutlineElement[v.size()];
                v.copyInto(result);
                return result;
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getImage(java.util.Map)
         */
        public Image getImage(Map imageCache) {
                ImageDescriptor imageDescriptor =
                ZenmefenPlugin.getImageDescriptor("hook.gif");
                Image image = (Image) imageCache.get(imageDescriptor);
                if (image == null) {
                        image = imageDescriptor.createImage();
                        imageCache.put(imageDescriptor, image);
                }
                return image;
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.aspectoutline.domainmodel.ZenmefenAspectOutlineElement#getNormalOrder()
         */
        public int getNormalOrder() {
                // 17 is the largest rank, so under normal order hooks come after fields, the
                // constructor, advice and methods.
                return HOOK_ORDER;
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
         */
        public String getText() {
                return ((PCutpoint) getContent()).getCutpointName();
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#hasChildren()
         */
        public boolean hasChildren() {
                // Returns true without checking, because getChildren always includes the
                // constructor node.
                return true;
        }

}
