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
        transferSyntax = dis.getTransferSyntaxToReadDataSet().getUID();
        return new BasicDicomObject(list);
    }

    /** Reads the item that starts at the stream position, in the transfer syntax last read. */
    public DicomObject readItem() throws IOException {
        raf.seek(position);
        byte[] header = new byte[8];
        raf.readFully(header);
        int tag = (header[1] & 0xFF) << 24 | (header[0] & 0xFF) << 16 | (header[3] & 0xFF) << 8 | (header[2] & 0xFF);
        long length = (header[4] & 0xFFL) | (header[5] & 0xFFL) << 8 | (header[6] & 0xFFL) << 16 | (header[7] & 0xFFL) << 24;
        if (tag != 0xFFFEE000 || length == 0xFFFFFFFFL) {
            throw new IOException("No item of explicit length at offset " + position);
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

    @Override
    public void close() throws IOException {
        in.close();
    }
}
