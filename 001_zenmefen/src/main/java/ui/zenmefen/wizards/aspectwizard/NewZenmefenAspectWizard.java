package ui.zenmefen.wizards.aspectwizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * File > New > ZenmeFen > Aspect: one page, which writes and opens the .asp file on finish.
 */
public class NewZenmefenAspectWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private NewZenmefenAspectWizardPage page;

	public NewZenmefenAspectWizard() {
		setWindowTitle("New ZenmeFen Aspect");
		setDefaultPageImageDescriptor(ZenmefenPlugin.getImageDescriptor(ZenmefenPlugin.ASPECT_ICON));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Kept for addPages, where the page takes its initial source folder and package from it.
		this.selection = selection;
	}

	public void addPages() {
		// Created only in addPages, so getAspectPage returns null before that.
		page = new NewZenmefenAspectWizardPage();
		addPage(page);
		// source folder and package from the selected project, folder or package
		page.init(selection);
	}

	public boolean performFinish() {
		// The page writes and opens the file; false keeps the wizard open.
		return page.performFinish();
	}

	public NewZenmefenAspectWizardPage getAspectPage() {
		return page;
	}
}
