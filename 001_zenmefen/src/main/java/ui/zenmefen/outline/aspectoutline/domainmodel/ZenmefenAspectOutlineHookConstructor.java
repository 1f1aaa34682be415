/*
 * A leaf node for a hook's constructor, ranked 5 so that under normal order it comes after the
 * four field ranks and before all advice. Its label is taken from the parent hook's cutpoint name
 * followed by "()". Its icon is cached in the shared image map like the other nodes.
 */
package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.aspectparser.PCutpoint;
import zenmefen.tools.aspectparser.PCutpointConstructor;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

public class ZenmefenAspectOutlineHookConstructor extends ZenmefenAspectOutlineElement {

        /**
         * Method ZenmefenAspectOutlineHookConstructor.
         * @param parent
         * @param pCutpointConstructor
         */
        public ZenmefenAspectOutlineHookConstructor(ZenmefenAspectOutlineElement parent,
                PCutpointConstructor pCutpointConstructor) {
                super(parent, pCutpointConstructor);
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getChildren()
         */
        public ZenmefenOutlineElement[] getChildren() {
                return new ZenmefenAspectOutlineElement[0];
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getImage(java.util.Map)
         */
        public Image getImage(Map imageCache) {
                ImageDescriptor imageDescriptor =
                ZenmefenPlugin.getImageDescriptor("hook_constructor.gif");
                // One Image per descriptor key is created and then reused from the shared map.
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
                // Rank 5 sits between PRIVATE_FIELD_ORDER (4) and BEFORE_ADVICE_ORDER (6).
                return HOOK_CONSTRUCTOR_ORDER;
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
         */
        public String getText() {
                // The cast requires the parent's content to be a PCutpoint;
                // ZenmefenAspectOutlineHook.getChildren creates this node with itself as parent.
                // For example, cutpoint name "log" gives "log()".
                StringBuffer stringBuffer =
                new StringBuffer(String.valueOf(((PCutpoint)  getParent().getContent()).getCutpointName()));  
                stringBuffer.append("()");
                return stringBuffer.toString();
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#hasChildren()
         */
        public boolean hasChildren() {
                return false;
        }

}
