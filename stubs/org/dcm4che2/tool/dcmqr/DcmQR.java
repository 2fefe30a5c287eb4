// Small stand-in for the dcm4che2 toolkit's dcmqr command-line tool, which no registry serves. It
// prints the tool's usage and returns without ending the JVM; the tool itself is not rebuilt.
package org.dcm4che2.tool.dcmqr;

public class DcmQR {
    static final String USAGE = String.join("\n",
            "usage: dcmqr [Options] <aet>[@<host>[:<port>]]",
            "Query the application entity <aet> with C-FIND, and optionally retrieve with C-GET or C-MOVE.",
            "Options:",
            " -q<attr>=<value>    matching key, e.g. -qPatientID=6",
            " -r <attr>           return key",
            " -P|-S|-I            patient, series or instance level (default: study)",
            " -cget               retrieve the matches with C-GET",
            " -cmove <aet>        retrieve the matches with C-MOVE to <aet>",
            " -L <aet>            calling AE title",
            " -h,--help           print this message");

    public static void main(String[] args) {
        System.out.println(USAGE);
    }
}
