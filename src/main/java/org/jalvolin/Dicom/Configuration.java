package org.jalvolin.Dicom;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jalvolin.DicomLocal.LocalAddresses;

/**
 * The local AE title and the DICOM systems known by display name.
 */
public class Configuration {

	protected static String localTitle = null;

	protected static Map<String, DicomSystem> systems = new LinkedHashMap<String, DicomSystem>();

	public static String getLocalTitle() {
		return localTitle;
	}

	public static void setLocalTitle(String value) {
		localTitle = value;
	}

	public static void addSystem(DicomSystem value) {
		systems.put(value.getDisplayName(), value);
	}

	/**
	 * @return the system registered under that display name, or null
	 */
	public static DicomSystem getSystem(String displayName) {
		return systems.get(displayName);
	}

	/**
	 * Registers the test entries of LocalAddresses.
	 */
	public static void testLoad() {
		LocalAddresses.testLoad();
	}
}
