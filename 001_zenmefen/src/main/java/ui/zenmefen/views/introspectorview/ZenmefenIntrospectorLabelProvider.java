/*
 * Labels a connector as its name, then its path followed by Connector and the name plus .class;
 * name C and path /p on Unix give 'C  ---  /p/Connector/C.class'.
 */
package ui.zenmefen.views.introspectorview;

import org.eclipse.jface.viewers.LabelProvider;

import ui.zenmefen.views.introspectorview.domainmodel.ZenmefenIntrospectorConnector;

public class ZenmefenIntrospectorLabelProvider extends LabelProvider {
  	public String getText(Object element) {
  		return new StringBuffer(String.valueOf(((ZenmefenIntrospectorConnector)element).getConnectorname()))
  								.append("  ---  ")
  								.append(((ZenmefenIntrospectorConnector)element).getConnectorpath())
  								.append(System.getProperty("file.separator"))
  								.append("Connector")
  								.append(System.getProperty("file.separator"))
  								.append(((ZenmefenIntrospectorConnector)element).getConnectorname())
  								.append(".class")
  								.toString();
  	}

}
