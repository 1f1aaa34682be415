/*
 * Attaches an advice marker to a line of a workspace file. The marker records the message, plus
 * the connector's source file and name under custom attribute keys. The marker is created and
 * filled inside a workspace runnable handed to the workspace's run method, so the creation and its
 * attribute writes happen as one workspace operation.
 */
package ui.zenmefen.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.IProgressMonitor;

import ui.zenmefen.core.ZenmefenPlugin;

public class AdviceSourceMarkerer
{
    public static void markSourceWithAdvice(final IFile file, final int linenumber, 
	    final String connectorfile, final String connectorname,
	    final String message)
    {
	IWorkspaceRunnable r = new IWorkspaceRunnable() {
		public void run(IProgressMonitor monitor)
		{
		    try {
                        IMarker marker = file.createMarker("zenmefen.jascoadvicemarker");
                        
                        marker.setAttribute(IMarker.LINE_NUMBER, linenumber);
                        marker.setAttribute(IMarker.MESSAGE, message);
                        
                        marker.setAttribute("sourcefileForConnector", connectorfile);
                        marker.setAttribute("connectorName", connectorname);
                        
		    } catch (Exception e) {System.out.println(e);}
		}
	    };
	    try {
                // Failures here and inside the runnable are only printed, so the caller gets no
                // result to check.
                ZenmefenPlugin.getWorkspace().run(r, null);
	    } catch (Exception e) {System.out.println(e);}
    }
}
