package ui.zenmefen.resourcevisitors;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.tools.connectorparser.ConnectorParser;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.util.ProjectClassLoader;

/**
 * This class can be used by the zenmefen builder as a visitor to lookup
 * the location of the connector by name
 *
 */
public class ConnectorLookupVisitor implements IResourceVisitor{
	String connectorname=null;
	IFile result=null;
	
	/**
	 * Must be called before the project is visited. The name must equal the parsed connector name
	 * exactly.
	 */
	public void init(String connectorname){
		this.connectorname=connectorname;
	}
	
	public IFile getResult(){
		return result;
	}
	
	public boolean visit(IResource resource) throws CoreException {
		// the Java builder copies the .asp and .con files into the output folder, marked derived
		if(resource.isDerived())
			return false;
		if(resource instanceof IFile){
			try{
				IFile file = (IFile) resource;		
				if(file.getFileExtension().equals("con")){
				    //load the class loader, make the jar file
				    ProjectClassLoader loader=new ProjectClassLoader();
				    // The returned URLs are the project classpath that is handed to ZENMEFEN below.
				    URL urls[] = loader.extendClassLoader(JavaCore.create(file.getProject()));
					
				    //tell ZENMEFEN what classloader to use and add the extra stuff to the classpath
				    ClassLoader oldloader=Options.getClassLoader();
						// Parsing goes through this global loader, so it points at this project's
						// loader until the parse is done.
						Options.setClassLoader(loader.getLoader());
					Zenmefen.addToClassPath(loader.makeClassPath(urls));
					
					FileInputStream thefile=new FileInputStream(file.getLocation().toOSString());
					ConnectorParser parser;
					try{
						JavaCharStream stream=new JavaCharStream(thefile,1,1);
						ZenmefenParserTokenManager tokenmanager=new ZenmefenParserTokenManager(stream);
						parser=new ConnectorParser(tokenmanager,file.getFullPath().toOSString());
						parser.start();
					}finally{
						thefile.close();
						//restore the old classloader
						Options.setClassLoader(oldloader);
					}
					
					PConnector connector=parser.getParsedConnector();
					// A later matching file replaces an earlier one, because the walk goes on
					// either way.
					if(connectorname.equals(connector.getConnectorName())){
						result=file;
						return true;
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
