package ui.zenmefen.actions;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;

/**
 * @see IEditorActionDelegate
 */
public class AdviceActionDelegate extends AbstractRulerActionDelegate {

	private IEditorPart editor = null;
	private IVerticalRulerInfo rulerInfo = null;
	/**
	 * Connector submenus built for the current menu, so that markers of one connector on the
	 * clicked line share a single submenu. It is emptied again after each build.
	 */
	private Vector connectorsubmenus = new Vector();

    public void setActiveEditor(IAction callerAction, IEditorPart targetEditor) {
		editor = targetEditor;
		rulerInfo = null;
		super.setActiveEditor(callerAction, targetEditor);
		// The workbench creates this delegate while the ruler menu is being shown when the editor
		// was opened before the plug-in started; the listener registered above comes too late
		// for that menu, so its entries are added here.
		Control control = rulerInfo == null ? null : rulerInfo.getControl();
		Menu menu = control == null || control.isDisposed() ? null : control.getMenu();
		IMenuManager manager = menu == null ? null : (IMenuManager) menu.getData(MenuManager.MANAGER_KEY);
		if (manager != null && manager.getItems().length > 0)
			menuAboutToShow(manager);
    }

	/**
	 * Keeps the ruler so menuAboutToShow can read the clicked line. The returned action is the
	 * menu entry itself: enabled on an advised line, it opens the first connector advising it.
	 */
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		this.rulerInfo = rulerInfo;
		return new GotoConnectorAction();
	}

	private class GotoConnectorAction extends Action implements IUpdate {
		GotoConnectorAction() {
			super("ZenmeFen Advice");
		}

		public void update() {
			setEnabled(getAdviceMarkers().size() > 0);
		}

		public void run() {
			Vector markers = getAdviceMarkers();
			if (markers.size() > 0)
				new AdviceMenuConnectorAction("", ((IMarker) markers.elementAt(0)).getAttribute("connectorName", ""),
						((IMarker) markers.elementAt(0)).getResource().getProject()).run();
		}
	}

	/**
	 * The advice markers on the line of the ruler's last click; none when the editor has no file.
	 */
	private Vector getAdviceMarkers() {
		Vector result = new Vector();
		try {
			if (editor == null || rulerInfo == null || !(editor.getEditorInput() instanceof IFileEditorInput))
				return result;
			IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
			IMarker[] markers = file.findMarkers("zenmefen.jascoadvicemarker", true, IResource.DEPTH_ONE);
			// The ruler line is zero-based and marker LINE_NUMBER is one-based.
			int clickedline = rulerInfo.getLineOfLastMouseButtonActivity() + 1;
			for (int j = 0; j < markers.length; j++) {
				if (markers[j].getAttribute(IMarker.LINE_NUMBER, -1) == clickedline)
					result.add(markers[j]);
			}
		} catch (CoreException e) {
			ZenmefenPlugin.log(e);
		}
		return result;
	}

	/**
	 * Returns the first collected submenu whose text equals name, or null. A null name never
	 * matches, so it always gets a new submenu.
	 */
	private MenuManager submenuExists(String name){
		MenuManager result = null;
		for(int i=0; i < connectorsubmenus.size();i++){
			MenuManager menu = (MenuManager) connectorsubmenus.elementAt(i);
			if(menu.getMenuText().equals(name)){
				result = menu;
				break;
			}
		}
		return result;
	}

	public void menuAboutToShow(IMenuManager manager) {
		// updates the menu entry of this delegate
		super.menuAboutToShow(manager);
		try{
			// get the current project, aspectfile
			IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();

			// the advice markers of the clicked line; the submenu only for a line with advice
			Vector markers = getAdviceMarkers();
			if(markers.size() != 0){
				// lookup all progectconnectors for every 'if(they exist in the linenumber)''
				// in that linenumber
				MenuManager submenu= new MenuManager("Advised by ZenmeFen connector(s):");
				manager.add(submenu);

				for (int j = 0; j < markers.size(); j++) {
					IMarker marker = (IMarker) markers.elementAt(j);
					// add connector name, advice if needed
					String connectorname = (String)marker.getAttribute("connectorName");
					// Drops a fixed 17-character prefix of the marker message. A shorter
					// message throws here and ends the whole menu build.
					String hookname = ((String)marker.getAttribute(IMarker.MESSAGE)).substring(17);

					MenuManager consubmenu = submenuExists(connectorname);

					if(consubmenu == null){
						consubmenu= new MenuManager(connectorname);
						connectorsubmenus.add(consubmenu);

						consubmenu.add(new AdviceMenuConnectorAction("Go to definition",connectorname, file.getProject()));
						consubmenu.add(new Separator());

						submenu.add(consubmenu);
					}

					consubmenu.add(new AdviceMenuAspectAction(hookname, file.getProject()));
				}
			}
		}
		catch(Exception e){
			// Any failure is only logged. The menu keeps whatever was added before it.
			ErrorHandler.printException(e.toString());
		}
		finally{
			// Start from an empty list so the next menu does not reuse submenus from this one.
			connectorsubmenus = new Vector();
		}
	}

}
