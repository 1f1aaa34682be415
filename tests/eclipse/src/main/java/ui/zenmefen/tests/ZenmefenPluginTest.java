/*
 * Checks the plug-in from inside a running workbench. One test waits for the early-startup default
 * of the target VM preference and checks that Options reports the same value. The other test shows
 * the registered views and looks up the editors and the preference page by id. Both tests need the
 * UI thread, since they use the active page and Display.getCurrent.
 */
package ui.zenmefen.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.views.JoinPointView;
import ui.zenmefen.views.introspectorview.ZenmefenIntrospectorView;
import zenmefen.options.Options;

/**
 * The plug-in is active and earlyStartup set the target VM default; plugin.xml registers the
 * views, editors and preference page.
 */
public class ZenmefenPluginTest {

	@Test
	public void earlyStartupSetsTargetVm() throws Exception {
		assertNotNull(ZenmefenPlugin.getPlugin());
		// earlyStartup may finish after this test starts, so the loop polls for up to 30 seconds
		// until the default is non-empty.
		long end = System.currentTimeMillis() + 30000;
		while (ZenmefenPlugin.getPlugin().getPluginPreferences().getDefaultString("zenmefen.targetvm").length() == 0
				&& System.currentTimeMillis() < end) {
			// Display.getCurrent is non-null only on the UI thread. Pending events are dispatched,
			// and the loop sleeps 50 ms only when none was waiting.
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(50);
			}
		}
		assertEquals("1.5", ZenmefenPlugin.getPlugin().getPluginPreferences().getDefaultString("zenmefen.targetvm"));
		// The preference default and the Options target must agree.
		assertEquals("1.5", Options.getTarget());
	}

	@Test
	public void pluginXmlRegistersViewsEditorsAndPreferences() throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		// showView opens views in this page, so the Java perspective must be the one active.
		assertEquals("org.eclipse.jdt.ui.JavaPerspective", page.getPerspective().getId());
		assertEquals(ZenmefenIntrospectorView.class, page.showView(ZenmefenPlugin.INTROSPECTOR_VIEW_ID).getClass());
		assertEquals(JoinPointView.class, page.showView(ZenmefenPlugin.JOINPOINT_LOOKUP_VIEW_ID).getClass());
		// The lookup goes by file extension, with the base name a chosen freely; .con and .trv map
		// to the same editor.
		assertEquals("zenmefen.jascoaspecteditor", workbench.getEditorRegistry().getDefaultEditor("a.asp").getId());
		assertEquals("zenmefen.jascoconnectoreditor", workbench.getEditorRegistry().getDefaultEditor("a.con").getId());
		assertEquals("zenmefen.jascoconnectoreditor", workbench.getEditorRegistry().getDefaultEditor("a.trv").getId());
		assertEquals("zenmefen.jascorefiningclasseditor", workbench.getEditorRegistry().getDefaultEditor("a.ref").getId());
		assertNotNull(workbench.getPreferenceManager().find("zenmefen.preferences"));
	}
}
