/*
 * Runs three C-FIND queries for one patient, at STUDY, SERIES and IMAGE level, against the system
 * named by target, then issues a GET through ImageMover for each IMAGE-level match, printing each
 * request and response. All query, retrieve and storage capabilities are offered on one
 * association built by a Utility. Storage classes are offered as SCP because a C-GET returns its
 * images as C-STORE sub-operations on that same association. Each query picks its information
 * model and transfer syntax the same way, and the Utility is closed on success or on any
 * exception.
 */
package org.jalvolin.DicomLocal;

import java.util.ArrayList;
import java.util.Arrays;

import org.jalvolin.Dicom.DcmRcv;
import org.jalvolin.Dicom.ImageMover;
import org.jalvolin.Dicom.StorageProvider;
import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.dcm4che2.net.ExtQueryTransferCapability;
import org.dcm4che2.net.ExtRetrieveTransferCapability;
import org.dcm4che2.net.TransferCapability;

public class GetDemo2 {

	/**
	 * Transfer syntaxes offered for each transfer capability
	 */
	public static final String[] NATIVE_LE_TS = {
		UID.ExplicitVRLittleEndian,
		UID.ImplicitVRLittleEndian,
		UID.DeflatedExplicitVRLittleEndian,
		UID.ExplicitVRBigEndian };

	/**
	 * Display name of the target system
	 */
	public static String target = "AcrDCM4CHEE";

	/**
	 * Matching key for all three queries, so each finds only this patient's entries.
	 */
	public static String patientid = "6";

	/**
	 * studyUid and seriesUid narrow the IMAGE-level query to one series of one study.
	 */
	public static String studyUid = "1.2.528.1.1001.100.2.1209.1733.208018014817.20090113140754187";
	public static String seriesUid = "1.2.528.1.1001.100.3.1209.1733.208018014817.20090113140754203";
	public static String imageUid = "1.2.528.1.1001.100.4.1209.1733.208018014817.20090113140754234";

	public static void main(String[] args) {
		System.out.println("This is GetDemo2");
		Association assoc = null;
		DicomObject query = null;
		TransferCapability tc = null;
		DimseRSP response = null;
		String cuid = null;
		String tsuid = null;
		String workingUid = null;

		Utility instance = new Utility();
		// Only passed to toArray. The size-1 array is too small, so toArray returns a new array
		// holding every capability added.
		TransferCapability[] dummy = new TransferCapability[1];

		LocalAddresses.testLoad();

		ArrayList<TransferCapability> capabilities = new ArrayList<TransferCapability>();
		// C-GET capabilities for the study, patient and composite instance roots, all taken as
		// SCU.
		capabilities.add(new ExtRetrieveTransferCapability(UID.StudyRootQueryRetrieveInformationModelGET, NATIVE_LE_TS, TransferCapability.SCU));

		capabilities.add(new ExtRetrieveTransferCapability(UID.PatientRootQueryRetrieveInformationModelGET, NATIVE_LE_TS, TransferCapability.SCU));
		capabilities.add(new ExtRetrieveTransferCapability(UID.CompositeInstanceRootRetrieveGET, NATIVE_LE_TS, TransferCapability.SCU));
		capabilities.add(new ExtRetrieveTransferCapability(UID.CompositeInstanceRetrieveWithoutBulkDataGET, NATIVE_LE_TS, TransferCapability.SCU));

		// Find capabilities for the two information models tried below, with study root tried
		// first.
		capabilities.add(new ExtQueryTransferCapability(UID.StudyRootQueryRetrieveInformationModelFIND, NATIVE_LE_TS, TransferCapability.SCU));
		capabilities.add(new ExtQueryTransferCapability(UID.PatientRootQueryRetrieveInformationModelFIND, NATIVE_LE_TS, TransferCapability.SCU));
		// Each storage class in DcmRcv.CUIDS is offered as SCP so the peer can send retrieved
		// images back as C-STORE requests on this association.
		for (String storage : DcmRcv.CUIDS) capabilities.add(new TransferCapability(storage, NATIVE_LE_TS, TransferCapability.SCP));

		// All the capabilities must be set before buildAssociation, which opens the association
		// they are offered on.
		instance.setTcs(capabilities.toArray(dummy));
		try {
			int priority = 0;
			System.out.println("Make connection to " + target);
			instance.buildAssociation(target);
			// Hands the Utility's local AE to a new StorageProvider once the association is built.
			new StorageProvider().register(instance.getLocalAE());
			assoc = instance.getAssociation();
			// A null association means the connection failed; closing here and throwing sends
			// control to the catch, which closes again and prints the error.
			if( assoc == null){
				System.out.println("Null value for association");
				instance.close();
				throw( new Exception("Failure to make connection"));
			}
			System.out.println("Association established");
			System.out.println(instance.dumpAssociation(assoc));
			//Conduct C-FIND at STUDY level

			System.out.println("C-FIND at STUDY level");
			query = new BasicDicomObject();
			// Only PatientID is a match key; the empty keys ask for study UIDs and the related
			// series and instance counts.
			query.putString(Tag.PatientID, VR.LO, patientid);
			query.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
			query.putNull(Tag.AffectedSOPClassUID, VR.UI);
			query.putNull(Tag.SOPInstanceUID, VR.UI);
			query.putNull(Tag.SOPClassUID, VR.UI);
			query.putNull(Tag.InstanceNumber, VR.IS);
			query.putNull(Tag.StudyInstanceUID, VR.UI);
			query.putNull(Tag.NumberOfStudyRelatedInstances, VR.IS);
			query.putNull(Tag.NumberOfStudyRelatedSeries, VR.IS);
			query.putString(Tag.QueryRetrieveLevel, VR.CS, "STUDY");

			// Study Root is preferred, and Patient Root is used only when the association did not
			// accept Study Root; if neither was accepted, no query can be sent.
			if ( (tc = assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelFIND) ) != null){
				workingUid = UID.StudyRootQueryRetrieveInformationModelFIND;
			}

			else if ( (tc = assoc.getTransferCapabilityAsSCU(UID.PatientRootQueryRetrieveInformationModelFIND) ) != null ){
				workingUid = UID.PatientRootQueryRetrieveInformationModelFIND;
			} else {
				instance.close();
				throw( new Exception("Unable to find matching transfer capability"));
			}

			System.out.println(Utility.toUIDName(workingUid));

			//Got the info, now configure
			cuid = tc.getSopClass();
			String[] tcuids = tc.getTransferSyntax();
			System.out.println("There are " + Integer.toString(tcuids.length) + " transfer capabilities");
			System.out.println("Transfer syntaxes are ");
			for (int i = 0; i < tcuids.length; i++){
				System.out.println("     " + Utility.toUIDName(tcuids[i]));
			}
			// Deflated Explicit VR Little Endian wins when listed; otherwise the first listed
			// syntax is used, so an accepted list holding only Implicit VR Little Endian yields
			// Implicit.
			if ( Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1){
				tsuid = UID.DeflatedExplicitVRLittleEndian;
			} else {
				tsuid = tcuids[0];
			}

			System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));
			System.out.println("cuid is " + Utility.toUIDName(cuid));

			// Integer.MAX_VALUE as the cancel-after count means every match is taken without a
			// C-CANCEL.
			response = assoc.cfind(cuid, priority, query, tsuid, Integer.MAX_VALUE);
			System.out.println( Utility.dumpCommandObject(query) );
			System.out.println("Class of response is " + response.getClass().getName());
			System.out.println("Response received for C-Find at STUDY level");
			System.out.println(Utility.dump(response));

			//Conduct C-FIND at SERIES level

			query = new BasicDicomObject();
			query.putString(Tag.PatientID, VR.LO, patientid);
			query.putNull(Tag.StudyInstanceUID, VR.UI);
			query.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
			query.putNull(Tag.AffectedSOPClassUID, VR.UI);
			query.putNull(Tag.SOPInstanceUID, VR.UI);
			query.putNull(Tag.SOPClassUID, VR.UI);
			query.putNull(Tag.SeriesInstanceUID, VR.UI);
			query.putNull(Tag.NumberOfSeriesRelatedInstances, VR.IS);
			query.putNull(Tag.NumberOfStudyRelatedInstances, VR.IS);
			query.putNull(Tag.NumberOfStudyRelatedSeries, VR.IS);

			query.putString(Tag.QueryRetrieveLevel, VR.CS, "SERIES");

			// Same model and syntax selection as the STUDY query, repeated on the same
			// association.
			if ( (tc = assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelFIND) ) != null){
				workingUid = UID.StudyRootQueryRetrieveInformationModelFIND;
			}

			else if ( (tc = assoc.getTransferCapabilityAsSCU(UID.PatientRootQueryRetrieveInformationModelFIND) ) != null ){
				workingUid = UID.PatientRootQueryRetrieveInformationModelFIND;
			} else {
				instance.close();
				throw( new Exception("Unable to find matching transfer capability"));
			}


			System.out.println(Utility.toUIDName(workingUid));

			//Got the info, now configure
			cuid = tc.getSopClass();
			tcuids = tc.getTransferSyntax();
			System.out.println("There are " + Integer.toString(tcuids.length) + " transfer capabilities");
			System.out.println("Transfer syntaxes are ");
			for (int i = 0; i < tcuids.length; i++){
				System.out.println("     " + Utility.toUIDName(tcuids[i]));
			}
			if ( Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1){
				tsuid = UID.DeflatedExplicitVRLittleEndian;
			} else {
				tsuid = tcuids[0];
			}

			System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));
			System.out.println("cuid is " + Utility.toUIDName(cuid));

			response = assoc.cfind(cuid, priority, query, tsuid, Integer.MAX_VALUE);
			System.out.println( Utility.dumpCommandObject(query) );
			System.out.println("Class of response is " + response.getClass().getName());
			System.out.println("Response received for C-FIND at SERIES level");
			System.out.println(Utility.dump(response));


			//Conduct C-FIND at IMAGE level
			System.out.println("Starting C-FIND at IMAGE level");

			query = new BasicDicomObject();
			query.putString(Tag.PatientID, VR.LO, patientid);
			// Study and series UIDs are match keys here, so only instances of that one series come
			// back.
			query.putString(Tag.StudyInstanceUID, VR.UI, studyUid);
			query.putString(Tag.SeriesInstanceUID, VR.UI, seriesUid);
			query.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
			query.putNull(Tag.AffectedSOPClassUID, VR.UI);
			query.putNull(Tag.SOPInstanceUID, VR.UI);
			query.putNull(Tag.SOPClassUID, VR.UI);
			query.putNull(Tag.InstanceNumber, VR.IS);
			query.putNull(Tag.NumberOfStudyRelatedInstances, VR.IS);
			query.putNull(Tag.NumberOfStudyRelatedSeries, VR.IS);
			query.putNull(Tag.NumberOfSeriesRelatedInstances, VR.IS);

			query.putString(Tag.QueryRetrieveLevel, VR.CS, "IMAGE");

			if ( (tc = assoc.getTransferCapabilityAsSCU(UID.StudyRootQueryRetrieveInformationModelFIND) ) != null){
				workingUid = UID.StudyRootQueryRetrieveInformationModelFIND;
			}

			else if ( (tc = assoc.getTransferCapabilityAsSCU(UID.PatientRootQueryRetrieveInformationModelFIND) ) != null ){
				workingUid = UID.PatientRootQueryRetrieveInformationModelFIND;
			} else {
				instance.close();
				throw( new Exception("Unable to find matching transfer capability"));
			}
			System.out.println(Utility.toUIDName(workingUid));

			//Got the info, now configure
			cuid = tc.getSopClass();
			tcuids = tc.getTransferSyntax();
			System.out.println("There are " + Integer.toString(tcuids.length) + " transfer capabilities");
			System.out.println("Transfer syntaxes are ");
			for (int i = 0; i < tcuids.length; i++){
				System.out.println("     " + Utility.toUIDName(tcuids[i]));
			}
			if ( Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1){
				tsuid = UID.DeflatedExplicitVRLittleEndian;
			} else {
				tsuid = tcuids[0];
			}

			System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));
			System.out.println("cuid is " + Utility.toUIDName(cuid));

			// The responses are read one at a time by next() below rather than dumped whole.
			response = assoc.cfind(cuid, priority, query, tsuid, Integer.MAX_VALUE);
			System.out.println("Response received");

			//process response
			while ( response.next() ){
				DicomObject data = response.getCommand();
				DicomObject dataset = response.getDataset();

				// a status of 0 ends the responses; otherwise attempt to GET the image

				if( data.getInt(Tag.Status) == 0){
					System.out.println("End of response reached");
					break;
				}
				if ( dataset != null){
					System.out.println("Processing get image");
					// Issues the GET on the same association with the match's identifiers; a null
					// result is reported and the next match is processed.
					DimseRSP response2 = ImageMover.get(assoc, dataset);
					if( response2 == null){
						System.out.println("Null response");
						continue;
					}
					System.out.println(Utility.dump(response2));
				}
			}

			// Closed only after every response has been read, since the GETs reuse this
			// association.
			instance.close();


		} catch (Exception e){

			// Any failure lands here, including a missing capability; the remaining queries are
			// skipped and the Utility is closed.
			System.out.println(e.getClass().getName() + " " + e.getMessage());
			e.printStackTrace();
			instance.close();

		}
		System.out.println("Program complete");

	}

}
