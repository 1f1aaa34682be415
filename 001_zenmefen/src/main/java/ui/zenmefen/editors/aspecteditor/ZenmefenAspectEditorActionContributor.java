package ui.zenmefen.editors.aspecteditor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

/**
 * Manages the installation/deinstallation of global actions for Zenmefen.
 */
public class ZenmefenAspectEditorActionContributor extends
        BasicTextEditorActionContributor {

    /**
     * Constructor for ZenmefenAspectEditorActionContributor.
     */
    public ZenmefenAspectEditorActionContributor() {
        super();
    }

    /**
     * @see org.eclipse.ui.IEditorActionBarContributor#init(IActionBars, IWorkbenchPage)
     */
    public void init(IActionBars bars, IWorkbenchPage page) {
        // Adds no actions of its own; everything is left to BasicTextEditorActionContributor.
        super.init(bars, page);
    }
}
