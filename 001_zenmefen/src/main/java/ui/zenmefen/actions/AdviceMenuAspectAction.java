package ui.zenmefen.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.ide.IDE;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.resourcevisitors.AspectLookupVisitor;

/**
 * Entry of the advice ruler menu, labelled with a hook name ("package.Aspect.Hook"), that opens
 * the .asp file declaring the hook.
 */
public class AdviceMenuAspectAction extends Action {

	/**
	 * The hook name is both the menu label and the key the visitor looks up, so it must be fully
	 * qualified, e.g. "package.Aspect.Hook".
	 */
	private String hookName;
	private IProject project;

	public AdviceMenuAspectAction(String hookName, IProject project) {
		super(hookName);
		this.hookName = hookName;
		this.project = project;
	}

	/**
	 * Looks the hook up in the aspects of the project and opens its aspect; nothing happens when no
	 * .asp file declares it.
	 */
	public void run() {
		try {
			AspectLookupVisitor visitor = new AspectLookupVisitor();
			visitor.init(hookName);
			project.accept(visitor);
			IFile file = visitor.getResult();
			// When no .asp file declares the hook, nothing opens and no message is shown.
			if (file != null)
				IDE.openEditor(ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (Exception e) {
			// Lookup and editor failures are only reported, so the menu action itself never
			// throws.
			ErrorHandler.printException(e.toString());
		}
	}
}
