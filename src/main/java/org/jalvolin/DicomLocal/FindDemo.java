/*
 * Runs one C-FIND against the system registered as "AcrDCM4CHEE" and prints the query and the
 * response. The static qrlevel drives both the SOP classes offered by configureTransferCapability
 * and the keys put into the query, and the static Utility holds the capabilities and the open
 * association. main loads the test systems and sets the capabilities before building the
 * association. It then takes the first find class the peer accepted, picks a transfer syntax and
 * sends the query, and both the normal path and the catch close the Utility.
 */
package org.jalvolin.DicomLocal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.jalvolin.Dicom.Extract;
import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.dcm4che2.net.ExtQueryTransferCapability;
import org.dcm4che2.net.TransferCapability;

/**
 * Demonstrates use of C-FIND in Utility class.
 * NOTE: this version only attempts to run C-FIND at the
 * STUDY level.
 *
 *
 */
public class FindDemo {

	protected ArrayList<String> privateFind = new ArrayList<String>();

	/**
	 * Changing this level changes both the offered find classes and the query's level code and
	 * return keys.
	 */
	protected static Extract.QueryRetrieveLevel qrlevel = Extract.QueryRetrieveLevel.STUDY;

	/**
	 * A central instance used to manage the many processes.
	 */
	protected static Utility instance = null;

	/**
	 * Builds one SCU query capability per find class of qrlevel, each offering the
	 * Extract.NATIVE_LE_TS syntaxes, so the array has exactly as many entries as getFindClassUids
	 * returns.
	 */
	public static TransferCapability[] configureTransferCapability(){
		String[] findcuids = qrlevel.getFindClassUids();

		TransferCapability[] tcs = new TransferCapability[findcuids.length];
		for ( int i = 0; i < findcuids.length; i++){
			tcs[i] = new ExtQueryTransferCapability(findcuids[i], Extract.NATIVE_LE_TS, TransferCapability.SCU);
			if ( tcs[i] == null){
				System.out.println("Result is null");
			}
		}
		System.out.println("Transfer Capabilities set");
		return tcs;

	}
	/**
	 * Smoke test of system: runs a C-FIND at the STUDY level.
	 */
	public static void main(String[] args){
		//Initialize
		instance = new Utility();

		DicomObject query = new BasicDicomObject();
		Association assoc = null;
		DimseRSP rsp = null;
		String cuid = null;
		String tsuid = null;
		int priority = 0;

		// Registers the test systems, including the "AcrDCM4CHEE" display name passed to
		// buildAssociation below.
		LocalAddresses.testLoad();

		try {
			instance.setTcs(configureTransferCapability());
			instance.buildAssociation("AcrDCM4CHEE");
			assoc = instance.getAssociation();
			if( assoc == null){
				System.out.println("Null value for association");
				instance.close();
				throw( new Exception("Failure to make connection"));
			}
			System.out.println("Association established");
			System.out.println(instance.dumpAssociation(assoc));

			TransferCapability tc = null;
			String[] uidList = qrlevel.getFindClassUids();

			String foundUID = new String();
			// The first class in getFindClassUids order that the association accepted wins, so
			// that order sets the preference.
			for ( int i = 0; i < uidList.length; i++){
				System.out.println("Testing " + Utility.toUIDName(uidList[i]));
				if ( ( tc = assoc.getTransferCapabilityAsSCU(uidList[i])) != null ) {
					foundUID = uidList[i];
					break;
				}
			}
			if ( tc == null) {
				instance.close();
				throw new IOException ("Unable to find matching transfer capability");
			}

			System.out.println(Utility.toUIDName(foundUID));

			//Got the info, now configure
			cuid = tc.getSopClass();
			String[] tcuids = tc.getTransferSyntax();
			// Deflated Explicit VR Little Endian is used whenever the accepted capability lists
			// it; otherwise the first listed syntax is taken, so a list of Explicit then Implicit
			// VR Little Endian yields Explicit.
			if ( Arrays.asList(tcuids).indexOf(UID.DeflatedExplicitVRLittleEndian) != -1){
				tsuid = UID.DeflatedExplicitVRLittleEndian;
			} else {
				tsuid = tcuids[0];
			}

			System.out.println("Transfer Syntax (tsuid) is " + Utility.toUIDName(tsuid));
			System.out.println("cuid is " + Utility.toUIDName(cuid));

			query.putString(Tag.QueryRetrieveLevel, VR.CS, qrlevel.getCode());
			// Each return key for the level is sent empty with VR LO so the peer fills it in for
			// every match.
			for ( int tag : qrlevel.getReturnKeys() ){
				query.putNull(tag, VR.LO);
			}
			query.putNull(Tag.ModalitiesInStudy, VR.CS);
			query.putNull(Tag.AffectedSOPClassUID, VR.UI);
			query.putNull(Tag.AffectedSOPInstanceUID, VR.UI);
			query.putString(Tag.StudyDate, VR.DA, "20000101-20110101");

			System.out.println("Request uses class " + query.getClass().getName());

			// The last argument is the cancel-after count, and Integer.MAX_VALUE means no C-CANCEL
			// is sent however many matches arrive.
			rsp = assoc.cfind(cuid, priority, query, tsuid, Integer.MAX_VALUE);
			System.out.println(Utility.dump(query));

			System.out.println("Class of response is " + rsp.getClass().getName());
			System.out.println("Response received");

			System.out.println(Utility.dump(rsp));

			instance.close();
		} catch (Exception e){

			System.out.println(e.getClass().getName() + " " + e.getMessage());
			e.printStackTrace();
			instance.close();

		}


	}


}
