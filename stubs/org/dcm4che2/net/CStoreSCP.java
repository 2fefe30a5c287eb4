// Small stand-in for the dcm4che2 toolkit, which no registry serves: a storage service that takes the
// C-STORE requests arriving on an association, as during a C-GET.
package org.dcm4che2.net;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;

public interface CStoreSCP {
    String[] getSopClasses();

    void cstore(Association as, DicomObject cmd, DicomObject data) throws IOException;
}
