/*
 * Holds one aspect's name, parent and hook text, together with seven flags saying which kinds of
 * advice it carries. Each flag starts false and is switched on through its setter. The getters
 * just return the stored values, so the object does no checking of its own.
 */
package ui.zenmefen.util;

public class Aspect
{
	private String name;
	private String parent;
	private String hook;
	/**
	 * The before, around and after flags are independent, so several or none may be true at once.
	 */
	private boolean beforeAdvice = false;
	private boolean aroundAdvice = false;
	private boolean aroundThrowingAdvice = false;
	private boolean aroundReturningAdvice = false;
	private boolean afterAdvice = false;
	private boolean afterThrowingAdvice = false;
	private boolean afterReturningAdvice = false;
	
	/**
	 * Name and hook are fixed here because no setter changes them later; only parent can be
	 * replaced afterwards.
	 */
	public Aspect(String name, String parent, String hook)
	{
		this.name = name; this.parent = parent; this.hook = hook;
	}
	
	public void setParent(String parent)
	{ this.parent = parent; }
	
	public void setBeforeAdvice(boolean beforeAdvice)
	{ this.beforeAdvice = beforeAdvice; }
	
	public void setAroundAdvice(boolean aroundAdvice)
	{ this.aroundAdvice = aroundAdvice; }
	
	public void setAroundThrowingAdvice(boolean aroundThrowingAdvice)
	{ this.aroundThrowingAdvice = aroundThrowingAdvice; }
	
	public void setAroundReturningAdvice(boolean aroundReturningAdvice)
	{ this.aroundReturningAdvice = aroundReturningAdvice; }
	
	public void setAfterAdvice(boolean afterAdvice)
	{ this.afterAdvice = afterAdvice; }
	
	public void setAfterThrowingAdvice(boolean afterThrowingAdvice)
	{ this.afterThrowingAdvice = afterThrowingAdvice; }
	
	public void setAfterReturningAdvice(boolean afterReturningAdvice)
	{ this.afterReturningAdvice = afterReturningAdvice; }
	
	public String getName()
	{ return name; }
	
	public String getParent()
	{ return parent; }
	
	public String getHook()
	{ return hook; }
	
	public boolean getBeforeAdvice()
	{ return beforeAdvice; }
	
	public boolean getAroundAdvice()
	{ return aroundAdvice; }
	
	public boolean getAroundThrowingAdvice()
	{ return aroundThrowingAdvice; }
	
	public boolean getAroundReturningAdvice()
	{ return aroundReturningAdvice; }
	
	public boolean getAfterAdvice()
	{ return afterAdvice; }
	
	public boolean getAfterThrowingAdvice()
	{ return afterThrowingAdvice; }
	
	public boolean getAfterReturningAdvice()
	{ return afterReturningAdvice; }
}
