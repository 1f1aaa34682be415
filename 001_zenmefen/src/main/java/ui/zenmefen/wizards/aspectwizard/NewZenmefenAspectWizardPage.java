/*
 * Provides a wizard page that collects a source folder, package, aspect name, initial hook and a
 * set of advice checkboxes, then writes a generated aspect source file into a project. Validation
 * is kept as four statuses: the inherited container and package statuses, plus nameStatus and
 * initialHookStatus. modifyText recomputes the last two on each edit of either text field, and
 * doStatusUpdate merges all four after every change. On finish, createAspect turns the widget
 * state into an Aspect and ZenmefenCodeGenerator renders it to text. performFinish then builds a
 * disk path from project location, source folder, package and name, writes the file, refreshes the
 * workspace and opens an editor on it.
 */
package ui.zenmefen.wizards.aspectwizard;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.editors.aspecteditor.ZenmefenAspectCodeScanner;
import ui.zenmefen.util.Aspect;
import ui.zenmefen.util.ZenmefenCodeGenerator;

/**
 * The page registers itself as the ModifyListener of both text fields, so each edit of either
 * field reruns modifyText's validation.
 */
public class NewZenmefenAspectWizardPage extends NewTypeWizardPage implements ModifyListener {

	private static final String PAGE_NAME = "NewZenmefenAspectWizardPage";
	
	private static final String TITLE = "ZenmeFen Aspect";
	
	private static final String DESCRIPTION = "Create a new ZenmeFen aspect.";
	
	private Text txtName;
	private Text txtInitialHook;
	
	private Button btnGenerateBeforeAdvice;
	private Button btnGenerateAroundAdvice;
	private Button btnGenerateAroundThrowingAdvice;
	private Button btnGenerateAroundReturningAdvice;
	private Button btnGenerateAfterAdvice;
	private Button btnGenerateAfterThrowingAdvice;
	private Button btnGenerateAfterReturningAdvice;
	
	/**
	 * Both statuses start as errors, so the page reports an error until modifyText has seen a
	 * valid name and a valid hook.
	 */
	private IStatus nameStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "Please enter a name.", null);
	private IStatus initialHookStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "Please enter an initial hook.", null);
	
	public NewZenmefenAspectWizardPage() {
		super(true, PAGE_NAME);
		setTitle(TITLE);
		setDescription(DESCRIPTION);
	}
	
	public void init(IStructuredSelection selection) {
		// Derives the initial Java element from the selection and seeds the source folder and
		// package fields from it, so the first status update already reflects those values.
		IJavaElement javaElement = getInitialJavaElement(selection);
		
		initContainerPage(javaElement);
		initTypePage(javaElement);
		
		doStatusUpdate();
	}
	
	private void doStatusUpdate() {
		// updateStatus reports the most severe entry of this array, so a single error in any of
		// the four blocks the page.
		IStatus[] status= new IStatus[] {
			fContainerStatus,									// SourceFolders
			fPackageStatus,										// Packages
			nameStatus,											// Name
			initialHookStatus									// InitialHook
		};
		updateStatus(status);
	}
	
	/**
	 * Re-merges after an inherited field (container or package) changes, so the name and hook
	 * statuses stay part of the displayed result instead of being replaced by the inherited ones
	 * alone.
	 */
	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		
		doStatusUpdate();
	}

	/**
	 * Creates an Aspect object based on the values of the different fields in this page.
	 * @return the aspect described by this page
	 */
	private Aspect createAspect(){
		// Reads raw widget text, so this only works after createControl has built the widgets;
		// nothing is revalidated here.
		String aspectName=txtName.getText();
		String packageName=getPackageText();
		String hookName=txtInitialHook.getText();
		

		
		// Each advice flag is only ever set to true; an unticked box leaves whatever default
		// Aspect holds for that advice.
		Aspect aspect=new Aspect(aspectName,packageName,hookName);
		//Now, add all the advices to the aspect
		if(btnGenerateBeforeAdvice.getSelection()){
			aspect.setBeforeAdvice(true);
		}
		if(btnGenerateAroundAdvice.getSelection()){
			aspect.setAroundAdvice(true);
		}
		if(btnGenerateAroundThrowingAdvice.getSelection()){
			aspect.setAroundThrowingAdvice(true);
		}
		if(btnGenerateAroundReturningAdvice.getSelection()){
			aspect.setAroundReturningAdvice(true);
		}
		if(btnGenerateAfterAdvice.getSelection()){
			aspect.setAfterAdvice(true);
		}
		if(btnGenerateAfterThrowingAdvice.getSelection()){
			aspect.setAfterThrowingAdvice(true);
		}
		if(btnGenerateAfterReturningAdvice.getSelection()){
			aspect.setAfterReturningAdvice(true);
		}
		
		return aspect;
	}
	
	public void createControl(Composite parent) {
		//Initialize various dialog units
		initializeDialogUnits(parent);
		
		//Create the main composite
		Composite composite = new Composite(parent, SWT.NONE);
		// Four columns: a label or spacer in the first, and the field or checkbox spanning the
		// remaining three, which is why the spans below are nColumns - 1.
		int nColumns = 4;
		
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;		
		composite.setLayout(layout);

		// Create controls
		createContainerControls(composite, nColumns);
		createPackageControls(composite, nColumns);

		// The separator divides the inherited folder and package controls from the aspect-specific
		// ones.
		createSeparator(composite, nColumns);
		
		Label lblAspectName = new Label(composite, SWT.NONE);
		lblAspectName.setText("Name:");
		lblAspectName.setLayoutData(new GridData());

		txtName = new Text(composite, SWT.SINGLE | SWT.BORDER);
		txtName.addModifyListener(this);
		GridData data = new GridData();
		data.horizontalSpan = nColumns - 1;
		// The inherited maximum field width keeps these fields aligned with the container and
		// package fields above.
		data.widthHint = getMaxFieldWidth();
		txtName.setLayoutData(data);
	
		//General info
		Label lblHookName = new Label(composite, SWT.NONE);
		lblHookName.setText("Initial Hook:");
		lblHookName.setLayoutData(new GridData());

		txtInitialHook = new Text(composite, SWT.SINGLE | SWT.BORDER);
		txtInitialHook.addModifyListener(this);
		data = new GridData();
		data.horizontalSpan= nColumns - 1;
		data.widthHint= getMaxFieldWidth();
		txtInitialHook.setLayoutData(data);
		
		//Behavior methods 
		Label lblBehaviorMethods = new Label(composite, SWT.NONE);
		lblBehaviorMethods.setText("Advices:");
		data=new GridData();
		// Spanning all four columns puts the heading on its own row.
		data.horizontalSpan=nColumns;
		lblBehaviorMethods.setLayoutData(data);
		
		// before()
		Label spacer = new Label(composite, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnGenerateBeforeAdvice = new Button(composite, SWT.CHECK);
		btnGenerateBeforeAdvice.setText("Generate before() advice");
		// All advices start unticked, so by default createAspect sets no advice flag.
		btnGenerateBeforeAdvice.setSelection(false);
		data = new GridData();
		data.horizontalSpan = nColumns-1;
		btnGenerateBeforeAdvice.setLayoutData(data);
		
		spacer = new Label(composite, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnGenerateAroundAdvice = new Button(composite, SWT.CHECK);
		btnGenerateAroundAdvice.setText("Generate around() advice");
		btnGenerateAroundAdvice.setSelection(false);
		data = new GridData();
		data.horizontalSpan = nColumns-1;
		btnGenerateAroundAdvice.setLayoutData(data);
		
		spacer = new Label(composite, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnGenerateAroundThrowingAdvice = new Button(composite, SWT.CHECK);
		btnGenerateAroundThrowingAdvice.setText("Generate around throwing() advice");
		btnGenerateAroundThrowingAdvice.setSelection(false);
		data = new GridData();
		data.horizontalSpan = nColumns-1;
		btnGenerateAroundThrowingAdvice.setLayoutData(data);
		
		spacer = new Label(composite, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnGenerateAroundReturningAdvice = new Button(composite, SWT.CHECK);
		btnGenerateAroundReturningAdvice.setText("Generate around returning() advice");
		btnGenerateAroundReturningAdvice.setSelection(false);
		data = new GridData();
		data.horizontalSpan = nColumns-1;
		btnGenerateAroundReturningAdvice.setLayoutData(data);
		
		spacer = new Label(composite, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnGenerateAfterAdvice = new Button(composite, SWT.CHECK);
		btnGenerateAfterAdvice.setText("Generate after() advice");
		btnGenerateAfterAdvice.setSelection(false);
		data = new GridData();
		data.horizontalSpan = nColumns-1;
		btnGenerateAfterAdvice.setLayoutData(data);
		
		spacer = new Label(composite, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnGenerateAfterThrowingAdvice = new Button(composite, SWT.CHECK);
		btnGenerateAfterThrowingAdvice.setText("Generate after throwing() advice");
		btnGenerateAfterThrowingAdvice.setSelection(false);
		data = new GridData();
		data.horizontalSpan = nColumns-1;
		btnGenerateAfterThrowingAdvice.setLayoutData(data);
		
		spacer = new Label(composite, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnGenerateAfterReturningAdvice = new Button(composite, SWT.CHECK);
		btnGenerateAfterReturningAdvice.setText("Generate after returning() advice");
		btnGenerateAfterReturningAdvice.setSelection(false);
		data = new GridData();
		data.horizontalSpan = nColumns-1;
		btnGenerateAfterReturningAdvice.setLayoutData(data);
		
		// Registering the composite as the page control is what makes the built widgets the page's
		// contents.
		setControl(composite);
	}

	/**
	 * Hook method that gets called when the package field has changed. The method
	 * validates the package name and returns the status of the validation.
	 * <p>
	 * This validation method ensures that the package name is not empty.
	 * </p>
	 *
	 * @return the status of the validation
	 */	
	protected IStatus packageChanged() {
		// The superclass result is still computed, so a non-empty package gets the standard
		// package-name check; an empty text is overridden with an error, meaning the default
		// package is not accepted.
		IStatus s = super.packageChanged();
		
		String packText = getPackageText();
		
		if (packText.equals("")) {
			return new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "Please enter a package.", null); //$NON-NLS-1$
		}
		else
			return s;
	}

	/*
	 * @see ModifyListener#modifyText(ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		// Both fields are revalidated whichever one fired, so the event itself is not needed. Each
		// field gets one of three outcomes: empty, a valid identifier (OK with an empty message),
		// or not an identifier.
		if (txtName.getText().equals("")) {
			nameStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "Please enter a name.", null);
		} else if (ZenmefenAspectCodeScanner.isIdentifier(txtName.getText()))
			nameStatus = new Status(IStatus.OK, "ZenmeFenDT", IStatus.OK, "", null);
		else
			nameStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "The name you provided is not a valid identifier.", null);
		
		if (txtInitialHook.getText().equals("")) {
			initialHookStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "Please enter an initial hook.", null);
		} else if (ZenmefenAspectCodeScanner.isIdentifier(txtInitialHook.getText()))
			initialHookStatus = new Status(IStatus.OK, "ZenmeFenDT", IStatus.OK, "", null);
		else
			initialHookStatus = new Status(IStatus.ERROR, "ZenmeFenDT", IStatus.ERROR, "The initial hook you provided is not a valid identifier.", null);
		
		doStatusUpdate();
	}

	/**
	 * Writes the generated aspect to disk, refreshes the workspace and opens an editor on it.
	 */
	public boolean performFinish() {
		//Compute several wizard-specific values
		StringBuffer sb;
		
		//Strip the project name out of the aspect's source path, if specified
		int i = getPackageFragmentRootText().indexOf('/');
		// The source folder text is either a project name alone or project/folder; e.g. demo/src
		// gives i = 4, projectName demo, and the rest, /src, becomes the source path below.
		// Without a slash the whole text is the project name and the source path stays empty.
		String projectName;
		if (i == -1)
			projectName = getPackageFragmentRootText();
		else
			projectName = getPackageFragmentRootText().substring(0, i);
		//Try to get the project object. In order to do this, we'll need the workspace root
		IProject project = getWorkspaceRoot().getProject(projectName);
		
		//Get the project location
		String projectPath = project.getLocation().toOSString();
		
		//Strip the relative source path of the aspect
		sb = new StringBuffer();
		if (i == -1)
			sb.append("");
		else {
			// The substring keeps its leading slash, so the result starts with a separator and can
			// be appended straight to projectPath; e.g. demo/src/main becomes /src/main, with each
			// slash then replaced by the first character of the plugin's separator.
			sb.append(getPackageFragmentRootText().substring(getPackageFragmentRootText().indexOf('/')));
			//Replace forward slashes with the system-dependent file separator
			sb = new StringBuffer(sb.toString().replace('/', ZenmefenPlugin.FILE_SEPARATOR.charAt(0)));
		}
		String sourcePath = sb.toString();
		
		//Get the package path
		sb = new StringBuffer(); 
		sb.append(ZenmefenPlugin.FILE_SEPARATOR);
		// Dots become separators, led by one separator: package a.b gives /a/b in that separator.
		sb.append(getPackageText().replace('.', ZenmefenPlugin.FILE_SEPARATOR.charAt(0) ));
		String packagePath = sb.toString();
		
		//Get the aspect path
		sb = new StringBuffer();
		sb.append(ZenmefenPlugin.FILE_SEPARATOR);
		sb.append(txtName.getText());
		// e.g. name Logger gives /Logger.asp.
		sb.append(".asp");
		String aspectPath = sb.toString();
		
		//Generate the skeleton aspect code
		String aspect = ZenmefenCodeGenerator.createAspect(createAspect());
		
		// The text written here was rendered just above from this page's own createAspect().
		// Writing is the only step whose failure keeps the wizard open.
		try {
			//Save the generated aspect to disk
			sb = new StringBuffer();
			sb.append(projectPath);
			sb.append(sourcePath);
			sb.append(packagePath);
			sb.append(aspectPath);
			// e.g. project location + /src + /a/b + /Logger.asp.
			String aspectFullPath = sb.toString();
			
			System.out.print("Saving aspect to " +aspectFullPath + "...");   
			//First, ensure that all preceding directories exist
			File aspectFile = new File(aspectFullPath);
			// mkdirs creates any missing package directories; its boolean result is not checked,
			// so a directory that could not be created surfaces as an IOException from FileWriter.
			aspectFile.getParentFile().mkdirs();
			//Now, perform the write-out operation
			BufferedWriter out = new BufferedWriter(new FileWriter(aspectFile));
			// finally closes the writer even when write throws; an IOException from either write
			// or close reaches the catch below.
			try {
				out.write(aspect);
			} finally {
				out.close();
			}
			
			System.out.print("OK\n");
		} catch (IOException ex) {
			System.out.print("FAILED\n");
			// the wizard stays open with the reason, and no editor opens on a missing file
			setErrorMessage("The aspect could not be written: " + ex.getMessage());
			return false;
		}

		try {
			//First, refresh the workspace
			System.out.print("Refreshing workspace...");   
			// The file was written through java.io rather than the workspace API, so the workspace
			// learns of it only through this refresh. A failed refresh is just printed and does
			// not stop the editor step.
			ZenmefenPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
			System.out.print("OK\n");
		} catch (CoreException ex) {
			System.out.print("FAILED\n");
		}
		
		try {
			//Open an editor for the created source path
			System.out.print("Opening editor...");   
			IWorkbenchPage page = ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			//Reconstruct the path relative to the project
			sb = new StringBuffer();
			// The same pieces without projectPath form a project-relative path, e.g.
			// /src/a/b/Logger.asp, which project.getFile resolves inside the project.
			sb.append(sourcePath);
			sb.append(packagePath);
			sb.append(aspectPath);
			// The final true activates the opened editor.
			IDE.openEditor(page, project.getFile(new Path(sb.toString())), true );
			System.out.print("OK\n");
		} catch (PartInitException ex) {
			System.out.print("FAILED\n");
		}

		// Returning true closes the wizard even when refreshing or opening the editor printed
		// FAILED.
		return true;
	}
}
