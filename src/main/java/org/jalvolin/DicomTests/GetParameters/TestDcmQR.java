/*
 * Sets up log4j at DEBUG level and runs the DcmQR tool. When mode is 0, the tool gets no
 * arguments. Otherwise it gets a destination and a PatientID query key, which are printed first.
 */
package org.jalvolin.DicomTests.GetParameters;

import java.util.ArrayList;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.dcm4che2.tool.dcmqr.DcmQR;

// Launch DcmQR, either without arguments (mode 0) or with a sample query
public class TestDcmQR {
    public static Logger logger=Logger.getLogger("test");
    /**
     * Mode 0 runs DcmQR with no arguments and returns at once; any other value sends the sample
     * query.
     */
    protected static int mode=0;

    public static void main(String[] args) {
        // Logging must be configured before DcmQR runs, so that its log4j output appears on the
        // console.
        BasicConfigurator.configure();
        logger.setLevel(Level.DEBUG);
        String[] parameters = new String[0];
        if (mode ==0 ) {
            DcmQR.main(parameters);
            return;
        }
        ArrayList<String> params=new ArrayList<String>();
        params.add("DCM4CHEE@archive-host.example:11112");
        params.add("-qPatientID=6");
        // The zero-length array is too small to hold the list, so toArray returns a new array of
        // size 2.
        parameters = params.toArray(parameters);
        for (int i=0; i<parameters.length; i++) System.out.println(parameters[i]); 
        DcmQR.main(parameters);
        System.out.println("Program is complete");
    }

}
