package ui.zenmefen.outline.aspectoutline;

import ui.zenmefen.outline.ZenmefenOutlineContentProvider;

/**
 * Tree of the aspect outline.
 */
public class ZenmefenAspectOutlineContentProvider extends ZenmefenOutlineContentProvider {
}
