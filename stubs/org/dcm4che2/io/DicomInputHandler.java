// Small stand-in for the dcm4che2 toolkit, which no registry serves: decides where reading stops.
package org.dcm4che2.io;

public interface DicomInputHandler {
    /** The top-level tag before which reading stops, or -1 to read everything. */
    int stopTag();
}
