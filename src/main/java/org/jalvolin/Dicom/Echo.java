package org.jalvolin.Dicom;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;

/**
 * This class sends a DICOM c-echo to a a peer.
 * 
 *
 */
public class Echo {
	
	protected Association assoc = null;
	public Association getAssociation() {
		return assoc;
	}
	public void setAssociation(Association value) {
		assoc = value;
	}
	Logger logger = Logger.getLogger(this.getClass());
	
	public Echo() {
		
	}
	
	public Echo (Association value) {
		assoc = value;
	}
	
	/**
	 * An association must be set first, either through the constructor or setAssociation.
	 */
	public DicomObject cecho() throws java.io.IOException, InterruptedException {
		DimseRSP response = assoc.cecho();
        // next() must run before getCommand so that the command of the first response is
        // available.
        response.next();
        return response.getCommand();
	}
	
	/**
	 * This static entry point is provided for test purposes only.
	 * 
	 * @param args		The first argument is the URI for the target peer.  If it
	 * 		is omitted, a default is supplied.
	 */
	public static void main(String[] args) {
		Utility instance = new Utility();
		DimseRSP rsp = null;
		try {
			if (args.length == 0) {
				// The target is given as AE title, then @host, then :port.
				instance.parseDicomSystemURI("DICOMSERVER@www.dicomserver.co.uk:104");
			}
			else {
				instance.parseDicomSystemURI(args[0]);
			}
			instance.connect();
            // Uses the association held by Utility directly and prints the whole response.
            rsp = instance.getAssociation().cecho();
            System.out.println(Utility.dump(rsp));
            instance.close();
		}
		catch (Exception e) {
			System.out.println(e.getClass().getName() + " " + e.getMessage());
			e.printStackTrace();
			instance.close();
		}
	}

}
