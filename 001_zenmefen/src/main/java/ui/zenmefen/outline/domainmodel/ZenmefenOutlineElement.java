package ui.zenmefen.outline.domainmodel;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Abstract class representing elements in the ZenmeFen outline views.
 */
public abstract class ZenmefenOutlineElement
{
	/** The parent of this element */
	private ZenmefenOutlineElement parent;

	/** The content of this element */
	private PJAsCoParseElement content;
	
	/**
	 * Creates a new element that will be linked to the given element (null for the root element).
	 * 
	 * @param parent the parent element of this element in the tree.
	 * @param content the content of this element.
	 */
	public ZenmefenOutlineElement(ZenmefenOutlineElement parent, PJAsCoParseElement content)
	{
		// The references are stored as given. parent is null only for a root node.
		this.parent = parent;
		this.content = content;
	}
	
	/**
	 * Returns the children of this element.
	 * 
	 * @return this element's children.
	 */
	public abstract ZenmefenOutlineElement[] getChildren();

	/**
	 * Gets the content of this outline element.
	 * 
	 * @return the content of this element.
	 */
	public PJAsCoParseElement getContent()
	{
		return content;
	}

	/**
	 * Gets the <B>direct</B> parent element of this outline element.
	 * 
	 * @return the direct parent element of this outline element.
	 */
	public ZenmefenOutlineElement getParent()
	{
		return parent;
	}
	
	/**
	 * Gets the line number of this element.
	 * 
	 * @return the line number of this element.
	 */
	public int getLineNumber()
	{
		// Delegates to the parse element, so content must not be null here.
		return content.getLine();
	}
	
	/**
	 * Indicates whether or not this element has children.
	 * 
	 * @return true or false indicating whether or not this element has children.
	 */
	public abstract boolean hasChildren();
	
	/**
	 * Gets the text to be displayed in the label of this element.
	 * 
	 * @return the text to be displayed in the label of this element.
	 */
	public String getText()
	{
		// Default label and icon are null. Leaf and inner node types override these to show
		// something.
		return null;
	}

	/**
	 * Gets the icon of this element.
	 * 
	 * @param imageCache the map containing all the cached images of this domain model.
	 * @return the icon to be displayed in the label of this element.
	 */
	public Image getImage(Map imageCache)
	{
		return null;
	}
}
