package ui.zenmefen.outline.connectoroutline.domainmodel;

import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclarations;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Represents a connector element in the connector outline view.
 */
public class ZenmefenConnectorOutlineConnector extends ZenmefenConnectorOutlineElement
{
	/**
	 * Creates a new connector element, which will be the child of the given parent element in the outline tree.
	 * 
	 * @param parent the parent of this connector element in the outline tree.
	 * @param connector the PConnector represented by this connector element.
	 * @see zenmefen.tools.connectorparser.PConnector
	 */
	public ZenmefenConnectorOutlineConnector(ZenmefenConnectorOutlineElement parent, PConnector connector)
	{
		super(parent, connector);
	}

	/**
	 * Returns an array containing the hooks of this connector element.
	 * 
	 * @return an array containing hooks.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getChildren()
	 */
	public ZenmefenOutlineElement[] getChildren()
	{
		ZenmefenConnectorOutlineElement[] hooks;
	
		// create a ZenmefenConnectorOutlineElement for every cutpoint declaration in the cutpoint declarations of the given connector
		PCutpointDeclarations cutpoints = ((PConnector)getContent()).getCutpointDeclarations();
		int size = cutpoints.getCutpointDeclarationsSize();
		hooks = new ZenmefenConnectorOutlineElement[size];
		
		for(int i = 0 ; i < size ; i++)
			hooks[i] = new ZenmefenConnectorOutlineHook(this, cutpoints.getCutpointDeclarations(i));
		
		return hooks;
	}

	/**
	 * Gets the icon of this connector element.
	 * 
	 * @param imageCache map containing the images (to avoid loading multiple icons).
	 * @return the icon of this connector element.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getImage(java.util.Map)
	 */
	public Image getImage(Map imageCache)
	{
		// The descriptor is the cache key. An image is created only on a cache miss and then kept
		// in the shared map, so disposing it is up to the owner of the map.
		ImageDescriptor imageDesc = ZenmefenPlugin.getImageDescriptor("connector.gif");
		Image image = (Image) imageCache.get(imageDesc);
		
		if (image == null)
		{
			image = imageDesc.createImage();
			imageCache.put(imageDesc, image);
		}
		
		return image;
	}

	/**
	 * Gets the name of this connector.
	 * 
	 * @return the name of this connector class.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
	 */
	public String getText()
	{
		return ((PConnector)getContent()).getConnectorName();
	}

	/**
	 * Determines whether this connector has children.
	 * 
	 * @return true if there is at least 1 hook, false otherwise.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#hasChildren()
	 */
	public boolean hasChildren()
	{
		// Must agree with getChildren, which builds one child per counted declaration.
		PCutpointDeclarations cutpointDeclarations = ((PConnector)getContent()).getCutpointDeclarations();
		int size = cutpointDeclarations.getCutpointDeclarationsSize();
	
		if (size > 0)
			return true;
		else
			return false;
	}
}
