package ui.zenmefen.resourcevisitors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * This class can be used by the zenmefen builder as a visitor to remove all
 * zenmefen advice markers from the java source
 *
 */
public class MarkerRemoveVisitor implements IResourceVisitor{
	/**
	 * Only .java files are touched. Other files and folders are passed over, and the walk goes on.
	 */
	public boolean visit(IResource resource) throws CoreException {
		if(resource instanceof IFile){
			try{
				IFile file = (IFile) resource;		
				if(file.getFileExtension().equals("java")){
					// Removes markers of this type and its subtypes at depth one, which for a file
					// means the file itself.
					file.deleteMarkers("zenmefen.jascoadvicemarker", true, IResource.DEPTH_ONE);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return true;
	}
}
