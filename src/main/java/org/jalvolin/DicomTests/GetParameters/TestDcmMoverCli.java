/*
 * Calls the DcmMoverCli tool's main with an empty argument array to see how it responds.
 */
package org.jalvolin.DicomTests.GetParameters;

import org.dcm4che2.tool.dcmmover.DcmMoverCli;

// Launch DcmMoverCli without arguments
public class TestDcmMoverCli {

    public static void main(String[] args) {
        String[] parameters = new String[0];
        DcmMoverCli.main(parameters);

    }

}
