package ui.zenmefen.util;

import zenmefen.Zenmefen;
import zenmefen.options.ZenmeFenStopException;
import zenmefen.options.Options;
import zenmefen.tools.jascoparser.ZenmefenParseException;
import zenmefen.util.logging.Logger;

import java.util.Iterator;
import java.util.Vector;

import ui.zenmefen.builders.ErrorLogger;

/**
 * Runs ZenmeFen compiles inside the plugin and hands back the collected errors as an iterator. An
 * empty iterator means nothing was logged.
 */
public class PluginInternalCompiler {
	
	/**
	 * Must run before each compile. ZenmeFen then throws instead of calling System.exit, and a fresh
	 * ErrorLogger becomes the global Logger, so each compile reports only its own errors.
	 */
	private static ErrorLogger setupZenmeFenCompileEnvironment(){
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
		ErrorLogger myErrorLogger = new ErrorLogger();
		Logger.setInstance(myErrorLogger);
		return myErrorLogger;
	}
	/**
	 * Returns the logger's own error vector, with any extra error added to it. A
	 * ZenmeFenStopException adds nothing because its errors were already logged. Any other exception
	 * becomes a CompileError with an empty file name and line 1.
	 */
	private static Iterator handleException(Exception exception,ErrorLogger logger){
		Iterator result = new Vector().iterator();
		if (exception instanceof ZenmeFenStopException){
			result = logger.getZenmeFenErrors().iterator();
		} else if (exception instanceof ZenmefenParseException){
				Vector errors = logger.getZenmeFenErrors();
				errors.add(((ZenmefenParseException)exception).getError());
				result = errors.iterator();
		} else {
				Vector errors = logger.getZenmeFenErrors();
				errors.add(new zenmefen.util.javacompiler.CompileError("",1,exception.toString()));
				result = errors.iterator();
		}
		return result;
	}
	
	public static Iterator compileAspect(String aAspect) {
		Iterator result = new Vector().iterator();	
		ErrorLogger logger = setupZenmeFenCompileEnvironment();					
		try {
			Zenmefen.compileAspect(aAspect);
			result = logger.getZenmeFenErrors().iterator();
		} catch (Exception exception) {
			result = handleException(exception,logger);
  		}
	   return result;
	}
	
 	public static Iterator compileRefiningClass(String location) {
 		Iterator result = new Vector().iterator();
 		ErrorLogger logger = setupZenmeFenCompileEnvironment();
		try {
			Zenmefen.compileRefinement(location);
 			result = logger.getZenmeFenErrors().iterator();
 		} catch (Exception e) {
			result = handleException(e,logger);
		}
 		return result;
  	}
 	
 	public static Iterator compileConnector(String aConnector) {	
 		Iterator result = new Vector().iterator();
 		ErrorLogger logger = setupZenmeFenCompileEnvironment();
		try {
			Zenmefen.compileConnector(aConnector);
 			result = logger.getZenmeFenErrors().iterator();
 		} catch (Exception exception) {
			result = handleException(exception,logger);
		}
 		return result;
	}
 	
 	public static Iterator compileTraversalConnector(String aTraversalConnector) {
 		Iterator result = new Vector().iterator();
 		ErrorLogger logger = setupZenmeFenCompileEnvironment();
		try {
			Zenmefen.compileTraversal(aTraversalConnector);
 			result = logger.getZenmeFenErrors().iterator();
 		} catch (Exception exception) {
			result = handleException(exception,logger);
		}
 		return result;
	}
}
