/*
 * Builds the wizard page where the user orders the advice invocations of the hook instances and
 * picks connector generation options. The instance page pushes its hook instances here through
 * updateInstances, which refills the combo. Pressing Add turns the variable name of the selected
 * instance into one invocation per checked advice kind and appends them to the precedence list,
 * whose Remove, Up and Down buttons let the user edit and reorder it. The getters read the combo
 * items, the list entries and the static connector checkbox, so they need createControl to have
 * built the widgets.
 */
package ui.zenmefen.wizards.connectorwizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ui.zenmefen.util.ZenmefenCodeGenerator;

/**
 * Wizard page that specifies the order in which the advices of the
 * hook instances are invoked, and the connector generation options.
 */

public class NewConnectorPrecendencePage extends WizardPage{

	private static String TITLE = "New ZenmeFen Connector";
	private static String DESCR = "Specify Precendence Strategy";
	
	private Combo hookinstancescombo; 
	private ListDialogField hookexecutionslist;
	private String[] hookexecutionslistbuttons;
	private SelectionButtonDialogFieldGroup connectorgenerationoptionsbuttongroup;
	private SelectionButtonDialogFieldGroup hookexecutionsbuttongroup;

	
	public NewConnectorPrecendencePage(String pageName) {
		super(pageName);
		// Index 1 is left null; Remove, Up and Down sit at 2, 3 and 4, matching the indices set in
		// createControl, while Add at 0 is handled in HookFieldsAdapter.
		hookexecutionslistbuttons = new String[5];
		hookexecutionslistbuttons[0]="Add";
		hookexecutionslistbuttons[2]="Remove";
		hookexecutionslistbuttons[3]="Up";
		hookexecutionslistbuttons[4]="Down";
		setTitle(TITLE);
		setDescription(DESCR);			
		// Complete from the start; nothing on this page ever marks it incomplete.
		setPageComplete(true);
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) 
	{	

	    Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    // Three columns: the label takes one and the combo takes two, while the list field spreads
	    // over all three.
	    layout.numColumns = 3;
	    composite.setLayout(layout);
	    
		Label label = new Label(composite, SWT.LEFT|SWT.WRAP);
		label.setText("Available hook Instances:");
		GridData labelgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		labelgd.horizontalSpan = 1;
		label.setLayoutData(labelgd);
		hookinstancescombo = new Combo(composite,SWT.DROP_DOWN|SWT.READ_ONLY);
		GridData combogd = new GridData();
		combogd.horizontalAlignment = GridData.FILL;
		combogd.grabExcessHorizontalSpace = false;
		combogd.horizontalSpan = 2;
		hookinstancescombo.setLayoutData(combogd);
		
		hookexecutionslist = new ListDialogField(new HookFieldsAdapter(), hookexecutionslistbuttons ,new HookExecutionsListLablelProvider());
		hookexecutionslist.setLabelText("Hook Advice Precedence: ");
		hookexecutionslist.setRemoveButtonIndex(2);
		hookexecutionslist.setUpButtonIndex(3);
		hookexecutionslist.setDownButtonIndex(4);
		hookexecutionslist.doFillIntoGrid(composite,3);
	    GridData hgd = (GridData) hookexecutionslist.getListControl(null).getLayoutData();
	    hgd.grabExcessVerticalSpace=false;
	    hgd.widthHint = 300;
	    hgd.heightHint = 10;

		String[] hookexecutionsbuttonnames = new String[] {
				"Invoke before advice on instantiated hook",
				"Invoke around advice on instantiated hook",
				"Invoke after advice on instantiated hook"};
		hookexecutionsbuttongroup = new SelectionButtonDialogFieldGroup(SWT.CHECK, hookexecutionsbuttonnames, 1);
		hookexecutionsbuttongroup.setLabelText("Select Hook Behavior method executions:");
		
		// The group label spans the full row; then an empty cell in the first column indents the
		// checkboxes, which span the remaining two columns.
		Control hookLabelControl= hookexecutionsbuttongroup.getLabelControl(composite);
		LayoutUtil.setHorizontalSpan(hookLabelControl,3);

		DialogField.createEmptySpace(composite);
		Control hookButtonGroup= hookexecutionsbuttongroup.getSelectionButtonsGroup(composite);
		LayoutUtil.setHorizontalSpan(hookButtonGroup,2);
	    
		String[] connectorgenerationoptionsbuttonnames = new String[]{"Static connector"};
		connectorgenerationoptionsbuttongroup = new SelectionButtonDialogFieldGroup(SWT.CHECK, connectorgenerationoptionsbuttonnames, 1);
		connectorgenerationoptionsbuttongroup.setLabelText("Connector generation options:");
		
		Control connectorLabelControl= connectorgenerationoptionsbuttongroup.getLabelControl(composite);
		LayoutUtil.setHorizontalSpan(connectorLabelControl,3);

		DialogField.createEmptySpace(composite);
		Control connectorButtonGroup= connectorgenerationoptionsbuttongroup.getSelectionButtonsGroup(composite);
		LayoutUtil.setHorizontalSpan(connectorButtonGroup,2);
		
		// Static connector is checked by default.
		connectorgenerationoptionsbuttongroup.getSelectionButton(0).setSelection(true);
		
		setControl(composite);
	}
	

	/**
	 * Returns every instance string in the combo, not only the selected one.
	 */
	public String[] getHookInstances(){
		return hookinstancescombo.getItems();
	}

	/**
	 * Returns the invocation entries in their current list order, which is the order the user set
	 * with Up and Down.
	 */
	public Object[] getBehaviorExecutions(){
		return hookexecutionslist.getElements().toArray();
	}

	public boolean isStaticConnector(){
		return connectorgenerationoptionsbuttongroup.getSelectionButton(0).getSelection();
	}


	/**
	 * 	The listener adds the selected advice invocations to the precedence list.
	 */
	private class HookFieldsAdapter implements  IStringButtonAdapter, IDialogFieldListener, IListAdapter{

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter#changeControlPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
		 */
		public void changeControlPressed(DialogField field) {}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener#dialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
		 */
		public void dialogFieldChanged(DialogField field) {}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#customButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField, int)
		 */
		public void customButtonPressed(ListDialogField field, int index) {
			if (field == hookexecutionslist && hookinstancescombo.getSelectionIndex() != -1){
	        	// Needs an instance selected in the combo. updateInstances selects the first, so
	        	// there is one whenever instances exist; without instances Add does nothing.
	        	String instance = hookinstancescombo.getItem(hookinstancescombo.getSelectionIndex());
	        	// the instance text has the form "<type> <variable> ..."
		        String variable = instance.split(" ")[1];
				// Checked kinds are appended in the fixed order before, around, after. With none
				// checked nothing is added, and pressing Add again appends duplicates. Example:
				// instance "Foo h0" with before and after checked appends the invocation built for
				// h0 with BEFORE, then the one with AFTER.
				if (hookexecutionsbuttongroup.getSelectionButton(0).getSelection()){
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable,ZenmefenCodeGenerator.BEFORE));
				}
				if (hookexecutionsbuttongroup.getSelectionButton(1).getSelection()){
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable,ZenmefenCodeGenerator.AROUND));
				}
				if (hookexecutionsbuttongroup.getSelectionButton(2).getSelection()){
					hookexecutionslist.addElement(ZenmefenCodeGenerator.createInvocation(variable,ZenmefenCodeGenerator.AFTER));
				}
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


	private class HookExecutionsListLablelProvider extends LabelProvider {
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			// Entries are the values built by createInvocation and are shown through their
			// toString.
			return element.toString();
		}		
	}


	/**
	 * Replaces the combo items with each object's toString, which is also the text
	 * customButtonPressed splits for the variable name. select(0) picks the first item; with an
	 * empty array nothing is selected, so Add does nothing. Entries already in the precedence list
	 * are kept even when their instance is gone. Needs createControl to have run, since the combo
	 * is created there.
	 */
	public void updateInstances(Object[] objects){
		hookinstancescombo.removeAll();
		for (int i=0;i<objects.length;i++){
			hookinstancescombo.add(objects[i].toString());
		}
		hookinstancescombo.select(0);
	}

}
