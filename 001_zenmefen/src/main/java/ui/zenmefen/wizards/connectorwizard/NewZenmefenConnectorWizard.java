/*
 * Runs a four-page wizard that creates a connector file. The source folder chosen on the first
 * page decides the project searched for hooks and combination strategies. getNextPage refreshes
 * that project each time the user leaves the first page, and searches hooks again only when the
 * project actually changed. On finish, createConnector gathers every page's values into a
 * Connector. performFinish generates the code from it, writes the file through the first page and
 * opens it in an editor.
 */
package ui.zenmefen.wizards.connectorwizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.util.Connector;
import ui.zenmefen.util.ZenmefenCodeGenerator;

/**
 * File > New > ZenmeFen > Connector: name, package and traversal, hook instances with their
 * contexts, advice precedence and static flag, combination strategies. Finish writes the .con
 * (or .trv) with ZenmefenCodeGenerator.createConnector and opens it.
 */
public class NewZenmefenConnectorWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private NewConnectorWizardPage connectorPage;
	private NewConnectorInstanceCreationPage instancePage;
	private NewConnectorPrecendencePage precedencePage;
	private NewConnectorCombinationStrategyPage combinationPage;

	public NewZenmefenConnectorWizard() {
		setWindowTitle("New ZenmeFen Connector");
		setDefaultPageImageDescriptor(ZenmefenPlugin.getImageDescriptor(ZenmefenPlugin.CONNECTOR_ICON));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	public void addPages() {
		connectorPage = new NewConnectorWizardPage("NewConnectorWizardPage");
		instancePage = new NewConnectorInstanceCreationPage("NewConnectorInstanceCreationPage", selection);
		precedencePage = new NewConnectorPrecendencePage("NewConnectorPrecendencePage");
		combinationPage = new NewConnectorCombinationStrategyPage("NewConnectorCombinationStrategyPage");
		// The order of addPage calls is the order Next walks through the pages.
		addPage(connectorPage);
		addPage(instancePage);
		addPage(precedencePage);
		addPage(combinationPage);
		// Must run before setProject, which reads the project and source folder that init derives
		// from the selection.
		connectorPage.init(selection);
		instancePage.setCodeGenerationPage(precedencePage);
		instancePage.setCombinationPage(combinationPage);
		setProject();
	}

	// the hooks and strategies are looked up in the project of the chosen source folder
	private void setProject() {
		IJavaProject project = connectorPage.getJavaProject();
		// With no Java project the instance page keeps the project it had.
		if (project != null)
			instancePage.setProject(project.getProject());
		combinationPage.setPackageFragmentRoot(connectorPage.getPackageFragmentRoot());
	}

	public IWizardPage getNextPage(IWizardPage page) {
		if (page == connectorPage) {
			IJavaProject project = connectorPage.getJavaProject();
			// The comparison runs before setProject updates the instance page; e.g. switching to
			// another source folder of the same project leaves the hook list as it is.
			boolean changed = project != null && !project.getProject().equals(instancePage.getProject());
			setProject();
			if (changed)
				instancePage.searchHooks();
			// Refreshed on every departure from the first page, since the traversal field may have
			// changed.
			instancePage.setTraversal(connectorPage.getTraversal() != null);
		}
		return super.getNextPage(page);
	}

	public NewConnectorWizardPage getConnectorPage() {
		return connectorPage;
	}

	public NewConnectorInstanceCreationPage getInstancePage() {
		return instancePage;
	}

	public NewConnectorPrecendencePage getPrecedencePage() {
		return precedencePage;
	}

	public NewConnectorCombinationStrategyPage getCombinationPage() {
		return combinationPage;
	}

	/**
	 * The connector model of the pages.
	 */
	public Connector createConnector() {
		Connector connector = new Connector(connectorPage.getConnectorName(), connectorPage.getPackageText());
		Object[] hooks = instancePage.getConnectorInstances();
		String[] instances = new String[hooks.length];
		for (int i = 0; i < hooks.length; i++)
			instances[i] = hooks[i].toString();
		connector.setInstances(instances);
		connector.setBehavior(precedencePage.getBehaviorExecutions());
		// Null when no strategy was applied.
		connector.setCombinationStrategy(combinationPage.getCombinationStrategy());
		connector.setTraversal(connectorPage.getTraversal());
		connector.setStatic(precedencePage.isStaticConnector());
		return connector;
	}

	public boolean performFinish() {
		IFile file;
		try {
			// A CoreException keeps the wizard open with a dialog, because returning false cancels
			// the finish.
			file = connectorPage.createFile(ZenmefenCodeGenerator.createConnector(createConnector()));
		} catch (CoreException e) {
			MessageDialog.openError(getShell(), "New ZenmeFen Connector", e.getMessage());
			return false;
		}
		try {
			// The file is already written, so a failure to open the editor is only logged and the
			// wizard still closes.
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (PartInitException e) {
			ZenmefenPlugin.log(e);
		}
		return true;
	}
}
