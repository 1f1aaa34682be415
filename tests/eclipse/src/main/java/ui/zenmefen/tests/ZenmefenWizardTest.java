/*
 * Drives the wizards through their own SWT controls. Each test creates a wizard on a package and
 * builds its page controls in a new Shell. It then fills text fields and buttons found by their
 * text and fires button selection events. Afterwards it checks the generated file, that the file
 * is the active editor's input, and that a workspace build reports no problems. find, after and
 * press locate controls by label or button text, so renaming a label on a wizard page breaks these
 * tests. Projects, builds and launches come from static helpers of the other test classes.
 */
package ui.zenmefen.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import ui.zenmefen.util.Aspect;
import ui.zenmefen.util.Hook;
import ui.zenmefen.util.ProjectClassLoader;
import ui.zenmefen.util.ZenmefenCodeGenerator;
import ui.zenmefen.util.ZenmefenMethodFilter;
import ui.zenmefen.wizards.aspectwizard.NewZenmefenAspectWizard;
import ui.zenmefen.wizards.connectorwizard.NewConnectorInstanceCreationPage;
import ui.zenmefen.wizards.connectorwizard.NewZenmefenConnectorWizard;

/**
 * The new aspect and connector wizards, their pages' controls made in a shell and used
 * as a user does, write files that open, build and (the connector) advise the chosen method; a
 * combination strategy made on the strategy page compiles and is applied; with a traversal the
 * connector wizard writes a .trv that builds.
 */
public class ZenmefenWizardTest {

	@Test
	public void aspectWizardWritesTheTemplateWhichBuilds() throws Exception {
		IJavaProject project = ZenmefenBuilderTest.createZenmefenProject("AspectWizard");
		NewZenmefenAspectWizard wizard = new NewZenmefenAspectWizard();
		// The new package p is the selection, so the file is expected under src/p.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(createPackage(project, "p")));
		Shell shell = new Shell();
		wizard.addPages();
		// addPages must come before createPageControls, which makes controls for the added pages.
		wizard.createPageControls(shell);
		// With no fields filled in, finishing is not yet allowed.
		assertTrue(!wizard.canFinish());
		((Text) after(shell, "Name:")).setText("Logger");
		((Text) after(shell, "Initial Hook:")).setText("Trace");
		((Button) find(shell, Button.class, "Generate before() advice")).setSelection(true);
		((Button) find(shell, Button.class, "Generate around() advice")).setSelection(true);
		assertTrue(wizard.canFinish());
		// a folder in the file's place: the wizard stays open with the reason
		File folder = project.getProject().getLocation().append("src/p/Logger.asp").toFile();
		folder.mkdirs();
		assertTrue(!wizard.performFinish());
		assertNotNull(wizard.getPages()[0].getErrorMessage());
		folder.delete();
		assertTrue(wizard.performFinish());
		shell.dispose();

		// The expected text comes from the same generator with the same choices. This checks that
		// the wizard passes its field values through, not the template wording.
		Aspect aspect = new Aspect("Logger", "p", "Trace");
		aspect.setBeforeAdvice(true);
		aspect.setAroundAdvice(true);
		IFile file = project.getProject().getFile("src/p/Logger.asp");
		assertEquals(ZenmefenCodeGenerator.createAspect(aspect), new String(file.getContents().readAllBytes()));
		// Finishing opens the new file in the active editor.
		assertEquals(file, openFile());
		ZenmefenBuilderTest.build();
		assertEquals("", ZenmefenBuilderTest.problems(project.getProject()));
		// Building the aspect yields a class named after the aspect and hook, Logger_Trace.
		assertTrue(project.getProject().getLocation().append("bin/p/Logger_Trace.class").toFile().isFile());
	}

	@Test
	public void connectorWizardWritesAConnectorThatAdvisesTheChosenMethod() throws Exception {
		// The expected connector text refers to p.Logger.Trace and q.App.work(int), so this
		// project must supply both.
		IJavaProject project = ZenmefenLaunchTest.createProject("ConnectorWizard");
		IPackageFragment pack = createPackage(project, "p");
		// The build runs before the wizard opens so that q.App is compiled when ProjectClassLoader
		// loads it below.
		ZenmefenBuilderTest.build();
		NewZenmefenConnectorWizard wizard = connectorWizard(pack);

		((Text) after(page(wizard, 0), "Name:")).setText("Tracing");
		assertTrue(wizard.canFinish());
		// The returned page is unused; the call runs the wizard's handling of leaving the first
		// page.
		wizard.getNextPage(wizard.getPages()[0]);
		// instance page: the hook type of the project's aspect, a method of q.App as its context
		press(page(wizard, 1), "Add Hook");
		Object[] instances = wizard.getInstancePage().getConnectorInstances();
		assertEquals(1, instances.length);
		Method work = new ProjectClassLoader(project).getClass("q.App").getMethod("work", new Class[] { int.class });
		// The filter must accept work(int) before it is added as the hook's method context.
		assertTrue(ZenmefenMethodFilter.filter(work));
		((Hook) instances[0]).addMethodContext(new Object[] { ZenmefenCodeGenerator.createMethod(work) });
		// precedence page: hook0.before(), static
		((Button) find(page(wizard, 2), Button.class, "Invoke before advice on instantiated hook")).setSelection(true);
		// Add records hook0.before() as a precedence entry, which appears as "hook0.before();" in
		// the file.
		press(page(wizard, 2), "Add");
		// strategy page: a new strategy of one hook, applied to hook0
		Composite strategies = page(wizard, 3);
		((Text) after(strategies, "Package:")).setText("p");
		((Text) after(strategies, "Name:")).setText("Keep");
		((Spinner) after(strategies, "Input hooks:")).setSelection(1);
		press(strategies, "Create");
		// The strategy list shows entries as package.Name - N input hooks.
		assertArrayEquals(new String[] { "p.Keep - 1 input hooks" }, wizard.getCombinationPage().getStrategies());
		((List) after(strategies, "Hook instances to combine (as many as the strategy's input hooks):")).select(0);
		press(strategies, "Apply");
		assertTrue(wizard.performFinish());
		// The Shell made in connectorWizard is reached through a page control and disposed here.
		wizard.getPages()[0].getControl().getShell().dispose();

		IFile file = project.getProject().getFile("src/p/Tracing.con");
		String text = new String(file.getContents().readAllBytes());
		// Passing the text as the message prints the whole file if the check fails.
		assertTrue(text, text.startsWith("static connector Tracing {"));
		assertTrue(text, text.indexOf("p.Logger.Trace hook0 = new p.Logger.Trace(int q.App.work(int));") != -1);
		assertTrue(text, text.indexOf("hook0.before();") != -1);
		assertTrue(text, text.indexOf("addCombinationStrategy(new p.Keep(hook0));") != -1);
		assertEquals(file, openFile());
		ZenmefenBuilderTest.build();
		assertEquals("", ZenmefenBuilderTest.problems(project.getProject()));
		File bin = project.getProject().getLocation().append("bin").toFile();
		assertTrue(new File(bin, "p/Keep.class").isFile());
		// The connector class is written under Connector in bin, apart from package p.
		assertTrue(new File(bin, "Connector/Tracing.class").isFile());
		// The launch output shows that the before advice ran ahead of work.
		assertEquals("before work\nwork 4\nresult 5\n", ZenmefenLaunchTest.launch(project.getProject(), ZenmefenLaunchTest.silent()));
	}

	@Test
	public void connectorWizardWithATraversalWritesATraversalConnectorThatBuilds() throws Exception {
		IProject project = ZenmefenBuilderTest.createNodeProject("TraversalWizard");
		IJavaProject java = JavaCore.create(project);
		IPackageFragment pack = createPackage(java, "p");
		ZenmefenBuilderTest.build();
		NewZenmefenConnectorWizard wizard = connectorWizard(pack);
		((Text) after(page(wizard, 0), "Name:")).setText("Walk");
		((Text) after(page(wizard, 0), "Traversal (optional):")).setText("q.Node");
		assertTrue(wizard.canFinish());
		wizard.getNextPage(wizard.getPages()[0]);
		// instance page: q.Node put in the class list as its type dialog does; with no hook yet,
		// Add Context, Remove Hook and Add (precedence page) do nothing and the class stays; then
		// a hook of p.Counter.Visit, and Add Context makes the class its visiting context
		Field classes = NewConnectorInstanceCreationPage.class.getDeclaredField("classTypeDialogField");
		classes.setAccessible(true);
		Object list = classes.get(wizard.getInstancePage());
		list.getClass().getMethod("addElement", Object.class).invoke(list, java.findType("q.Node"));
		// logErrors collects errors logged from here on. Replacing "[]" turns an empty Vector into
		// "", and the failure message then lists any errors.
		Vector errors = ZenmefenEditorTest.logErrors();
		press(page(wizard, 1), "Add Context");
		press(page(wizard, 1), "Remove Hook");
		press(page(wizard, 2), "Add");
		assertEquals("", errors.toString().replace("[]", ""));
		press(page(wizard, 1), "Add Hook");
		// With a hook present, Add Context makes q.Node its visiting context, written as "visiting
		// q.Node".
		press(page(wizard, 1), "Add Context");
		((Button) find(page(wizard, 2), Button.class, "Invoke before advice on instantiated hook")).setSelection(true);
		press(page(wizard, 2), "Add");
		assertTrue(wizard.performFinish());
		wizard.getPages()[0].getControl().getShell().dispose();

		IFile file = project.getFile("src/p/Walk.trv");
		String text = new String(file.getContents().readAllBytes());
		// With a traversal, the file gets a package line and a traversalconnector header naming
		// the traversed class, unlike the static connector above.
		assertTrue(text, text.startsWith("package p;\n\ntraversalconnector Walk(q.Node) {"));
		assertTrue(text, text.indexOf("p.Counter.Visit hook0 = new p.Counter.Visit(visiting q.Node);") != -1);
		assertTrue(text, text.indexOf("hook0.before();") != -1);
		ZenmefenBuilderTest.build();
		assertEquals("", ZenmefenBuilderTest.problems(project));
		assertTrue(project.getLocation().append("bin/p/Walk.class").toFile().isFile());
	}

	static IPackageFragment createPackage(IJavaProject project, String name) throws Exception {
		// The package is created in the src source folder; force is true.
		return project.getPackageFragmentRoot(project.getProject().getFolder("src")).createPackageFragment(name, true, null);
	}

	/** The file of the active editor. */
	static IFile openFile() {
		// The active editor of the active window's page; a null editor fails the test here.
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertNotNull(editor);
		return ((IFileEditorInput) editor.getEditorInput()).getFile();
	}

	static Composite page(NewZenmefenConnectorWizard wizard, int index) {
		IWizardPage[] pages = wizard.getPages();
		// Indexes follow the order of addPages. The control is null until createPageControls has
		// run.
		return (Composite) pages[index].getControl();
	}

	/** Clicks a push button. */
	static void press(Composite parent, String text) {
		// Selection listeners run directly on a blank Event. If no button has that text, find
		// returns null and this throws NullPointerException.
		find(parent, Button.class, text).notifyListeners(SWT.Selection, new Event());
	}

	/** The first control of that class with that text, depth first. */
	static Control find(Composite parent, Class type, String text) {
		// Children are visited in order. A Composite is tested itself before its own children are
		// searched.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			// text gives null for controls other than Button and Label, so only those can match.
			if (type.isInstance(children[i]) && text.equals(text(children[i])))
				return children[i];
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The control after the label with that text. */
	static Control after(Composite parent, String label) {
		// Returns the label's next sibling in creation order, so the field must share the label's
		// parent and be created right after it. If the label is last among its siblings, the
		// result is null.
		Control l = find(parent, Label.class, label);
		Control[] siblings = l.getParent().getChildren();
		for (int i = 0; i < siblings.length - 1; i++)
			if (siblings[i] == l)
				return siblings[i + 1];
		return null;
	}

	private static String text(Control control) {
		if (control instanceof Button)
			return ((Button) control).getText();
		if (control instanceof Label)
			return ((Label) control).getText();
		return null;
	}

	/** The connector wizard on the package, its pages created in a plain Shell. */
	static NewZenmefenConnectorWizard connectorWizard(IPackageFragment pack) {
		NewZenmefenConnectorWizard wizard = new NewZenmefenConnectorWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(pack));
		wizard.addPages();
		// Each call makes a new Shell, which the caller must dispose.
		wizard.createPageControls(new Shell());
		return wizard;
	}
}
