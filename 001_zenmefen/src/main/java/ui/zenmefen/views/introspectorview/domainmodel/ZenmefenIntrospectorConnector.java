package ui.zenmefen.views.introspectorview.domainmodel;

import zenmefen.runtime.connector.Connector;

/**
 * Holds a connector with its name and path; all three are set only in the constructor and never
 * change afterwards.
 */
public class ZenmefenIntrospectorConnector {
    
    private String connectorname;
    private String connectorpath;
    private Connector connector;
    
    public ZenmefenIntrospectorConnector(String name, String path, Connector aConnector){
        connectorname = name;
        connectorpath = path;
        connector = aConnector;
    }

    public String getConnectorname() {
        return connectorname;
    }

    public String getConnectorpath() {
        return connectorpath;
    }

    public Connector getConnector() {
        return connector;
    }
}
