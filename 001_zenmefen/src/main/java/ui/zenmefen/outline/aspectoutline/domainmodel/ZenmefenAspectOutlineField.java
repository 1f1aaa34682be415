/*
 * A leaf node for one PField of an aspect or a hook. The field's modifier bits pick both the icon
 * and the normal-order rank, tested in the same order in both methods, so icon and rank always
 * agree. The label is the field name, " : ", and its type.
 */
package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.jascoparser.PField;

import java.lang.reflect.Modifier;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

public class ZenmefenAspectOutlineField extends ZenmefenAspectOutlineElement {

        /**
         * Method ZenmefenAspectOutlineField.
         * @param parent
         * @param field
         */
        public ZenmefenAspectOutlineField(ZenmefenAspectOutlineElement parent, PField field) {
                super(parent, field);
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
                // Tested in the order public, private, protected, then default; for example,
                // modifiers public static (1 | 8 = 9) give 9 & 1 = 1, so the public icon is
                // chosen. Fields use the method icons.
                int modifiers = ((PField) getContent()).getFieldInfo().getModifiers();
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
                // Gives ranks 1 to 4; for example, a protected field (modifier bit 4) fails the
                // public and private tests and gets PROTECTED_FIELD_ORDER, 2.
                int modifiers = ((PField) getContent()).getFieldInfo().getModifiers();
                if((modifiers&Modifier.PUBLIC)==Modifier.PUBLIC)
                        return PUBLIC_FIELD_ORDER; // PUBLIC
                else if((modifiers&Modifier.PRIVATE)==Modifier.PRIVATE)
                        return PRIVATE_FIELD_ORDER; // PRIVATE
                else if((modifiers&Modifier.PROTECTED)==Modifier.PROTECTED)
                        return PROTECTED_FIELD_ORDER; // PROTECTED
                else
                        return DEFAULT_FIELD_ORDER; // DEFAULT
        }

        /**
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
         */
        public String getText() {
                // String.valueOf shows a null name as "null"; name "count" with type "int" gives
                // "count : int".
                StringBuffer buffer = new StringBuffer(String.valueOf(((PField) getContent()).getFieldInfo().getName()));
                buffer.append(" : ");
                buffer.append(((PField) getContent()).getFieldInfo().getType());
                return buffer.toString();
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#hasChildren()
         */
        public boolean hasChildren() {
                return false;
        }

}
