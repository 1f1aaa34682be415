/*
 * Tests that the action works as a toggle on a selected Java project. The first run adds the
 * nature, one builder command and two classpath entries. A second run on the same selection
 * removes all of them. createJavaProject builds a plain Java project in the running workspace.
 * count looks for one string in both the build spec and the raw classpath, so each assertion can
 * check a builder id or a jar path.
 */
package ui.zenmefen.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

import ui.zenmefen.actions.ZenmefenNatureAction;
import ui.zenmefen.core.ZenmefenPlugin;

/**
 * The project action adds the ZenmeFen nature (builder and both jars) and takes it out again.
 */
public class ZenmefenNatureActionTest {

	@Test
	public void actionAddsAndRemovesNature() throws Exception {
		IJavaProject project = createJavaProject("Nature");
		ZenmefenNatureAction action = new ZenmefenNatureAction();
		// The project is the only selected element, and no other selection is given before either
		// run below.
		action.selectionChanged(null, new StructuredSelection(project));

		action.run(null);
		assertTrue(project.getProject().hasNature(ZenmefenPlugin.NATURE_ID));
		assertEquals(1, count(project, ZenmefenPlugin.BUILDER_ID));
		assertEquals(1, count(project, ZenmefenPlugin.getZenmefenJarFile()));
		assertEquals(1, count(project, ZenmefenPlugin.getZenmefenLibsJarFile()));
		// Besides being on the classpath, both jar paths must name files that exist on disk.
		assertTrue(new File(ZenmefenPlugin.getZenmefenJarFile()).isFile());
		assertTrue(new File(ZenmefenPlugin.getZenmefenLibsJarFile()).isFile());

		// The same action and selection run again, which must take out everything the first run
		// added.
		action.run(null);
		assertTrue(!project.getProject().hasNature(ZenmefenPlugin.NATURE_ID));
		assertEquals(0, count(project, ZenmefenPlugin.BUILDER_ID));
		assertEquals(0, count(project, ZenmefenPlugin.getZenmefenJarFile()));
		assertEquals(0, count(project, ZenmefenPlugin.getZenmefenLibsJarFile()));
	}

	/** A Java project with a src folder and the JRE container. */
	static IJavaProject createJavaProject(String name) throws Exception {
		// IProject.create fails if the resource already exists, so each caller passes a name no
		// other test uses.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// Sources live in src and output goes to bin under the project; the JRE container keeps
		// JDK types resolvable.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/** How often the builder id is in the build spec, or the jar path on the raw classpath. */
	static int count(IJavaProject project, String builderOrJar) throws Exception {
		int n = 0;
		// The build spec is checked first. For example, after the first run count(project,
		// BUILDER_ID) is 1 from the build spec plus 0 from the classpath.
		ICommand[] commands = project.getProject().getDescription().getBuildSpec();
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].getBuilderName().equals(builderOrJar)) {
				n++;
			}
		}
		IClasspathEntry[] entries = project.getRawClasspath();
		for (int i = 0; i < entries.length; i++) {
			// The argument is compared against classpath paths too, so a string that matched in
			// both lists would count twice.
			if (entries[i].getPath().equals(new Path(builderOrJar))) {
				n++;
			}
		}
		return n;
	}
}
