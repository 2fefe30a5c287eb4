// Small stand-in for the dcm4che2 toolkit, which no registry serves: an application entity: its title,
// address, transfer capabilities and the storage services registered on it.
package org.dcm4che2.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NetworkApplicationEntity {
    private String aeTitle;
    private String hostname;
    private int port;
    private TransferCapability[] transferCapability;
    private final Map<String, CStoreSCP> services = new HashMap<String, CStoreSCP>();

    public String getAETitle() {
        return aeTitle;
    }

    public void setAETitle(String value) {
        aeTitle = value;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String value) {
        hostname = value;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int value) {
        port = value;
    }

    public TransferCapability[] getTransferCapability() {
        return transferCapability;
    }

    public void setTransferCapability(TransferCapability[] value) {
        transferCapability = value;
    }

    public void register(CStoreSCP service) {
        for (String cuid : service.getSopClasses()) {
            services.put(cuid, service);
        }
    }

    CStoreSCP getStorageService(String cuid) {
        return services.get(cuid);
    }

    /** Opens an association to the remote entity, proposing this entity's capabilities. */
    public Association connect(NetworkApplicationEntity remote) throws IOException {
        return new Association(this, remote);
    }
}
