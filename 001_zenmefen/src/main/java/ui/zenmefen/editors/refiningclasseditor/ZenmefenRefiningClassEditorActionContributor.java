/*
 * Action bar contributor for refining class editors that adds nothing beyond the inherited text
 * editor actions; its constructor and init only delegate to the superclass.
 */
package ui.zenmefen.editors.refiningclasseditor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

public class ZenmefenRefiningClassEditorActionContributor extends BasicTextEditorActionContributor {

    public ZenmefenRefiningClassEditorActionContributor() {
        super();
    }

    /*
     * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.IActionBars, org.eclipse.ui.IWorkbenchPage)
     */
    public void init(IActionBars actionBars, IWorkbenchPage workbenchPage) {
        super.init(actionBars, workbenchPage);
    }
    
}
