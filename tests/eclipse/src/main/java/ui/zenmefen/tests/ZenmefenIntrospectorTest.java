/*
 * Builds a project with q.App, a Logger aspect and two connectors that bind the same Trace hook to
 * q.App.work(int) under different tags, then runs the compiled classes in a child JVM and checks
 * that both tags print. It then opens the Counting connector in an editor, presses Introspector in
 * the editor's toolbar, and simulates the user unchecking the Counting row. That click must write
 * "false" as the first line of bin/Connector/Counting.class.conf. A second listing and a second
 * launch then confirm that the table and the runtime both honour that file.
 */
package ui.zenmefen.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

import ui.zenmefen.actions.IntrospectorAction;
import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.views.introspectorview.ZenmefenIntrospectorView;

/**
 * The Introspector of a connector editor lists the project's compiled connectors; unchecking
 * one saves it disabled, and the next run through the launcher skips its advice.
 */
public class ZenmefenIntrospectorTest {

	/**
	 * The hook prints its tag field and the method name before each execution it matches, so each
	 * connector's output line can be told apart by the tag it sets.
	 */
	static final String ASPECT = "package p;\n"
			+ "class Logger {\n"
			+ "	hook Trace {\n"
			+ "		String tag = \"\";\n"
			+ "		Trace(method(..args)) {\n"
			+ "			execution(method);\n"
			+ "		}\n"
			+ "		public void setTag(String t) {\n"
			+ "			tag = t;\n"
			+ "		}\n"
			+ "		before() {\n"
			+ "			System.out.println(tag + \" \" + thisJoinPoint.getMethodName());\n"
			+ "		}\n"
			+ "	}\n"
			+ "}\n";

	static String connector(String name) {
		// Only the tag differs between connectors: connector("Counting") sets tag "Counting", so a
		// run with it enabled prints "Counting work".
		return "static connector " + name + " {\n"
				+ "	p.Logger.Trace hook0 = new p.Logger.Trace(int q.App.work(int));\n"
				+ "	hook0.setTag(\"" + name + "\");\n"
				+ "	hook0.before();\n"
				+ "}\n";
	}

	@Test
	public void listsConnectorsAndUncheckingOneDisablesItForTheNextRun() throws Exception {
		IProject project = ZenmefenBuilderTest.createZenmefenProject("Introspector").getProject();
		ZenmefenBuilderTest.write(project, "src/q/App.java", ZenmefenBuilderTest.APP);
		ZenmefenBuilderTest.write(project, "src/p/Logger.asp", ASPECT);
		ZenmefenBuilderTest.write(project, "src/Tracing.con", connector("Tracing"));
		IFile counting = ZenmefenBuilderTest.write(project, "src/Counting.con", connector("Counting"));
		ZenmefenBuilderTest.build();
		// The build must leave no problems, reported as an empty string, before the output is
		// checked.
		assertEquals("", ZenmefenBuilderTest.problems(project));
		File bin = project.getLocation().append("bin").toFile();
		String output = launch(bin);
		// Passing the output as the assertion message shows what the child JVM printed when a tag
		// is missing.
		assertTrue(output, output.indexOf("Tracing work\n") != -1 && output.indexOf("Counting work\n") != -1);

		IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), counting);
		Table table = introspect(editor);
		assertEquals("[Counting true, Tracing true]", listing(table));

		// the user unchecks Counting
		TableItem item = table.getItem(table.getItem(0).getText().startsWith("Counting") ? 0 : 1);
		// setChecked alone fires no event; the Selection event with detail SWT.CHECK is the one
		// SWT sends for a checkbox click, and it makes the view's listener act.
		item.setChecked(false);
		Event click = new Event();
		click.item = item;
		click.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, click);
		// The file is read right after the event, so the listener must write it before
		// notifyListeners returns.
		BufferedReader conf = new BufferedReader(new FileReader(new File(bin, "Connector/Counting.class.conf")));
		assertEquals("false", conf.readLine());
		conf.close();

		// Pressing Introspector again rebuilds the table, so Counting shows unchecked only if the
		// disabled state was persisted.
		assertEquals("[Counting false, Tracing true]", listing(introspect(editor)));
		output = launch(bin);
		// "Counting" must not appear anywhere, not just in the "Counting work" line.
		assertTrue(output, output.indexOf("Tracing work\n") != -1 && output.indexOf("Counting") == -1);
	}

	/** Presses Introspector in the editor's toolbar; the view's table. */
	static Table introspect(IEditorPart editor) throws Exception {
		IContributionItem[] items = editor.getEditorSite().getActionBars().getToolBarManager().getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ActionContributionItem && ((ActionContributionItem) items[i]).getAction() instanceof IntrospectorAction) {
				((ActionContributionItem) items[i]).getAction().run();
			}
		}
		ZenmefenIntrospectorView view = (ZenmefenIntrospectorView) editor.getSite().getPage().findView(ZenmefenPlugin.INTROSPECTOR_VIEW_ID);
		return view.getViewer().getTable();
	}

	/** "<connector> <checked>" of each listed connector, sorted. */
	static String listing(Table table) {
		String[] rows = new String[table.getItemCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = table.getItem(i).getText().substring(0, table.getItem(i).getText().indexOf("  ---  ")) + " " + table.getItem(i).getChecked();
		// Sorting makes the result independent of the table's row order.
		Arrays.sort(rows);
		return Arrays.asList(rows).toString();
	}

	/** Runs q.App with the launcher in a child JVM: stdout and stderr. */
	static String launch(File bin) throws Exception {
		String cp = bin.getPath() + File.pathSeparator + ZenmefenPlugin.getZenmefenJarFile() + File.pathSeparator + ZenmefenPlugin.getZenmefenLibsJarFile();
		ProcessBuilder b = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-cp", cp, "zenmefen.runtime.Launcher", "q.App" });
		// Merging stderr into stdout lets one reader drain both, so the child cannot block on a
		// full error pipe, and errors appear in the returned text.
		b.redirectErrorStream(true);
		Process p = b.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String s = "";
		for (String line = r.readLine(); line != null; line = r.readLine())
			s += line + "\n";
		// The stream is read to its end before waiting, so waitFor returns only after all output
		// has been captured.
		p.waitFor();
		return s;
	}
}
