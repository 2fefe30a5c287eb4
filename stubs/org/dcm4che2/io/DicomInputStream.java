// Small stand-in for the dcm4che2 toolkit, which no registry serves: reads DICOM files, and the
// items of a DICOMDIR at given offsets, through PixelMed's DicomInputStream.
package org.dcm4che2.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.TransferSyntax;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;

public class DicomInputStream implements DicomInputHandler, Closeable {
    private static final int ITEM = 0xFFFEE000;
    private static final int ITEM_DELIMITATION = 0xFFFEE00D;
    private static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    private static final long UNDEFINED = 0xFFFFFFFFL;
    private static final String LONG_VRS = "OB OD OF OL OV OW SQ SV UC UN UR UT UV";

    private final InputStream in;
    private final RandomAccessFile raf;
    private DicomInputHandler handler = this;
    private String transferSyntax = TransferSyntax.ExplicitVRLittleEndian;
    private long position;

    public DicomInputStream(File file) throws IOException {
        in = new BufferedInputStream(new FileInputStream(file));
        raf = null;
    }

    public DicomInputStream(RandomAccessFile file) throws IOException {
        raf = file;
        in = new InputStream() {
            @Override
            public int read() throws IOException {
                return raf.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return raf.read(b, off, len);
            }
        };
    }

    public void setHandler(DicomInputHandler value) {
        handler = value;
    }

    @Override
    public int stopTag() {
        return -1;
    }

    public void setStreamPosition(long value) {
        position = value;
    }

    /** Reads the data set, with its meta information, up to the handler's stop tag. */
    public DicomObject readDicomObject() throws IOException {
        com.pixelmed.dicom.DicomInputStream dis = new com.pixelmed.dicom.DicomInputStream(in);
        AttributeList list = new AttributeList();
        int stop = handler.stopTag();
        try {
            list.read(dis, stop < 0 ? null : new AttributeTag(stop >>> 16, stop & 0xFFFF));
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (list.isEmpty()) {
            throw new IOException("No DICOM data could be read");
        }
        transferSyntax = dis.getTransferSyntaxToReadDataSet().getUID();
        return new BasicDicomObject(list);
    }

    /**
     * Reads the item that starts at the stream position, in the transfer syntax last read; an item
     * of undefined length ends at its delimitation item.
     */
    public DicomObject readItem() throws IOException {
        raf.seek(position);
        if (readTag() != ITEM) {
            throw new IOException("No item at offset " + position);
        }
        long length = readInt(4);
        if (length == UNDEFINED) {
            skipToDelimiter();
            length = raf.getFilePointer() - position - 16; // less the item header and its delimiter
            raf.seek(position + 8);
        }
        byte[] value = new byte[(int) length];
        raf.readFully(value);
        AttributeList list = new AttributeList();
        try {
            list.read(new com.pixelmed.dicom.DicomInputStream(new ByteArrayInputStream(value), transferSyntax, false));
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
        return new BasicDicomObject(list);
    }

    /**
     * Reads the little endian header at the file pointer and passes over its value, following an
     * undefined length to the delimiter that ends it, which is passed over too; returns the tag.
     */
    private int skipElement() throws IOException {
        int tag = readTag();
        long length;
        if (tag >>> 16 != 0xFFFE && !transferSyntax.equals(TransferSyntax.ImplicitVRLittleEndian)) {
            String vr = "" + (char) raf.read() + (char) raf.read();
            if (LONG_VRS.contains(vr)) {
                raf.skipBytes(2);
                length = readInt(4);
            } else {
                length = readInt(2);
            }
        } else {
            length = readInt(4);
        }
        if (length != UNDEFINED) {
            raf.seek(raf.getFilePointer() + length);
        } else {
            skipToDelimiter();
        }
        return tag;
    }

    /** Passes over elements up to and including the item or sequence delimiter that ends them. */
    private void skipToDelimiter() throws IOException {
        int tag;
        do {
            tag = skipElement();
        } while (tag != ITEM_DELIMITATION && tag != SEQUENCE_DELIMITATION);
    }

    private int readTag() throws IOException {
        return (int) (readInt(2) << 16 | readInt(2));
    }

    private long readInt(int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) raf.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
