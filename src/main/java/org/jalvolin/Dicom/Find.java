package org.jalvolin.Dicom;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.dcm4che2.net.DimseRSPHandler;
import org.dcm4che2.net.TransferCapability;

/**
 * Methods for Find service (C-Find and C-Find scu) 
 */
public class Find 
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
		 // Static, so the level applies to every Find instance at once; searchInnards only checks
		 // whether it is above 0.
		 debugLevel = value;
	 }
	    
	    /**
	     * Local values set by searchInnards
	     * Use accessor methods to read values and react to null return values
	     */
	    private class Options
	    {
	    	/**
	    	 * There are no setters. searchInnards builds a fresh instance for each call, so an
	    	 * Options already returned keeps that search's values after a later search replaces
	    	 * the field.
	    	 */
	    	DicomObject requestProperty = null;
	    	String tsuidProperty = null;
	    	String cuidProperty = null;
	    	public Options(DicomObject requestValue, String tsuidValue, String cuidValue)
	    	{
	    		requestProperty = requestValue;
	    		tsuidProperty = tsuidValue;
	    		cuidProperty = cuidValue;
	    	}
	    	public DicomObject getRequest()
	    	{
	    		return requestProperty;
	    	}
	    	public String getTsuid()
	    	{
	    		return tsuidProperty;
	    	}
	    	public String getCuid()
	    	{
	    		return cuidProperty;
	    	}
	    }
	    
	    /**
	     * Set by search routines and accessed by
	     * event handler routines
	     */
	    protected Options options = null;
	    
	    /**
	     * Accessor method for value to be used by class UID
	     * @return value of cuid
	     * @throws NullPointerException if options have not been set
	     */
	    public String getCuid()
	    {
	    	// The field stays null until the first successful search. A failed search leaves the
	    	// previous options in place.
	    	if (options == null)
	    	{
	    		throw new NullPointerException("Value of options was null");
	    	}
	    	return options.getCuid();
	    }
	    
	    /**
	     * Accessor method for value to be used by transfer syntax UID
	     * @return value to be used by transfer syntax UID
	     * @throws NullPointerException if value is null
	     */
	    public String getTsuid()
	    {
	    	if (options == null)
	    	{
	    		throw new NullPointerException("Value of options was null");
	    	}
	    	return options.getTsuid();
	    }

	    /**
	     * Accessor method for value of DicomObject used in query
	     * This is a copy of the request after fixing the level and
	     * incorporating the additional return fields.
	     * @return contents of query
	     * @throws NullPointerException if value is null
	     */
	    public DicomObject getRequest()
	    {
	    	if (options == null)
	    	{
	    		throw new NullPointerException("Value of options was null");
	    	}
	    	return options.getRequest();
	    }
	
	/**
	 * Leaves association null; setAssociation must be called before either search, because
	 * searchInnards dereferences it.
	 */
	public Find()
	{
		return;
	}
	
	public Find(Association value)
	{
		association = value;
	}

	/**
	 * Association used for the query
	 */
	protected Association association = null;
	

	/**
	 * Accessor method
	 * @return association
	 */
	public  Association getAssociation()
	{
		return association;
	}
	
	/**
	 * Accessor method
	 * @param value intended association
	 */
	public void setAssociation(Association value)
	{
		association = value;
	}

	/**
	 * @uml.property  name="tsuid"
	 */
	protected String tsuid = null;
	
	/**
	 * searchInnards overwrites this with the SOP class the association accepted, and overwrites
	 * tsuid on each successful search.
	 */
	protected String cuid = UID.StudyRootQueryRetrieveInformationModelFIND;
	protected int priority = 0;
	protected String tcuids[] = {UID.DeflatedExplicitVRLittleEndian,UID.ExplicitVRLittleEndian,UID.ImplicitVRLittleEndian};
	protected TransferCapability tc = null;
	
/**
	 * Builds the query and selects the class and transfer syntax UIDs
	 * @param level - DICOM query level
	 * @param requestValue - template for query
	 * @param returnFields - parameters to be returned
	 * @return options holding the request, transfer syntax UID and class UID
	 * @throws IOException if unsuccesful
	 */
	protected Options searchInnards(String level, DicomObject requestValue, DicomObject returnFields) throws IOException, InterruptedException
	{
		 // Only used for the debug listing below; the class actually sent is always Study Root.
		 String [] testUids = {UID.PatientRootQueryRetrieveInformationModelFIND,
				              UID.StudyRootQueryRetrieveInformationModelFIND};
		 Logger debuglogger = Logger.getLogger(this.getClass());
		if (debugLevel > 0) { debuglogger.debug("Find.searchInnards(String,DicomObject,DicomObject): Starting search innards");}
		DicomObject request = new BasicDicomObject();
		// Each level seeds empty keys for that level and the levels above it. The level name
		// matches ignoring case but is sent in upper case; any other name throws
		// IllegalArgumentException before the network is used, and a null level throws
		// NullPointerException.
		if (level.equalsIgnoreCase("PATIENT"))
		{
			request.putNull(Tag.PatientBirthDate,VR.DA);
			request.putNull(Tag.PatientID, VR.LO);
			request.putNull(Tag.PatientName,VR.PN);
			request.putNull(Tag.PatientSex,VR.CS);
			request.putString(Tag.QueryRetrieveLevel, VR.CS, "PATIENT");
		}
		else if (level.equalsIgnoreCase("STUDY"))
		{
			request.putNull(Tag.PatientBirthDate,VR.DA);
			request.putNull(Tag.PatientID,VR.LO);
			request.putNull(Tag.PatientName,VR.PN);
			request.putNull(Tag.PatientSex,VR.CS);
			request.putNull(Tag.StudyInstanceUID,VR.UI);
			request.putNull(Tag.NumberOfStudyRelatedInstances,VR.IS);
			request.putNull(Tag.NumberOfStudyRelatedSeries,VR.IS);
			request.putString(Tag.QueryRetrieveLevel, VR.CS, "STUDY");
		}
		else if (level.equalsIgnoreCase("SERIES"))
		{
			request.putNull(Tag.PatientBirthDate,VR.DA);
			request.putNull(Tag.PatientID,VR.LO);
			request.putNull(Tag.PatientName,VR.PN);
			request.putNull(Tag.PatientSex,VR.CS);
			request.putNull(Tag.StudyInstanceUID,VR.UI);
			request.putNull(Tag.SeriesInstanceUID,VR.UI);
			request.putString(Tag.QueryRetrieveLevel, VR.CS, "SERIES");
		}
		else if (level.equalsIgnoreCase("IMAGE"))
		{
			request.putNull(Tag.PatientBirthDate,VR.DA);
			request.putNull(Tag.PatientID,VR.LO);
			request.putNull(Tag.PatientName,VR.PN);
			request.putNull(Tag.PatientSex,VR.CS);
			request.putNull(Tag.StudyInstanceUID,VR.UI);
			request.putNull(Tag.SeriesInstanceUID,VR.UI);
			request.putNull(Tag.SOPInstanceUID,VR.UI);
			request.putNull(Tag.SOPClassUID,VR.UI);
			request.putString(Tag.QueryRetrieveLevel,VR.CS, "IMAGE");
		}
		else
		{
			throw new IllegalArgumentException(level + " is not valid option");
		}
	    Iterator<DicomElement> iter = null;
		try
		{
			// Private tags are dropped from both the template and the return fields.
			if (requestValue != null)
			{
				iter=requestValue.excludePrivate().iterator();
				while (iter.hasNext())
				{
					DicomElement nextValue = iter.next();
					// containsValue is false for the empty keys seeded above, so the template can
					// supply values for them; seeded tags the template leaves out keep their empty
					// keys.
					if (!request.containsValue(nextValue.tag()))
					{
						request.add(nextValue);
					}
				}
			}
		}
		catch (Exception e)
		{
		    IOException error = new IOException(e.getClass().getName() + " " + e.getMessage(),e);
		    debuglogger.error("Error in Find:searchInnards(String,DicomObject,DicomObject) while copying request parameters");
		    debuglogger.error(e);
		    throw error;
		}
		try 
		{
		   if (returnFields != null)
		   {
		      iter=returnFields.excludePrivate().iterator();
			  while (iter.hasNext())
		      {
				  DicomElement nextValue = iter.next();
				  // contains is true even for empty keys, so return fields only add tags not yet
				  // present and never override the template or the seeded keys.
				  if (!request.contains(nextValue.tag()))
				  {
					  request.add(nextValue);
				  }
		      }
		   }
		}
		catch (Exception e)
		{
		   IOException error = new IOException(e.getClass().getName() + " " + e.getMessage());
           debuglogger.error("Error in Find:searchInnards(String,DicomObject,DicomObject) " +
            		"    while copying request parameters");
           debuglogger.error(e);
		   throw error;
		}
		String workingUID = null;
		// Cleared first so that a failed lookup leaves tc null rather than holding the capability
		// from an earlier search.
		tc = null;
	    if (debuglogger.isDebugEnabled())
	    {
	    	debuglogger.debug("isReadyForDataTransfer = " + Boolean.toString(association.isReadyForDataTransfer()) 
	    			        + "\r\nAbout to look for matching transfer capability");
	    	TransferCapability test = null;
			for (int i=0; i < testUids.length; i++)
			{
				test = association.getTransferCapabilityAsSCU(testUids[i]);
				if (test==null)
				{
					debuglogger.debug(Utility.toUIDName(testUids[i]) + " failed");					
				}
				else
				{
					debuglogger.debug(Utility.toUIDName(testUids[i]) + " ok");	
				}
				test=null;
			}
	    }
		// Study Root FIND must have been accepted as SCU on the association. Patient Root is never
		// used as a fallback, even when it was accepted.
		if ((tc=association.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelFIND)) != null)
		{
			workingUID = UID.StudyRootQueryRetrieveInformationModelFIND;
			cuid = tc.getSopClass();
			debuglogger.debug("Working UID is " + Utility.toUIDName(workingUID) + ", CUID is " + Utility.toUIDName(cuid));
			String [] tcuids = tc.getTransferSyntax();
			// Deflated is preferred when offered; otherwise the first accepted syntax is used,
			// which relies on that list being non-empty.
			if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1)
			{
				tsuid = UID.DeflatedExplicitVRLittleEndian;
			}
			else
			{
				tsuid = tcuids[0];
			}
			debuglogger.debug("Transfer syntax is " + Utility.toUIDName(tsuid) + "\r\n" 
					            + Utility.dump(request) + "\r\n"
					            + "Utility.searchInnards(String,DicomObject,DicomObject) is now complete");
			// Also stored in the field so that getCuid, getTsuid and getRequest reflect the latest
			// successful search.
			options = new Options(request, tsuid, cuid);
			return options;
		}
		else
		{
			IOException error = new IOException("Unable to find matching transfer capability");
			debuglogger.error(error);
			throw error;
		}
	}
	
	/**
	 * Synchronous C-FIND
	 * @param level - DICOM Query level
	 * @param requestValue - template for query
	 * @param returnFields - additional information to be returned
	 * @return response of the C-FIND request
	 * @throws IOException - created in socket operations
	 */
    public DimseRSP search(String level, DicomObject requestValue, DicomObject returnFields) throws IOException, InterruptedException
    {
	   Logger debuglogger = Logger.getLogger(this.getClass());
	   try
	   {
		   Options options = searchInnards(level,requestValue,returnFields);
		   // The last argument is the number of matches after which a cancel is sent;
		   // Integer.MAX_VALUE lets every match through.
		   DimseRSP response = association.cfind(options.getCuid(), priority, options.getRequest(),
		   		                      options.getTsuid(), Integer.MAX_VALUE);
		   if (getDebugLevel() > 0) { debuglogger.info("Find.search(String,DicomObject,DicomObject) has returned value");}		      
		   return response;
	   }
	   catch (IOException e)
	   {
		   debuglogger.error("Problem in synchronous C-FIND search");
		   debuglogger.error(e);
		   throw e;
	   }
	   catch (InterruptedException e)
	   {
		   debuglogger.error("Problem in synchronous C-FIND search");
		   debuglogger.error(e);
		   throw e;
	   }
    }
    
    /**
     * Asynchronous C-FIND
     * @param level - level of query option 
     * @param requestValue - template for query
     * @param returnFields - additional information to be returned
     * @param rspHandler - subclass for event handling
     * @throws IOException
     * @throws InterruptedException
     */
    public void search(String level, DicomObject requestValue, DicomObject returnFields,
    		              DimseRSPHandler rspHandler) throws IOException, InterruptedException
    {
 	   Logger debuglogger = Logger.getLogger(this.getClass());
 	   try
 	   {
 		   Options options = searchInnards(level,requestValue,returnFields);
 		   // Returns once the request is sent; matches are delivered later through rspHandler.
 		   association.cfind(options.getCuid(), priority, options.getRequest(),
 		      		                      options.getTsuid(), rspHandler);
 		   if (getDebugLevel() > 0) { debuglogger.info("Find.search(String,DicomObject,DicomObject,DimseRSPHandler) is now complete");}		      
 		   return;
 	   }
 	   catch (IOException e)
 	   {
 		   debuglogger.error("Problem in asynchronous C-FIND search");
 		   debuglogger.error(e.getClass().getName() + " " + e.getMessage());
 		   throw e;
 	   }
 	   catch (InterruptedException e)
 	   {
 		   debuglogger.error("Problem in asynchronous C-FIND search");
 		   debuglogger.error(e);
 		   throw e;
 	   }
     }
}
