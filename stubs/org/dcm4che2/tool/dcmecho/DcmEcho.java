// Small stand-in for the dcm4che2 toolkit's dcmecho command-line tool, which no registry serves. It
// prints the tool's usage and returns without ending the JVM; the tool itself is not rebuilt.
package org.dcm4che2.tool.dcmecho;

public class DcmEcho {
    static final String USAGE = String.join("\n",
            "usage: dcmecho [Options] <aet>[@<host>[:<port>]]",
            "Send a DICOM C-ECHO request to the application entity <aet>, at <host> and <port> (default: localhost:104).",
            "Options:",
            " -L <aet>[@<host>]   calling AE title and local address",
            " -r <count>          repeat the echo <count> times",
            " -h,--help           print this message");

    public static void main(String[] args) {
        System.out.println(USAGE);
    }
}
