package ui.zenmefen.wizards.connectorwizard;

import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import ui.zenmefen.editors.ZenmefenCodeScanner;
import ui.zenmefen.resourcevisitors.CombinationStrategyVisitor;
import ui.zenmefen.util.ZenmefenCodeGenerator;

/**
 * Wizard page for the combination strategies of a new connector: a strategy of the project
 * ("p.S - 2 input hooks", found by CombinationStrategyVisitor) is applied to as many selected hook
 * instances, giving the line addCombinationStrategy(new p.S(hook0, hook1)); a new strategy class
 * can be created in the connector's source folder.
 */
public class NewConnectorCombinationStrategyPage extends WizardPage{

	private static String TITLE = "New ZenmeFen Connector";
	private static String DESCR = "Specify Combination Strategies";

	private IPackageFragmentRoot root;

	private Combo strategiescombo;
	private List hookinstanceslist;
	private List appliedlist;
	private Text txtPackage;
	private Text txtName;
	private Spinner spnHooks;
	/** the instances as of the last updateInstances call, shown once the control exists */
	private Object[] instances = new Object[0];
	/** the addCombinationStrategy lines, in order */
	private Vector applied = new Vector();

	public NewConnectorCombinationStrategyPage(String pageName) {
		super(pageName);
		setTitle(TITLE);
		setDescription(DESCR);
		// Complete from the start: the connector needs no combination strategy.
		setPageComplete(true);
	}

	/**
	 * The source folder the connector goes to: its project is searched for strategies and new
	 * ones are created in it.
	 */
	public void setPackageFragmentRoot(IPackageFragmentRoot root) {
		this.root = root;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		label(composite, "Available combination strategies:", 2);
		strategiescombo = new Combo(composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		strategiescombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button(composite, "Refresh").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				searchStrategies();
			}
		});

		label(composite, "Hook instances to combine (as many as the strategy's input hooks):", 2);
		hookinstanceslist = new List(composite, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		hookinstanceslist.setLayoutData(listData());
		button(composite, "Apply").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				applySelectedStrategy();
			}
		});

		label(composite, "Applied combination strategies:", 2);
		appliedlist = new List(composite, SWT.SINGLE|SWT.BORDER|SWT.V_SCROLL);
		appliedlist.setLayoutData(listData());
		button(composite, "Remove").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int i = appliedlist.getSelectionIndex();
				if (i != -1) {
					// The index is shared: applied and appliedlist must hold the same lines in the
					// same order.
					applied.removeElementAt(i);
					appliedlist.remove(i);
				}
			}
		});

		Group group = new Group(composite, SWT.NONE);
		group.setText("New combination strategy:");
		group.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		label(group, "Package:", 1);
		txtPackage = new Text(group, SWT.SINGLE|SWT.BORDER);
		txtPackage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label(group, "Name:", 1);
		txtName = new Text(group, SWT.SINGLE|SWT.BORDER);
		txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label(group, "Input hooks:", 1);
		spnHooks = new Spinner(group, SWT.BORDER);
		// Starts at 2 input hooks, range 1 to 99, no digits, step 1, page step 5.
		spnHooks.setValues(2, 1, 99, 0, 1, 5);
		button(group, "Create").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createStrategy(txtPackage.getText().trim(), txtName.getText().trim(), spnHooks.getSelection());
			}
		});

		// Instances passed in before this control existed are only shown now.
		updateInstances(instances);
		searchStrategies();
		setControl(composite);
	}

	private static void label(Composite parent, String text, int span) {
		Label label = new Label(parent, SWT.LEFT|SWT.WRAP);
		label.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		label.setLayoutData(gd);
	}

	private static Button button(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		return button;
	}

	private static GridData listData() {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 60;
		gd.widthHint = 300;
		return gd;
	}

	public void setVisible(boolean visible) {
		// strategies written since the page was made
		if (visible)
			searchStrategies();
		super.setVisible(visible);
	}

	/**
	 * Fills the combo with the strategies of the project, "p.S - 2 input hooks", and selects the
	 * first.
	 */
	public void searchStrategies() {
		// Before createControl there is nothing to fill.
		if (strategiescombo == null)
			return;
		strategiescombo.removeAll();
		// The combo is still emptied when there is no source folder, so no stale strategies
		// remain.
		if (root == null)
			return;
		CombinationStrategyVisitor visitor = new CombinationStrategyVisitor();
		try {
			root.getJavaProject().getProject().accept(visitor);
		} catch (CoreException e) {
			// The combo is then filled with whatever the visitor collected before the failure.
			setErrorMessage(e.getMessage());
		}
		Vector results = visitor.getResults();
		for (int i = 0; i < results.size(); i++)
			strategiescombo.add((String) results.elementAt(i));
		// On an empty combo SWT ignores this, so getSelectionIndex stays -1.
		strategiescombo.select(0);
	}

	public String[] getStrategies() {
		// Needs createControl to have run.
		return strategiescombo.getItems();
	}

	/**
	 * Applies the strategy chosen in the combo to the hook instances selected in the list.
	 */
	private void applySelectedStrategy() {
		int[] selected = hookinstanceslist.getSelectionIndices();
		String[] variables = new String[selected.length];
		for (int i = 0; i < selected.length; i++)
			variables[i] = variable(instances[selected[i]]);
		// With nothing in the combo the message is shown and nothing is added.
		if (strategiescombo.getSelectionIndex() == -1)
			setErrorMessage("There is no combination strategy to apply.");
		else
			applyStrategy(strategiescombo.getItem(strategiescombo.getSelectionIndex()), variables);
	}

	/**
	 * Adds addCombinationStrategy(new p.S(hook0, hook1)); for a strategy entry "p.S - 2 input
	 * hooks" and the hook instance variables; false (with an error message) when their number
	 * does not match.
	 */
	public boolean applyStrategy(String strategy, String[] variables) {
		String name = strategy;
		int inputs = variables.length;
		// "p.S - 2 input hooks": name "p.S", and the count runs from after " - " to the next
		// space, giving 2. An entry without " - " takes the number of variables as its count, so
		// it always matches.
		int i = strategy.indexOf(" - ");
		if (i != -1) {
			name = strategy.substring(0, i);
			// The count must be a number followed by a space, or this throws.
			inputs = Integer.parseInt(strategy.substring(i + 3, strategy.indexOf(' ', i + 3)));
		}
		// For example, selecting one instance for "p.S - 2 input hooks" gives "Select 2 hook
		// instance(s) for p.S.".
		if (inputs != variables.length) {
			setErrorMessage("Select " + inputs + " hook instance(s) for " + name + ".");
			return false;
		}
		String line = "addCombinationStrategy(new " + name + "(";
		for (int j = 0; j < variables.length; j++)
			line += (j == 0 ? "" : ", ") + variables[j];
		line += "));";
		applied.add(line);
		// Before createControl the line is kept only in applied.
		if (appliedlist != null)
			appliedlist.add(line);
		setErrorMessage(null);
		return true;
	}

	/**
	 * Writes a new strategy class <package>.<name> with the given number of input hooks into the
	 * source folder and lists it; null (with an error message) when that fails.
	 */
	public ICompilationUnit createStrategy(String packageName, String name, int hooks) {
		// an invalid package name fails in createPackageFragment
		if (root == null || !ZenmefenCodeScanner.isIdentifier(name)) {
			setErrorMessage("Please enter a valid name for the strategy.");
			return null;
		}
		try {
			// The default package already exists in the root. Named packages go through
			// createPackageFragment with force.
			IPackageFragment pack = packageName.equals("") ? root.getPackageFragment("")
					: root.createPackageFragment(packageName, true, null);
			String code = ZenmefenCodeGenerator.createCombinationStrategy(packageName, name, hooks);
			// the generator always writes a package declaration
			if (packageName.equals(""))
				code = code.substring(code.indexOf("import"));
			// force true replaces an existing unit of that name.
			ICompilationUnit unit = pack.createCompilationUnit(name + ".java", code, true, null);
			searchStrategies();
			// Must match the visitor's entry text exactly; if it does not, indexOf gives -1 and
			// select ignores it.
			String entry = (packageName.equals("") ? "" : packageName + ".") + name + " - " + hooks + " input hooks";
			strategiescombo.select(strategiescombo.indexOf(entry));
			setErrorMessage(null);
			return unit;
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
			return null;
		}
	}

	/**
	 * The applied strategies' lines, or null when there are none.
	 */
	public String getCombinationStrategy() {
		if (applied.isEmpty())
			return null;
		String result = "";
		for (int i = 0; i < applied.size(); i++)
			result += (i == 0 ? "" : System.getProperty("line.separator")) + applied.elementAt(i);
		return result;
	}

	// the instance text has the form "<type> <variable> = new ..."
	private static String variable(Object instance) {
		// "int h0 = new ..." gives "h0"; text without a space throws.
		return instance.toString().split(" ")[1];
	}

	/**
	 * Shows the objects' toString, in order. May be called before createControl.
	 */
	public void updateInstances(Object[] objects){
		// The array itself is kept; applySelectedStrategy indexes into it.
		instances = objects;
		if (hookinstanceslist == null)
			return;
		hookinstanceslist.removeAll();
		for (int i=0;i<objects.length;i++){
			hookinstanceslist.add(objects[i].toString());
		}
	}
}
