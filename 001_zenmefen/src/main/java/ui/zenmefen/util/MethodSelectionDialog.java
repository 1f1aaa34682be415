/*
 * Shows a two-pane picker of methods that are loaded by reflection from the given types, and
 * returns the one chosen. open() loads each type's class through a shared ProjectClassLoader,
 * keeps the declared methods that ZenmefenMethodFilter accepts, and hands them to the selector. If
 * none survive, it shows an information message and returns CANCEL without opening. computeResult
 * stores only the selection in the lower pane.
 */
package ui.zenmefen.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.corext.util.Strings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;

/**
 * A dialog that lists the methods of the given types
 * and returns the selected method.
 */
public class MethodSelectionDialog extends TwoPaneElementSelector {

	private IType[] objects;
	
	private static class StringComparator implements Comparator {

		StringComparator() {
		}

		public int compare(Object left, Object right) {
			String leftString= (String)left;
			String rightString= (String)right;
			// Names starting in lower case sort after all others, so for "foo" against "Bar" this
			// returns 1 and "Bar" comes first.
			if (Strings.isLowerCase(leftString.charAt(0)) && !Strings.isLowerCase(rightString.charAt(0)))
				return 1;

			if (Strings.isLowerCase(rightString.charAt(0)) && !Strings.isLowerCase(leftString.charAt(0)))
				return -1;
				
			int result= leftString.compareToIgnoreCase(rightString);
			
			// Strings equal ignoring case are ordered case-sensitively: "aBc" precedes "abc"
			// because 'B' (66) is less than 'b' (98).
			if (result == 0)
				result= leftString.compareTo(rightString);
			
			return result;
		}
	}
	private String MethodErrortitle = "Error";
	private String MethodErrormessage = "No methods could be displayed";
	private ProjectClassLoader cl;
	/**
	 * Create a new method selection dialog.
	 */
	public MethodSelectionDialog(Shell parent, IRunnableContext context, int elementKinds, IType[] objects) {
                // use the label providers we want to use
		super(parent, new MethodInfoLabelProvider(), new MethodInfoLabelProvider());

		Assert.isNotNull(context);		
		this.objects = objects;

		// set the labels of both lists
		setUpperListLabel("upperlabel");
		setLowerListLabel("lowerlabel");
		
		// One loader serves the whole dialog and is extended again on every call to open().
		cl = new ProjectClassLoader();
	}
	protected FilteredList createFilteredList(Composite parent) {
		FilteredList list= super.createFilteredList(parent);
		fFilteredList.setComparator(new StringComparator());
		return list;
	}
	public int open() {
		  ArrayList results = new ArrayList();
		  
		  for (int i = 0; i < objects.length; i++) {
			  IType type = objects[i];
			  Class c = null;
			  try {
			  IJavaProject jp = type.getJavaProject();
			  // The loader is extended with each type's project before lookup, so types from
			  // several projects can resolve. Any exception leaves c null, and that type
			  // contributes nothing.
			  cl.extendClassLoader(jp);
			  c = cl.getClass(type.getFullyQualifiedName()); 
			  } catch (Exception ex) {
				  ex.printStackTrace();
			  }
			  
			  if (c != null) {
			  // Declared methods exclude inherited ones but include non-public ones, before
			  // filtering.
			  Method[] methods = c.getDeclaredMethods();
			  
			  // keep only the methods accepted by ZenmefenMethodFilter
			  for (int j = 0; j < methods.length; j++) {
				  Method m = methods[j];
				 if (ZenmefenMethodFilter.filter(m)) results.add(m); 
			  }
			  }
		  }
		  
		  if (results.isEmpty()) {
		      MessageDialog.openInformation(getShell(), MethodErrortitle, MethodErrormessage);
		      return Dialog.CANCEL;
		  }
		  
		  Method[] resultingMethods = (Method[]) results.toArray(new Method[results.size()]);
		  
		  setElements(resultingMethods);
		  return super.open();
	}

	protected void computeResult() {
		Method method = (Method)getLowerSelectedElement();
		// With no lower selection, the earlier result is left unchanged.
		if (method == null) return;
		
		List result= new ArrayList(1);
		result.add(method);
		setResult(result);
	}
}
