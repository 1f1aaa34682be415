/*
 * Contributes ZenmeFen actions to connector editors. One Introspector action and one Joinpoint
 * Lookup action are built in the constructor and shared by the ZenmeFen menu and the toolbar, so
 * both places show the same action objects. Each time the workbench switches the active editor,
 * setActiveEditor passes the new editor to both actions, which then work on it.
 */
package ui.zenmefen.editors.connectoreditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

import ui.zenmefen.actions.IntrospectorAction;
import ui.zenmefen.actions.JoinpointLookupAction;
import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;

/**
 * Adds a ZenmeFen menu and two toolbar buttons to connector editors, both acting on whichever editor
 * is active.
 */
public class ZenmefenConnectorEditorActionContributor extends BasicTextEditorActionContributor {
	
    /**
     * Created once in the constructor and reused for both the menu and the toolbar; it is never
     * replaced afterwards.
     */
    private IntrospectorAction introspectorAction= null;
    private JoinpointLookupAction joinpointLookupAction = null;
    
	public ZenmefenConnectorEditorActionContributor() {
		super();
		
        // actions shown in the toolbar
        introspectorAction= new IntrospectorAction("Introspector");
        introspectorAction.setToolTipText("Introspector");
        joinpointLookupAction = new JoinpointLookupAction("Joinpoint Lookup");
        joinpointLookupAction.setToolTipText("Joinpoint Lookup");
        
        // If either image fails to load, the failure is reported through ErrorHandler and
        // construction still finishes; the actions keep their text labels.
        try {
            introspectorAction.setImageDescriptor(ZenmefenPlugin.getImageDescriptor("introspector.gif"));
            joinpointLookupAction.setImageDescriptor(ZenmefenPlugin.getImageDescriptor("joinpoint_lookup.gif"));
        }catch (Exception e) {
            ErrorHandler.printException(e.toString());
        }
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IEditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
     */
    public void contributeToMenu(IMenuManager menuManager) {
        super.contributeToMenu(menuManager);
        MenuManager jascomenu= new MenuManager("ZenmeFen");
        // The ZenmeFen submenu goes right after the item with id "additions" in the given menu
        // manager.
        menuManager.insertAfter("additions", jascomenu);
        jascomenu.add(introspectorAction);
        jascomenu.add(joinpointLookupAction);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
     */
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        super.contributeToToolBar(toolBarManager);
        // The separator keeps the ZenmeFen buttons apart from the inherited text editor buttons.
        toolBarManager.add(new Separator());
        toolBarManager.add(introspectorAction);
        toolBarManager.add(joinpointLookupAction);
    }
    
    /*
     * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.IActionBars, org.eclipse.ui.IWorkbenchPage)
     */
    public void init(IActionBars bars, IWorkbenchPage page) {
        // Only delegates to the superclass; the ZenmeFen actions are already set up in the
        // constructor.
        super.init(bars, page);
    }
    
    public void setActiveEditor(IEditorPart targetEditor) {
        // The superclass call comes first, so the inherited text editor actions follow the new
        // editor too; after that, both shared actions are pointed at it.
        super.setActiveEditor(targetEditor);
        // set the new active editor
        introspectorAction.setActiveEditor(targetEditor);
        joinpointLookupAction.setActiveEditor(targetEditor);
    }
    
}
