package ui.zenmefen.builders;

import zenmefen.util.javacompiler.JavaCompiler;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Eclipse builder that runs four visitor passes over the project or delta. Each pass compiles one
 * kind of ZenmeFen file into the Java output folder.
 */
public class ZenmefenBuilder extends IncrementalProjectBuilder
{
	public ZenmefenBuilder()
	{
		// Every new builder instance registers InternalJavaBuilder with the ZenmeFen Java compiler.
		JavaCompiler.installNewPlugin(new InternalJavaBuilder());
	}

	/**
	 * Method build.
	 * @param kind
	 * @param args
	 * @param monitor
	 * @return IProject[]
	 * @throws CoreException
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
		throws CoreException
	{
		if (kind == FULL_BUILD)
		{
			fullBuild(monitor);
		}
		else
		{
			IResourceDelta delta = getDelta(getProject());
			// A null delta means there is no usable previous build state, so everything is
			// rebuilt.
			if (delta == null)
			{
				fullBuild(monitor);
			}
			else
			{
				incrementalBuild(delta, monitor);
			}
		}
		// No other projects are asked for deltas on the next build.
		return null;
	}

	/**
	 * Method incrementalBuild.
	 * @param delta
	 * @param monitor
	 * @throws CoreException
	 */
	private void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor)
		throws CoreException
	{
        IProject project = getProject();
        
        IJavaProject jp = JavaCore.create(project);
        // The output location is relative to the workspace and starts with the project name.
        // Dropping that segment and appending the rest to the project location gives an absolute
        // path, e.g. /ws/P plus bin gives /ws/P/bin.
        String output = project.getLocation().append(jp.getOutputLocation().removeFirstSegments(1)).toOSString();
        String classpath = ZenmefenPlugin.getProjectClasspathString(jp);
        
		delta.accept(new AspectBuildVisitor(output, classpath));
		delta.accept(new ConnectorBuildVisitor(output, classpath));
		delta.accept(new TraversalConnectorBuildVisitor(output, classpath));
        delta.accept(new RefiningClassBuildVisitor(output, classpath));
	}

	/**
	 * Method fullBuild.
	 * @param monitor
	 * @throws CoreException
	 */
	private void fullBuild(IProgressMonitor monitor)
		throws CoreException
	{
		IProject project = getProject();
        
        IJavaProject jp = JavaCore.create(project);
        String output = project.getLocation().append(jp.getOutputLocation().removeFirstSegments(1)).toOSString();
        String classpath = ZenmefenPlugin.getProjectClasspathString(jp);
        
		project.accept(new AspectBuildVisitor(output, classpath));
		project.accept(new ConnectorBuildVisitor(output, classpath));
		project.accept(new TraversalConnectorBuildVisitor(output, classpath));
        project.accept(new RefiningClassBuildVisitor(output, classpath));
	}
}
