/*
 * Serves as the C-STORE handler an application entity calls after register. getSopClasses names
 * the classes routed here, DcmRcv.CUIDS unless the constructor gives one class, and cstore writes
 * each data set through DicomFile into dataDirectory, the current directory by default.
 */
package org.jalvolin.Dicom;

import java.io.File;
import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.CStoreSCP;
import org.dcm4che2.net.NetworkApplicationEntity;

/**
 * Stores the instances received by C-STORE, such as those a C-GET returns, as DICOM files
 * named by their SOP Instance UID.
 */
public class StorageProvider implements CStoreSCP {

	protected String[] sopClasses = DcmRcv.CUIDS;

	protected File dataDirectory = new File(".");

	public StorageProvider() {
	}

	public StorageProvider(String cuid) {
		sopClasses = new String[] {cuid};
	}

	public void setDataDirectory(File value) {
		dataDirectory = value;
	}

	public void register(NetworkApplicationEntity ae) {
		ae.register(this);
	}

	@Override
	public String[] getSopClasses() {
		return sopClasses;
	}

	@Override
	public void cstore(Association as, DicomObject cmd, DicomObject data) throws IOException {
		// Creates the directory on the first store; if mkdirs fails, the store fails with
		// IOException.
		if (!dataDirectory.isDirectory() && !dataDirectory.mkdirs()) {
			throw new IOException("Unable to create " + dataDirectory);
		}
		new DicomFile(new File(dataDirectory, cmd.getString(Tag.AffectedSOPInstanceUID))).writeFile(data);
	}
}
