// Small stand-in for the dcm4che2 toolkit, which no registry serves: one element of a DICOM
// object, wrapping a PixelMed Attribute.
package org.dcm4che2.data;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.SequenceAttribute;

public class DicomElement {
    private final Attribute attribute;

    public DicomElement(Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute attribute() {
        return attribute;
    }

    public int tag() {
        return attribute.getGroup() << 16 | attribute.getElement();
    }

    public String vr() {
        return attribute.getVRAsString();
    }

    public boolean hasDicomObjects() {
        return attribute instanceof SequenceAttribute;
    }

    public boolean hasFragments() {
        // Always false in this stub, so encapsulated pixel data never counts as fragments; in
        // dcm4che2 an element that holds a fragment sequence gives true.
        return false;
    }

    public boolean hasItems() {
        return hasDicomObjects() || hasFragments();
    }

    public int countItems() {
        return hasDicomObjects() ? ((SequenceAttribute) attribute).getNumberOfItems() : -1;
    }

    public boolean isEmpty() {
        return hasDicomObjects() ? countItems() == 0 : attribute.getVL() == 0;
    }

    public DicomObject getDicomObject(int index) {
        return new BasicDicomObject(((SequenceAttribute) attribute).getItem(index).getAttributeList());
    }

    public int vm() {
        return attribute.getVM();
    }

    /** The values joined by backslashes, or null when there is none. */
    public String getValueAsString() {
        return attribute.getDelimitedStringValuesOrNull();
    }

    String[] getStrings() {
        try {
            return hasDicomObjects() ? null : attribute.getStringValues();
        } catch (DicomException e) {
            return null;
        }
    }

    float[] getFloats() {
        try {
            return attribute.getFloatValues();
        } catch (DicomException e) {
            throw new UnsupportedOperationException(e);
        }
    }
}
