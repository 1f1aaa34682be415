package ui.zenmefen.errorhandling;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ui.zenmefen.core.ZenmefenPlugin;

public class ErrorHandler {
    
    /**
     * Logs the message and shows it in an error dialog. The dialog is opened later on the UI
     * thread, so a build or any other thread never waits for it.
     */
    public static void printException(final String exception){
        final String message = new StringBuffer("An error has occured: ").append(exception).toString();
        ZenmefenPlugin.log(new Status(IStatus.ERROR, ZenmefenPlugin.PLUGIN_ID, message));
        if (!PlatformUI.isWorkbenchRunning())
            return;
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window= ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow();
                // without an active window the dialog has no parent
                Shell shell= window == null ? null : window.getShell();
                MessageDialog.openError(shell, "ZenmeFenDT Error", message);
            }
        });
    }
}
