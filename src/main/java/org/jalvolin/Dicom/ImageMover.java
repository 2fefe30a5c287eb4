/*
 * Retrieves one DICOM instance with C-GET over an association that is already open. get copies the
 * study, series, instance and SOP class UIDs from the location object into an IMAGE-level query.
 * It asks selectTransferCapability for the first class in GET_CUID that the association accepts as
 * SCU, and selectTransferSyntax picks the encoding. It then sends the request and waits for
 * outstanding responses before returning. The static debugLevel is shared by every method, and any
 * value above zero turns on console tracing.
 */
package org.jalvolin.Dicom;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.dcm4che2.net.NoPresentationContextException;
import org.dcm4che2.net.TransferCapability;

/**
 * Retrieves images from a remote server using C-GET.
 */
public class ImageMover {

	/**
	 * Starts at 3, so tracing is on by default until setDebugLevel is called with zero or less.
	 */
	private static int debugLevel = 3;
	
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
	 * Get-capable SOP classes, tried in this order.
	 */
	private static final String[] GET_CUID = {
		 UID.CompositeInstanceRootRetrieveGET,
		 UID.CompositeInstanceRetrieveWithoutBulkDataGET,
		 UID.StudyRootQueryRetrieveInformationModelGET,
		 UID.PatientRootQueryRetrieveInformationModelGET
	};


	/**
	 * Returns the first transfer capability of the association
	 * that matches one of the given SOP class UIDs, or null
	 * if none matches.
	 */
	public static TransferCapability selectTransferCapability(
			Association assoc, 
			String[] cuid) {
		TransferCapability tc = null;
		for (int i=0;i<cuid.length;i++) {
			// The assignment inside the test keeps the matched capability so it can be returned at
			// once. Array order decides, so when the server accepts both study root and patient
			// root GET, study root is returned because it comes earlier in GET_CUID.
			if ((tc = assoc.getTransferCapabilityAsSCU(cuid[i])) != null) {
				if (debugLevel > 0) System.out.println(Utility.toUIDName(cuid[i]) + " supported");
				return tc;
			} else {
				if (debugLevel > 0) System.out.println(Utility.toUIDName(cuid[i]) + " not supported");
			}
		}
		return null;
	}

	/**
	 * Returns the first transfer capability of the association
	 * that matches one of the given SOP class UIDs, or null
	 * if none matches.
	 */
	public static TransferCapability selectTransferCapability(
			Association assoc, 
			List<String> cuid) {
		TransferCapability tc = null;
		// n holds the size so the list is measured only once.
		for (int i=0, n=cuid.size(); i < n; ++i) {
			if ((tc = assoc.getTransferCapabilityAsSCU(cuid.get(i))) != null) {
				if (debugLevel > 0) System.out.println(Utility.toUIDName(cuid.get(i)) + " supported");
				return tc;
			} else {
				if (debugLevel > 0) System.out.println(Utility.toUIDName(cuid.get(i)) + " not supported");
			}
		}
		return null;
	}


	/**
	 * Selects a transfer syntax based on transfer capabilities,
	 * preferring deflated explicit VR little endian.
	 */
	public static  String selectTransferSyntax(TransferCapability tc) {
		String[] tcuids = tc.getTransferSyntax();
		String tsuid = null;
		// Deflated explicit VR little endian wins wherever it appears in the list. Otherwise the
		// first offered syntax is used, so an offer of implicit then explicit little endian yields
		// implicit.
		if (Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1) {
			tsuid = UID.DeflatedExplicitVRLittleEndian;
		} else {
			// An empty syntax array throws ArrayIndexOutOfBoundsException here.
			tsuid = tcuids[0];
		}
		return tsuid;
	}
	
	public static DimseRSP get(Association assoc, DicomObject location) throws Exception {
		String cuid = null;
		String tsuid = null; 
		DimseRSP rsp = null;
		DicomObject query = new BasicDicomObject();
		String studyid = location.getString(Tag.StudyInstanceUID);
		String seriesid = location.getString(Tag.SeriesInstanceUID);
		String instanceid = location.getString(Tag.SOPInstanceUID);
		String classid = location.getString(Tag.SOPClassUID);
		// These attributes go into the identifier with empty values beside the four UIDs.
		query.putNull(Tag.PatientID,VR.LO);
		query.putNull(Tag.PatientName,VR.PN);
		query.putNull(Tag.IssuerOfPatientID,VR.LO);
		query.putNull(Tag.StudyDate,VR.DA);
		query.putNull(Tag.StudyCompletionDate,VR.DA);
		query.putNull(Tag.StudyDescription,VR.LO);
		query.putNull(Tag.StudyID,VR.SH);
		query.putNull(Tag.StudyIDIssuer,VR.LO);
		query.putString(Tag.StudyInstanceUID,VR.UI,studyid);
		query.putString(Tag.SeriesInstanceUID,VR.UI,seriesid);
		query.putString(Tag.SOPInstanceUID,VR.UI,instanceid);
		query.putString(Tag.SOPClassUID,VR.UI,classid);
		// IMAGE level together with a SOP instance UID addresses a single instance.
		query.putString(Tag.QueryRetrieveLevel,VR.CS,"IMAGE");
		if (debugLevel > 0) {
			System.out.println("StudyInstanceUID is " + studyid + " " + Utility.toUIDName(studyid));
			System.out.println("SeriesInstanceUID is " + seriesid + " " + Utility.toUIDName(seriesid));
			System.out.println("SOPInstanceUID is " + instanceid + " " + Utility.toUIDName(instanceid));
			System.out.println("SOPClassUID is " + classid + " " + Utility.toUIDName(classid));
		}
		TransferCapability tc = selectTransferCapability(assoc, GET_CUID);
		// With no GET class accepted, no request is sent and the caller gets
		// NoPresentationContextException.
		if (tc == null)
			throw new NoPresentationContextException(
			    		"UIDs not supported by remote server");
		// The SOP class comes from the negotiated capability, so the request matches an accepted
		// presentation context.
		cuid = tc.getSopClass();
		tsuid = selectTransferSyntax(tc);
		if (debugLevel > 0) {
			System.out.println("cuid is " + cuid + " " + Utility.toUIDName(cuid));
			System.out.println("tsuid is " + tsuid + " " + Utility.toUIDName(tsuid));
		}
		System.out.println(new Date().toString());
		// Priority 0 is medium.
		rsp = assoc.cget(cuid, 0, query, tsuid);
	    // Pauses three seconds before blocking on the association.
	    Thread.sleep(3000);
		// Blocks until the association has no outstanding responses, so the returned rsp refers to
		// a finished exchange.
		assoc.waitForDimseRSP();
		System.out.println(new Date().toString());
		return rsp;
	}
	
	
}
