package ui.zenmefen.errorhandling;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

import ui.zenmefen.core.ZenmefenPlugin;

public class ErrorHandler {
    
    /**
     * Shows the message in a modal error dialog on the active window, so it must run on the UI
     * thread while a window is open.
     */
    public static void printException(String exception){
        IWorkbenchWindow workbench= ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow();
        Shell shell= workbench.getShell();
        MessageDialog.openError(
                shell, 
                "ZenmeFenDT Error", 
                new StringBuffer("An error has occured: ").append(exception).toString());
    }
}
