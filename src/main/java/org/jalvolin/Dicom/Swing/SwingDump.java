/*
 * Extends SwingTemplate with two View menu actions: dumping a selected DICOM file through
 * DicomFile, and walking a DICOMDIR record tree. arrangeMenu adds the items that createMenu built,
 * so createMenu has to run first. The DICOMDIR walk keeps raf and in as fields. dumpDicomdirFile
 * opens both and reads the header, then dumpDicomdirLevel repositions them for each record and
 * recurses through child and sibling offsets.
 */
package org.jalvolin.Dicom.Swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import javax.swing.JMenuItem;

import org.jalvolin.Dicom.DicomFile;
import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.StopTagInputHandler;

public class SwingDump
extends SwingTemplate
{
    private static final long	serialVersionUID = 1L;

	// **** local fields
    DicomFile   	dicomFile = null;
    
    // AWT Objects/////////////////////////////////////////////////////////
    protected JMenuItem 			viewDumpItem = null;
    
    protected JMenuItem				viewShowDicomdir = null;

    // ********** File and IO fields
    protected RandomAccessFile		raf = null;
    protected DicomInputStream		in = null;
    
    public SwingDump()
    {
    }
    
    public void createMenu()
    {
        super.createMenu();
        
        log("Running createMenu");
        
        viewDumpItem = new JMenuItem("Dump Dicom File");
        viewDumpItem.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dumpFile();
                }
            }
        );
        viewShowDicomdir = new JMenuItem("Dump DICOMDIR");
        viewShowDicomdir.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent e)
        			{
        				dumpDicomdirFile();
        			}
        		}
            );
    }
    
    public void arrangeMenu()
    {
        super.arrangeMenu();
        
        log("Running arrangeMenu");
        viewMenu.add(viewDumpItem);
        viewMenu.add(viewShowDicomdir);
    }
    
    public void
    dumpFile()
    {
    	// inputFileSelected and inputFile come from the template; without a selection only a
    	// console note is printed.
    	if (inputFileSelected)
    	{
	        try
	        {
	            log("Running dumpFile at " + new Date().toString());
	            log("Reading " + inputFileName);
	            dicomFile = new DicomFile(inputFile);
	            
	            DicomObject        object = dicomFile.readFile();
	
	            log(Utility.display(object));
	        }
	        catch (IOException e)
	        {
	            System.out.println(e.getClass().getName() + " " + e.getMessage());
	        }
    	}
        else
        	System.out.println("No file selected");
    }
    
    public void
    dumpDicomdirFile()
    {
    	if (inputFileSelected)
    	{
	        try
	        {
	            log("Running dumpDicomdirFile at " + new Date().toString());
	            log("Reading " + inputFile.getCanonicalPath());
	
	            raf = new RandomAccessFile(inputFile, "r");
	            raf.seek(0);
	            
	            in = new DicomInputStream(raf);
	            // The stop handler ends this first read at the DirectoryRecordSequence, so temp
	            // holds only the header elements that come before the records.
	            in.setHandler(new StopTagInputHandler (Tag.DirectoryRecordSequence));
	            
	            DicomObject	temp = null;
	            
	            log("Offset before reading object is " + Long.toString(raf.getFilePointer()));
	            temp = in.readDicomObject();
	            
	            if (temp != null)
	            {
	                log("Offset after reading object is " + Long.toString(raf.getFilePointer()));
	                log("First Dicom object contains " + Integer.toString(temp.size()) + " elements");
	                
	                // Makes the stream its own handler again, so later readItem calls parse whole
	                // records instead of stopping at that tag.
	                in.setHandler(in);
	                
	                log("TransferSyntaxUID is " + temp.getString(Tag.TransferSyntaxUID));
	                log("ImplementationVersionName is " + temp.getString(Tag.ImplementationVersionName));
	                
	                // The walk starts at the root directory's first-record offset held in the
	                // header; the empty prefix leaves the top level unindented.
	                dumpDicomdirLevel("", temp.getInt(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity)); 
	            }
	            else
	            {
	                log("Unable to read Dicom object from file");
	                System.out.println("Unable to read Dicom object from file");
	            }
	        }
	        catch (IOException e)
	        {
	            log(e);
	        }
	        finally
	        {
	            // Closing raf ends file access for the walk whether reading succeeded or threw.
	            try {if (raf != null) {raf.close();}} catch (IOException ignore) {}
	        }
    	}
        else
        	log("No file selected");
    }
    
    /**
     * raf and in must already be open from dumpDicomdirFile; every level of the recursion reuses
     * them.
     */
    protected void
    dumpDicomdirLevel(String start, long offset)
    throws IOException
    {
        if (debugLevel > 5)
        	log("Attempting to read object at offset " + Long.toString(offset));
        
        raf.seek(offset);
        
        // The stream is told its new position so that its own position count agrees with the file
        // pointer after the seek.
        in.setStreamPosition(offset);
        
        DicomObject	object = in.readItem();
        
        log("*****  *****  *****  *****  *****  *****  *****");
        if (debugLevel > 5)
        	log("Object read at offset " + Long.toString(offset));
        
        long child = object.getInt(Tag.OffsetOfReferencedLowerLevelDirectoryEntity);
        long sibling = object.getInt(Tag.OffsetOfTheNextDirectoryRecord);
        
        log(Utility.display(start, object));
        
        // Children print before the next sibling, with five more spaces of prefix, so a root
        // record, its child and that child's child show at 0, 5 and 10 spaces; an offset of 0 or
        // less ends that branch.
        if (child > 0)
            dumpDicomdirLevel(start + "     ", child);
        if (sibling > 0)
            dumpDicomdirLevel(start, sibling);
    }
    
    public static void main(String[] args)
    {
        SwingDump    instance = new SwingDump();
        
        instance.start();
    }
}
