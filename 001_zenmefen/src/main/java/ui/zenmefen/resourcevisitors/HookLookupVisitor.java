package ui.zenmefen.resourcevisitors;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.tools.aspectparser.AspectParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PCutpoint;
import zenmefen.tools.aspectparser.PCutpoints;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.util.ProjectClassLoader;

/**
 * This class can be used by the zenmefen builder as a visitor to find aspect hooks
 *
 */
public class HookLookupVisitor implements IResourceVisitor{
	/**
	 * Holds one fully qualified cutpoint name per cutpoint, in visit order.
	 */
	private	Vector results=new Vector();
	
	/**
	 * Returns the same vector that later visits keep adding to.
	 */
	public Vector getResults() { return results;	}
		
	public boolean visit(IResource resource) throws CoreException {
		// the Java builder copies the .asp and .con files into the output folder, marked derived
		if(resource.isDerived())
			return false;
		if(resource instanceof IFile){
			try{
				IFile file = (IFile) resource;		
				if(file.getFileExtension().equals("asp")){
					checkFile(file);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Parses one aspect with the project's classes loadable and records "package.aspect.cutpoint"
	 * for each cutpoint.
	 */
	private void checkFile(IFile file) throws Exception{
		//load the class loader, make the jar file
		ProjectClassLoader loader=new ProjectClassLoader();
		URL urls[] = loader.extendClassLoader(JavaCore.create(file.getProject()));
		
		//tell ZENMEFEN what classloader to use and add the extra stuff to the classpath
		ClassLoader oldloader=Options.getClassLoader();
			Options.setClassLoader(loader.getLoader());
		Zenmefen.addToClassPath(loader.makeClassPath(urls));
		
		FileInputStream thefile=new FileInputStream(file.getLocation().toOSString());
		AspectParser parser;
		try{
			JavaCharStream stream=new JavaCharStream(thefile,1,1);
			ZenmefenParserTokenManager tokenmanager=new ZenmefenParserTokenManager(stream);
			parser=new AspectParser(tokenmanager,file.getFullPath().toOSString());
			parser.start();
		}finally{
			thefile.close();
			//restore the old classloader
			Options.setClassLoader(oldloader);
		}
					
		PAspect theaspect=parser.getParsedAspect();
		String packagename=theaspect.getPackage().getPackageName();
		String aspectname=theaspect.getAspectName();
				
		PCutpoints cutpoints=theaspect.getCutpoints();
		for (int i = 0; i < cutpoints.getCutpointsSize(); i++) {
			PCutpoint cutpoint=cutpoints.getCutpoint(i);
			String cutpointname=cutpoint.getCutpointName();
			// Package "p", aspect "A" and cutpoint "c" give "p.A.c".
			String totalname=packagename+"."+aspectname+"."+cutpointname;
							
			// Duplicates are kept, so the same name from two files appears twice.
			results.add(totalname);
		}
	}
}
