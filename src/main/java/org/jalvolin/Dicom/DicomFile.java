package org.jalvolin.Dicom;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;

/**
 * This class is a relatively simple class for reading and writing
 * DICOM v3 objects with complete meta information.  It does not handle
 * streams or DICOM JSON or XML objects.  It is intended primarily as
 * device for learning how DICOM objects are written to files.
 * 
 *
 */
public class DicomFile {
	
	/**
	 * The file to be read or written.
	 */
	protected File file = null;
	/**
	 * The file name to be read or written.
	 */
	protected String fileName = null;
	
	/**
	 * file and fileName stay null, so setFile or setFileName must be called before readFile or
	 * writeFile.
	 */
	public DicomFile()  {
		// Default constructor; the file is set later with setFile() or setFileName().
	}
	
	/**
	 * fileName is left null here, so getFileName returns null until setFile or setFileName is
	 * called.
	 */
	public DicomFile(File value) throws IOException {
		// Constructor with a File object as the first argument.
		if (value == null) {
			throw new IOException("Null value for argument");
		}
		file = value;
	}

	public DicomFile(String value) throws IOException {
		// Constructor with a String as the first argument.  It checks both for null
		// and also for a zero length String.
		if (value == null) {
			throw new IOException("Null value for argument");
		}
		// Names made only of spaces are rejected, but an accepted name is stored untrimmed.
		if (value.trim().length() == 0) {
			throw new IOException("File name has zero length");
		}
		fileName = value;
		file = new File(fileName);
	}
	
	/**
	 * Gets the file object created by the constructor or updated by setFile().
	 * Note that is the current version of the software, the variable file is 
	 * set by both by the constructor with either a String or a File, setFile(File),
	 * or setFileName(String).
	 * 
	 * @return	The file created by one of the constructors or setFile().
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Sets the variable file to the value provided.  The default behavior of the
	 * method is to throw an exception if the value of the argument is null.
	 * 
	 * @param value	File object corresponding to the file to be read or written.
	 * 
	 * @throws IOException	if file setting is null
	 */
	public void setFile(File value) throws IOException  {
		if (value == null) {
			throw new IOException("Null value for file object");
		}
		file = value;
		// file is replaced before getCanonicalPath runs, so if that call throws, file is new while
		// fileName keeps its old value.
		fileName = file.getCanonicalPath();
	}

	/**
	 * Gets the String version of the previously saved file name.
	 * 
	 * @return	String version of previously saved file name.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * The method sets the file name used for either reading or writing. A null or a zero
	 * length value for the file name will be trapped and will result in the throwing
	 * of an IOException.  Other validations (e.g., file existing) are not performed
	 * by this method.
	 * 
	 * @param value	String for file name.  May be either "bare" or fully qualified.
	 * 
	 * @throws IOException	if file name is null or has zero length
	 */
	public void setFileName(String value) throws IOException  {
		if (value == null) {
			throw new IOException("Null value for file name");
		}
		// Only the empty string is rejected here; unlike the String constructor, a name made of
		// spaces is accepted.
		if (value.length() == 0) {
			throw new IOException("Zero length for file name");
		}
		fileName = value;
		file = new File(value);
	}

	/**
	 * This method reads a DICOM object from the file specified by a previous call to the
	 * method taking a String argument or previously saved.
	 * 
	 * @return 		The DICOM object
	 * @throws IOException		if there is an exception during read
	 */
	public DicomObject readFile() throws IOException {
		DicomInputStream din = null;
		DicomObject working = null;
		try {
			// Open and read errors are printed and rethrown to the caller.
			din = new DicomInputStream(file);
			working = din.readDicomObject();
		}
		catch (IOException e) {
			System.out.println(e.getClass().getName() + " " + e.getMessage());
			throw e;
		}
		finally {
			// A failure while closing is ignored so it cannot replace the object already read.
			try {
				if (din != null) {
					din.close();
				}
			}
			catch (IOException ignore) {
				
			}
		}
		return working;
	}
	
	/**
	 * This method allows saving a DicomObject to the file name provided in the constructor
	 * or setFile().
	 * 
	 * @param value		DicomObject to be written
	 * @throws IOException	If the file cannot be written.
	 */
	public void writeFile(DicomObject value) throws IOException {
		// 16777216 bytes is 2^24, a 16 MiB buffer, so large objects are written in few system
		// calls.
		int fileBufferSize = 16777216;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		DicomOutputStream dos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos, fileBufferSize);
			dos = new DicomOutputStream(bos);
			dos.writeDicomFile(value);
			// Closed here as well, so an error flushing the buffer on close is reported.
			dos.close();
		}
		catch (IOException e) {
			// The new exception keeps only the message; the original type and stack trace are
			// dropped.
			throw new IOException(e.getMessage());
		}
		finally {
			// After a failure the outermost stream is still closed, which closes the streams it wraps.
			try {if (dos != null) {dos.close();}} catch (IOException ignore) {}			
		}
	}

	/**
	 * Encodes the object the same way writeFile does but returns the bytes in memory; the file
	 * field is not used.
	 */
	public byte[] toBytes(DicomObject value) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DicomOutputStream dos = new DicomOutputStream(output);
		dos.writeDicomFile(value);
		return output.toByteArray();
	}

	/**
	 * Static dump routine for a DicomElement.
	 * 
	 * @param item	Element to be dumped
	 * @return	String describing the element
	 */
	public static String dump(DicomElement item) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		out.println(Utility.toTagName(item.tag()));
		out.println("hasItems = " + Boolean.toString(item.hasItems()) + "     " +
		    "isEmpty = " + Boolean.toString(item.isEmpty()));
		out.println("hasDicomObjects = " + Boolean.toString(item.hasDicomObjects()) + "     " +
	        "hasFragments = " + Boolean.toString(item.hasFragments()));
		out.println("Class is " + item.getClass().getName());
		// Elements that hold nested objects are dumped item by item, other non-empty elements as
		// one value, and empty elements show only the header lines.
		if (item.hasDicomObjects() && item.countItems() > 0) {
			out.println(Utility.dump(item));
			out.println("countItems is " + Integer.toString(item.countItems()));
			for (int i = 0; i < item.countItems(); ++i) {
				out.println("Printing DICOM object " + Integer.toString(i) + " from element");
				DicomObject target = item.getDicomObject(i);
				out.println(Utility.dump(target));
			}
		}
		else if ( ! item.hasDicomObjects() && ! item.isEmpty()) {
			out.println(Utility.dump(item));
		}
		return writer.toString();
	}
	
	/**
	 * Static entry point for testing the static dump method for DicomElement elements.
	 * 
	 * @param args	The first argument is the name of the file to be read.  If it
	 * 		is omitted, a default is supplied.
	 */
	public static void main(String[] args) {
		DicomFile instance = null;
		DicomObject object = null; 
		System.out.println("Program started at " + new Date().toString());
		try {
			if (args.length == 0) {
				instance = new DicomFile("/Users/user/Downloads/srdoc103/report01.dcm");
			}
			else {
				instance = new DicomFile(args[0]);
			}
			object = instance.readFile();
		}
		catch (Exception e) {
			System.out.println(e.getClass().getName() + " " + e.getMessage());
			e.printStackTrace();
			return;
		}
		Iterator<DicomElement> iterator = object.iterator();
		int counter = 0;
		while (iterator.hasNext()) {
			++ counter;
			DicomElement item = iterator.next();
			System.out.println();
			System.out.println("*****  *****");
			System.out.println();
			System.out.println(Integer.toString(counter) + " " + Utility.toTagName(item.tag()) + " " + Integer.toString(item.tag()));
			System.out.println("vm = " + Integer.toString(object.vm(item.tag())));
			System.out.println(DicomFile.dump(item));
		}
		// A tag path alternates tags and item indexes: here RelationshipType inside item 1 of
		// ContentSequence.
		int[] tagpath = {	Tag.ContentSequence, 1, Tag.RelationshipType };
		System.out.println("Dumping element using tagpath");
		System.out.println(Utility.dump(object.get(tagpath)));
		System.out.println("Program ended at " + new Date().toString());
	}
}
