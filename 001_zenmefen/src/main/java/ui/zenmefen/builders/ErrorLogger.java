package ui.zenmefen.builders;

import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;

import java.util.Vector;

/**
 * Collects compile errors in a list for the view instead of printing them; plain output is
 * dropped.
 */
public class ErrorLogger extends Logger
{
	// the errors to return to the view
	private Vector jascoerrors = new Vector();
	
	
	public void clearErrors() {
		// existing compile errors can create new errors, because their file changes creating
		// something weird.
		// the simple solution is to create a new
		jascoerrors = new Vector();
		
	}
	
	/**
	 * Information on all the errors that occured during building.
	 * @return it returns a Vector of CompileErrors.
	 */
	public Vector getZenmeFenErrors()
	{
		// This is the live vector, not a copy. clearErrors swaps in a new one, so a vector fetched
		// earlier keeps the old errors.
		return jascoerrors;
	}
		
	/**
	 * Handle an exception that occured during compilation.
	 * @param t the exception.
	 */
	public void showError(Throwable t)
	{
		// Errors without a location get an empty source name and line 1.
		jascoerrors.add(new CompileError("",1,t.toString()));
	}

	/**
	 * Handle an error that occured during compilation.
	 * @param error the error.
	 */
	public void showError(String error)
	{
		jascoerrors.add(new CompileError("",1,error));
	}

	/**
	 * Handles an error during compilation, where the error contains the source file, and linenumber.
	 **/
	public void showError(CompileError error) 
	{	
		jascoerrors.add(error);
	}


	/**
	 * Handle an exception that occured during compilation (with all location information).
	 * @param t the exception.
	 */
	public void showFullError(Throwable t)
	{
		jascoerrors.add(new CompileError("",1,t.toString()));
	}

	/**
	 * Handle an error that occured during compilation (with all location information).
	 * @param error the error.
	 */
	public void showFullError(String error)
	{
		jascoerrors.add(new CompileError("",1,error));

	}

	/**
	 * Output a string to the output, without newline.
	 * @param output the string to output.
	 */
	public void showOutputNoNewLine(String output)
	{
		// ignore
	}

	
	/**
	 * Output a string to the output.
	 * @param output the string to output.
	 */
	public void showOutput(String output)
	{
		// ignore
	}
}
