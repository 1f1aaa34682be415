/*
 * Builds the wizard page where the user creates hook instances from the hook types found in the
 * project and attaches contexts to them. The hook combo is filled by a visitor over the project,
 * and Add Hook turns the chosen type into a Hook with a running number and puts it in the hook
 * list. The return type field and the class and method lists collect one context at a time. Add
 * Context hands that context to the first selected hook and then clears the fields. Each change of
 * the hook list is pushed to the precedence and combination pages through updateInstances, so both
 * pages must be set through their setters before Add Context or Remove Hook is used.
 */
package ui.zenmefen.wizards.connectorwizard;

import java.lang.reflect.Method;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.SelectionDialog;

import ui.zenmefen.editors.ZenmefenCodeScanner;
import ui.zenmefen.resourcevisitors.HookLookupVisitor;
import ui.zenmefen.util.Hook;
import ui.zenmefen.util.ZenmefenCodeGenerator;
import ui.zenmefen.util.MethodSelectionDialog;

/**
 * Wizard page that creates hook instances for a new connector and
 * adds return type, class and method contexts to them.
 */

public class NewConnectorInstanceCreationPage extends WizardPage{

	private static String TITLE = "New ZenmeFen Connector";
	private static String DESCR = "Create hook instances";
	
	/**
	 * Next number handed to a new Hook; createHook increments it, so hooks made by this page get
	 * 0, 1, 2, ... in creation order and a number is not reused after its hook is removed.
	 */
	private int hookNR = 0;
	
	private IProject theproject;
	/**
	 * Read only by addContext: when true and the method list is empty, every listed class becomes
	 * a visiting context and the return type is ignored.
	 */
	private boolean traversal = false;

	private StringButtonDialogField returnTypeDialogField;
	private ListDialogField classTypeDialogField;
	private ListDialogField methodDialogField;
	private ListDialogField hookDialogField;
	private Combo hookscombo; 
	private StringDialogField hookInstanceDialogField; 



	/**
	 * An adapter to list changes and field changes
	 */
	private TypeFieldsAdapter adapter = new TypeFieldsAdapter();
	
	/**
	 * Whole-workspace scope used by the class selection dialog, so classes from any project can be
	 * picked, not only theproject.
	 */
	private IJavaSearchScope objectScope;

	/**
	 * In each button label array, index 1 stays null and index 2 holds Remove; the remove index
	 * passed to setRemoveButtonIndex and the index checks in customButtonPressed depend on this
	 * layout.
	 */
	private String[] addClassButtons;
	private String[] addMethodButtons;
	private String[] addHookButtons;
	private Button addHookContext;
	
	/**
	 * Last type picked for the return type field; it is null when that dialog was cancelled.
	 */
	private IType superType;
	
	private NewConnectorPrecendencePage codeGenPage;
	private NewConnectorCombinationStrategyPage combinationPage;
	
	public NewConnectorInstanceCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName);
		codeGenPage = null;
		combinationPage = null;
		addClassButtons = new String[3];
	    addClassButtons[0] = "Add Class";
	    addClassButtons[2] = "Remove Class";
	    addMethodButtons = new String[3];
	    addMethodButtons[0] = "Add Method";
	    addMethodButtons[2] = "Remove Method";
	    addHookButtons = new String[3];
	    addHookButtons[0] = "Add Hook";
	    addHookButtons[2] = "Remove Hook";
		
		objectScope= SearchEngine.createWorkspaceScope();
	    
		setTitle(TITLE);
		setDescription(DESCR);			
		
		// create the controls
		hookInstanceDialogField = new StringDialogField();
		hookInstanceDialogField.setDialogFieldListener(adapter);
		hookInstanceDialogField.setLabelText("Specify Hook:");
			
		// create the controls
		returnTypeDialogField = new StringButtonDialogField(adapter);
		// Text changes go to dialogFieldChanged and the Select button goes to
		// changeControlPressed, both on the shared adapter.
		returnTypeDialogField.setDialogFieldListener(adapter);
		returnTypeDialogField.setLabelText("Return Type:");
		returnTypeDialogField.setButtonLabel("Select");			
		
		// create the controls
		hookDialogField = new ListDialogField(adapter, addHookButtons,
				new ObjectListLabelProvider());
		// No remove index is set for this list; customButtonPressed handles its index 2 itself,
		// removing the hook and updating the other pages.
		hookDialogField.setLabelText("Hook Instances:");
		
		
		classTypeDialogField = new ListDialogField(adapter, addClassButtons,
				new ObjectListLabelProvider());
		classTypeDialogField.setLabelText("Classes:");
		classTypeDialogField.setRemoveButtonIndex(2);
		
		methodDialogField = new ListDialogField(adapter, addMethodButtons,
				new ObjectListLabelProvider());
		methodDialogField.setLabelText("Methods:");
		methodDialogField.setRemoveButtonIndex(2);
		
		// The page starts complete; only an invalid return type in dialogFieldChanged makes it
		// incomplete.
		setPageComplete(true);
	}

	
	/**
	 * Returns the Hook objects currently in the hook list, in list order.
	 */
	public Object[] getConnectorInstances(){
		return hookDialogField.getElements().toArray();
	}
	
	/**
	 * Adds a horizontal line across nColumns columns of the grid; the last argument is its height
	 * hint.
	 */
	public void createSeparator(Composite composite, int nColumns) {
		(new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(composite, nColumns, 20);
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) 
	{	
		
	    // Four columns: a label plus a three-column span for the combo, while the dialog fields
	    // lay themselves out across all four.
	    int nColumns = 4;

	    Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = nColumns;
	    composite.setLayout(layout);
	    
	    //search hooks
	    Label label = new Label(composite, SWT.LEFT|SWT.WRAP);
	    label.setText("Available hook types:");
	    GridData labelgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    labelgd.horizontalSpan = 1;
	    label.setLayoutData(labelgd);
	    hookscombo = new Combo(composite,SWT.DROP_DOWN|SWT.READ_ONLY);
	    GridData combogd = new GridData();
	    combogd.horizontalAlignment = GridData.FILL;
	    combogd.grabExcessHorizontalSpace = false;
	    combogd.horizontalSpan = 3;
	    hookscombo.setLayoutData(combogd);
	    // Needs theproject set through setProject before this point, since searchHooks walks that
	    // project.
	    searchHooks();
	    

	    hookDialogField.doFillIntoGrid(composite, nColumns );
	    // Passing null returns the list control already created by doFillIntoGrid; its layout data
	    // is shrunk so the three lists stay small instead of taking the spare height.
	    GridData hgd = (GridData) hookDialogField.getListControl(null).getLayoutData();
	    hgd.grabExcessVerticalSpace=false;
	    hgd.widthHint = 300;
	    hgd.heightHint = 10;
	    
	    createSeparator(composite, nColumns);

		
		
	    returnTypeDialogField.doFillIntoGrid(composite, nColumns );
	    ((GridData) returnTypeDialogField.getTextControl(null).getLayoutData()).widthHint = 300;
	    
	    classTypeDialogField.doFillIntoGrid(composite, nColumns );
	    GridData cgd = (GridData) classTypeDialogField.getListControl(null).getLayoutData();
	    cgd.grabExcessVerticalSpace=false;
	    cgd.widthHint = 300;
	    cgd.heightHint = 10;
	    
	    methodDialogField.doFillIntoGrid(composite, nColumns );
	    GridData mgd = (GridData) methodDialogField.getListControl(null).getLayoutData();
	    mgd.grabExcessVerticalSpace=false;
	    mgd.widthHint = 300;
	    mgd.heightHint = 10;
	    
	    createSeparator(composite, nColumns);
	    
	    addHookContext = new Button(composite,SWT.PUSH);
	    addHookContext.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
	    addHookContext.setText("Add Context");
	    
	    
	    
	    addHookContext.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	           // with no hook selected there is nothing to add to, and the fields stay filled
	           if (hookDialogField.getSelectedElements().isEmpty())
	               return;
	           // Order matters: the context is built from the fields before they are cleared, then
	           // the list is refreshed so the changed hook's label is redrawn before its text is
	           // sent to the other pages.
	           addContext();
	           returnTypeDialogField.setText("");
	           classTypeDialogField.removeAllElements();
	           methodDialogField.removeAllElements();
	           hookDialogField.refresh();
	           codeGenPage.updateInstances(hookDialogField.getElements().toArray());
	           combinationPage.updateInstances(hookDialogField.getElements().toArray());
	           
	         }
	       });
	    

		setControl(composite);
	}

	
	/**
	 * Must be called before createControl, which searches this project for hook types.
	 */
	public void setProject(IProject aProject){
		theproject=aProject;
	}

	public IProject getProject(){
		return theproject;
	}

	/**
	 * For a traversal connector the classes become visiting contexts.
	 */
	public void setTraversal(boolean traversal){
		this.traversal=traversal;
	}

	/**
	 * Refills the combo with the hook type names the visitor collects from theproject and selects
	 * the first one. Any exception, including one from a null project, is only printed, which
	 * leaves the combo empty or partly filled; select(0) on an empty combo leaves it without a
	 * selection.
	 */
	public void searchHooks(){
		HookLookupVisitor visitor = new HookLookupVisitor(); 
		hookscombo.removeAll();
		try{
			theproject.accept(visitor);
			Vector results = visitor.getResults();
			for(int i = 0; i < results.size();i++){
				hookscombo.add((String) results.elementAt(i));
			}
			hookscombo.select(0);
		} catch(Exception e){
			System.out.println(e);
		}
	}
	
	
	/**
	 * Attaches one context to the first selected hook, choosing the kind from what is filled in.
	 * Methods come first. For a traversal connector each class becomes a visiting context.
	 * Otherwise several classes give one object context, one class gives an object context with or
	 * without the return type, and no class gives a return type context. Example: classes a.A and
	 * b.B, no methods and traversal off give addObjectContext({"a.A","b.B"}), and the return type
	 * is ignored. With nothing filled in, nothing is added.
	 */
	private void addContext(){
		//method context takes precedence over class and return type contexts
		if (!methodDialogField.getElements().isEmpty()){
			((Hook)hookDialogField.getSelectedElements().get(0)).addMethodContext(methodDialogField.getElements().toArray());
		} else { 
			String[] objects = getSpecifiedObjects();
			if (traversal){
				for (int i=0;i<objects.length;i++){
					((Hook)hookDialogField.getSelectedElements().get(0)).addVisitingContext(objects[i]);
				}
			//several classes -> addObjectContext(String[] mustArgs)
			} else if (objects.length>1){
				((Hook)hookDialogField.getSelectedElements().get(0)).addObjectContext(objects);
			}else{
				String returnType = returnTypeDialogField.getText();
				//one class -> addObjectContext(String mustArg)
				if (objects.length==1){
					// The return type is used only when it is non-empty and accepted by
					// isReturnType; otherwise the class alone forms the context.
					if (!returnType.equals("") && ZenmefenCodeScanner.isReturnType(returnType)){
						((Hook)hookDialogField.getSelectedElements().get(0)).addObjectContext(objects[0],returnType);
					}else {
						((Hook)hookDialogField.getSelectedElements().get(0)).addObjectContext(objects[0]);
					}
				} else{
					//no class
					//addReturnTypeContext(String mustArg)
					if (!returnType.equals("") && ZenmefenCodeScanner.isReturnType(returnType)){
						((Hook)hookDialogField.getSelectedElements().get(0)).addReturnTypeContext(returnType);
					}
				}
			}
		}

	}
	
	/**
	 * Maps the class list, which holds the ITypes added by addClassButtonPressed, to fully
	 * qualified names in list order; an empty list gives an empty array.
	 */
	private String[] getSpecifiedObjects(){
		Object[] classes = classTypeDialogField.getElements().toArray();
		String[] objects = new String[classes.length];
		for (int i=0;i<objects.length;i++){
			objects[i]=((IType)classes[i]).getFullyQualifiedName();
		}
		return objects;
	}
	
	//
	// ACCESSORS
	//

	public void setCodeGenerationPage(NewConnectorPrecendencePage codeGenPage){
		this.codeGenPage=codeGenPage;
	}
	
	
	public void setCombinationPage(NewConnectorCombinationStrategyPage combinationPage){
		this.combinationPage=combinationPage;
	}
	
	
	/**
	 * Shows a dialog that lets the user select a class from the workspace.
	 * Returns null if the dialog is cancelled or fails.
	 */
	private IType chooseSuperType(){
		try {
			
			// The last argument false makes the dialog single-selection, so only the first result
			// is read; CONSIDER_CLASSES limits the choices to classes.
			SelectionDialog dialog= JavaUI.createTypeDialog(
					getShell(),
					getWizard().getContainer(),
					objectScope, 
					IJavaElementSearchConstants.CONSIDER_CLASSES,
					false
					);
					
			dialog.setTitle("Search Type");
			dialog.setMessage("");
			if (dialog.open() == SelectionDialog.OK ) {
				return (IType) dialog.getResult()[0];
			}
			return null;
		} catch (JavaModelException e) {
		}
		return null;
		
	}
	
	
	/**
	 * Shows a dialog that lets the user select a method of the specified classes.
	 * Returns null if the dialog is cancelled.
	 */
	private Method chooseMethod(){
		// Copies every listed class into an IType array for the dialog; with no classes listed the
		// array is empty.
		Object[] elements = classTypeDialogField.getElements().toArray();
		IType[] objects = new IType[elements.length];
		for (int i=0;i<elements.length;i++){
			objects[i]=(IType)elements[i];
		}
		MethodSelectionDialog dialog=  new MethodSelectionDialog(getShell(),
				getWizard().getContainer(),
				6, objects);
		dialog.setTitle("Search Method");
		dialog.setMessage("");
		if (dialog.open() == SelectionDialog.OK) {
			// Only the first chosen method is returned.
			return (Method)dialog.getFirstResult();
		}
		return null;
	}

	
	/**
	 * Lets the user select a type and puts its name in the return type field.
	 */
	private void browseButtonPressed() {
		superType = chooseSuperType();
		
		if (superType != null) {
			// The '.' argument joins a nested type to its enclosing type with a dot instead of the
			// default '$'.
			returnTypeDialogField.setText(superType.getFullyQualifiedName('.'));
			
		}
	}
	
	private void addClassButtonPressed() {
		// Each picked class is appended, and nothing checks for duplicates, so picking the same
		// class twice lists it twice.
		IType aType = chooseSuperType();
		if (aType != null) {
			classTypeDialogField.addElement(aType);
			classTypeDialogField.refresh();
		}
	}
	
	
	
	private void addMethodButtonPressed() {
		Method method = chooseMethod();
		if (method != null) {
			// The list holds the value built by ZenmefenCodeGenerator.createMethod, not the Method
			// itself; addContext passes these values to addMethodContext.
			methodDialogField.addElement(ZenmefenCodeGenerator.createMethod(method));
			methodDialogField.refresh();
		}
	}
		
	/**
	 * 	The listener reacts on button presses and changes in the dialog fields.
	 */
	private class TypeFieldsAdapter implements IDialogFieldListener, IStringButtonAdapter, IListAdapter {
	    
	    /* (non-Javadoc)
	     * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener#dialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	     */
	    public void dialogFieldChanged(DialogField field) {
			boolean error = false;
			
			// The field argument is not looked at, so every change rechecks the return type text.
			// An empty text counts as valid, so clearing the field re-enables Add Context and
			// clears the error.
			if ( (!ZenmefenCodeScanner.isReturnType(returnTypeDialogField.getText())) 
					&& (!returnTypeDialogField.getText().equals("")) && !error){
				setErrorMessage("The return type is not a valid return type.");
				error = true;
				addHookContext.setEnabled(false);
			} else{
				addHookContext.setEnabled(true);
			}
			
			if (error){
				setPageComplete(false);

	        } else {
	            setPageComplete(true);
	            setErrorMessage(null);
	        }
	    }

		//-------- IStringButtonAdapter

	    /* (non-Javadoc)
	     * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter#changeControlPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	     */
		public void changeControlPressed(DialogField field) {
		    // Only the return type field has a Select button, so other fields are ignored.
		    if (field == returnTypeDialogField) {
			    browseButtonPressed();
		    }
		}
	    
		//-------- IListAdapter
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#customButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField, int)
		 */
		public void customButtonPressed(ListDialogField field, int index) {
			// The index is not checked for the class and method lists; any press reaching here
			// opens their add dialog.
			if (field == classTypeDialogField) {
				addClassButtonPressed();
			}
			if (field == methodDialogField) {
				addMethodButtonPressed();
			}
			if (field == hookDialogField && index == 0){

				// The combo is read-only, so the selected item is the normal source; its text is
				// the fallback when nothing is selected.
				if (hookscombo.getSelectionIndex()!=-1 || !hookscombo.getText().equals("")){
					Hook hook=null;
					if (hookscombo.getSelectionIndex()!=-1){
						hook = createHook(hookscombo.getItem(hookscombo.getSelectionIndex()));
					} else{
						hook = createHook(hookscombo.getText());
					}
					hookDialogField.addElement(hook);
					// On this path the other pages may still be unset, so each one is updated only
					// when present.
					if (codeGenPage!=null){
						codeGenPage.updateInstances(hookDialogField.getElements().toArray());
					} if (combinationPage != null){
						combinationPage.updateInstances(hookDialogField.getElements().toArray());
					}
				}
			} if (field == hookDialogField && index == 2 && !hookDialogField.getSelectedElements().isEmpty()){
				Hook aHook = (Hook) hookDialogField.getSelectedElements().get(0);
				hookDialogField.removeElement(aHook);
				codeGenPage.updateInstances(hookDialogField.getElements().toArray());
				combinationPage.updateInstances(hookDialogField.getElements().toArray());

			}
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#selectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField)
		 */
	    public void selectionChanged(ListDialogField field) {}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#doubleClicked(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField)
		 */
		public void doubleClicked(ListDialogField field) {}
			
	}

	private Hook createHook(String name){
		// The Hook gets the type name and the current counter value; for example, the third hook
		// created gets number 2.
		return new Hook(name,hookNR++);
	}
	
	
	private class ObjectListLabelProvider extends LabelProvider {
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			// Classes show their fully qualified name; hooks and method entries fall back to
			// toString.
			if (element instanceof IType) {
				IType type= (IType) element;
				return type.getFullyQualifiedName();
			}
			return element.toString();
		}		
	}
	
		
}
