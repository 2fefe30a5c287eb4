package org.jalvolin.Dicom;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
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
import org.dcm4che2.net.NetworkApplicationEntity;
import org.dcm4che2.net.TransferCapability;

/**
 * Utility for C-Get service.
 * This class supports the C-Get service as an SCU.
 * <p>
 * <u>Key Methods</u>
 * <ul>
 * <li>cget(int,DicomObject,DimseRSPHandler)</li>
 * <ul><li>Use this method for asynchronous operation</li>
 * <li>Use a customized handler to define routines that will run automatically
 * when a response message comes in.</li></ul>
 * <p>
 * <li>cget(int,DicomObject)</li>
 * <ul><li>Use this method for synchronous operation</li>
 * <li>The method does not return until it receives either an error code or a 
 * successful DICOM status code and returns an object of type DimseRSP</li>
 * </ul>
 * </ul>
 */
public class Get 
{
	/**
	 * Debug levels
	 * <ul>
	 * <li>default is 0</li>
	 * <li> 1 = trace</li>
	 * <li> 2 = display diagnostic info</li>
	 * </ul>
	 */
	 protected static int debugLevel = 0;
	 
	 /**
	  * Returns current value for debug code
	  * @return 0 = default, 1=trace, 2=diagnostic info
	  */
	 public static int getDebugLevel()
	 {
		 return debugLevel;
	 }
	 
	 /**
	  * Sets value for debug code
	  * @param value - set as follows
	  * <ul>
	  * <li>0 - no tracing</li>
	  * <li>1 - trace</li>
	  * <li>2 - trace and output diagnostic info</li>
	  * </ul>
	  */
	 public static void setDebugLevel(int value)
	 {
		 // Static and shared by all Get instances. Values above 1 turn on the standard-output
		 // capability listing in cgetInnards.
		 debugLevel = value;
	 }

	 /**
	  * use to log error messages
	  */
	 protected Logger debuglogger = Logger.getLogger(this.getClass());
	 
	 /**
	  * Progress tracker
	  */
	 protected ProgressTracker tracker = null;
	 
	 /**
	  * Accessor method
	  * @return current progress tracker
	  */
	 public ProgressTracker getProgressTracker()
	 {
		 return tracker;
	 }
	 
	 /**
	  * Sets the progress tracker; null values are ignored.
	  * @param value progress tracker
	  */
	 public void setProgressTracker(ProgressTracker value)
	 {
		 // A null argument keeps the existing tracker, so the tracker cannot be cleared through
		 // this method.
		 if (value != null)
		 {
			 tracker = value;
		 }
	 }
	 
	 protected String localAETitle = null;
	 
	 /**
	  * Accessor method
	  * @return current AE title
	  */
	public String getLocalAETitle()
	{
		return localAETitle;
	}
	 
	 /**
	  * Set local AE title for class
	  * @param value new AE title for class
	  */
	 public void setLocalAETitle(String value)
	 {
		 localAETitle = value;
	 }
	 
	 
	 class Options
	 {
		 protected String tsuid = null;
		 public String getTsuid()
		 {
			 return tsuid;
		 }
		 public void setTsuid(String value)
		 {
			 tsuid = value;
		 }
		 protected String cuid = null;
		 public String getCuid()
		 {
			 return cuid;
		 }
		 public void setCuid(String value)
		 {
			 cuid = value;
		 }
	 }
	 /**
	  * Set in cgetInnards
	  */
	 protected Options options = null;
	 /**
	  * The argument must not be null, because the log line reads from it before the assignment.
	  */
	 public void setOptions(Options value)
	 {
		 Logger.getLogger(this.getClass()).debug("setOptions executed " + value.getCuid() + " " + value.getTsuid());
		 options = value;
	 }
	
	 /**
	  * Accessor method
	  * @return return value or new empty string if value not yet set
	  */
	 public String getCuid()
	 {
		 // Before any cget the result is an empty string; after one it is the SOP class the
		 // association accepted.
		 if (options == null)
		 {
			 Logger.getLogger(this.getClass()).error("getCuid called with null value for options");
			 return new String();
		 }
		 String value = options.getCuid();
		 Logger.getLogger(this.getClass()).debug("getCuid returned " + value + " " 
				 											+ Utility.toUIDName(value));
		 return value;
	 }
	 
	 /**
	  * Accessor method
	  * @return return value or new empty string if value not yet set
	  */
	 public String getTsuid()
	 {
		 if (options == null)
		 {
			 Logger.getLogger(this.getClass()).error("getCuid called with null value for options");
			 return new String();
		 }
		 String value = options.getTsuid();
		 Logger.getLogger(this.getClass()).debug("getTsuid returned " + value + " "
				                                   + Utility.toUIDName(value));
		 return value;
	 }
	 
	 /**
	  * @uml.property  name="assoc"
	  */
	 protected Association assoc = null;
	 
	 /**
	  *  Accessor method
	  * @return association
	  * @uml.property  name="assoc"
	  */
	 public Association getAssociation()
	 {
		 return assoc;
	 }
	 
	 /**
	  * Set association for communication
	  * @param value - intended association
	  * @uml.property  name="assoc"
	  */
	 public void setAssociation(Association value)
	 {
		 assoc = value;
	 }

	 /**
	  * @uml.property  name="localAE"
	  * @uml.associationEnd  
	  */
	 protected NetworkApplicationEntity localAE = null;
	 
	 /**
	  * Accessor method
	  * @return local application entity
	  * @uml.property  name="localAE"
	  */
	 public NetworkApplicationEntity getLocalAE()
	 {
		 return localAE;
	 }
	 
	 /**
	  * @param value local application entity
	  * @uml.property  name="localAE"
	  */
	 public void setLocalAE(NetworkApplicationEntity value)
	 {
		 localAE = value;
	 }

	 /**
	  * @uml.property  name="remoteAE"
	  * @uml.associationEnd  
	  */
	 protected NetworkApplicationEntity remoteAE = null;
	 
	 /**
	  * Accessor method
	  * @return remote application entity
	  * @uml.property  name="remoteAE"
	  */
	 public NetworkApplicationEntity getRemoteAE()
	 {
		 return remoteAE;
	 }
	 
	 /**
	  * @uml.property  name="remoteAE"
	  */
	 public void setRemoteAE(NetworkApplicationEntity value)
	 {
		 remoteAE = value;
	 }

	 /**
	  *  Predefined series of values of UIDs for native little endian transfers
	  */
	 public static final String [] NATIVE_LE_TS = {UID.ExplicitVRLittleEndian,
   											                 UID.ImplicitVRLittleEndian,
											                 UID.DeflatedExplicitVRLittleEndian};

	 /**
	  * C-Get Class UIDs
	  */
	 public static final String [] GET_CUID 
	                            = {UID.StudyRootQueryRetrieveInformationModelGET,
		                        	   UID.PatientRootQueryRetrieveInformationModelGET};
	 /**
	  * Set from DcmRcv
	  */
	 protected String [] storageUID = DcmRcv.CUIDS;
	 
	 protected String [] abstractUID = null;
	 
	 /**
	  * DICOM transfer capacities accepted for class
	  */
	 protected ArrayList<TransferCapability> capabilities = new ArrayList<TransferCapability>();
	 
	 /**
	  * Accessor routine for transfer capabilities
	  * @return array containing supported transfer capabilities
	  */
	 public TransferCapability [] getCapabilities()
	 {
		 // The list always holds at least the three retrieve entries, so the returned array has
		 // exactly capabilities.size() elements and no trailing nulls.
		 TransferCapability [] list = new TransferCapability[3];
		 return capabilities.toArray(list);
	 }
	 
	/**
	 * Build list of DICOM transfer capabilities based on list of storage
	 * classes.
	 * 
	 * The three C-GET classes will always be included.
	 * 
	 */
	protected void buildParameters()
	{
		// C-GET delivers the retrieved instances as C-STORE requests over the same association.
		// The retrieve models are therefore proposed as SCU and every storage class as SCP.
		capabilities.add(new TransferCapability(UID.StudyRootQueryRetrieveInformationModelGET,NATIVE_LE_TS,"SCU"));
		capabilities.add(new TransferCapability(UID.PatientRootQueryRetrieveInformationModelGET,NATIVE_LE_TS,"SCU"));
		capabilities.add(new TransferCapability(UID.CompositeInstanceRootRetrieveGET,NATIVE_LE_TS,"SCU"));
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		out.println("Setting up cabilities in Get");
		// Appends on every call. buildParameters runs once per constructor, so calling it again
		// would duplicate entries.
		for (int i=0; i < storageUID.length; i++)
		{
			capabilities.add(new TransferCapability(storageUID[i],NATIVE_LE_TS,"SCP"));
			out.println("     " + storageUID[i] + "  " + Utility.toUIDName(storageUID[i]));
		}
		debuglogger.info(writer.toString());
	}
	
	public Get() 
	{
		buildParameters();
	}
	
    /**
     * Constructor 
     * @param value array of storage classes to be copied 
     */
	public Get(String [] value)
	{
		// Assigned before buildParameters so that the SCP entries come from this list instead of
		// DcmRcv.CUIDS.
		storageUID = value;
		buildParameters();
	}
	/**
	 * Constructor
	 * @param value - association
	 */
	public Get(Association value)
	{
		setAssociation(value);
		buildParameters();
	}

	/**
	 * Constructor sets association, storage uids and abstract uids
	 * @param assocValue
	 * @param storageUIDvalue
	 * @param abstractUIDvalue
	 */
	public Get(Association assocValue, String [] storageUIDvalue, String [] abstractUIDvalue)
	{
		setAssociation(assocValue);
		storageUID = storageUIDvalue;
		abstractUID = abstractUIDvalue;
		buildParameters();
	}
	
	/**
	 * Asynchronous C-GET
	 * @param priority - DICOM priority level
	 * @param request - DicomObject describing query
	 * @param rspHandler - event handler for responses
	 * @throws IOException - communication problem
	 * @throws InterruptedException - communication problem
	 */
	public void cget(int priority, DicomObject request, DimseRSPHandler rspHandler) throws IOException, 
                                       InterruptedException
	{
	    Logger debuglogger = Logger.getLogger(getClass());
		Options options = cgetInnards(priority,request);
		if (options == null)
		{
			IOException error = new IOException("cget(priority, request, DimseRSPHandler): Error in cgetInnards");
			debuglogger.error(error);
			throw error;
		}
		setOptions(options);
		debuglogger.trace("Executing Association.cget");
		// assoc must have been set, by a constructor or setAssociation, before this call. The call
		// returns after sending, and responses go to rspHandler.
		assoc.cget(options.getCuid(), priority, request, options.getTsuid(), rspHandler);
	}
	
	/**
	 * Synchronous C-Get
	 * @param priority - DICOM priority code
	 * @param request - DicomObject that defines query parameters
	 * @return DimseRSP object describing response
	 * @throws IOException
	 * @throws InterruptedException
	 */
     public DimseRSP cget(int priority, DicomObject request) throws IOException, 
                                         InterruptedException
     {
		Logger debuglogger = Logger.getLogger(getClass());
	    Options options = cgetInnards(priority, request);
		if (options == null)
		{
			IOException error = new IOException("cget(priority, request): Error in cgetInnards");
			debuglogger.error(error);
			throw error;
		}
		setOptions(options);
		debuglogger.trace("Executing Association.cget");
		// The request is sent as given; unlike Find, no keys are added here. It must therefore
		// already carry the Query/Retrieve level and the unique keys.
		return assoc.cget(options.getCuid(), priority, request, options.getTsuid());
    }
	
	protected Options cgetInnards(int priority, DicomObject request) throws IOException
	{
	    Logger debuglogger = Logger.getLogger(this.getClass());
	    Options options = new Options();
		String tsuid=null, cuid=null;
		debuglogger.info("Starting cgetInnards: \r\n" + Utility.dump(request));
		try
		{
		    String [] testUids = {UID.PatientRootQueryRetrieveInformationModelGET,
				                     UID.StudyRootQueryRetrieveInformationModelGET,
                                     UID.PatientStudyOnlyQueryRetrieveInformationModelGET,
				                     UID.CompositeInstanceRootRetrieveGET,
				                     UID.CTImageStorage,
				                      UID.MRImageStorage};
		    String workingUID = null;
		    TransferCapability tc = null;
		    // Diagnostics go to standard output only for levels above 1.
		    if (debugLevel > 1) 
		    {
		    	System.out.println(Boolean.toString(assoc.isReadyForDataTransfer()));
		    	System.out.println("About to look for matching transfer capability");
		    	TransferCapability test = null;
				for (int i=0; i < testUids.length; i++)
				{
					test = assoc.getTransferCapabilityAsSCU(testUids[i]);
					if (test==null)
					{
						System.out.println(Utility.toUIDName(testUids[i]) + " failed");					
					}
					else
					{
						System.out.println(Utility.toUIDName(testUids[i]) + " ok");	
					}
					test=null;
				}
		    }
			// Only Study Root GET accepted as SCU is used. The other classes in testUids are
			// probed only for the diagnostic report.
			if ((tc=assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelGET)) 
					  == null)
			{
				// Before throwing, this path logs which classes were accepted as SCU and as SCP,
				// the local capabilities, and the remote ones when remoteAE is set.
				TransactionException error = new TransactionException("Unable to find matching transfer " +
						"capability - Remote system may not support C-GET or " +
						"there may be a security restriction"); 
				debuglogger.error(error);
				debuglogger.error(Utility.dump(request));
		    	TransferCapability test = null;
		    	StringWriter writer = new StringWriter();
		    	PrintWriter out = new PrintWriter(writer);
		    	out.println("Trying other models besides StudyRootQueryRetrievInformationGET");
		    	out.println("Testing as SCU");
				for (int i=0; i < testUids.length; i++)
				{
					test = assoc.getTransferCapabilityAsSCU(testUids[i]);
					if (test==null)
					{
						out.println(Utility.toUIDName(testUids[i]) + " failed");					
					}
					else
					{
						out.println(Utility.toUIDName(testUids[i]) + " ok");	
					}
					test=null;
				}
				out.println("Testing as SCP");
				for (int i=0; i < testUids.length; i++)
				{
					test = assoc.getTransferCapabilityAsSCP(testUids[i]);
					if (test==null)
					{
						out.println(Utility.toUIDName(testUids[i]) + " failed");					
					}
					else
					{
						out.println(Utility.toUIDName(testUids[i]) + " ok");	
					}
					test=null;
				}
				out.println("Transfer capabilities for local entity");
				TransferCapability [] capabilities = this.getCapabilities();
				out.println("There are " + Integer.toString(capabilities.length) 
						+ " transfer capabilities");
				for (int i=0; i < capabilities.length; i++)
				{
					out.println(Integer.toString(i) + " " + capabilities[i].getRole()
							+ " " + capabilities[i].getSopClass() + " " 
							+ Utility.toUIDName(capabilities[i].getSopClass()));
					String [] ts = capabilities[i].getTransferSyntax();
					for (int i2=0; i2 < ts.length; i2++)
					{
						out.println("          " + ts[i2] + "  "
								+ Utility.toUIDName(ts[i2]));
					}
				}
				TransferCapability [] remote = null;
				if (remoteAE != null)
				{
					remote = remoteAE.getTransferCapability();
					if (remote != null)
					{
						out.println("Transfer capabilities for remote entity");
						out.println("There are " + Integer.toString(remote.length) 
								+ " transfer capabilities");
						for (int i=0; i < remote.length; i++)
						{
							out.println(Integer.toString(i) + " " + remote[i].getRole()
									+ " " + remote[i].getSopClass() + " " 
									+ Utility.toUIDName(remote[i].getSopClass()));
							String [] ts = remote[i].getTransferSyntax();
							for (int i2=0; i2 < ts.length; i2++)
							{
								out.println("          " + ts[i2] + "  "
										+ Utility.toUIDName(ts[i2]));
							}
						}
					}
					else
					{
						out.println("NetworkApplicationEntity.getTransferCapability() returned null value");
					}
				}
				else
				{
					out.println("remoteAE has null value");
				}
				
		    	debuglogger.error(writer.toString());

				throw error;
			}
			else
			{
				workingUID = UID.StudyRootQueryRetrieveInformationModelGET;
				cuid = tc.getSopClass();
				debuglogger.trace("Working UID is " + Utility.toUIDName(workingUID));
				debuglogger.trace("CUID is " + Utility.toUIDName(cuid));
				String [] tcuids = tc.getTransferSyntax();
				// Deflated Explicit VR Little Endian is preferred when offered; otherwise the first
				// accepted one is used, which relies on the accepted list being non-empty.
				if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1)
				{
					tsuid = UID.DeflatedExplicitVRLittleEndian;
				}
				else
				{
					tsuid = tcuids[0];
				}
				debuglogger.info("Class SOP UID is " + cuid 
						                   + " " + Utility.toUIDName(cuid));
				debuglogger.info("Transfer syntax is " + tsuid 
						                   + " " + Utility.toUIDName(tsuid));
				options.setTsuid(tsuid);
				options.setCuid(cuid);
				setOptions(options);
				return options;
			}
		}
		catch (IOException e)
		{
			debuglogger.error(e);
			throw e;
		}
		catch (Exception e)
		{
			debuglogger.error(e);
			throw new IOException(e);
		}
	}
	
	
    /**
     * A non-static inner class, so it is created from a Get instance, as in mover.new Handler().
     */
    public class Handler extends DimseRSPHandler
    {
    	/**
    	 * Counts responses for this handler instance only; the first response is numbered 1.
    	 */
    	protected int counter = 0;
    	
            public void onDimseRSP(Association as, DicomObject cmd, DicomObject data) 
            {
            	counter++;
    	       System.out.println("Response " + Integer.toString(counter) + " received at "
    	         		         + new Date().toString());
               if (cmd != null)
               {
            	   System.out.println(Utility.dump(cmd));
               }
               if (data != null)
               {
            	   System.out.println(Utility.dump(data));
               }
               System.out.flush();
           }
    }
    
    public static void main(String [] args)
    {
    	System.out.println("Get started at " + new Date().toString());
    	String sourceServer=null;
    	  StorageProvider provider = null;
    	  if (args.length == 0)
    	  {
    		  sourceServer = "TESTDCM4CHEE@archive1.example:11112";
    	  }
    	  else if (args[0]==null)
    	  {
    		  sourceServer = "TESTDCM4CHEE@archive1.example:11112";
    	  }
    	  else if (args[0].substring(0, 1).equalsIgnoreCase("C"))
    	  {
    		  sourceServer = "CCAIMARCHIVE@archive2.example:5104";
    	  }
    	  else if (args[0].substring(0,1).equals("I"))
    	  {
    		  sourceServer = "IMAGEARCHIVE@archive1.example:5150";
    	  }
    	  else if (args[0].substring(0,1).equals("T"))
    	  {
    		  sourceServer = "TESTDCM4CHEE@archive1.example:11112";
    	  }
    	  else
    	  {
    		  sourceServer = "TESTDCM4CHEE@archive1.example:11112";
    	  }
    	  String destServer = "DESTDCM4CHEE";
    	  String studyUID = "1.2.528.1.1001.100.2.605.1889.208018014817.20100422150557468";
    	  String seriesUID = "1.2.528.1.1001.100.3.605.1889.208018014817.20100422150557531";
    	  Utility utility = null;
    	  Get mover = new Get();
    	  DicomObject request = new BasicDicomObject();
    	  request.putString(Tag.StudyInstanceUID, VR.UI, studyUID);
    	  request.putString(Tag.SeriesInstanceUID,VR.UI,seriesUID);
    	  request.putString(Tag.QueryRetrieveLevel, VR.CS, "SERIES");
          System.out.println("Moving data from " + sourceServer + " to " + destServer);
          System.out.println("Contents of request");
          System.out.println(Utility.dump(request));
          System.out.println();
          System.out.flush();
    	  try
    	  {
    		  // Any level above 1 enables the standard-output capability report in cgetInnards.
    		  setDebugLevel(10);
    		  
    	    // (1) Define Application and Establish Association
    		  utility = new Utility("testuser");
    		  utility.parseDicomSystemURI(sourceServer);
    		  // For mover, need to be specific about what data is accepted on return
    		  utility.setTcs(mover.getCapabilities());
    		  utility.connect();
    		  System.out.println("Association created and connected");

    	    // (2) Register provider for incoming data
    		  provider = new StorageProvider();
    		  provider.setDataDirectory(new File("/Users/testuser/test"));
    		  // Registered before cget so that C-STORE requests arriving during the retrieve have
    		  // a receiver.
    		  provider.register(utility.getLocalAE());

    		  // (3) Initialize argument for retrieve
    		  mover.setAssociation(utility.getAssociation());
    		  mover.setLocalAE(utility.getLocalAE());
    		  mover.setRemoteAE(utility.getRemoteAE());
    		  // cget returns after sending. Handler prints responses as they arrive, before the
    		  // association is released below.
    		  mover.cget(0, request,mover.new Handler()); 
    	  }
    	  catch (Exception e)
    	  {
    		  System.out.println(e.getClass().getName() + " " + e.getMessage());
    		  e.printStackTrace();
    	  }
    	  // Waits for the outstanding responses, then releases the association.
    	  if (utility != null) utility.close();
    	  System.out.println("Program finished at " + new Date().toString());
    	  return;
    }

}
