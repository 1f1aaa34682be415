package ui.zenmefen.resourcevisitors;

import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PCutpoint;
import zenmefen.tools.aspectparser.PCutpoints;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

import ui.zenmefen.util.PluginInternalParser;

/**
 * This class can be used by the zenmefen builder as a visitor to lookup the 
 * location of an aspect that contains a certain hook
 *
 */
public class AspectLookupVisitor implements IResourceVisitor{
	private String hookname=null;
	private IFile result=null;
	
	/**
	 * Must be called before the project is visited. The result is not reset here, so a reused
	 * visitor keeps an earlier match when no file matches.
	 */
	public void init(String hookname){
		this.hookname=hookname;
	}
	
	public IFile getResult(){
		return result;
	}
	
	/**
	 * Returns true so the whole tree is walked. A parse error in one file is printed, and that
	 * file is skipped.
	 */
	public boolean visit(IResource resource) throws CoreException {
		// the Java builder copies the .asp and .con files into the output folder, marked derived
		if(resource.isDerived())
			return false;
		if(resource instanceof IFile){
			try{
				IFile file = (IFile) resource;		
				if(file.getFileExtension().equals("asp")){
						PAspect theaspect=PluginInternalParser.parseAspect(file.getLocation().toOSString(),file.getProject());
						String packagename=theaspect.getPackage().getPackageName();
						String aspectname=theaspect.getAspectName();
						
						PCutpoints cutpoints=theaspect.getCutpoints();
						for (int i = 0; i < cutpoints.getCutpointsSize(); i++) {
							PCutpoint cutpoint=cutpoints.getCutpoint(i);
							String cutpointname=cutpoint.getCutpointName();
							// For package "p", aspect "A" and cutpoint "c" this gives "p.A.c".
							String totalname=packagename+"."+aspectname+"."+cutpointname;
							// The loop does not stop at a match, so a later matching file replaces
							// an earlier one.
							if(hookname.equals(totalname))
								result=file;
						}
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return true;
	}

}
