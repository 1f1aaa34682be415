package ui.zenmefen.outline.connectoroutline.domainmodel;

import zenmefen.tools.connectorparser.PConnector;

import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Represents the root element of the outline of a connector file.
 */
public class ZenmefenConnectorOutlineRoot extends ZenmefenConnectorOutlineElement
{
	/**
	 * Creates a new root node containing a PConnector element.
	 * 
	 * @param connectorClass the PConnector element to be contained in the root node.
	 */
	public ZenmefenConnectorOutlineRoot(PConnector connectorClass)
	{
		super(null, connectorClass);
	}

	/**
	 * Gets the children from this node.
	 */
	public ZenmefenOutlineElement[] getChildren()
	{
		// Always exactly one child, a connector node wrapping the same PConnector. hasChildren is
		// therefore constant true.
		ZenmefenConnectorOutlineElement[] children = new ZenmefenConnectorOutlineElement[1];
		children[0] = new ZenmefenConnectorOutlineConnector(this, (PConnector)getContent());
		return children;
	}

	/**
	 * Indicates whether or not this root node has children.
	 */
	public boolean hasChildren()
	{
		return true;
	}
}
