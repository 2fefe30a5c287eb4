// Small stand-in for the dcm4che2 toolkit, which no registry serves: reads DIMSE command objects.
package org.dcm4che2.net;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class CommandUtils {
    private CommandUtils() {
    }

    /** True for the pending statuses, FF00 and FF01, that announce more responses. */
    public static boolean isPending(DicomObject cmd) {
        int status = cmd.getInt(Tag.Status);
        return status == 0xFF00 || status == 0xFF01;
    }
}
