/*
 * Builds a DicomObject in memory, puts a three-valued string element under tag 0x00101000, and
 * prints its value multiplicity, contents and dumps. It then overwrites that tag with one value
 * and prints the results again. It also prints date ranges made from GregorianCalendar values.
 */
package org.jalvolin.DicomTests.Fragments;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jalvolin.Dicom.Utility;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DateRange;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.VR;

public class ElementsDemo {

	/**
	 * Prints an array size and a sample date range
	 */
	public static void dummy() {
		int num;
		// The array holds two values, so num and the printed size are 2.
		int[] array = new int[2];
		array[0] = 4;
		array[1] = 5;
		num = array.length;
		System.out.println("Size of array is " + Integer.toString(num)); 
		
		// Test date ranges
		Calendar start = new GregorianCalendar(2005,2,10);
		// GregorianCalendar months count from zero, so 2 above is March and 1 here is February.
		Calendar end = new GregorianCalendar(2010, 1,10);
		DateRange range = new DateRange(start.getTime(), end.getTime());
		System.out.println(range.toString());            
	}
	
	/**
	 * Experimental class to evaluate elements
	 */
	public static void main(String[] args) {
		
		DicomObject dcm = new BasicDicomObject();
		String[] ids = new String[3];
		ids[0] = "1"; ids[1] = "2"; ids[2] = "3";
		// Three values under one tag give the element a value multiplicity of 3.
		dcm.putStrings(0x101000, VR.LO, ids);
		
		System.out.println("vm = " + Integer.toString(dcm.vm(0x101000)));
		
		// This reference is kept so that it can be dumped again after the putString below.
		DicomElement patientID = dcm.get(0x101000);
		System.out.println("vm is " + Integer.toString(dcm.vm(0x101000)));
		System.out.println(Utility.dump(patientID));
		
		System.out.println(dcm.getString(0x101000, VR.LO));
		System.out.println(dcm.getStrings(0x101000, VR.LO)[0]);
		
		// Do another trial
		dcm.putString(0x101000, VR.LO, "999");
		// putString stores a single value under the same tag, so vm now reports 1.
		System.out.println("vm = " + Integer.toString(dcm.vm(0x101000)));
		System.out.println(dcm.getString(0x101000, VR.LO));
		System.out.println(Utility.dump(dcm.get(0x101000)));
		
		System.out.println("Dump of original element");
		// Dumps the element fetched before the overwrite, not the one now stored under the tag.
		System.out.println(Utility.dump(patientID));
		
		dummy();
         
		// Month 10 is November, since months count from zero.
		Date birth = new GregorianCalendar(2010,10,5).getTime();
		dcm.putDate(0x100030, VR.DA, birth);
		DateRange date = dcm.getDateRange(0x100030);
		
		System.out.println(date.toString());
	}

	
	
}
