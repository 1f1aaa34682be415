package ui.zenmefen.outline.connectoroutline.domainmodel;

import zenmefen.tools.connectorparser.PCutpointDeclaration;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Represents a hook in a connector.
 */
public class ZenmefenConnectorOutlineHook extends ZenmefenConnectorOutlineElement
{
	/**
	 * Creates a new hook element, which will be the child of the given parent element in the outline tree.
	 * 
	 * @param connector the connector of which this element is a hook.
	 * @param cutpointDeclaration the PCutpointDeclaration represented by this hook element.
	 */
	public ZenmefenConnectorOutlineHook(ZenmefenConnectorOutlineElement connector, PCutpointDeclaration cutpointDeclaration)
	{
		super(connector, cutpointDeclaration);
	}

	/**
	 * Returns an empty array as hook elements have no children.
	 * 
	 * @return an empty array.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getChildren()
	 */
	public ZenmefenOutlineElement[] getChildren()
	{
		// Always an empty array, never null, matching hasChildren returning false.
		return new ZenmefenConnectorOutlineElement[0];
	}

	/**
	 * Gets the icon of this hook element.
	 * 
	 * @param imageCache map containing the images (to avoid loading multiple icons).
	 * @return the icon of this hook element.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getImage(java.util.Map)
	 */
	public Image getImage(Map imageCache)
	{
		// Same caching rule as the connector icon, keyed by this descriptor.
		ImageDescriptor imageDesc = ZenmefenPlugin.getImageDescriptor("hook.gif");
		Image image = (Image) imageCache.get(imageDesc);
		
		if (image == null)
		{
			image = imageDesc.createImage();
			imageCache.put(imageDesc, image);
		}
		
		return image;
	}

	/**
	 * Gets the content of the label of this hook. Also shows the bean class of this hook.
	 * 
	 * @return the content of the label of this hook.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#getText()
	 */
	public String getText()
	{
		StringBuffer buf = new StringBuffer();
		PCutpointDeclaration cutpointDeclaration = ((PCutpointDeclaration)getContent());
		
		// The label has the form "name : beanClass.cutpointType". For example, declaration h of
		// bean class p.A with type B gives "h : p.A.B".
		buf.append(cutpointDeclaration.getCutpointDeclarationName())
			.append(" : ")
			.append(cutpointDeclaration.getFullAspectBeanClassName())
			.append(".")
			.append(cutpointDeclaration.getCutpointType());
		return buf.toString();
	}

	/**
	 * Returns false as hook elements have no children.
	 * 
	 * @return false.
	 * @see ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement#hasChildren()
	 */
	public boolean hasChildren()
	{
		return false;
	}
}
