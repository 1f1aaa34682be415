package ui.zenmefen.builders;

import zenmefen.util.javacompiler.CompileError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;

/**
 * Abstract visitor class used during incremental/full builds to build
 * ZenmeFen files.
 */
public abstract class ZenmefenBuildVisitor implements IResourceVisitor, IResourceDeltaVisitor
{
	/**
	 * Method visit.
	 * @param resource
	 * @return boolean
	 * @throws CoreException
	 */
	public boolean visit(IResource resource) throws CoreException
	{
		// Used for full builds; the resource's own result decides whether its children are
		// visited.
		return build(resource);
	} 
  
	/**
	 * Method visit.
	 * @param delta
	 * @return boolean
	 * @throws CoreException
	 */
	public boolean visit(IResourceDelta delta) throws CoreException
	{
		// Used for incremental builds; each resource in the delta goes through the same build
		// method, except a removed one: ZenmefenResourceChangeListener deletes its classes.
		if (delta.getKind() == IResourceDelta.REMOVED)
			return false;
		return build(delta.getResource());
	}
  
	/**
	 * Build the resource.
	 */
	protected abstract boolean build(IResource resource);

	/**
	 * Whether the file holds anything to build; the stream read for it is closed again.
	 */
	protected boolean hasContents(IFile file) throws CoreException, IOException {
		InputStream contents = file.getContents();
		try {
			return contents.read() != -1;
		} finally {
			contents.close();
		}
	}

	/**
	 * Remove problem markers in files that have been modified/built.
	 * @param file the file whose problem markers are removed.
	 */
	protected void removeProblemMarkers(IFile file) {
		try {
			// Also removes subtypes of problem markers on this file.
			file.deleteMarkers
				(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
		} catch (CoreException e) {
			ErrorHandler.printException(e.toString());
		}
	}
		
	/**
	 *  Add a problem marker in a file to show the location of a problem.
	 */
	protected void setMarker(IFile file,
							   CompileError error) {
		try {
            // The "//" line trailer has to be split off before the text is formatted and the line
            // is read.
            error = extractError(error);
			String errorstring = getError(error);
			
			// Compiler notes ("Note: ...") get no marker.
			if (!errorstring.startsWith("Note:")) {
				IMarker marker = file.createMarker(IMarker.PROBLEM);
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				marker.setAttribute(IMarker.LINE_NUMBER, error.getLineNumber());
				marker.setAttribute(IMarker.MESSAGE, errorstring);
			}
		} catch (CoreException e) {
			ErrorHandler.printException(e.toString());
		}	
	}

	private String getError(CompileError error) {
		String result = "";
		String errorstring = error.getErrorString();
		
		BufferedReader reader =
			new BufferedReader(new StringReader(errorstring)); 

		Vector lines = new Vector();
		String [] errors = new String [1];
		
		boolean continuereading = true;
		try
		{
			while (continuereading) {
				String line = reader.readLine(); 
				if (line != null)
					lines.add(line);
				else
					continuereading = false;
			}
			errors = new String[lines.size()];
			for (int i = 0; i < lines.size(); i++)
				errors[i] = (String)lines.elementAt(i);
		}
		catch (Exception e)
		{
			ErrorHandler.printException(e.toString());
		}
						
		int length = errors.length;
		// a trailing caret line marks the source line and caret; skip both
		if (length > 0 && errors[length-1].indexOf('^') != -1) {
			for (int i = 0; i < length - 2; i ++)
				result += " " + errors[i];
		}
		else {
			for (int i = 0; i < length; i ++)
				result += " " + errors[i]; 
		}
		
		// Removes the spaces added while joining lines.
		while (result.length() > 0 && result.charAt(0) == ' ')
			result = result.substring(1);

		char [] errorchar = result.toCharArray();
		// Tabs and other whitespace become spaces, so the marker text reads as a single line.
		for (int i = 0; i < errorchar.length; i++) {
			if (Character.isWhitespace(errorchar[i]))
				errorchar[i] = ' ';
		}
		
		return new String(errorchar);
	}
	
    private CompileError extractError(CompileError error) {
        String errorstring = error.getErrorString();
        // A trailing "//n" gives the real line number. Example: "bad call //12" then a line break
        // then "detail" gives line 12, and "//12" is removed from the text.
        int documentationindex = errorstring.lastIndexOf("//");
        
        int restindex = errorstring.indexOf(ZenmefenPlugin.LINE_SEPARATOR, documentationindex + 1);
        if (documentationindex != -1 && restindex != -1) {
            try {
                int reallinenumber = Integer.parseInt(errorstring.substring(documentationindex+2, restindex));
                String realerror = errorstring.substring(0, documentationindex) + ZenmefenPlugin.LINE_SEPARATOR + errorstring.substring(restindex + ZenmefenPlugin.LINE_SEPARATOR.length());
                return new CompileError(error.getSourceName(), reallinenumber, realerror);
            } catch (NumberFormatException e) {
                // a "//" comment of the source line, not a line number
            }
        }
        
        return error;
    }
}
