package ui.zenmefen.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.ide.IDE;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.resourcevisitors.ConnectorLookupVisitor;

/**
 * Entry of the advice ruler menu that opens the .con file of a connector of the project.
 */
public class AdviceMenuConnectorAction extends Action {

	private String connectorName;
	private IProject project;

	/**
	 * The label shown in the menu may differ from connectorName, which alone is used for the
	 * lookup.
	 */
	public AdviceMenuConnectorAction(String label, String connectorName, IProject project) {
		super(label);
		this.connectorName = connectorName;
		this.project = project;
	}

	/**
	 * Looks the connector up by name in the project and opens it; nothing happens when no .con file
	 * declares it.
	 */
	public void run() {
		try {
			ConnectorLookupVisitor visitor = new ConnectorLookupVisitor();
			visitor.init(connectorName);
			project.accept(visitor);
			IFile file = visitor.getResult();
			// When no .con file declares the connector, nothing opens and no message is shown.
			if (file != null)
				IDE.openEditor(ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (Exception e) {
			// Lookup and editor failures are only reported, so the menu action itself never
			// throws.
			ErrorHandler.printException(e.toString());
		}
	}
}
