/*
 * Runs the Dcm2Dcm tool's main with an empty argument array.
 */
package org.jalvolin.DicomTests.GetParameters;

import org.dcm4che2.tool.dcm2dcm.Dcm2Dcm;

// Launch dcm2dcm without arguments
public class TestDcm2Dcm {

	public static void main(String[] args) {
		String[] parameters = new String[0];
		Dcm2Dcm.main(parameters);

	}

}
