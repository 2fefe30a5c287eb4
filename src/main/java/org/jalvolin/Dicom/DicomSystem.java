/*
 * Holds one peer's settings in plain mutable fields; Utility.parse fills one from AE@host:port
 * text, Configuration keys it by display name, and Utility.setRemote copies title, address and
 * port into the remote entity.
 */
package org.jalvolin.Dicom;

/**
 * A DICOM peer: its AE title, address, port and the name it is displayed under.
 */
public class DicomSystem {

	protected String title = null;
	protected String address = null;
	/**
	 * Stays at 104 when a parsed destination gives no port.
	 */
	protected int port = 104;
	protected String displayName = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String value) {
		address = value;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int value) {
		port = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String value) {
		displayName = value;
	}

	public String dump() {
		return "Display name: " + displayName + "\nAE title: " + title
				+ "\nAddress: " + address + "\nPort: " + Integer.toString(port);
	}
}
