// Small stand-in for the dcm4che2 toolkit, which no registry serves: reads the frames of a DICOM
// file. Decoding is handed on to PixelMed's SourceImage.
package org.dcm4che2.imageioimpl.plugins.dcm;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.display.SourceImage;

import org.dcm4che2.imageio.plugins.dcm.DicomImageReadParam;

public class DicomImageReader extends ImageReader {
    private AttributeList list = null;
    private SourceImage source = null;

    public DicomImageReader(ImageReaderSpi spi) {
        super(spi);
    }

    private SourceImage source() throws IOException {
        if (source == null) {
            ImageInputStream in = (ImageInputStream) getInput();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            try {
                list = new AttributeList();
                list.read(new DicomInputStream(new ByteArrayInputStream(bytes.toByteArray())));
                if (list.isEmpty()) {
                    throw new IOException("No DICOM data could be read");
                }
                source = new SourceImage(list);
            } catch (DicomException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return source;
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        return source().getNumberOfBufferedImages();
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        return source().getWidth();
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        return source().getHeight();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
        return Collections.singletonList(new ImageTypeSpecifier(source().getBufferedImage(imageIndex))).iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        // Null in this stub, unlike the dcm4che2 reader, which gives stream metadata that carries
        // the parsed DICOM object.
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    @Override
    public ImageReadParam getDefaultReadParam() {
        return new DicomImageReadParam();
    }

    @Override
    public boolean canReadRaster() {
        return true;
    }

    /** The stored values of a frame, without windowing. */
    @Override
    public Raster readRaster(int imageIndex, ImageReadParam param) throws IOException {
        return source().getBufferedImage(imageIndex).getRaster();
    }

    /**
     * A monochrome frame windowed to 8 bits by the first Window Center and Width, or by its value
     * range when it has none; a colour frame as it is.
     */
    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        // The read param is ignored here, and so is any VOI LUT: the window comes only from the
        // file's first Window Center and Width, or from the rescaled value range. dcm4che2 instead
        // honours a window centre, width and autowindowing set on DicomImageReadParam.
        BufferedImage stored = source().getBufferedImage(imageIndex);
        if (stored.getRaster().getNumBands() != 1) {
            return stored;
        }
        double slope = Attribute.getSingleDoubleValueOrDefault(list, TagFromName.RescaleSlope, 1);
        double intercept = Attribute.getSingleDoubleValueOrDefault(list, TagFromName.RescaleIntercept, 0);
        double center = Attribute.getSingleDoubleValueOrDefault(list, TagFromName.WindowCenter, Double.NaN);
        double width = Attribute.getSingleDoubleValueOrDefault(list, TagFromName.WindowWidth, Double.NaN);
        if (Double.isNaN(center) || Double.isNaN(width) || width <= 0) {
            double low = source.getMinimum() * slope + intercept;
            double high = source.getMaximum() * slope + intercept;
            center = (low + high) / 2;
            width = Math.max(high - low, 1);
        }
        Raster raster = stored.getRaster();
        BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster out = image.getRaster();
        for (int y = 0; y < raster.getHeight(); y++) {
            for (int x = 0; x < raster.getWidth(); x++) {
                double value = raster.getSample(x, y, 0) * slope + intercept;
                double scaled = ((value - center) / width + 0.5) * 255;
                out.setSample(x, y, 0, (int) Math.max(0, Math.min(255, Math.round(scaled))));
            }
        }
        return image;
    }
}
