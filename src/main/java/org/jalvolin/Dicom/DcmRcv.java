package org.jalvolin.Dicom;

import org.dcm4che2.data.UID;

/**
 * Storage classes that this program receives.
 */
public class DcmRcv {

	/**
	 * Storage SOP classes accepted as SCP during a C-GET.
	 */
	public static final String[] CUIDS = {
		UID.ComputedRadiographyImageStorage,
		UID.DigitalXRayImageStorageForPresentation,
		UID.DigitalMammographyXRayImageStorageForPresentation,
		UID.CTImageStorage,
		UID.EnhancedCTImageStorage,
		UID.UltrasoundMultiFrameImageStorage,
		UID.MRImageStorage,
		UID.EnhancedMRImageStorage,
		UID.UltrasoundImageStorage,
		UID.SecondaryCaptureImageStorage,
		UID.MultiFrameGrayscaleByteSecondaryCaptureImageStorage,
		UID.MultiFrameGrayscaleWordSecondaryCaptureImageStorage,
		UID.MultiFrameTrueColorSecondaryCaptureImageStorage,
		UID.XRayAngiographicImageStorage,
		UID.NuclearMedicineImageStorage,
		UID.PositronEmissionTomographyImageStorage
	};
}
