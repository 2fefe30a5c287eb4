/*
 * Passes a series of destination strings to Utility.testDestination and prints any exception it
 * throws. The first group uses the AE@host:port form, with or without the title or port, and the
 * second group contains malformed entries.
 */
package org.jalvolin.DicomTests.Fragments;

import org.jalvolin.Dicom.Utility;

/**
 * Tests destination strings against Utility.testDestination
 *
 */
public class TestDicomSystem {
	
	/**
	 * Each exception is caught here, so one bad destination never stops the rest of the list from
	 * running.
	 */
	protected static void testItem(String destination) {
        System.out.println();
		System.out.println("*****  *****");
		try {
			Utility.testDestination(destination);
		}
		catch (Exception e) {
			System.out.println(e.getClass().getName() + " " + e.getMessage());
		}
	}

	public static void main(String[] args) {
		// Valid entries
		testItem("DICOMSERVER@www.dicomserver.co.uk:104");
		testItem("www.dicomserver.co.uk");
		
		// Should be valid
		testItem("DICOMSERVER@www.dicomserver.co.uk");
		testItem("www.dicomserver.co.uk:104");

		// Typical PACS entries
		testItem("IMAGEARCHIVE@archive-host.example:5150");
		testItem("DCM4CHEE@archive-host.example:11112");

		System.out.println();
		System.out.println("Following items should result in errors");
		System.out.println();
		// Both null and an empty string are passed, so the checks cover a missing value as well as
		// an empty one.
		testItem(null);
		testItem(new String());
		testItem("@www.cnn.com:");
		testItem("@www.cnn.com");
		testItem("www.cnn.com:");
		testItem("www.cnn.com:abc");
		testItem("a:b@104");
		

	}

}
