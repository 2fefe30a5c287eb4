package org.jalvolin.Dicom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.dcm4che2.net.DimseRSPHandler;
import org.dcm4che2.net.ExtRetrieveTransferCapability;
import org.dcm4che2.net.TransferCapability;

/**
 * Issues C-MOVE requests over an association.
 */
public class Move {

	/**
	 * Above 0 logs the chosen class and syntax; above 1 also probes each class in testUids first.
	 */
	protected static int debugLevel = 0;
	
	/**
	 * @return the debugLevel
	 */
	public static int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @param value the debugLevel to set
	 */
	public static void setDebugLevel(int value) {
		debugLevel = value;
	}

	/**
	 * Inner class, so an instance needs an enclosing Move; holds the SOP class and syntax picked
	 * by cmoveInnards.
	 */
	class Options {
		protected String tsuid = null;
		
		/**
		 * @return the tsuid
		 */
		public String getTsuid() {
			return tsuid;
		}

		/**
		 * @param value the tsuid to set
		 */
		public void setTsuid(String value) {
			tsuid = value;
		}

		protected String cuid = null;

		/**
		 * @return the cuid
		 */
		public String getCuid() {
			return cuid;
		}

		/**
		 * @param value the cuid to set
		 */
		public void setCuid(String value) {
			cuid = value;
		}
		
	}
	
	protected Association assoc = null;
	/**
	 * @return the assoc
	 */
	public Association getAssociation() {
		return assoc;
	}

	/**
	 * @param value the assoc to set
	 */
	public void setAssociation(Association value) {
		assoc = value;
	}

	/**
	 * Transfer syntaxes for moving files
	 */
	public static final String[] NATIVE_LE_TS = {
		UID.ExplicitVRLittleEndian,
		UID.ImplicitVRLittleEndian,
		UID.DeflatedExplicitVRLittleEndian,
		UID.JPEG2000
	};

	/**
	 * Move-capable SOP classes.
	 */
	public static final String[] MOVE_CUID = {
	    UID.StudyRootQueryRetrieveInformationModelMOVE,
	    UID.PatientRootQueryRetrieveInformationModelMOVE
	};
	
	/**
	 * Filled by buildParameters in both constructors with the same three classes getCapabilities
	 * returns; keep the two in step.
	 */
	protected ArrayList<TransferCapability> capabilities = new ArrayList<TransferCapability>();

    /**
     * Returns an array containing the Transfer Capabilities available to the move program
	 * @return Returns an array of the Transfer Capabilities used by the program.
	 */
	public static TransferCapability[] getCapabilities() {
		// A new array each call; main passes it to the Utility before connecting.
		TransferCapability[] list = new TransferCapability[3];
		list[0] = new ExtRetrieveTransferCapability(UID.StudyRootQueryRetrieveInformationModelMOVE,NATIVE_LE_TS,"SCU");
		list[1] = new ExtRetrieveTransferCapability(UID.PatientRootQueryRetrieveInformationModelMOVE,NATIVE_LE_TS,"SCU");
		list[2] = new ExtRetrieveTransferCapability(UID.CompositeInstanceRootRetrieveMOVE,NATIVE_LE_TS,"SCU");
		return list;
	}

	protected void buildParameters() {
	    capabilities.add(new ExtRetrieveTransferCapability(UID.StudyRootQueryRetrieveInformationModelMOVE,NATIVE_LE_TS,"SCU"));
	    capabilities.add(new ExtRetrieveTransferCapability(UID.PatientRootQueryRetrieveInformationModelMOVE,NATIVE_LE_TS,"SCU"));
	    capabilities.add(new ExtRetrieveTransferCapability(UID.CompositeInstanceRootRetrieveMOVE,NATIVE_LE_TS,"SCU"));
	}
	
	public Move() {
		super();
		buildParameters();
	}

	public Move(Association value)  {
		super();
		setAssociation(value);
		buildParameters();
	}
		
	protected String destination = null;

	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * @param value the destination to set
	 */
	protected void setDestination(String value) {
		destination = value;
	}


	protected Options options = null;
	
	/**
	 * @param value the options to set
	 */
	public void setOptions(Options value) {
		options = value;
	}

	/**
	 * @return the cuid
	 */
	public String getCuid() {
		// Valid only after a cmove call has stored options; before that options is null and this
		// throws.
		return options.getCuid();
	}

	/**
	 * @return the tsuid
	 */
	public String getTsuid() {
		return options.getTsuid();
	}
	
		
    /** 
     * Run the cmove program
     * @param priority The priority value
     * @param request  A DicomObject containing the request for the move
     * @param destination The destination application entity title for the move operation
     * @param rspHandler The instance of the response handler
     * @throws IOException if no matching transfer capability is found or the request fails
     * @throws InterruptedException if interrupted while sending the request
     */
    public void cmove (int priority, 
    		DicomObject request,
    		String destination,
    		DimseRSPHandler rspHandler) throws IOException, InterruptedException {
    	// Options and destination are stored before sending, so the getters describe this request
    	// even if the send fails.
    	Options options=cmoveInnards(priority,request,destination);
		setOptions(options);
		setDestination(destination);
		// Responses arrive through rspHandler; this overload returns nothing itself.
		assoc.cmove(options.getCuid(),priority,request,options.getTsuid(),destination,rspHandler);
    }

    /** 
     * Run the cmove program
     * @param priority The priority value
     * @param request  A DicomObject containing the request for the move
     * @param destination The destination application entity title for the move operation
     * @throws IOException if no matching transfer capability is found or the request fails
     * @throws InterruptedException if interrupted while sending the request
     */
    public DimseRSP cmove (int priority, DicomObject request, String destination) throws IOException, InterruptedException {
    	Options options=cmoveInnards(priority,request,destination);
		setOptions(options);
		setDestination(destination);
		// The caller reads responses from the returned DimseRSP.
		return assoc.cmove(options.getCuid(),priority,request,options.getTsuid(),destination);
    }

    protected Options cmoveInnards (int priority, 
    		DicomObject request,
    		String destination) throws IOException {
	    Options options = new Options();
	    String tsuid = null;
	    String cuid = null;
    	String[] testUids = {UID.PatientRootQueryRetrieveInformationModelMOVE,UID.StudyRootQueryRetrieveInformationModelMOVE};
    	String workingUID = null;
	    TransferCapability tc = null;
    	// Diagnostic only: probing testUids changes nothing about the selection below.
    	if (debugLevel > 1) {
			System.out.println(Boolean.toString(assoc.isReadyForDataTransfer()));
    		System.out.println("About to look for matching transfer capability");
    		TransferCapability test = null;
    		for(int i=0;i<testUids.length;i++) {
    			test = assoc.getTransferCapabilityAsSCU(testUids[i]);
    			if (test == null) 
    				System.out.println(Utility.toUIDName(testUids[i]) + " failed");
    			else 
    				System.out.println(Utility.toUIDName(testUids[i]) + " ok");
    			test = null;
    		}
    	}
    	// Only this SOP class is accepted; the other classes in testUids and MOVE_CUID are never
    	// selected here, and an association without it gets IOException.
    	if ((tc = assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelMOVE)) != null) {
    		workingUID = UID.StudyRootQueryRetrieveInformationModelMOVE;
    	    cuid = tc.getSopClass();
    	} else {
    		throw new IOException("Unable to find matching transfer capability");
    	}
		if (debugLevel > 0) {
			System.out.println("Working UID is " + Utility.toUIDName(workingUID));
			System.out.println("CUID is " + Utility.toUIDName(cuid));
    	}
	    String[] tcuids = tc.getTransferSyntax();
	    // Same preference as ImageMover.selectTransferSyntax: deflated if offered, else the first
	    // syntax, so an empty list throws an index error.
	    if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1) {
		    tsuid = UID.DeflatedExplicitVRLittleEndian;
	    } else {
	    	tsuid = tcuids[0];
	    }
		if (debugLevel > 0) {
			System.out.println("Transfer syntax is " + Utility.toUIDName(tsuid));
	    	System.out.println("Utility.cmoveInnards is now complete");
	    }
		Logger.getLogger(this.getClass()).trace("Class SOP UID is " + cuid + " " + Utility.toUIDName(cuid));
		Logger.getLogger(this.getClass()).trace("Transfer syntax is " + tsuid + " " + Utility.toUIDName(tsuid));
	    options.setTsuid(tsuid);
	    options.setCuid(cuid);
	    return options;
    }
    
    /**
     * DIMSE response handler for presenting values
     */
    public class Handler extends DimseRSPHandler {

	    /**
	     * Counter to track number of transfers
	     */
	    protected int counter = 0;

	    /**
	     * Prints the command and data of each response received.
	     */
		public void onDimseRSP(Association as, DicomObject cmd, DicomObject data) {
			// Counts every response this handler sees, the first numbered 1; a fresh Handler per
			// request restarts numbering.
			counter++;
			System.out.println("Response " + Integer.toString(counter) + " received at " + new Date().toString());
			if (cmd != null) {
				System.out.println(Utility.dump(cmd));
			}
			if (data != null)
				System.out.println(Utility.dump(data));
			System.out.flush();
		}
			
    }
    
    /**
	 * @param args optional first argument whose first letter selects the source server
	 */
	public static void main(String[] args) {
		System.out.println("Move started at " + new Date().toString());
		String sourceServer = null;
		// Missing, null or unrecognised first arguments fall back to the test server; only the
		// first letter is read, case-insensitive, and an empty argument makes substring throw.
		if (args.length == 0) {
	    	sourceServer = "TESTDCM4CHEE@pacs-a.example:11112";
		} else if (args[0] == null) {
	    	sourceServer = "TESTDCM4CHEE@pacs-a.example:11112";
		} else if (args[0].substring(0,1).equalsIgnoreCase("C")) {
			sourceServer = "CCAIMARCHIVE@pacs-b.example:5104";
		} else if (args[0].substring(0,1).equalsIgnoreCase("I")) {
			sourceServer = "IMAGEARCHIVE@pacs-a.example:5150";
		} else if (args[0].substring(0,1).equalsIgnoreCase("T")) {
	    	sourceServer = "TESTDCM4CHEE@pacs-a.example:11112";
		} else {
	    	sourceServer = "TESTDCM4CHEE@pacs-a.example:11112";
		}
	    String destServer = "DESTDCM4CHEE";
	    String studyUID = "1.2.528.1.1001.100.2.605.1889.208018014817.20100422150557468";
	    String seriesUID = "1.2.528.1.1001.100.3.605.1889.208018014817.20100422150557531";
		Utility utility = new Utility("dicomuser");
		Move mover = null;
		DicomObject request = new BasicDicomObject();
		request.putString(Tag.StudyInstanceUID, VR.UI, studyUID);
		request.putString(Tag.SeriesInstanceUID, VR.UI, seriesUID);
		// SERIES level with study and series UIDs asks for every instance of that one series.
		request.putString(Tag.QueryRetrieveLevel, VR.CS, "SERIES");
		System.out.println("Moving data from " + sourceServer + " to " + destServer);
		System.out.println("Contents of request");
		System.out.println(Utility.dump(request));
		System.out.println();
		System.out.flush();
		try {
			// 10 exceeds both thresholds in cmoveInnards, so all diagnostics print.
			setDebugLevel(10);
			// Capabilities are handed over before connect, so negotiation can include the three
			// move classes.
			utility.setTcs(getCapabilities());
			utility.parseDicomSystemURI(sourceServer);
			utility.connect();
			System.out.println("Association created and connected");
			mover = new Move(utility.getAssociation());
			// Handler is an inner class, hence mover.new; priority 0 is medium in DIMSE.
			mover.cmove(0, request, destServer, mover.new Handler());
		} catch (Exception e) {
			System.out.println(e.getClass().getName() + " " + e.getMessage());
			e.printStackTrace();
		}
		// Waits for the outstanding responses, then releases the association.
		utility.close();
		System.out.println("Program finished at " + new Date().toString());
	}

}
