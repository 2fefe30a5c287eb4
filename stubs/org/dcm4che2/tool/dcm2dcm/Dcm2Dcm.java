// Small stand-in for the dcm4che2 toolkit's dcm2dcm command-line tool, which no registry serves. It
// prints the tool's usage and returns without ending the JVM; the tool itself is not rebuilt.
package org.dcm4che2.tool.dcm2dcm;

public class Dcm2Dcm {
    static final String USAGE = String.join("\n",
            "usage: dcm2dcm [Options] <infile> <outfile>",
            "   or: dcm2dcm [Options] <infile>... <outdir>",
            "Convert DICOM files to another transfer syntax.",
            "Options:",
            " -t <uid>      transfer syntax UID of the output",
            " -e            explicit VR little endian output",
            " -i            implicit VR little endian output",
            " -h,--help     print this message");

    public static void main(String[] args) {
        System.out.println(USAGE);
    }
}
