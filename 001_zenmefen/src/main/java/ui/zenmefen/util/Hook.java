/*
 * Builds the source text of one hook instance. Each time toString is called, the name, a numbered
 * variable name and the list of context fragments are passed to ZenmefenCodeGenerator. Equality
 * compares that generated text.
 */
package ui.zenmefen.util;

import java.util.Vector;

public class Hook
{
	// private fields
	private String name = null;
	private String var = "hook";
	private Vector context = new Vector();
	
	public Hook(String name, int idx)
	{
		this.name=name;
		// The index is appended to the variable name, so index 3 gives "hook3".
		var += idx;
	}
	
	public boolean equals(Object o)
	{
		return o.toString().equals(this.toString());
	}
	
	public String toString()
	{
		return ZenmefenCodeGenerator.createHookInstance(name, var, context);
	}
	
	public void addReturnTypeContext(String returnType)
	{
		context.add(ZenmefenCodeGenerator.createReturnTypeContext(returnType));
	}
	public void addObjectContext(String object)
	{
		context.add(ZenmefenCodeGenerator.createObjectContext(object));
	}
	public void addVisitingContext(String object)
	{
		context.add(ZenmefenCodeGenerator.createVisitingContext(object));
	}
	public void addObjectContext(String object, String returnType)
	{
		context.add(ZenmefenCodeGenerator.createObjectContext(object, returnType));
	}
	public void addObjectContext(Object[] objects)
	{
		for (int i=0; i<objects.length; i++)
		{
			addObjectContext((String)objects[i]);
		}
	}
	public void addMethodContext(Object[] methods)
	{
		for (int i=0; i<methods.length; i++)
		{
			addMethodContext((String)methods[i]);
		}
	}
	/**
	 * Method strings go into the context as given, without passing through the generator.
	 */
	private void addMethodContext(String method)
	{
		context.add(method);
	}
}
