/*
 * Abstract base for every aspect-outline node, adding a normal-order rank on top of
 * ZenmefenOutlineElement's parent and content. The constants give the ranks that the normal-order
 * sorter compares: fields by visibility, the hook constructor, the seven advice kinds, methods by
 * visibility, and finally hooks. Subclasses override getNormalOrder to pick their rank.
 */
package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

public abstract class ZenmefenAspectOutlineElement extends ZenmefenOutlineElement{

        /**
         * Rank for elements that do not override getNormalOrder, such as
         * ZenmefenAspectOutlineAspect; at 0 it sorts ahead of every other rank.
         */
        public static final int UNKNOWN_NORMAL_ORDER = 0;
        public static final int PUBLIC_FIELD_ORDER = 1;
        public static final int PROTECTED_FIELD_ORDER = 2;
        public static final int DEFAULT_FIELD_ORDER = 3;
        public static final int PRIVATE_FIELD_ORDER = 4;
        
        public static final int HOOK_CONSTRUCTOR_ORDER = 5;
        
        public static final int BEFORE_ADVICE_ORDER = 6;
        public static final int AROUND_ADVICE_ORDER = 7;
        public static final int AROUND_THROWING_ADVICE_ORDER = 8;
        public static final int AROUND_RETURNING_ADVICE_ORDER = 9;
        public static final int AFTER_ADVICE_ORDER = 10;
        public static final int AFTER_THROWING_ADVICE_ORDER = 11;
        public static final int AFTER_RETURNING_ADVICE_ORDER = 12;
        
        public static final int PUBLIC_METHOD_ORDER = 13;
        public static final int PROTECTED_METHOD_ORDER = 14;
        public static final int DEFAULT_METHOD_ORDER = 15;
        public static final int PRIVATE_METHOD_ORDER = 16;
        
        public static final int HOOK_ORDER = 17;
        
        /**
         * Nothing in this class assigns it, so the base getNormalOrder always returns 0.
         */
        private int normalOrder = UNKNOWN_NORMAL_ORDER;
        
        /**
         * Method ZenmefenAspectOutlineElement.
         * @param parent
         * @param content
         */
        public ZenmefenAspectOutlineElement(ZenmefenAspectOutlineElement parent, PJAsCoParseElement content) {
            super(parent,content);
        }

        /**
         * Method getNormalOrder.
         * @return int
         */
        public int getNormalOrder() {
                return normalOrder;
        }

}
