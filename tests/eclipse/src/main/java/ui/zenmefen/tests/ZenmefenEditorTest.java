/*
 * Opens the ZenmeFen editors the way the workbench does and inspects them through SWT. The styled
 * text gives keyword colours and font styles, and the outline tree gives its items, order and
 * selection. The platform log is checked for errors. logErrors is registered before any editor
 * opens, so errors from opening, outlining, saving and key handling all land in its Vector. Each
 * editor opens through open, which also shows the outline and lets the UI settle. All of this must
 * run on the UI thread, because dispatch pumps Display.getCurrent().
 */
package ui.zenmefen.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.Test;


/**
 * The editors open .asp, .con, .trv and .ref files without errors in the log, highlight the
 * ZenmeFen keywords; the outlines show the aspect and connector trees, sort, reveal lines and
 * follow a save.
 */
public class ZenmefenEditorTest {

	/**
	 * In the source, members come in the order count, log, name, then Trace with its constructor,
	 * after() and before(); the outline assertions compare against this order.
	 */
	static final String ASPECT = "package p;\n"
			+ "\n"
			+ "class Logger {\n"
			+ "	private int count = 0;\n"
			+ "	public void log(String s) {\n"
			+ "		count++;\n"
			+ "	}\n"
			+ "	public String name;\n"
			+ "	hook Trace {\n"
			+ "		Trace(method(..args)) {\n"
			+ "			execution(method);\n"
			+ "		}\n"
			+ "		after() {\n"
			+ "			log(\"after\");\n"
			+ "		}\n"
			+ "		before() {\n"
			+ "			log(\"before\");\n"
			+ "		}\n"
			+ "	}\n"
			+ "}\n";

	static final String CONNECTOR = "static connector Tracing {\n"
			+ "	p.Logger.Trace hook0 = new p.Logger.Trace(void q.App.*(*));\n"
			+ "	hook0.before();\n"
			+ "}\n";

	@Test
	public void aspectEditorHighlightsAndOutlinesInBothOrders() throws Exception {
		IProject project = ZenmefenNatureActionTest.createJavaProject("AspectEditor").getProject();
		IFile file = ZenmefenBuilderTest.write(project, "src/p/Logger.asp", ASPECT);
		Vector errors = logErrors();
		ITextEditor editor = open(file, "aspecteditor.ZenmefenAspectEditor");

		StyledText text = ((ITextViewer) editor.getAdapter(ITextOperationTarget.class)).getTextWidget();
		// class, hook and before share one keyword style. The first Trace, the hook's name, must
		// differ in colour or font style, or carry no style at all.
		StyleRange keyword = style(text, "class");
		assertNotNull(keyword);
		assertEquals(keyword.foreground, style(text, "hook").foreground);
		assertEquals(keyword.fontStyle, style(text, "before").fontStyle);
		StyleRange name = style(text, "Trace");
		assertTrue(name == null || !keyword.foreground.equals(name.foreground) || name.fontStyle != keyword.fontStyle);

		IPageBookViewPage outline = (IPageBookViewPage) editor.getAdapter(IContentOutlinePage.class);
		Tree tree = (Tree) ((IContentOutlinePage) outline).getControl();
		// The default order is not source order: name comes before count, and before() comes
		// before after().
		assertEquals("Logger\n"
				+ " name : String\n count : int\n log()\n Trace\n  Trace()\n  before()\n  after()\n", tree(tree.getItems(), ""));
		sort(outline, "Occurrence");
		assertEquals("Logger\n"
				+ " count : int\n log()\n name : String\n Trace\n  Trace()\n  after()\n  before()\n", tree(tree.getItems(), ""));

		// selecting the hook selects its line (9) in the editor
		TreeItem hook = tree.getItems()[0].getItems()[3];
		tree.setSelection(hook);
		// setSelection sends no event of its own, so the Selection event is sent by hand.
		Event event = new Event();
		event.item = hook;
		tree.notifyListeners(SWT.Selection, event);
		// getStartLine counts from 0, so 8 is the ninth line, "hook Trace {".
		assertEquals(8, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());

		// a saved field shows up in the outline
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// Inserts a whole line before the one declaring name; the outline is checked only after
		// the save.
		document.replace(ASPECT.indexOf("	public String"), 0, "	protected long total;\n");
		editor.doSave(null);
		sort(outline, "Normal Order");
		// In normal order the new field total follows name and comes before count.
		assertEquals("Logger\n"
				+ " name : String\n total : long\n count : int\n log()\n Trace\n  Trace()\n  before()\n  after()\n", tree(tree.getItems(), ""));

		// an aspect without hooks shows its fields too
		editor = open(ZenmefenBuilderTest.write(project, "src/p/Plain.asp", "package p;\n\nclass Plain {\n	int n;\n}\n"), "aspecteditor.ZenmefenAspectEditor");
		tree = (Tree) ((IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class)).getControl();
		assertEquals("Plain\n n : int\n", tree(tree.getItems(), ""));
		// an aspect being written (a syntax error) shows what was parsed so far
		editor = open(ZenmefenBuilderTest.write(project, "src/p/Half.asp", ASPECT.substring(0, ASPECT.indexOf("execution"))), "aspecteditor.ZenmefenAspectEditor");
		outline = (IPageBookViewPage) editor.getAdapter(IContentOutlinePage.class);
		sort(outline, "Occurrence");
		tree = (Tree) ((IContentOutlinePage) outline).getControl();
		assertEquals("Logger\n count : int\n log()\n name : String\n", tree(tree.getItems(), ""));
		// a typed bracket goes in through the editor's key listeners (the Java ones among them)
		text = ((ITextViewer) editor.getAdapter(ITextOperationTarget.class)).getTextWidget();
		// The event goes straight to the widget's key listeners. The expected text shows the
		// bracket at offset 0, with nothing inserted between it and package.
		Event key = new Event();
		key.character = '(';
		key.doit = true;
		text.notifyListeners(SWT.KeyDown, key);
		assertEquals("(package", text.getText().substring(0, 8));
		// close(false) drops the typed bracket instead of saving it into Half.asp.
		editor.close(false);
		// An empty Vector prints as "[]", so only logged errors are left in the compared text.
		assertEquals("", errors.toString().replace("[]", ""));
	}

	@Test
	public void connectorRefiningAndTraversalEditorsOpen() throws Exception {
		IProject project = ZenmefenNatureActionTest.createJavaProject("ConnectorEditor").getProject();
		IFile con = ZenmefenBuilderTest.write(project, "src/Tracing.con", CONNECTOR);
		// The string in before("x) is never closed, yet the editor must still open and outline
		// Walk without logging an error.
		IFile trv = ZenmefenBuilderTest.write(project, "src/p/Walk.trv", "package p;\n\ntraversalconnector Walk(q.Node) {\n"
				+ "	p.Counter.Visit hook0 = new p.Counter.Visit(visiting q.Node);\n	hook0.before(\"x);\n}\n");
		IFile ref = ZenmefenBuilderTest.write(project, "src/p/Fast.ref", "package p;\n\nrefining class Fast for p.Logger.Trace {\n}\n");
		Vector errors = logErrors();

		ITextEditor editor = open(con, "connectoreditor.ZenmefenConnectorEditor");
		Tree tree = (Tree) ((IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class)).getControl();
		assertEquals("Tracing\n hook0 : p.Logger.Trace\n", tree(tree.getItems(), ""));
		StyledText text = ((ITextViewer) editor.getAdapter(ITextOperationTarget.class)).getTextWidget();
		assertEquals(style(text, "static").foreground, style(text, "connector").foreground);
		editor = open(trv, "connectoreditor.ZenmefenConnectorEditor");
		tree = (Tree) ((IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class)).getControl();
		assertEquals("Walk\n hook0 : p.Counter.Visit\n", tree(tree.getItems(), ""));
		ITextEditor refEditor = open(ref, "refiningclasseditor.ZenmefenRefiningClassEditor");
		text = ((ITextViewer) refEditor.getAdapter(ITextOperationTarget.class)).getTextWidget();
		assertEquals(style(text, "class").foreground, style(text, "refining").foreground);
		assertEquals("", errors.toString().replace("[]", ""));
		// After the editors have opened, none of the three source files may still be held open by
		// the VM.
		assertEquals("", ZenmefenBuilderTest.openFiles(project));
	}

	/** Opens the file in its editor (of that class) as the workbench does, shows the outline and lets the UI settle. */
	static ITextEditor open(IFile file, String editorClass) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// IDE.openEditor chooses the editor from the file's association, and the next assertion
		// checks that it chose the ZenmeFen one.
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, file, true);
		assertEquals("ui.zenmefen.editors." + editorClass, editor.getClass().getName());
		page.showView(IPageLayout.ID_OUTLINE);
		page.activate(editor);
		// Half a second of event dispatch lets queued UI work run before the caller looks at
		// styles or the outline.
		dispatch(500);
		return editor;
	}

	static void dispatch(long millis) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		// Runs the event loop for the whole interval, sleeping 10 ms whenever no event is pending.
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.sleep(10);
	}

	/** Errors logged from now on (they also reach the workbench log). */
	static Vector logErrors() {
		final Vector errors = new Vector();
		Platform.addLogListener(new ILogListener() {
			public void logging(IStatus status, String plugin) {
				// Only ERROR statuses are kept, each as its message and exception.
				if (status.getSeverity() == IStatus.ERROR)
					errors.add(status.getMessage() + " " + status.getException());
			}
		});
		return errors;
	}

	/** The style of the first occurrence of word in the editor's text. */
	static StyleRange style(StyledText text, String word) {
		// getStyleRangeAtOffset gives null where the text has no style, which the Trace check
		// allows.
		return text.getStyleRangeAtOffset(text.getText().indexOf(word));
	}

	/** Runs the outline's "Sort by ..." menu entry. */
	static void sort(IPageBookViewPage outline, String order) {
		IContributionItem[] items = outline.getSite().getActionBars().getMenuManager().getItems();
		for (int i = 0; i < items.length; i++) {
			// Finds the "Sort by ..." submenu and runs each entry whose text equals order; every
			// entry is cast to ActionContributionItem.
			if (items[i] instanceof MenuManager && ((MenuManager) items[i]).getMenuText().equals("Sort by ...")) {
				IContributionItem[] sorts = ((MenuManager) items[i]).getItems();
				for (int j = 0; j < sorts.length; j++)
					if (((ActionContributionItem) sorts[j]).getAction().getText().equals(order))
						((ActionContributionItem) sorts[j]).getAction().run();
			}
		}
	}

	/** The tree's texts, one item a line, indented by depth. */
	static String tree(TreeItem[] items, String indent) {
		String s = "";
		for (int i = 0; i < items.length; i++)
			s += indent + items[i].getText() + "\n" + tree(items[i].getItems(), indent + " ");
		return s;
	}
}
