package ui.zenmefen.outline.aspectoutline;

import ui.zenmefen.outline.ZenmefenOutlineLabelProvider;

/**
 * Labels of the aspect outline.
 */
public class ZenmefenAspectOutlineLabelProvider extends ZenmefenOutlineLabelProvider {
}
