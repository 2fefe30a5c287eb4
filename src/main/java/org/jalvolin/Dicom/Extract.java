package org.jalvolin.Dicom;

import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;

/**
 * Settings for extracting data from a DICOM archive.
 */
public class Extract {

	/**
	 * Uncompressed little endian transfer syntaxes
	 */
	public static final String[] NATIVE_LE_TS = {
		UID.ExplicitVRLittleEndian,
		UID.ImplicitVRLittleEndian
	};

	/**
	 * Query/retrieve levels with their code, FIND models and return keys.
	 */
	public enum QueryRetrieveLevel {
		STUDY("STUDY",
			new String[] {UID.StudyRootQueryRetrieveInformationModelFIND,
			              UID.PatientRootQueryRetrieveInformationModelFIND},
			new int[] {Tag.PatientName, Tag.PatientID, Tag.StudyDate, Tag.StudyTime,
			           Tag.AccessionNumber, Tag.StudyID, Tag.StudyInstanceUID,
			           Tag.StudyDescription});

		private final String code;
		private final String[] findClassUids;
		private final int[] returnKeys;

		QueryRetrieveLevel(String code, String[] findClassUids, int[] returnKeys) {
			this.code = code;
			this.findClassUids = findClassUids;
			this.returnKeys = returnKeys;
		}

		public String getCode() {
			return code;
		}

		public String[] getFindClassUids() {
			return findClassUids;
		}

		public int[] getReturnKeys() {
			return returnKeys;
		}
	}
}
