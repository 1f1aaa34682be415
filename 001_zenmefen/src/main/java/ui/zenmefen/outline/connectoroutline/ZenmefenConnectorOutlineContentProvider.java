package ui.zenmefen.outline.connectoroutline;

import ui.zenmefen.outline.ZenmefenOutlineContentProvider;

/**
 * Tree of the connector outline.
 */
public class ZenmefenConnectorOutlineContentProvider extends ZenmefenOutlineContentProvider {
}
