package ui.zenmefen.wizards.connectorwizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Wizard page for the combination strategies of a new connector. For now it only lists the
 * hook instances created on the instance creation page.
 */
public class NewConnectorCombinationStrategyPage extends WizardPage{

	private static String TITLE = "New ZenmeFen Connector";
	private static String DESCR = "Specify Combination Strategies";

	private List hookinstanceslist;
	/** the instances as of the last updateInstances call, shown once the control exists */
	private Object[] instances = new Object[0];

	public NewConnectorCombinationStrategyPage(String pageName) {
		super(pageName);
		setTitle(TITLE);
		setDescription(DESCR);
		setPageComplete(true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		Label label = new Label(composite, SWT.LEFT|SWT.WRAP);
		label.setText("Available hook Instances:");
		hookinstanceslist = new List(composite, SWT.SINGLE|SWT.BORDER|SWT.V_SCROLL);
		hookinstanceslist.setLayoutData(new GridData(GridData.FILL_BOTH));
		updateInstances(instances);

		setControl(composite);
	}

	/**
	 * Shows the objects' toString, in order. May be called before createControl.
	 */
	public void updateInstances(Object[] objects){
		instances = objects;
		if (hookinstanceslist == null)
			return;
		hookinstanceslist.removeAll();
		for (int i=0;i<objects.length;i++){
			hookinstanceslist.add(objects[i].toString());
		}
	}
}
