/*
 * Shows how filtered views of a DicomObject behave. Three views are made from an empty object: a
 * subset by a tag list, a subset by a tag range, and an exclusion by the same tag list. Only then
 * is the base object filled, so the dumps show whether each view reflects data added later.
 */
package org.jalvolin.DicomTests.Fragments;

import java.util.GregorianCalendar;

import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.VR;

public class FilteredDicomObject {
	

	public static void main(String[] args) {
		// Tags 0x00100020 and 0x00100030 drive both the subSet and the exclude views.
		int[] patientTags1 = {0x00100020, 0x100030};

		
		DicomObject o1 = new BasicDicomObject();

		// Views created before the data is filled in
		DicomObject o2 = o1.subSet(patientTags1);
		// Keeps tags from 0x00000000 through 0x0010FFFF, which takes in the 0x0010xxxx elements
		// but not 0x00200010 or 0x00324000.
		DicomObject o3 = o1.subSet(0x000000, 0x10FFFF);
		DicomObject o4 = o1.exclude(patientTags1);
		
		// Month 5 is June, since GregorianCalendar months start at zero.
		o1.putDate(0x100030, VR.DA, new GregorianCalendar(1952,5,6).getTime());
		        
        o1.putString(0x100020, VR.LO, "12345");
        o1.putString(0x104000, VR.LT, "This is a test");
        o1.putString(0x324000, VR.LT, "These are the comments for the study");
        o1.putString(0x200010, VR.SH, "Study1");
		
		System.out.println("Dump of object 1 - no filter");
		System.out.println(Utility.dump(o1));
		
		System.out.println("Dump of object 2 - only patient id and birthday"); 
		// Each view prints its runtime class name before its dump, to show which implementation
		// subSet or exclude returned.
		System.out.println(o2.getClass().getName());
		System.out.println(Utility.dump(o2));
		
		System.out.println("Dump of object 3");
		System.out.println(o3.getClass().getName());
		System.out.println(Utility.dump(o3));
		
		System.out.println("Dump of object 4 - exclude patient id and birthday"); 
		System.out.println(o4.getClass().getName());
		System.out.println(Utility.dump(o4));

	}

}
