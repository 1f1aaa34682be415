/*
 * Collects the source folder, package, name and optional traversal of a new connector, and writes
 * the generated connector text to a file. Validity is kept as four statuses: the container and
 * package statuses that NewTypeWizardPage maintains, and this page's own name and traversal
 * statuses. modifyText recomputes the last two on every edit of either text field, and on any
 * superclass field change once the controls exist. doStatusUpdate then passes all four to
 * updateStatus. createFile picks .con or .trv by whether a traversal was entered.
 */
package ui.zenmefen.wizards.connectorwizard;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ui.zenmefen.editors.ZenmefenCodeScanner;

/**
 * First page of the connector wizard: source folder, package, name and an optional traversal
 * (which makes it a traversal connector, .trv).
 */
public class NewConnectorWizardPage extends NewTypeWizardPage implements ModifyListener {

	private static String TITLE = "New ZenmeFen Connector";
	private static String DESCR = "Create a new ZenmeFen connector.";

	private Text txtName;
	private Text txtTraversal;

	/**
	 * Starts as an error so the page cannot complete before a name is typed; modifyText replaces
	 * it.
	 */
	private IStatus nameStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "Please enter a name.", null);
	/**
	 * OK at first because the traversal field starts empty, which means a normal connector.
	 */
	private IStatus traversalStatus = new Status(IStatus.OK, "ZenmeFenDT", IStatus.OK, "", null);

	public NewConnectorWizardPage(String pageName) {
		super(true, pageName);
		setTitle(TITLE);
		setDescription(DESCR);
	}

	/**
	 * Seeds the source folder and package from the selected element, then shows the initial
	 * statuses so the page opens incomplete.
	 */
	public void init(IStructuredSelection selection) {
		IJavaElement javaElement = getInitialJavaElement(selection);
		initContainerPage(javaElement);
		initTypePage(javaElement);
		doStatusUpdate();
	}

	private void doStatusUpdate() {
		// The container and package statuses come from NewTypeWizardPage; the most severe of the
		// four sets the message and whether the page is complete.
		updateStatus(new IStatus[] { fContainerStatus, fPackageStatus, nameStatus, traversalStatus });
	}

	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		// A package change can alter the traversal check, so both statuses are recomputed; before
		// createControl txtName is null and modifyText would fail on it, so only the status is
		// pushed.
		if (txtName != null)
			modifyText(null);
		else
			doStatusUpdate();
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// The same column count goes to every row so labels and fields line up.
		int nColumns = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);

		createContainerControls(composite, nColumns);
		createPackageControls(composite, nColumns);
		createSeparator(composite, nColumns);

		txtName = createText(composite, "Name:", nColumns);
		txtTraversal = createText(composite, "Traversal (optional):", nColumns);

		setControl(composite);
	}

	private Text createText(Composite composite, String label, int nColumns) {
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText(label);
		lbl.setLayoutData(new GridData());
		Text text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		text.addModifyListener(this);
		GridData data = new GridData();
		// The label takes one column and the text field the rest.
		data.horizontalSpan = nColumns - 1;
		data.widthHint = getMaxFieldWidth();
		text.setLayoutData(data);
		return text;
	}

	public void modifyText(ModifyEvent e) {
		// Empty is tested first so an empty name gets "Please enter a name." rather than the
		// invalid-identifier message.
		if (txtName.getText().equals(""))
			nameStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "Please enter a name.", null);
		else if (ZenmefenCodeScanner.isIdentifier(txtName.getText()))
			nameStatus = new Status(IStatus.OK, "ZenmeFenDT", IStatus.OK, "", null);
		else
			nameStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "The name you provided is not a valid identifier.", null);
		// a traversal connector declares its package
		if (getTraversal() != null && getPackageText().equals(""))
			traversalStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "A traversal connector needs a package.", null);
		else
			traversalStatus = new Status(IStatus.OK, "ZenmeFenDT", IStatus.OK, "", null);
		doStatusUpdate();
	}

	public String getConnectorName() {
		return txtName.getText();
	}

	/**
	 * The traversal, or null for a normal connector.
	 */
	public String getTraversal() {
		// A traversal of only spaces counts as none.
		String traversal = txtTraversal.getText().trim();
		return traversal.equals("") ? null : traversal;
	}

	/**
	 * Writes <Name>.con (or .trv) into the chosen source folder and package; an existing file is
	 * overwritten.
	 */
	public IFile createFile(String code) throws CoreException {
		// The default package needs no creation; otherwise createPackageFragment with force true
		// makes the package folders, e.g. "p.q" gives p/q.
		IPackageFragment pack = getPackageText().equals("") ? getPackageFragmentRoot().getPackageFragment("")
				: getPackageFragmentRoot().createPackageFragment(getPackageText(), true, null);
		// E.g. name "Log" with an empty traversal gives Log.con; with traversal "q.T" it gives
		// Log.trv.
		IFile file = ((IContainer) pack.getResource()).getFile(new org.eclipse.core.runtime.Path(
				getConnectorName() + (getTraversal() == null ? ".con" : ".trv")));
		// getBytes uses the platform's default charset.
		ByteArrayInputStream in = new ByteArrayInputStream(code.getBytes());
		// setContents with keepHistory true leaves the old contents in local history.
		if (file.exists())
			file.setContents(in, true, true, null);
		else
			file.create(in, true, null);
		return file;
	}
}
