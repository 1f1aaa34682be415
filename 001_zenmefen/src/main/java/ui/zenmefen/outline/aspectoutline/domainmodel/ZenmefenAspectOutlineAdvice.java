/*
 * A leaf node in the outline for one advice of a hook, wrapping a PCutpointAdaptation. The
 * adaptation's type string is the key into three tables built per instance in the constructor: the
 * icon file name, the normal-order rank, and the display label. Seven type strings are covered;
 * the same key picks the icon, the rank and the text, so all three stay consistent for a given
 * advice.
 */
package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.aspectparser.PCutpointAdaptation;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

public class ZenmefenAspectOutlineAdvice extends ZenmefenAspectOutlineElement {

        /**
         * All three tables use the same seven type keys; a type outside them finds null in each.
         */
        private Hashtable images, normalOrder, text;

        /**
         * Method ZenmefenAspectOutlineAdvice.
         * @param parent
         * @param cutpointAdaptation
         */
        public ZenmefenAspectOutlineAdvice(ZenmefenAspectOutlineElement parent, PCutpointAdaptation cutpointAdaptation) {
                super(parent, cutpointAdaptation);
                // The three around kinds share one icon and the three after kinds share another.
                images = new Hashtable();
                images.put("before","before_advice.gif");
                images.put("around","around_advice.gif");
                images.put("around_throwing","around_advice.gif");
                images.put("around_returning","around_advice.gif");
                images.put("after","after_advice.gif");
                images.put("after_throwing","after_advice.gif");
                images.put("after_returning","after_advice.gif");

                // Ranks 6 to 12, so under normal order the advice sorts before, around, around
                // throwing, around returning, after, after throwing, after returning.
                normalOrder = new Hashtable();
                normalOrder.put("before", new Integer(BEFORE_ADVICE_ORDER));
                normalOrder.put("around", new Integer(AROUND_ADVICE_ORDER));
                normalOrder.put("around_throwing", new Integer(AROUND_THROWING_ADVICE_ORDER));
                normalOrder.put("around_returning", new Integer(AROUND_RETURNING_ADVICE_ORDER));
                normalOrder.put("after", new Integer(AFTER_ADVICE_ORDER));
                normalOrder.put("after_throwing", new Integer(AFTER_THROWING_ADVICE_ORDER));
                normalOrder.put("after_returning", new Integer(AFTER_RETURNING_ADVICE_ORDER));

                // Labels are the keys with the underscore replaced by a space.
                text = new Hashtable();
                text.put("before","before");
                text.put("around","around");
                text.put("around_throwing","around throwing");
                text.put("around_returning","around returning");
                text.put("after","after");
                text.put("after_throwing","after throwing");
                text.put("after_returning","after returning");

        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getChildren()
         */
        public ZenmefenOutlineElement[] getChildren() {
                return new ZenmefenOutlineElement[0];
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getImage(java.util.Map)
         */
        public Image getImage(Map imageCache) {
                String filename =
                        (String) images.get(((PCutpointAdaptation) getContent()).getType());

                ImageDescriptor imageDescriptor =
                ZenmefenPlugin.getImageDescriptor(filename);
                // The shared map caches one Image per descriptor key, so an icon is created on
                // first use and reused by later calls and by other elements.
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
                // Relies on the type being one of the seven keys, since the looked-up Integer is
                // unboxed directly.
                return (Integer) normalOrder.get(((PCutpointAdaptation) getContent()).getType());
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
         */
        public String getText() {
                // String.valueOf turns a missing label into "null"; for example, type
                // "after_throwing" gives the label "after throwing()".
                StringBuffer buffer =
                        new StringBuffer(String.valueOf((String) text.get(((PCutpointAdaptation) getContent()).getType())));
                buffer.append("()");
                return buffer.toString();
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#hasChildren()
         */
        public boolean hasChildren() {
                return false;
        }

}
