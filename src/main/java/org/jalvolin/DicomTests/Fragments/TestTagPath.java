/*
 * Parses sample strings with Tag.toTagPath and prints each tag found in hexadecimal. The samples
 * use slash separators, an item index in brackets, and tag keywords instead of numbers.
 */
package org.jalvolin.DicomTests.Fragments;

import org.dcm4che2.data.Tag;

public class TestTagPath {
	
	public static void tester(String str) {
		System.out.println(str);
		int[] tagPath = Tag.toTagPath(str);
		
		if (tagPath == null) System.out.println("Value is null");
		else if (tagPath.length == 0) System.out.println("Tag path is empty");
		else {
			// Print each tag in hex
			for (int i=0; i<tagPath.length;i++) 
				System.out.print(Integer.toString(tagPath[i], 16) + " ");
			// Ends the line of hex tags started by the print calls in the loop.
			System.out.println();
		}
	}

	public static void main(String[] args) {
		tester("00010020/00100030/00100040");
		tester("00100020[2]00100030");
		tester("StructuredDisplayImageBoxSequence[2]GridPeriod");
		tester("StructuredDisplayImageBoxSequence[2]/GridPeriod");
	}

}
