/*
 * Walks resources and, for each file ending in .java, opens its compilation unit and checks every
 * type in it. Each type that lists CombinationStrategy among its super-interfaces adds one text
 * entry per constructor to a shared Vector, which getResults returns after the traversal.
 */
package ui.zenmefen.resourcevisitors;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;

/**
 * This class can be used by the zenmefen builder as a visitor to find combination strategies
 *
 */
@SuppressWarnings("unchecked")

public class CombinationStrategyVisitor implements IResourceVisitor{
/**
 * Never cleared, so reusing one visitor for several traversals piles up entries.
 */
private Vector results=new Vector();
	
	public boolean visit(IResource resource) throws CoreException {
		if(resource instanceof IFile){
			try{
				IFile file = (IFile) resource;		
				// Comparing from the literal side means a file with no extension is simply
				// skipped.
				if("java".equals(file.getFileExtension())){
						checkFile(file);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return true;
	}
	
	private void checkFile(IFile file) throws Exception{
		ICompilationUnit javaFile = JavaCore.createCompilationUnitFrom(file);
		IType types[] = javaFile.getAllTypes();
		for (int i = 0; i < types.length; i++) {
			IType type = types[i];
			// Any declared super-interface is checked, by the simple name written in the source.
			if(Arrays.asList(type.getSuperInterfaceNames()).contains("CombinationStrategy")){
				IMethod methods[]=type.getMethods();
				for (int j = 0; j < methods.length; j++) {
					if(methods[j].isConstructor()){
						// For example, a two-argument constructor of p.S gives "p.S - 2 input
						// hooks".
						results.add(type.getFullyQualifiedName()+" - "+methods[j].getNumberOfParameters()+" input hooks");
					}
				}
			}
		}
	}

	public Vector getResults() { return	 results; }

}
