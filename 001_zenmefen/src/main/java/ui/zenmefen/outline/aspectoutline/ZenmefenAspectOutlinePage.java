/*
 * Parses the aspect file behind the editor input into a ZenmefenAspectOutlineRoot and shows it in
 * a TreeViewer through the aspect content and label providers. setInput may run before
 * createControl: the root is then only stored, and createControl hands it to the tree once the
 * tree exists; after that, setInput pushes each new root straight into the tree. Both a Refresh
 * toolbar action and setInput re-parse the file from disk. Two checked actions in a "Sort by ..."
 * menu swap the tree between the normal-order and occurrence sorters, and createControl starts
 * with normal order.
 */
package ui.zenmefen.outline.aspectoutline;

import zenmefen.options.ZenmeFenStopException;
import zenmefen.options.Options;
import zenmefen.tools.aspectparser.AspectParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.IPageSite;

import ui.zenmefen.editors.aspecteditor.ZenmefenAspectEditor;
import ui.zenmefen.outline.ZenmefenOutlinePage;
import ui.zenmefen.outline.aspectoutline.domainmodel.ZenmefenAspectOutlineRoot;

/**
 * Outline page for aspect files: parses the open file into a ZenmefenAspectOutlineRoot and shows it
 * in a tree that can be sorted two ways.
 */
public class ZenmefenAspectOutlinePage extends ZenmefenOutlinePage {

        /**
         * Each sorter is created once in createSorters, and updateSorter swaps between them on the
         * tree.
         */
        private ZenmefenAspectOutlineNormalOrderSorter normalOrderSorter;
        private ZenmefenAspectOutlineOccurrenceSorter occurrenceSorter;

        /**
         * Stays null until setInput runs, and is null again whenever the input is not an "asp"
         * file or reading it failed; the tree is then given null as its input.
         */
        private ZenmefenAspectOutlineRoot root;
        
        /**
         * Kept so that refresh can read the editor's current input.
         */
        private ZenmefenAspectEditor editor;

        /**
         * Built in createActions, which must run before createMenus adds them to the bars and
         * before updateSorter compares against them.
         */
        private Action refreshAction, sortByNormalOrderAction, sortByOccurrenceAction;

        /**
         * The cast assumes this page is only ever created for a ZenmefenAspectEditor; any other
         * JavaEditor fails with a ClassCastException here.
         */
        public ZenmefenAspectOutlinePage(String contextMenuID, JavaEditor editor) {
                super(contextMenuID, editor);
                this.editor = (ZenmefenAspectEditor) editor;
        }

        private void createActions() {
                // Re-parses the file through setInput; since getRoot reads the file's location on
                // disk, only saved content appears.
                refreshAction = new Action("Refresh") {
                        public void run() {
                                refresh();
                        }
                };

                // Both sort actions go through updateSorter, which tells them apart by object
                // identity.
                sortByNormalOrderAction = new Action("Normal Order") {
                        public void run() {
                                updateSorter(sortByNormalOrderAction);
                        }
                };

                sortByOccurrenceAction = new Action("Occurrence") {
                        public void run() {
                                updateSorter(sortByOccurrenceAction);
                        }
                };
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.part.Page#setFocus()
         */
        public void setFocus() {
                // Depends on createControl having set treeViewer first.
                treeViewer.getTree().setFocus();
        }

        /**
         * Keeps the two check marks exclusive so the menu ticks only the active sort; an action
         * that is neither leaves sorter and marks unchanged. expandAll runs in every case, so the
         * tree is shown fully opened after the change.
         */
        private void updateSorter(Action action) {
                if(action == sortByNormalOrderAction) {
                        sortByNormalOrderAction.setChecked(true);
                        sortByOccurrenceAction.setChecked(false);

                        treeViewer.setSorter(normalOrderSorter);
                } else if(action == sortByOccurrenceAction) {
                        sortByNormalOrderAction.setChecked(false);
                        sortByOccurrenceAction.setChecked(true);

                        treeViewer.setSorter(occurrenceSorter);
                }

                treeViewer.expandAll();
        }

        private void createSorters() {
                normalOrderSorter = new ZenmefenAspectOutlineNormalOrderSorter();

                occurrenceSorter = new ZenmefenAspectOutlineOccurrenceSorter();
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.part.Page#createControl(org.eclipse.swt.widgets.Composite)
         */
        public void createControl(Composite parent) {
                // The order matters: the menus add the action objects, so actions come first; the
                // sorters must exist before updateSorter installs one at the end; root may already
                // hold a tree from an earlier setInput.
                treeViewer = createViewer(parent);
                createActions();
                createMenus();
                createSorters();
                treeViewer.setInput(root);
                treeViewer.expandAll();
                createSelectionChangedListener();
                // Selects normal order as the starting sort and ticks its menu entry.
                updateSorter(sortByNormalOrderAction);
        }

        private void createMenus() {
                // The toolbar gets only Refresh; the view menu gets the sort submenu. Either
                // manager may be null and is then skipped.
                IPageSite site = getSite();
                IActionBars actionBars = site.getActionBars();
                IToolBarManager toolBarManager = actionBars.getToolBarManager();
                if (toolBarManager != null) {
                        toolBarManager.add(refreshAction);
                }

                IMenuManager menuManager = actionBars.getMenuManager();
                if (menuManager != null) {
                        IMenuManager sortSubmenuManager = new MenuManager("Sort by ...");
                        sortSubmenuManager.add(sortByNormalOrderAction);
                        sortSubmenuManager.add(sortByOccurrenceAction);
                        menuManager.add(sortSubmenuManager);
                }
        }

        private TreeViewer createViewer(Composite parent) {
                // SWT.MULTI lets several rows be selected at once.
                TreeViewer viewer= new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
                viewer.setContentProvider(new ZenmefenAspectOutlineContentProvider());
                viewer.setLabelProvider(new ZenmefenAspectOutlineLabelProvider());
                return viewer;
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.ZenmefenOutlinePage#setInput(org.eclipse.ui.IEditorInput)
         */
        public void setInput(IEditorInput input) {
                // The cast assumes a file-backed input, and any other IEditorInput throws
                // ClassCastException. The file is parsed on every call, even when no tree exists
                // yet.
                root = getRoot((IFileEditorInput) input);
                if(treeViewer!=null) {
                        treeViewer.setInput(root);
                        treeViewer.expandAll();
                }
        }

        /* (non-Javadoc)
         * @see ui.zenmefen.outline.ZenmefenOutlinePage#getControl()
         */
        public Control getControl() {
                // Returns null until createControl has built the tree.
                if(treeViewer!=null)
                        return treeViewer.getControl();
                return null;
        }

        /**
         * Returns a new root only for files whose extension is exactly "asp"; the check is
         * case-sensitive, so "Foo.asp" is parsed while "Foo.ASP" or "Foo.java" yields null. An
         * IOException, or a ZenmeFenStopException thrown outside the parse call, is printed and
         * also yields null.
         */
        private ZenmefenAspectOutlineRoot getRoot(IFileEditorInput fileEditorInput) {
                try {
                        IFile file = fileEditorInput.getFile();
                        String fileextension = file.getFileExtension();
                        if(fileextension!=null&&fileextension.equals("asp")) {
                                // the file's place in the file system, also for a project
                                // outside the workspace folder
                                String filename = file.getLocation().toOSString();

                                // The stream is closed in the finally block below, after parsing,
                                // whether start returns or throws.
                                FileInputStream fileInputStream = new FileInputStream(filename);
                                JavaCharStream javaCharStream = new JavaCharStream(fileInputStream,1,1);
                                ZenmefenParserTokenManager zenmefenParserTokenManager =
                                        new ZenmefenParserTokenManager(javaCharStream);

                                AspectParser aspectparser = new AspectParser(zenmefenParserTokenManager,filename);

                                // the parser must not terminate the workbench on errors; after
                                // a syntax error the outline shows what was parsed up to it
                                boolean allowed = Options.systemExitAllowed();
                                // The previous global value is saved above and restored in
                                // finally, so the Options setting is the same after this method as
                                // before, even when start throws.
                                Options.setSystemExitAllowed(false);
                                try {
                                        aspectparser.start();
                                } catch (ZenmeFenStopException e) {
                                } finally {
                                        Options.setSystemExitAllowed(allowed);
                                        fileInputStream.close();
                                }

                                // After a swallowed stop, this may be an aspect parsed only
                                // partway.
                                PAspect aspect = aspectparser.getParsedAspect();

                                return new ZenmefenAspectOutlineRoot(aspect);
                        }
                } catch (IOException e) {
                        e.printStackTrace();
                } catch (ZenmeFenStopException e) {
                        e.printStackTrace();
                }
                return null;
        }
        
        public void refresh() {
                // Reads the editor's current input on each call, so a changed input is picked up
                // as well.
                setInput(editor.getEditorInput());
        }
}
