// Small stand-in for the dcm4che2 toolkit, which no registry serves: makes DicomImageReaders.
package org.dcm4che2.imageioimpl.plugins.dcm;

import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class DicomImageReaderSpi extends ImageReaderSpi {

    public DicomImageReaderSpi() {
        super("dcm4che2 stand-in", "1.0", new String[] { "dicom" }, new String[] { "dcm" },
                new String[] { "application/dicom" }, DicomImageReader.class.getName(),
                new Class<?>[] { ImageInputStream.class }, null, false, null, null, null, null, false,
                null, null, null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) {
        // Always false here, so ImageIO's format detection never picks this reader; dcm4che2
        // checks the input for a DICOM header.
        return false;
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        return new DicomImageReader(this);
    }

    @Override
    public String getDescription(Locale locale) {
        return "DICOM image reader";
    }
}
