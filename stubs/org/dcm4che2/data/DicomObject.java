// Small stand-in for the dcm4che2 toolkit, which no registry serves: a DICOM data set.
package org.dcm4che2.data;

import java.util.Date;

public interface DicomObject extends Iterable<DicomElement> {
    int size();
    boolean contains(int tag);
    boolean containsValue(int tag);
    DicomElement get(int tag);
    DicomElement get(int[] tagPath);
    void add(DicomElement element);
    void putNull(int tag, VR vr);
    void putString(int tag, VR vr, String value);
    void putStrings(int tag, VR vr, String[] values);
    void putDate(int tag, VR vr, Date value);
    String getString(int tag);
    String getString(int tag, VR vr);
    String[] getStrings(int tag);
    String[] getStrings(int tag, VR vr);
    int getInt(int tag);
    float getFloat(int tag);
    float[] getFloats(int tag);
    DateRange getDateRange(int tag);
    int vm(int tag);
    DicomObject subSet(int[] tags);
    DicomObject subSet(int fromTag, int toTag);
    DicomObject exclude(int[] tags);
    DicomObject excludePrivate();
}
