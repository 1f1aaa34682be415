package ui.zenmefen.actions;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Project context menu action: adds the ZenmeFen nature to the selected (Java) project when it is
 * absent and removes it when present. ZenmefenNature.configure / deconfigure then edit the build
 * spec and the classpath.
 */
public class ZenmefenNatureAction implements IObjectActionDelegate {

	private IProject project;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Reset first, so a selection that yields no project leaves run with nothing to do.
		project = null;
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof IProject) {
				project = (IProject) element;
			} else if (element instanceof IJavaProject) {
				project = ((IJavaProject) element).getProject();
			} else if (element instanceof IAdaptable) {
				// The adapter may be null, and then run does nothing.
				project = (IProject) ((IAdaptable) element).getAdapter(IProject.class);
			}
		}
	}

	public void run(IAction action) {
		if (project == null) {
			return;
		}
		try {
			toggleNature(project);
		} catch (CoreException e) {
			// A failure to change the description is logged only, and the project keeps its
			// natures.
			ZenmefenPlugin.log(e);
		}
	}

	/**
	 * Adds the ZenmeFen nature to the project, or removes it when the project has it already.
	 */
	public static void toggleNature(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		Vector newNatures = new Vector();
		// Every occurrence of NATURE_ID is dropped, keeping the other natures in their order.
		for (int i = 0; i < natures.length; i++) {
			if (!natures[i].equals(ZenmefenPlugin.NATURE_ID)) {
				newNatures.add(natures[i]);
			}
		}
		// Equal sizes mean nothing was dropped, so the nature is absent and is appended. E.g.
		// ["java"] gives ["java", NATURE_ID], and ["java", NATURE_ID] gives ["java"].
		if (newNatures.size() == natures.length) {
			newNatures.add(ZenmefenPlugin.NATURE_ID);
		}
		description.setNatureIds((String[]) newNatures.toArray(new String[newNatures.size()]));
		project.setDescription(description, null);
	}
}
