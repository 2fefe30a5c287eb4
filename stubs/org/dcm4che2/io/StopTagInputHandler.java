// Small stand-in for the dcm4che2 toolkit, which no registry serves: stops reading at a tag.
package org.dcm4che2.io;

public class StopTagInputHandler implements DicomInputHandler {
    private final int tag;

    public StopTagInputHandler(int tag) {
        this.tag = tag;
    }

    @Override
    public int stopTag() {
        return tag;
    }
}
