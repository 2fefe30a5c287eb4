// Small stand-in for the dcm4che2 toolkit, which no registry serves: read settings for DICOM images.
package org.dcm4che2.imageio.plugins.dcm;

import javax.imageio.ImageReadParam;

public class DicomImageReadParam extends ImageReadParam {
    private final float windowCenter = 0;
    private final float windowWidth = 0;
    private final boolean autoWindowing = true;

    public float getWindowCenter() {
        return windowCenter;
    }

    public float getWindowWidth() {
        return windowWidth;
    }

    public boolean isAutoWindowing() {
        return autoWindowing;
    }
}
