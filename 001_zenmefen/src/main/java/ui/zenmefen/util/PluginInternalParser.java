/*
 * Parses a connector or aspect source file against one Eclipse project's classes and returns the
 * parsed result, or null if any step throws. Both methods take the same steps. They build a
 * ProjectClassLoader from the project, install it as the global Options class loader and add its
 * URLs to the Zenmefen class path. Then they tokenise and parse the file, and finally close it and
 * put the prior loader back. The loader is shared global state, so the parser sees the project's
 * classes only while the swap is in place.
 */
package ui.zenmefen.util;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.tools.aspectparser.AspectParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaCore;

public class PluginInternalParser {

	public static PConnector parseConnector(String connector, IProject project) {
		PConnector result = null;
		try {
				//extend the classloader with projectinformation
				ProjectClassLoader loader = new ProjectClassLoader();
				// The same URL array feeds both the loader swap and the class path string two
				// lines below.
				URL[] urls = loader.extendClassLoader(JavaCore.create(project));
				ClassLoader oldloader = Options.getClassLoader();
				Options.setClassLoader(loader.getLoader());
				Zenmefen.addToClassPath(loader.makeClassPath(urls));		
				//Setup Parser
				
				FileInputStream file = new FileInputStream(connector);
				try {
					// Line and column counting start at 1, so parse positions line up with editor
					// numbering.
					JavaCharStream stream = new JavaCharStream(file,1,1);
					ZenmefenParserTokenManager tokenmanager = new ZenmefenParserTokenManager(stream);
					zenmefen.tools.connectorparser.ConnectorParser parser = new zenmefen.tools.connectorparser.ConnectorParser(tokenmanager,connector);
					parser.start();
					result =  parser.getParsedConnector();
				} finally {
					file.close();
					// Putting the earlier loader back inside finally means it is restored even
					// when parsing throws.
					Options.setClassLoader(oldloader);
				}
		   } catch(Exception e) {
		}
		return result;
	}
	
	public static PAspect parseAspect(String aspect, IProject project) {
		PAspect result = null;
		try {
			//extend the classloader with projectinformation
			ProjectClassLoader loader = new ProjectClassLoader();
			URL[] urls = loader.extendClassLoader(JavaCore.create(project));
			ClassLoader oldloader = Options.getClassLoader();
			Options.setClassLoader(loader.getLoader());
			Zenmefen.addToClassPath(loader.makeClassPath(urls));			
			//Setup Parser	
			FileInputStream thefile = new FileInputStream(aspect);
			try {
				JavaCharStream stream = new JavaCharStream(thefile,1,1);
				ZenmefenParserTokenManager tokenmanager = new ZenmefenParserTokenManager(stream);
				AspectParser parser = new AspectParser(tokenmanager,aspect);
				parser.start();
				result = parser.getParsedAspect();
			} finally {
				thefile.close();
				Options.setClassLoader(oldloader);
			}
		} catch (Exception e) {
		}
		return result;
	}
}
