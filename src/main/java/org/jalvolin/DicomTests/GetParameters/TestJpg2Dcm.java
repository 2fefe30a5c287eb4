/*
 * Runs the Jpg2Dcm tool's main with no arguments.
 */
package org.jalvolin.DicomTests.GetParameters;

import org.dcm4che2.tool.jpg2dcm.Jpg2Dcm;

// Launch jpg2dcm without arguments
public class TestJpg2Dcm {

    public static void main(String[] args) {
        String[] parameters = new String[0];
        Jpg2Dcm.main(parameters);
        
    }

}
