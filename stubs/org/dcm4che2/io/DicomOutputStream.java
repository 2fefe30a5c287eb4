// Small stand-in for the dcm4che2 toolkit, which no registry serves: writes DICOM files through
// PixelMed, adding file meta information when the object has none.
package org.dcm4che2.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;

public class DicomOutputStream implements Closeable {
    private final OutputStream out;

    public DicomOutputStream(OutputStream out) {
        this.out = out;
    }

    public void writeDicomFile(DicomObject object) throws IOException {
        AttributeList list = new AttributeList();
        list.putAll(BasicDicomObject.toAttributeList(object));
        try {
            String transferSyntax = Attribute.getSingleStringValueOrNull(list, TagFromName.TransferSyntaxUID);
            if (transferSyntax == null) {
                transferSyntax = TransferSyntax.ExplicitVRLittleEndian;
                FileMetaInformation.addFileMetaInformation(list, transferSyntax, null);
            }
            list.write(out, transferSyntax, true, true, false);
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
