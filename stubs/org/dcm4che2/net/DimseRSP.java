// Small stand-in for the dcm4che2 toolkit, which no registry serves: the responses to one request,
// queued as they arrive; next() blocks until the next one is there.
package org.dcm4che2.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.dcm4che2.data.DicomObject;

public class DimseRSP extends DimseRSPHandler {
    private final BlockingQueue<DicomObject[]> queue = new LinkedBlockingQueue<DicomObject[]>();
    private DicomObject[] current = null;

    @Override
    public void onDimseRSP(Association as, DicomObject cmd, DicomObject data) {
        queue.add(new DicomObject[] { cmd, data });
    }

    /** Moves to the next response; false once the final response has been passed. */
    public boolean next() throws InterruptedException {
        if (current != null && !CommandUtils.isPending(current[0])) {
            return false;
        }
        current = queue.take();
        return true;
    }

    public DicomObject getCommand() {
        return current[0];
    }

    public DicomObject getDataset() {
        return current[1];
    }
}
