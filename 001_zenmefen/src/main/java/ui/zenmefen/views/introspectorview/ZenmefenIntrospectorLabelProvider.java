package ui.zenmefen.views.introspectorview;

import org.eclipse.jface.viewers.LabelProvider;

import ui.zenmefen.views.introspectorview.domainmodel.ZenmefenIntrospectorConnector;

public class ZenmefenIntrospectorLabelProvider extends LabelProvider {
  	/**
  	 * Example: name "C" and path "/out" give "C  ---  /out/Connector/C.class" on Unix. This is the
  	 * same file path the view's check listener sets.
  	 */
  	public String getText(Object x) {
  		return new StringBuffer(String.valueOf(((ZenmefenIntrospectorConnector)x).getConnectorname()))
  								.append("  ---  ")
  								.append(((ZenmefenIntrospectorConnector)x).getConnectorpath())
  								.append(System.getProperty("file.separator"))
  								.append("Connector")
  								.append(System.getProperty("file.separator"))
  								.append(((ZenmefenIntrospectorConnector)x).getConnectorname())
  								.append(".class")
  								.toString();
  	}

}
