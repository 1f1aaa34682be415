package ui.zenmefen.util;

/**
 * What the connector wizard collected, read by ZenmefenCodeGenerator.createConnector: the name,
 * the package (parent), the hook instance and behaviour lines, an optional combination strategy
 * line and an optional traversal. With a traversal a traversal connector is generated.
 */
public class Connector
{
	private String name;
	private String parent;
	/**
	 * Empty arrays by default, so the getters return null only after a setter is given null.
	 */
	private String[] instances = new String[0];
	private Object[] behavior = new Object[0];
	/** null when there is none */
	private String combinationStrategy = null;
	/** null for a normal connector */
	private String traversal = null;
	private boolean isStatic = false;

	/**
	 * The name and the package are stored without any check.
	 */
	public Connector(String name, String parent)
	{
		this.name = name; this.parent = parent;
	}

	public void setParent(String parent)
	{ this.parent = parent; }

	/** The hook instance declarations, one line each. */
	public void setInstances(String[] instances)
	{ this.instances = instances; }

	/** The advice invocations in their order of precedence; every element must be a String. */
	public void setBehavior(Object[] behavior)
	{ this.behavior = behavior; }

	public void setCombinationStrategy(String combinationStrategy)
	{ this.combinationStrategy = combinationStrategy; }

	/**
	 * Setting a non-null traversal makes the generator produce a traversal connector.
	 */
	public void setTraversal(String traversal)
	{ this.traversal = traversal; }

	public void setStatic(boolean isStatic)
	{ this.isStatic = isStatic; }

	public String getName()
	{ return name; }

	public String getParent()
	{ return parent; }

	public String[] getInstances()
	{ return instances; }

	public Object[] getBehavior()
	{ return behavior; }

	public String getCombinationStrategy()
	{ return combinationStrategy; }

	public String getTraversal()
	{ return traversal; }

	public boolean isStatic()
	{ return isStatic; }
}
