package ui.zenmefen.util;

import java.lang.reflect.Method;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.viewers.LabelProvider;

import ui.zenmefen.views.MethodResultEntry;

/**
 * Labels of methods in the method selection dialog and the joinpoint view: reflected methods,
 * Java model methods and the entries of a joinpoint lookup.
 */
public class MethodInfoLabelProvider extends LabelProvider {

	public String getText(Object element) {
		// e.g. "void  foo( int )  - Target"
		if (element instanceof Method)
			return ZenmefenCodeGenerator.createMethodDeclaration((Method) element);
		// The cast picks the private overload; without it this call would recurse into
		// getText(Object) forever.
		if (element instanceof IMethod)
			return getText((IMethod) element);
		// e.g. "void p.C.m(int) - C.java:12"
		if (element instanceof MethodResultEntry) {
			MethodResultEntry entry = (MethodResultEntry) element;
			return entry.getSignature() + " - " + entry.getFile().getName() + ":" + entry.getLineNumber();
		}
		// Anything else gets the default LabelProvider text.
		return super.getText(element);
	}

	/**
	 * e.g. "foo(int, String) - Target"
	 */
	private String getText(IMethod method) {
		String result = method.getElementName() + "(";
		String[] types = method.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			// Parameter types come as type signatures; this turns each into its simple name, such
			// as "int" or "String".
			result += Signature.getSignatureSimpleName(types[i]);
			if (i < types.length - 1)
				result += ", ";
		}
		return result + ") - " + method.getDeclaringType().getElementName();
	}
}
