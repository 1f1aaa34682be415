package ui.zenmefen.outline.connectoroutline;

import ui.zenmefen.outline.ZenmefenOutlineLabelProvider;

/**
 * Labels of the connector outline.
 */
public class ZenmefenConnectorOutlineLabelProvider extends ZenmefenOutlineLabelProvider {
}
