/*
 * Prints the names that Utility.toTagName gives for three command codes, then calls the DcmEcho
 * tool's main with no arguments.
 */
package org.jalvolin.DicomTests.GetParameters;

import org.jalvolin.Dicom.Utility;
import org.dcm4che2.tool.dcmecho.DcmEcho;

// Launch DcmEcho without arguments
public class TestDcmEcho {

	public static void main(String[] args) {
	   System.out.println("Test C_ECHO_RQ and C_ECHO_RSP against list of tags");
	   // The values passed to toTagName are command field codes, not data element tags.
	   System.out.println("Code for C_ECHO_RQ (0x0030) is " + Utility.toTagName(0x0030));
	   System.out.println("Code for C_ECHO_RSP (0x8030) is " + Utility.toTagName(0x8030));
	   System.out.println("Code for NO_DATASET (0x0101) is " + Utility.toTagName(0x0101));
	   System.out.println("Get argument list");
       String[] parameters = new String[0];
       DcmEcho.main(parameters);
	}
}
