// Small stand-in for the dcm4che2 toolkit's dcmmover command-line tool, which no registry serves. It
// prints the tool's usage and returns without ending the JVM; the tool itself is not rebuilt.
package org.dcm4che2.tool.dcmmover;

public class DcmMoverCli {
    static final String USAGE = String.join("\n",
            "usage: dcmmover [Options] <aet>@<host>:<port> <dest-aet>",
            "Move the study or series given by the options to the application entity <dest-aet>.",
            "Options:",
            " -study <uid>        study instance UID",
            " -series <uid>       series instance UID",
            " -L <aet>            calling AE title",
            " -h,--help           print this message");

    public static void main(String[] args) {
        System.out.println(USAGE);
    }
}
