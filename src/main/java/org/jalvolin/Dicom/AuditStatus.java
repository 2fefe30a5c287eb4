package org.jalvolin.Dicom;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.dcm4che2.audit.message.AuditMessage;

/**
 * This class presents audit status information.  The use of this class
 * as a stand alone program is for debugging and demonstration purposes.
 *
 */
public class AuditStatus {

	/**
	 * Returns a string of information on the default audit configuration.
	 * The current version contains information on the process ID,
	 * process name, local host address, local host domain, local host name,
	 * local hosts id, and local AE titles.
	 * 
	 * @return	String with listing of audit information
	 */
	public static String systemInfo() {
		// The lines are collected in memory so the caller gets the whole report as one string.
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		out.println(displayValue("process ID", AuditMessage.getProcessID()));
		out.println(displayValue("process name", AuditMessage.getProcessName()));
		out.println(displayValue("local host address", AuditMessage.getLocalHost().getHostAddress()));
		out.println(displayValue("local host domain", AuditMessage.getLocalHost().getCanonicalHostName()));
		out.println(displayValue("local host name", AuditMessage.getLocalHostName()));
		out.println(displayValue("local host id", AuditMessage.getLocalNodeID()));
		out.println(displayValue("local AE Titles", AuditMessage.getLocalAETitles()));
		return writer.toString();		
	}

	/**
	 * A null name is rejected, but a null value is printed as text so one missing item does not
	 * stop the listing.
	 */
	protected static String displayValue(String name, String value) {
		StringBuffer working = new StringBuffer();
		if (name == null) {
			throw new NullPointerException("name of parameter is null");
		}
		if (value == null) {
			working.append(pad(name, 20));
			working.append(" ");
			working.append("value is null");
		}
		else {
			working.append(pad(name, 20));
			working.append(" ");
			working.append(value);
		}
		return working.toString();
	}
	
	/**
	 * Entries are trimmed and joined with commas; a null entry adds nothing but keeps its comma,
	 * e.g. {"A", null, " B"} gives "A,,B".
	 */
	protected static String displayValue(String name, String[] value) {
		StringBuffer working = new StringBuffer();
		if (name == null) {
			throw new NullPointerException("name of parameter is null");
		}
		if (value == null) {
			working.append(pad(name, 20));
			working.append(" ");
			working.append("value is null");
		}
		else if (value.length == 0) {
			working.append(pad(name, 20));
			working.append(" ");
			working.append("value is empty list");
		}
		else {
			working.append(pad(name, 20));
			working.append(" ");
			for (int i = 0; i < value.length; ++i) {
				if (i > 0) {
					working.append(",");
				}
				if (value[i] != null) {
				    working.append(value[i].trim());
				}
			}
		}
		return working.toString();
	}
	
	/**
	 * Right-pads the trimmed text to at least size characters; longer text is kept whole, not cut.
	 * Example: pad(" id ", 5) gives "id   ". message must not be null.
	 */
	protected static String pad(String message,int size) {
		StringBuffer working = new StringBuffer(message.trim());
		int msgSize = message.trim().length();
		if (msgSize < size) {
			for (int i = 0; i < size - msgSize; ++i) {
				working.append(" ");
			}
		}
		return working.toString();
	}
	
	/**
	 * Use of the class as a stand alone program should be restricted to
	 * demonstration and debugging.
	 * 
	 * @param args	command line arguments (ignored)
	 */
	public static void main(String[] args) {
		System.out.println(systemInfo());
	}
}
