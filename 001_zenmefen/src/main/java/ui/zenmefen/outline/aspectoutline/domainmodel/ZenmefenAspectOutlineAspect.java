/*
 * Outline node for a whole parsed PAspect, shown with the aspect name and an aspect icon. Each
 * call to getChildren builds new child wrappers: one field node per field, one method node per
 * method, then one hook node per cutpoint, in that order before the viewer's sorter reorders them.
 * It does not override getNormalOrder, so it keeps the base rank of 0.
 */
package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PCutpoints;
import zenmefen.tools.jascoparser.PField;
import zenmefen.tools.jascoparser.PMethod;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

public class ZenmefenAspectOutlineAspect extends ZenmefenAspectOutlineElement {

        /**
         * Method ZenmefenAspectOutlineAspect.
         * @param parent
         * @param aspect
         */
        public ZenmefenAspectOutlineAspect(ZenmefenAspectOutlineElement parent, PAspect aspect) {
                super(parent, aspect);
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getChildren()
         */
        public ZenmefenOutlineElement[] getChildren() {
                // New wrapper objects are made on every call, so children are not the same
                // instances across calls.
                PAspect aspect = (PAspect) getContent();

                // Insertion order is fields, then methods, then hooks.
                Vector v = new Vector();

                Iterator i = aspect.getFields();
                while (i.hasNext()) {
                        v.add(new ZenmefenAspectOutlineField(this,(PField) i.next()));
                }

                i = aspect.getMethods();
                while (i.hasNext()) {
                        v.add(new ZenmefenAspectOutlineMethod(this,(PMethod) i.next()));
                }

                PCutpoints cutpoints = aspect.getCutpoints();
                int cutpointsSize = cutpoints.getCutpointsSize();
                // Cutpoints are read by index from 0 to getCutpointsSize() - 1.
                for(int j=0;j<cutpointsSize;j++)
                        v.add(new ZenmefenAspectOutlineHook(this,cutpoints.getCutpoint(j)));

                // The subtype array is returned through the ZenmefenOutlineElement[] return type.
                ZenmefenAspectOutlineElement[] result = new ZenmefenAspectOutlineElement[v.size()];
                v.copyInto(result);
                return result;
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getImage(java.util.Map)
         */
        public Image getImage(Map imageCache) {
                ImageDescriptor imageDescriptor =
                ZenmefenPlugin.getImageDescriptor("aspect.gif");
                Image image = (Image) imageCache.get(imageDescriptor);
                if (image == null) {
                        image = imageDescriptor.createImage();
                        imageCache.put(imageDescriptor, image);
                }
                return image;
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
         */
        public String getText() {
                return ((PAspect) getContent()).getAspectName();
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#hasChildren()
         */
        public boolean hasChildren() {
                // Fields and methods count as well as hooks, as in getChildren.
                PAspect aspect = (PAspect) getContent();
                PCutpoints cutpoints = aspect.getCutpoints();
                int cutpointsSize = cutpoints.getCutpointsSize();
                // Answers without building any wrappers; true as soon as there is at least one
                // cutpoint, field or method.
                if(cutpointsSize>0 || aspect.getFields().hasNext() || aspect.getMethods().hasNext())
                        return true;
                return false;
        }

}
