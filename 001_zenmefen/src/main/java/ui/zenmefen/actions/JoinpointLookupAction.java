package ui.zenmefen.actions;

import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.editors.connectoreditor.ZenmefenConnectorEditor;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.resourcevisitors.JoinpointVisitor;
import ui.zenmefen.resourcevisitors.MarkerAddVisitor;
import ui.zenmefen.resourcevisitors.MarkerRemoveVisitor;
import ui.zenmefen.util.PluginInternalParser;
import ui.zenmefen.views.JoinPointView;

/**
 * Looks up the join points of the cutpoint selected in the connector editor,
 * or refreshes the advice markers when nothing is selected.
 */
public class JoinpointLookupAction extends Action{
	private IEditorPart activeEditor;
	/**
 	* The constructor.
 	*/
	public JoinpointLookupAction(String label){
		super(label);
	}
		
	/**
 	* Sets the connector editor this action works on.
 	*/
	public void setActiveEditor(IEditorPart part) {
		this.activeEditor = part;
	}


	public void run(){
		// The active editor must be a ZenmefenConnectorEditor. Any other editor throws here, outside
		// the try.
		ZenmefenConnectorEditor editor = (ZenmefenConnectorEditor) activeEditor;
		// we can assume that there is a project connected to the activated editor
		IFile editedFile = editor.getFile();

		String connector = editedFile.getLocation().toOSString();
		IProject project = editedFile.getProject();
		IJavaProject jp = JavaCore.create(project);

		TextSelection selection = (TextSelection)editor.getSelectionProvider().getSelection();
		String selectedInstance = selection.getText();

		try {
			// No selection means refreshing every advice marker in the project. Old markers are
			// removed before new ones are added, so none are duplicated or left stale.
			if (selectedInstance.equals("")){
				project.accept(new MarkerRemoveVisitor());
				project.accept(new MarkerAddVisitor());
			}
			else{
				PConnector pconnector = PluginInternalParser.parseConnector(connector, project);
				// A connector that fails to parse gives no lookup and no message.
				if(pconnector != null){
					for(int i = 0; i < pconnector.getCutpointDeclarations().getCutpointDeclarationsSize(); i++){
						PCutpointDeclaration declaration = pconnector.getCutpointDeclarations().getCutpointDeclarations(i);
						// The selection must be exactly the cutpoint name, with no surrounding
						// whitespace.
						if ( ( declaration.getCutpointDeclarationName()).equals(selectedInstance) ) {
							// collect the join points matching the first parameter of the selected cutpoint
							JoinpointVisitor visitor = 
									new JoinpointVisitor(declaration.getCutpointDeclarationParameters().getCutpointDeclarationParameter(0));
							// The visitor needs the Java project before it visits resources.
							visitor.init(jp);
							project.accept(visitor);
							// if view is not shown, show it && add input
							ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("zenmefen.jascojoinpointlookupview");
							((JoinPointView)ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("zenmefen.jascojoinpointlookupview")).addInput(visitor.getResults());
							// Only the first cutpoint with that name is looked up.
							break;
						}
					}
				}
			}
		}	
		catch(Exception e){
			ErrorHandler.printException(e.toString());
		}
 	}

}
