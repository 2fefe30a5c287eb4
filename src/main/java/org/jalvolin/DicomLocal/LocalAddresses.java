/*
 * Registers five test DicomSystem entries in the shared Configuration and sets the local AE title
 * to "TEST". Each entry sits under a display name that the other demos pass when building an
 * association. main loads the entries and prints each one, looked up by display name.
 */
package org.jalvolin.DicomLocal;

import org.jalvolin.Dicom.Configuration;
import org.jalvolin.Dicom.DicomSystem;

/**
 * Simple class to insert DicomSystem derived entries used by
 * this package for testing purposes.
 * 
 * 
 * 
 */
public class LocalAddresses {

	/**
	 * Insert dummy entries
	 */
	public static void testLoad(){

		Configuration.setLocalTitle("TEST");
		DicomSystem working = null;

		//AcrDCM4CHEE
		working = new DicomSystem();
		working.setAddress("archive.example");
		working.setPort(11112);
		working.setTitle("DCM4CHEE");
		working.setDisplayName("AcrDCM4CHEE");

		Configuration.addSystem(working);

		//AcrIMAGESERVER
		working = new DicomSystem();
		working.setAddress("archive.example");
		working.setPort(5150);
		working.setTitle("IMAGESERVER");
		working.setDisplayName("AcrIMAGESERVER");

		Configuration.addSystem(working);

		//StanfordDCM4CHEE
		working = new DicomSystem();
		working.setAddress("pacs.example");
		working.setPort(11112);
		working.setTitle("DCM4CHEE");
		working.setDisplayName("StanfordDCM4CHEE");

		Configuration.addSystem(working);

		//DICOMSERVER
		working = new DicomSystem();
		working.setAddress("www.dicomserver.co.uk");
		working.setPort(104);
		working.setTitle("DICOMSERVER");
		working.setDisplayName("DICOMSERVER");

		Configuration.addSystem(working);

		//BADENTRY
		working = new DicomSystem();
		working.setAddress("127.0.0.1");
		working.setPort(80);
		working.setTitle("BADENTRY");
		working.setDisplayName("BADENTRY");
		
		Configuration.addSystem(working);

	}

	/**
	 * Smoke test of test entries
	 * @param args
	 */
	public static void main(String[] args) {
		LocalAddresses.testLoad();
		// Each name here must equal a display name set in testLoad.
		System.out.println( Configuration.getSystem("DICOMSERVER").dump() );
		System.out.println( Configuration.getSystem("AcrDCM4CHEE").dump() );
		System.out.println( Configuration.getSystem("StanfordDCM4CHEE").dump() );
		System.out.println( Configuration.getSystem("AcrIMAGESERVER").dump() );
		System.out.println( Configuration.getSystem("BADENTRY").dump() );
	}

}
