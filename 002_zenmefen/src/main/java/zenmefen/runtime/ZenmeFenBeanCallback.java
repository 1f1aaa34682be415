package zenmefen.runtime;

/**
 * Generated for every transformed class: runs the original body of its trapped method number i
 * on an object (null for static methods) with the arguments (primitives boxed).
 */
public interface ZenmeFenBeanCallback {

	/**
	 * i is the getID() of a ZenmefenMethod whose getCallback() returns this callback.
	 */
	Object dispatch(int i, Object object, Object[] arguments) throws Exception;
}
