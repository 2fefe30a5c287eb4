// Small stand-in for the dcm4che2 toolkit, which no registry serves: a value representation.
package org.dcm4che2.data;

public final class VR {
    public static final VR CS = new VR("CS");
    public static final VR DA = new VR("DA");
    public static final VR IS = new VR("IS");
    public static final VR LO = new VR("LO");
    public static final VR LT = new VR("LT");
    public static final VR PN = new VR("PN");
    public static final VR SH = new VR("SH");
    public static final VR UI = new VR("UI");

    private final String code;

    private VR(String code) {
        this.code = code;
    }

    /** The two-letter code as PixelMed's attribute factory takes it. */
    public byte[] code() {
        return code.getBytes();
    }

    @Override
    public String toString() {
        return code;
    }
}
