package zenmefen.runtime;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import zenmefen.runtime.connector.CutpointExecutionElement;
import zenmefen.runtime.connector.HookElement;

/**
 * The base class of the generated traversal connectors (.trv). walk(root) visits every object
 * reachable from root once (by identity), depth first, through the non-static reference fields,
 * the elements of arrays and collections and the entries of maps (fields of closed JDK classes
 * are not followed). At an object of a hook's visiting type the hook's advices run as at a
 * trapped method whose called object is that object and whose original body is the walk below
 * it: befores, then the arounds (proceed() walks on), then the afters.
 */
public abstract class TraversalConnector {

	private Vector elements = new Vector();
	private Vector types = new Vector();
	private Hashtable fields = new Hashtable();
	private IdentityHashMap visited = null;
	private ZenmefenMethod visit;

	protected TraversalConnector() {
		String name = getClass().getName();
		// Stands for one visit. Its callback is the "original body", so proceed() in an around
		// walks on below the object.
		visit = new ZenmefenMethod("void " + name + ".visit(java.lang.Object)", "", new Object[0], "visit", name, 0,
				new ZenmeFenBeanCallback() {
					public Object dispatch(int i, Object object, Object[] arguments) throws Exception {
						walkBelow(object);
						return null;
					}
				}, Modifier.PUBLIC);
		visit.setFormalArgumentTypes(new String[] { "java.lang.Object" });
	}

	/**
	 * A hook instance that advises the objects of the visiting types.
	 */
	protected void addHook(Object hook, Class[] visiting, CutpointExecutionElement before, CutpointExecutionElement after,
			CutpointExecutionElement around, String name) {
		elements.add(new HookElement(hook, before, after, around, name));
		types.add(visiting);
	}

	protected void walk(Object root) throws Exception {
		// Saved and restored, so advice can start a walk of its own with a fresh visited set, and
		// the outer walk then resumes with its set.
		IdentityHashMap outer = visited;
		visited = new IdentityHashMap();
		try {
			visit(root);
		} finally {
			visited = outer;
		}
	}

	private void visit(Object o) throws Exception {
		// Identity, not equals: equal but distinct objects are each visited, and cycles end.
		if (o == null || visited.containsKey(o)) return;
		// Marked before descending, so a path leading back to o stops here.
		visited.put(o, o);
		Vector applying = new Vector();
		for (int i = 0; i < elements.size(); i++) {
			Class[] t = (Class[]) types.elementAt(i);
			for (int j = 0; j < t.length; j++)
				if (t[j].isInstance(o)) {
					applying.add(elements.elementAt(i));
					// A hook applies once even when several of its visiting types match.
					break;
				}
		}
		if (applying.isEmpty()) {
			walkBelow(o);
			return;
		}
		// as ConnectorRegistry.executeTrap: the joinpoint is current for the hooks and proceed()
		AdviceExecution execution = new AdviceExecution(new MethodJoinpoint(visit, o, new Object[] { o }));
		RuntimeContext context = RuntimeContext.current();
		context.push(execution);
		try {
			execution.run(applying);
		} finally {
			context.pop();
		}
	}

	private void walkBelow(Object o) throws Exception {
		if (o instanceof Object[]) {
			visitAll((Object[]) o);
		} else if (o instanceof Collection) {
			// Collections and maps are copied to arrays first, so advice that changes them does
			// not disturb the loop.
			visitAll(((Collection) o).toArray());
		} else if (o instanceof Map) {
			Object[] entries = ((Map) o).entrySet().toArray();
			for (int i = 0; i < entries.length; i++) {
				// Keys and values are visited; the entry objects themselves are not.
				visit(((Map.Entry) entries[i]).getKey());
				visit(((Map.Entry) entries[i]).getValue());
			}
		} else {
			Field[] f = fields(o.getClass());
			for (int i = 0; i < f.length; i++)
				visit(f[i].get(o));
		}
	}

	private void visitAll(Object[] objects) throws Exception {
		for (int i = 0; i < objects.length; i++)
			visit(objects[i]);
	}

	/**
	 * The non-static reference fields of a class and its superclasses that can be read.
	 */
	private Field[] fields(Class c) {
		// Fields are collected once per class.
		Field[] res = (Field[]) fields.get(c);
		if (res != null) return res;
		Vector v = new Vector();
		for (Class k = c; k != null; k = k.getSuperclass()) {
			Field[] f = k.getDeclaredFields();
			for (int i = 0; i < f.length; i++) {
				// A primitive array such as int[] is still visited, but it has no fields, so
				// nothing below it is walked.
				if (Modifier.isStatic(f[i].getModifiers()) || f[i].getType().isPrimitive()) continue;
				try {
					f[i].setAccessible(true);
					v.add(f[i]);
				} catch (RuntimeException e) {
					// a field of a closed module (java.lang.String, ...): not followed
				}
			}
		}
		res = new Field[v.size()];
		v.copyInto(res);
		fields.put(c, res);
		return res;
	}
}
