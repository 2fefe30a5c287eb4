package org.jalvolin.Dicom;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.UID;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DimseRSP;
import org.dcm4che2.net.NetworkApplicationEntity;
import org.dcm4che2.net.TransferCapability;

import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;
import com.pixelmed.dicom.SOPClassDescriptions;
import com.pixelmed.dicom.TransferSyntax;

/**
 * Connects to DICOM peers and formats DICOM objects, elements and UIDs for display.
 */
public class Utility {

	/**
	 * AE@host:port, where the AE title and the port may be left out.
	 */
	protected static final Pattern DESTINATION = Pattern.compile("(?:([^@:\\s]+)@)?([^@:\\s]+)(?::(\\d+))?");

	/**
	 * Title used when neither the constructor nor Configuration gives one.
	 */
	protected static final String DEFAULT_TITLE = "DICOMUTILITY";

	protected String localAETitle = null;
	protected NetworkApplicationEntity localAE = new NetworkApplicationEntity();
	protected NetworkApplicationEntity remoteAE = null;
	protected Association association = null;
	protected TransferCapability[] tcs = null;

	public Utility() {
	}

	public Utility(String value) {
		localAETitle = value;
	}

	public Association getAssociation() {
		return association;
	}

	public NetworkApplicationEntity getLocalAE() {
		return localAE;
	}

	public NetworkApplicationEntity getRemoteAE() {
		return remoteAE;
	}

	public void setTcs(TransferCapability[] value) {
		tcs = value;
	}

	/**
	 * Parses AE@host:port; the port is 104 when it is left out.
	 *
	 * @throws IllegalArgumentException for a null, empty or malformed destination
	 */
	protected static DicomSystem parse(String value) {
		if (value == null || value.trim().length() == 0) {
			throw new IllegalArgumentException("Destination is null or empty");
		}
		Matcher matcher = DESTINATION.matcher(value.trim());
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Destination " + value + " is not of the form AE@host:port");
		}
		DicomSystem system = new DicomSystem();
		system.setTitle(matcher.group(1));
		system.setAddress(matcher.group(2));
		if (matcher.group(3) != null) {
			system.setPort(Integer.parseInt(matcher.group(3)));
		}
		system.setDisplayName(value);
		return system;
	}

	public DicomSystem parseDicomSystemURI(String value) {
		DicomSystem system = parse(value);
		setRemote(system);
		return system;
	}

	public static void testDestination(String value) {
		System.out.println(value);
		System.out.println(parse(value).dump());
	}

	protected void setRemote(DicomSystem system) {
		remoteAE = new NetworkApplicationEntity();
		remoteAE.setAETitle(system.getTitle());
		remoteAE.setHostname(system.getAddress());
		remoteAE.setPort(system.getPort());
	}

	/**
	 * Connects to the remote system, proposing the capabilities given by setTcs, or Verification
	 * when none were given.
	 */
	public void connect() throws IOException {
		if (tcs == null) {
			tcs = new TransferCapability[] {new TransferCapability(UID.Verification,
					Extract.NATIVE_LE_TS, TransferCapability.SCU)};
		}
		String title = localAETitle != null ? localAETitle
				: Configuration.getLocalTitle() != null ? Configuration.getLocalTitle() : DEFAULT_TITLE;
		localAE.setAETitle(title);
		localAE.setTransferCapability(tcs);
		association = localAE.connect(remoteAE);
	}

	public void connect(String[] sopClassUids) throws IOException {
		tcs = new TransferCapability[sopClassUids.length];
		for (int i = 0; i < sopClassUids.length; ++i) {
			tcs[i] = new TransferCapability(sopClassUids[i], Extract.NATIVE_LE_TS, TransferCapability.SCU);
		}
		connect();
	}

	/**
	 * Connects to the system registered in Configuration under that display name.
	 */
	public void buildAssociation(String displayName) throws IOException {
		DicomSystem system = Configuration.getSystem(displayName);
		if (system == null) {
			throw new IllegalArgumentException("No DICOM system is registered as " + displayName);
		}
		setRemote(system);
		connect();
	}

	public String dumpAssociation(Association value) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		out.println("Called AE title: " + value.getCalledAET());
		out.println("Calling AE title: " + value.getCallingAET());
		for (TransferCapability tc : value.getAcceptedTransferCapabilities()) {
			out.println(tc.getRole() + " " + toUIDName(tc.getSopClass()) + " with " + toUIDName(tc.getTransferSyntax()[0]));
		}
		return writer.toString();
	}

	public void close() {
		if (association != null) {
			try {
				association.release(true);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			association = null;
		}
	}

	/**
	 * The command and data set of every response, read until the final one.
	 */
	public static String dump(DimseRSP value) throws InterruptedException {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		int counter = 0;
		while (value.next()) {
			out.println("Response " + Integer.toString(++counter) + " command");
			out.print(dump(value.getCommand()));
			if (value.getDataset() != null) {
				out.println("Response " + Integer.toString(counter) + " data set");
				out.print(dump(value.getDataset()));
			}
		}
		return writer.toString();
	}

	public static String dump(DicomObject value) {
		return value == null ? "Object is null" : display("", value);
	}

	public static String dumpCommandObject(DicomObject value) {
		return display("", value);
	}

	public static String dump(DicomElement value) {
		if (value == null) {
			return "Element is null";
		}
		String text = value.getValueAsString();
		return toTagName(value.tag()) + " " + value.vr()
				+ (value.hasDicomObjects() ? " items " + Integer.toString(value.countItems())
						: " [" + (text == null ? "" : text) + "]");
	}

	public static String display(DicomObject value) {
		return dump(value);
	}

	/**
	 * One line per element, each starting with indent; the items of a sequence follow their
	 * element, five spaces further in.
	 */
	public static String display(String indent, DicomObject value) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		for (DicomElement element : value) {
			out.println(indent + dump(element));
			for (int i = 0; i < element.countItems(); ++i) {
				out.println(indent + "     Item " + Integer.toString(i));
				out.print(display(indent + "     ", element.getDicomObject(i)));
			}
		}
		return writer.toString();
	}

	/**
	 * @return the name of the tag, or the tag in hex when it has none
	 */
	public static String toTagName(int tag) {
		String name = DicomDictionary.StandardDictionary.getNameFromTag(new AttributeTag(tag >>> 16, tag & 0xFFFF));
		return name != null ? name : String.format("(%04X,%04X)", tag >>> 16, tag & 0xFFFF);
	}

	/**
	 * @return the name of the SOP class or transfer syntax, or the UID itself
	 */
	public static String toUIDName(String uid) {
		if (uid == null) {
			return null;
		}
		String name = SOPClassDescriptions.getDescriptionFromUID(uid);
		if (name == null || name.length() == 0) {
			name = new TransferSyntax(uid).getDescription();
		}
		return name == null || name.equals("Unrecognized") ? uid : name;
	}
}
