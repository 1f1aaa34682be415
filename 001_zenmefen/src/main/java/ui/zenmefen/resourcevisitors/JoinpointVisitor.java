package ui.zenmefen.resourcevisitors;

import zenmefen.tools.connectorparser.PCutpointDeclarationParameter;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameterInput;
import zenmefen.util.RegexpMatcher;

import java.lang.reflect.Method;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;

import ui.zenmefen.util.ProjectClassLoader;
import ui.zenmefen.views.MethodResultEntry;

/**
 * Collects the java methods of a project that match the input methods
 * of a cutpoint declaration parameter
 *
 */
@SuppressWarnings("unchecked")
public class JoinpointVisitor implements IResourceVisitor{
	/**
	 * One signature pattern per input of the cutpoint parameter, matched against every public
	 * method.
	 */
	private Vector inputmethodargs=new Vector();
	private ProjectClassLoader cl;
	private Vector results=new Vector();
	private String inputsignature;
	
	
	/**
	 * Builds the patterns at once. init must still run before the project is visited, or project
	 * classes cannot be loaded.
	 */
	public JoinpointVisitor(PCutpointDeclarationParameter pointCuts){
		initInputMethodArgs(pointCuts);
		cl=new ProjectClassLoader();
	}
	
	// makes the classes of the given project loadable
	public void init(IJavaProject jp){
		cl.extendClassLoader(jp);
	}
	
	private void initInputMethodArgs(PCutpointDeclarationParameter inputParameter) {
		for (int i=0; i < inputParameter.getCutpointDeclarationParameterInputSize(); i++) {
			PCutpointDeclarationParameterInput input=inputParameter.getCutpointDeclarationParameterInput(i);
			String inputclassname=input.getClassName();
			String inputmethodname=input.methodname;
			String inputmethodreturntype=input.getType();
			// An input with type "void", class "p.C", method "m" and parameters "int", "String"
			// becomes "void p.C.m(int, String)".
			inputsignature = inputmethodreturntype+" "+inputclassname+"."+inputmethodname+"(";
			for (int k = 0; k < input.getMethodParametersSize(); k++) {
				inputsignature = inputsignature+input.getMethodParameter(k);
				if(k<(input.getMethodParametersSize()-1))
					inputsignature = inputsignature+", ";
			}
			inputsignature = inputsignature+")";
			inputmethodargs.add(inputsignature);
		}
	}
	
	public boolean visit(IResource resource) throws CoreException {
		if(resource instanceof IFile){
			try{
				IFile file = (IFile) resource;		
				if(file.getFileExtension().equals("java")){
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
	 * Each source type is loaded through the project loader. Its signature is built from
	 * reflection, so the type names take the Class.getName form.
	 */
	private void checkFile(IFile file) throws Exception{
		ICompilationUnit javaFile = JavaCore.createCompilationUnitFrom(file);
		IType types[] = javaFile.getAllTypes();
		for (int i = 0; i < types.length; i++)
		{
			IType type = types[i];
			String classname=type.getFullyQualifiedName();
			Class currentclass=cl.getClass(type.getFullyQualifiedName());
			Method methods[]=filterMethods(currentclass);
			for (int j = 0; j < methods.length; j++)
			{
				Method method=methods[j];
				String methodname=method.getName();
				String methodreturntype=method.getReturnType().getName();
				Class methodarguments[]=method.getParameterTypes();
				String methodsignature = methodreturntype+" "+classname+"."+methodname+"(";
				for (int k = 0; k < methodarguments.length; k++) {
					methodsignature = methodsignature+methodarguments[k].getName();
					if(k<(methodarguments.length-1))
						methodsignature = methodsignature+", ";
				}
				methodsignature = methodsignature+")";
				// only a matching method is looked up in the source; one the compiler added (e.g.
				// an enum's values()) has no source line
				IMethod m=checkMethod(methodsignature) ? getDeclaredMethod(method,type) : null;
				if(m!=null){
					// The marker line comes from the offset of the method's name, not of its
					// declaration start.
					int linenumber=getLineNumberForOffset(m.getNameRange().getOffset(),javaFile.getBuffer());
					results.add(new MethodResultEntry(file,type,m,linenumber,methodsignature));
				}
			}
		}
	}
		
	/**
	 * Counts '\n' before the offset, starting at 1. Offset 4 in "a\nb\nc" gives line 3. A "\r\n"
	 * pair counts once.
	 */
	private int getLineNumberForOffset(int offset,IBuffer buffer){

	  char[] contents = buffer.getCharacters();
	  int newlinesnumber=1;
	  for (int i=0;i<offset;i++)
	    if (contents[i] == '\n')
	      newlinesnumber=newlinesnumber+1;

	  return newlinesnumber;
	}

	/**
	 * Stops at the first input pattern that matches. With no inputs it always returns false.
	 */
	private boolean checkMethod(String methodsignature) {
		boolean result=false;
		
		for (int i=0; i<inputmethodargs.size(); i++) {
			String inputsignature=(String)inputmethodargs.elementAt(i);
			if(RegexpMatcher.match(inputsignature,methodsignature)){
				result=true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * The source method with the name and parameter types of the reflected method. Returns null if
	 * there is none or on error.
	 */
	private IMethod getDeclaredMethod(Method method, IType type) {
		IMethod result=null;
		
		try{
			IMethod m[]=type.getMethods();
			for (int k=0;k<m.length;k++) {
				if(m[k].getElementName().equals(method.getName()) && sameParameterTypes(m[k],method)){
					result=m[k];
					break;
				}
			}
		}
		catch(Exception e) { }
		return result;
	}

	/**
	 * Compares the types as the source writes them (String, java.lang.String, Map.Entry[]) with the
	 * simple names of the reflected ones; a type variable stands for any reference type.
	 */
	private boolean sameParameterTypes(IMethod m, Method method) {
		String types[]=m.getParameterTypes();
		Class classes[]=method.getParameterTypes();
		if(types.length!=classes.length)
			return false;
		for (int k=0;k<types.length;k++) {
			String name=Signature.toString(Signature.getTypeErasure(types[k]));
			String simplename=classes[k].getSimpleName();
			if(!name.equals(simplename) && !name.endsWith("."+simplename)
					&& (classes[k].isPrimitive() || !(m.getTypeParameter(name).exists() || m.getDeclaringType().getTypeParameter(name).exists())))
				return false;
		}
		return true;
	}

	//skips the Zenmefen dispatch methods, bridge methods and methods not declared by c
	private Method[] filterMethods(Class c) {
		// the compiler's methods (bridges, an enum's values()) may outnumber the source's
		Vector result=new Vector();
		Method methods[]=c.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (!(method.getName().equals("_Zenmefen_dispatchMethod") |
				method.getName().equals("_Zenmefen_dispatchStaticMethod") |
				method.getDeclaringClass()!=c | method.isBridge())) {
				result.add(method);
			}
		}
		
		return (Method[]) result.toArray(new Method[result.size()]);

	}
	
	public Vector getResults() { return	 results; }
}
