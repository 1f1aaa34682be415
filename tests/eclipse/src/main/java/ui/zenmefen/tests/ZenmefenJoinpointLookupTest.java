package ui.zenmefen.tests;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

import ui.zenmefen.actions.AdviceActionDelegate;
import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.views.JoinPointView;

/**
 * The joinpoint lookup of a hook instance lists the methods its first context matches and
 * marks a double-clicked one; without a selection it refreshes the advice markers, which the ruler
 * menu of the Java editor turns into "Go to definition" (.con) and hook (.asp) entries.
 */
public class ZenmefenJoinpointLookupTest {

	/** Comparable: the compiler adds a public bridge compareTo(Object), which has no line; stop is overloaded. */
	static final String APP = "package q;\n"
			+ "public class App implements Comparable<App> {\n"
			+ "	public void start() {\n"
			+ "	}\n"
			+ "	public int size() {\n"
			+ "		return 0;\n"
			+ "	}\n"
			+ "	public void stop(int code) {\n"
			+ "	}\n"
			+ "	public void stop(String reason) {\n"
			+ "	}\n"
			+ "	public int compareTo(App o) {\n"
			+ "		return 0;\n"
			+ "	}\n"
			+ "}\n";

	@Test
	public void lookupMarkersAndRulerMenu() throws Exception {
		IProject project = ZenmefenNatureActionTest.createJavaProject("Lookup").getProject();
		IFile app = ZenmefenBuilderTest.write(project, "src/q/App.java", APP);
		IFile aspect = ZenmefenBuilderTest.write(project, "src/p/Logger.asp", ZenmefenEditorTest.ASPECT);
		IFile con = ZenmefenBuilderTest.write(project, "src/Tracing.con", ZenmefenEditorTest.CONNECTOR);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// The hook instance's name selected, Joinpoint Lookup from the editor's ZenmeFen menu
		ITextEditor editor = ZenmefenEditorTest.open(con, "connectoreditor.ZenmefenConnectorEditor");
		// Selects the first "hook0" in the connector, all five letters; the lookup works on the
		// selected hook instance.
		editor.selectAndReveal(ZenmefenEditorTest.CONNECTOR.indexOf("hook0"), 5);
		IAction lookup = find(editor.getEditorSite().getActionBars().getMenuManager().getItems(), "ZenmeFen", "Joinpoint Lookup");
		lookup.run();
		JoinPointView view = (JoinPointView) page.findView(ZenmefenPlugin.JOINPOINT_LOOKUP_VIEW_ID);
		// The view's list viewer is private, so reflection reaches it.
		Field field = JoinPointView.class.getDeclaredField("viewer");
		field.setAccessible(true);
		ListViewer viewer = (ListViewer) field.get(view);
		String[] found = viewer.getList().getItems();
		Arrays.sort(found);
		// Line numbers are those of APP: start at 3, stop(int) at 8, stop(String) at 10. size and
		// compareTo are not listed.
		assertEquals("[void q.App.start() - App.java:3, void q.App.stop(int) - App.java:8, void q.App.stop(java.lang.String) - App.java:10]",
				Arrays.asList(found).toString());
		assertEquals("Joinpoint lookup: 3 joinpoints found", view.getPartName());

		// double-clicking an entry marks its line and shows it
		int stop = viewer.getList().indexOf("void q.App.stop(int) - App.java:8");
		// A selection followed by DefaultSelection is what a double-click delivers.
		viewer.setSelection(new StructuredSelection(viewer.getElementAt(stop)));
		viewer.getList().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("[8]", lines(app, "org.eclipse.core.resources.textmarker", IMarker.LINE_NUMBER));
		assertEquals(app, ((IFileEditorInput) page.getActiveEditor().getEditorInput()).getFile());

		// with nothing selected the lookup refreshes the advice markers (twice: no duplicates);
		// a connector with a syntax error (an unclosed string) is passed over
		ZenmefenBuilderTest.write(project, "src/Broken.con", "static connector Broken {\n	hook0.before(\"x);\n}\n");
		// The double-click made App.java's editor active, and the lookup must run from the
		// connector editor again.
		page.activate(editor);
		// A zero-length selection counts as nothing selected.
		editor.selectAndReveal(0, 0);
		lookup.run();
		lookup.run();
		// One advice marker per joinpoint; Broken.con adds none.
		assertEquals("[3, 8, 10]", lines(app, ZenmefenPlugin.ADVICE_MARKER_ID, IMarker.LINE_NUMBER));
		assertEquals("[Tracing, Tracing, Tracing]", lines(app, ZenmefenPlugin.ADVICE_MARKER_ID, "connectorName"));
		assertEquals("", ZenmefenBuilderTest.openFiles(project));

		// Right-click on the ruler at line 8 of the Java editor
		ITextEditor java = (ITextEditor) IDE.openEditor(page, app);
		ZenmefenEditorTest.dispatch(500);
		Menu menu = rulerClick(java, 7);
		MenuItem[] advised = submenu(menu, "Advised by ZenmeFen connector(s):");
		assertEquals("Tracing", advised[0].getText());
		MenuItem[] tracing = submenu(advised[0].getParent(), "Tracing");
		assertEquals("Go to definition", tracing[0].getText());
		// The hook entry is the third item of the connector's submenu.
		assertEquals("p.Logger.Trace", tracing[2].getText());
		assertEquals(true, item(menu, "ZenmeFen Advice").isEnabled());
		// One annotation per advice marker.
		assertEquals(3, annotations(java, "zenmefen.adviceannotation"));

		// a delegate created while the menu shows (the editor was opened before the plug-in started)
		// adds its entries at once
		AdviceActionDelegate late = new AdviceActionDelegate();
		late.setActiveEditor(new Action("late") {}, java);
		late.setActiveEditor(null, null);
		// The MenuManager behind the shown SWT menu. Its items now include the late delegate's.
		IContributionItem[] items = ((MenuManager) menu.getData(MenuManager.MANAGER_KEY)).getItems();
		int advisedMenus = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i] instanceof MenuManager && ((MenuManager) items[i]).getMenuText().startsWith("Advised by"))
				advisedMenus++;
		// One submenu from the first delegate and one from the late one.
		assertEquals(2, advisedMenus);

		tracing[0].notifyListeners(SWT.Selection, new Event());
		assertEquals(con, ((IFileEditorInput) page.getActiveEditor().getEditorInput()).getFile());
		tracing[2].notifyListeners(SWT.Selection, new Event());
		assertEquals(aspect, ((IFileEditorInput) page.getActiveEditor().getEditorInput()).getFile());

		// the entry itself goes to the first connector; a line that is not advised has no submenu
		page.activate(java);
		item(rulerClick(java, 7), "ZenmeFen Advice").notifyListeners(SWT.Selection, new Event());
		assertEquals(con, ((IFileEditorInput) page.getActiveEditor().getEditorInput()).getFile());
		page.activate(java);
		menu = rulerClick(java, 4);
		assertEquals(null, submenu(menu, "Advised by ZenmeFen connector(s):"));
		assertEquals(false, item(menu, "ZenmeFen Advice").isEnabled());
	}

	/** The action with that text in the submenu menu of the (editor's) menu items. */
	static IAction find(IContributionItem[] items, String menu, String text) {
		for (int i = 0; i < items.length; i++) {
			// Editor action bars wrap contributions in SubContributionItem, so the inner item is
			// compared.
			IContributionItem item = items[i] instanceof SubContributionItem ? ((SubContributionItem) items[i]).getInnerItem() : items[i];
			if (item instanceof MenuManager && menu.equals(((MenuManager) item).getMenuText())) {
				IContributionItem[] actions = ((MenuManager) item).getItems();
				for (int j = 0; j < actions.length; j++)
					if (actions[j] instanceof ActionContributionItem && text.equals(((ActionContributionItem) actions[j]).getAction().getText()))
						return ((ActionContributionItem) actions[j]).getAction();
			}
		}
		// Null when no such menu or action exists.
		return null;
	}

	/** The sorted values of the attribute of the file's markers of that type. */
	static String lines(IFile file, String type, String attribute) throws Exception {
		// Only markers of exactly this type, and only the file's own (depth zero).
		IMarker[] markers = file.findMarkers(type, false, 0);
		Object[] values = new Object[markers.length];
		for (int i = 0; i < markers.length; i++)
			values[i] = markers[i].getAttribute(attribute);
		// Sorting needs non-null, mutually comparable values, so every marker must carry the
		// attribute and all of one type.
		Arrays.sort(values);
		return Arrays.asList(values).toString();
	}

	/** A right mouse button press on the ruler at the (0-based) line, then its context menu shown. */
	static Menu rulerClick(ITextEditor editor, int line) {
		IVerticalRulerInfo ruler = (IVerticalRulerInfo) editor.getAdapter(IVerticalRulerInfo.class);
		// Two pixels into the line, so the point lies inside it rather than on its top edge.
		int y = ((ITextViewer) editor.getAdapter(ITextOperationTarget.class)).getTextWidget().getLinePixel(line) + 2;
		// Every ruler column gets the press; the assertion below checks that the ruler recorded
		// the line.
		Control[] columns = ((Composite) ruler.getControl()).getChildren();
		for (int i = 0; i < columns.length; i++) {
			Event event = new Event();
			// Button 3 is the right button.
			event.button = 3;
			event.x = 2;
			event.y = y;
			columns[i].notifyListeners(SWT.MouseDown, event);
		}
		assertEquals(line, ruler.getLineOfLastMouseButtonActivity());
		Menu menu = ruler.getControl().getMenu();
		// Show lets menu listeners fill the menu before its items are read.
		menu.notifyListeners(SWT.Show, new Event());
		return menu;
	}

	/** The menu's item with that text. */
	static MenuItem item(Menu menu, String text) {
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].getText().equals(text))
				return items[i];
		return null;
	}

	/** How many annotations of that type the editor's annotation model has. */
	static int annotations(ITextEditor editor, String type) {
		int n = 0;
		Iterator i = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput()).getAnnotationIterator();
		while (i.hasNext())
			if (((Annotation) i.next()).getType().equals(type))
				n++;
		return n;
	}

	/** The items of the submenu with that text, shown; null when there is none. */
	static MenuItem[] submenu(Menu menu, String text) {
		MenuItem item = item(menu, text);
		if (item == null || item.getMenu() == null)
			return null;
		// Submenus are also filled on Show.
		item.getMenu().notifyListeners(SWT.Show, new Event());
		return item.getMenu().getItems();
	}
}
