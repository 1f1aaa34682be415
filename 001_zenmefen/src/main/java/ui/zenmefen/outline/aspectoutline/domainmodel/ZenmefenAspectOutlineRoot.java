package ui.zenmefen.outline.aspectoutline.domainmodel;

import zenmefen.tools.aspectparser.PAspect;

import ui.zenmefen.outline.domainmodel.ZenmefenOutlineElement;

/**
 * Represents the root element of the outline of an aspect file.
 */
public class ZenmefenAspectOutlineRoot extends ZenmefenAspectOutlineElement
{
	/**
	 * Creates a new root node containing a PAspect element.
	 * 
	 * @param content the PAspect element to be contained in the root node.
	 */
	public ZenmefenAspectOutlineRoot(PAspect content)
	{
		super(null, content);
	}

	/**
	 * Gets the children from this node.
	 */
	public ZenmefenOutlineElement[] getChildren()
	{
		// The root shows no label of its own. Each call builds exactly one new child, an aspect
		// node that wraps the same PAspect as this root.
		ZenmefenAspectOutlineElement[] children = new ZenmefenAspectOutlineElement[1];
		children[0] = new ZenmefenAspectOutlineAspect(this, (PAspect)getContent());
		return children;
	}

	/**
	 * Indicates whether or not this root node has children.
	 */
	public boolean hasChildren()
	{
		return true;
	}

	/**
	 * Gets the text to be displayed in the label of this node.
	 */
	public String getText()
	{
		return null;
	}
}
