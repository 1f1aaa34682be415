/*
 * A leaf node for one PMethod of an aspect or a hook. The method's modifier bits pick both the
 * icon and a rank from 13 to 16, tested in the same public, private, protected, default order in
 * both methods. The label is the method name followed by "()".
 */
package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.jascoparser.PMethod;

import java.lang.reflect.Modifier;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

public class ZenmefenAspectOutlineMethod extends ZenmefenAspectOutlineElement {

        /**
         * Method ZenmefenAspectOutlineMethod.
         * @param parent
         * @param method
         */
        public ZenmefenAspectOutlineMethod(ZenmefenAspectOutlineElement parent, PMethod method) {
                super(parent, method);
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
                // For example, public final (1 | 16 = 17) gives 17 & 1 = 1, so the public icon is
                // chosen; with none of the three bits set, the default icon is used.
                int modifiers = ((PMethod) getContent()).getMethodInfo().getModifiers();
                String icon = null;
                if((modifiers&Modifier.PUBLIC)==Modifier.PUBLIC)
                    icon = "public_method.gif"; // PUBLIC
                else if((modifiers&Modifier.PRIVATE)==Modifier.PRIVATE)
                    icon = "private_method.gif"; // PRIVATE
                else if((modifiers&Modifier.PROTECTED)==Modifier.PROTECTED)
                    icon = "protected_method.gif"; // PROTECTED
                else
                    icon = "default_method.gif"; // DEFAULT
                ImageDescriptor imageDescriptor =
                ZenmefenPlugin.getImageDescriptor(icon);
                // The icon is created once per descriptor key and then reused from the shared map.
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
                // A private method (bit 2) gets 16 and sorts after public (13), protected (14) and
                // default (15) methods.
                int modifiers = ((PMethod) getContent()).getMethodInfo().getModifiers();
                if((modifiers&Modifier.PUBLIC)==Modifier.PUBLIC)
                    return PUBLIC_METHOD_ORDER; // PUBLIC
                else if((modifiers&Modifier.PRIVATE)==Modifier.PRIVATE)
                    return PRIVATE_METHOD_ORDER; // PRIVATE
                else if((modifiers&Modifier.PROTECTED)==Modifier.PROTECTED)
                    return PROTECTED_METHOD_ORDER; // PROTECTED
                else
                    return DEFAULT_METHOD_ORDER; // DEFAULT
        }

        /**
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
         */
        public String getText() {
                // Parameters are not shown, so overloads of "run" all display as "run()"; a null
                // name shows as "null()".
                StringBuffer buffer = new StringBuffer(String.valueOf(((PMethod) getContent()).getMethodInfo().getName()));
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
