package ui.zenmefen.outline.connectoroutline.domainmodel;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Abstract class representing elements in the outline view of a connector.
 */
public abstract class ZenmefenConnectorOutlineElement extends ZenmefenOutlineElement
{
	/**
	 * Creates a new element that will be linked to the given element (null for the root element).
	 * 
	 * @param parent the parent element of this element in the tree.
	 * @param content the content of this element.
	 */
	public ZenmefenConnectorOutlineElement(ZenmefenConnectorOutlineElement parent, PJAsCoParseElement content)
	{
		// parent is null only for a root node. content supplies the node's line number and label
		// data.
		super(parent, content);
	}
}
