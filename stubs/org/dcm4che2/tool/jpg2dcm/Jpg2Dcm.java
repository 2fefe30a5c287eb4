// Small stand-in for the dcm4che2 toolkit's jpg2dcm command-line tool, which no registry serves. It
// prints the tool's usage and returns without ending the JVM; the tool itself is not rebuilt.
package org.dcm4che2.tool.jpg2dcm;

public class Jpg2Dcm {
    static final String USAGE = String.join("\n",
            "usage: jpg2dcm [Options] <jpgfile> <dcmfile>",
            "Encapsulate a JPEG image into a DICOM Secondary Capture object.",
            "Options:",
            " -c <file>     properties file with the attributes to add",
            " -uid <prefix> prefix of the generated UIDs",
            " -h,--help     print this message");

    public static void main(String[] args) {
        System.out.println(USAGE);
    }
}
