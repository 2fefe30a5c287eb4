// Small stand-in for the dcm4che2 toolkit, which no registry serves: receives each DIMSE response
// to a request as it arrives.
package org.dcm4che2.net;

import org.dcm4che2.data.DicomObject;

public class DimseRSPHandler {
    public void onDimseRSP(Association as, DicomObject cmd, DicomObject data) {
    }
}
