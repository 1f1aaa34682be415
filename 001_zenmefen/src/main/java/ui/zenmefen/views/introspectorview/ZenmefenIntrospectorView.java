/*
 * Shows introspector connectors as a checklist whose check boxes switch each connector on or off.
 * addConnector adds an entry with its initial check state and retitles the view with the row
 * count. Toggling a box first sets the connector's file name to its class file under
 * path/Connector/name.class, the same path the label shows. It then sets the connector's enabled
 * flag to the new check state.
 */
package ui.zenmefen.views.introspectorview;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import ui.zenmefen.views.introspectorview.domainmodel.ZenmefenIntrospectorConnector;

public class ZenmefenIntrospectorView extends ViewPart {
	private CheckboxTableViewer viewer;
			
	public void createPartControl(Composite parent){
    	 viewer = CheckboxTableViewer.newCheckList(parent,SWT.NONE);
    	 viewer.setLabelProvider(new ZenmefenIntrospectorLabelProvider());
        // The file name is set before the enabled flag, so the connector already has its class
        // file when it is enabled.
        viewer.addCheckStateListener(new ICheckStateListener() {
         	public void checkStateChanged(CheckStateChangedEvent event){
		       	ZenmefenIntrospectorConnector label = (ZenmefenIntrospectorConnector)event.getElement();
		       	label.getConnector().setFilename(new StringBuffer(String.valueOf(label.getConnectorpath()))
		       												.append(System.getProperty("file.separator"))
														  	.append("Connector")
														  	.append(System.getProperty("file.separator"))
														  	.append(label.getConnectorname())
														  	.append(".class")
														  	.toString());
		       	label.getConnector().setEnabled(event.getChecked());
		      }
		   });   
    }
    
  	public void addConnector(ZenmefenIntrospectorConnector connector, boolean enabled){
        viewer.add(connector);
        viewer.setChecked(connector, enabled);
        // Counts all rows in the table, checked or not; a single row gets the singular title.
        int size = viewer.getTable().getItems().length;
		if (size == 1){
			setPartName(new StringBuffer("Introspector: ").append(size).append(" connector found").toString());
		} else {
			setPartName(new StringBuffer("Introspector: ").append(size).append(" connectors found").toString());	
		}
    }
    
    public void removeConnectors(){ 
    	viewer.getTable().removeAll();
    }
   
    /**
     * The checklist, one element per listed connector.
     */
    public CheckboxTableViewer getViewer() {
        return viewer;
    }

    public void setFocus() {
    }

}
