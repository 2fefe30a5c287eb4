/*
 * Checks the audit demos and the command line tools by their printed output, which
 * TestFiles.output captures. AuditStatus and SystemProperties print process values, and Test1
 * prints an audit XML message that is parsed with the JDK DOM parser. The dcm4che2
 * ApplicationActivityMessage is tested directly for validation and escaping.
 */
package org.jalvolin.Dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dcm4che2.audit.message.ApplicationActivityMessage;
import org.dcm4che2.audit.message.AuditEvent;
import org.jalvolin.Dicom.Audit.Test1;
import org.jalvolin.DicomTests.Fragments.SystemProperties;
import org.jalvolin.DicomTests.GetParameters.TestDcm2Dcm;
import org.jalvolin.DicomTests.GetParameters.TestDcmEcho;
import org.jalvolin.DicomTests.GetParameters.TestDcmMoverCli;
import org.jalvolin.DicomTests.GetParameters.TestDcmQR;
import org.jalvolin.DicomTests.GetParameters.TestJpg2Dcm;
import org.junit.Test;
import org.w3c.dom.Document;

public class AuditAndToolsTest {

	@Test
	public void auditStatusPrintsEachLineWithNullValues() throws Exception {
		String out = TestFiles.output(() -> AuditStatus.main(new String[0]));
		assertTrue(out, out.startsWith("process ID           " + ProcessHandle.current().pid() + "\n"));
		// Cuts the printed local host address out of the whole output, with DOTALL letting .*
		// cross lines, so that the next check can demand that the host id repeats it; digits,
		// dots, colons and a-f cover IPv4 or IPv6 forms.
		String address = out.replaceAll("(?s).*\nlocal host address   ([0-9.:a-f]+)\n.*", "$1");
		assertTrue(out, out.contains("local host id        " + address + "\nlocal AE Titles      value is null"));
		// Seven lines in total; trim drops the trailing newline, so split leaves no empty last
		// entry.
		assertEquals(7, out.trim().split("\n").length);
	}

	@Test
	public void test1PrintsAValidApplicationStartMessage() throws Exception {
		String out = TestFiles.output(() -> Test1.main(new String[0]));
		assertTrue(out, out.contains("Validating message") && out.trim().endsWith("DicomProxy2"));
		// Keeps the text up to and including the closing tag, whose 15 characters the offset adds,
		// and drops the lines printed after it so that only the XML is parsed.
		String xml = out.substring(0, out.indexOf("</AuditMessage>") + 15);
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("110120", document.getElementsByTagName("EventTypeCode").item(0).getAttributes()
				.getNamedItem("csd-code").getNodeValue());
		assertEquals("AETITLES=DCM4CHEE;TESTDCM4CHEE", document.getElementsByTagName("ActiveParticipant").item(0)
				.getAttributes().getNamedItem("AlternativeUserID").getNodeValue());
		assertEquals(1, document.getElementsByTagName("AuditSourceIdentification").getLength());
	}

	/**
	 * validate throws IllegalStateException, the expected outcome, when no application has been
	 * added to the message.
	 */
	@Test(expected = IllegalStateException.class)
	public void aMessageWithoutParticipantsDoesNotValidate() {
		new ApplicationActivityMessage(AuditEvent.TypeCode.APPLICATION_START).validate();
	}

	@Test
	public void participantValuesAreEscapedInTheXml() throws Exception {
		ApplicationActivityMessage message = new ApplicationActivityMessage(AuditEvent.TypeCode.APPLICATION_START);
		message.addApplication("a\"<b>&", null, "n", "host");
		StringWriter writer = new StringWriter();
		message.output(writer);
		// The quote, less-than, greater-than and ampersand in the user id come out as entities, so
		// the attribute stays well-formed.
		assertTrue(writer.toString(), writer.toString().contains("UserID=\"a&quot;&lt;b&gt;&amp;\""));
	}

	@Test
	public void systemPropertiesShowsTheProcessNameBeforeAndAfterSetting() throws Exception {
		String out = TestFiles.output(() -> SystemProperties.main(new String[0]));
		assertTrue(out, out.contains("process name has null value\nprocess name has value proxyserver"));
	}

	@Test
	public void toolsPrintTheirUsageWithoutEndingTheJvm() throws Exception {
		// Each tool run with no arguments prints its usage, and reaching the end of the test shows
		// that the tools return instead of ending the JVM.
		assertTrue(TestFiles.output(() -> TestDcm2Dcm.main(new String[0])).startsWith("usage: dcm2dcm"));
		String echo = TestFiles.output(() -> TestDcmEcho.main(new String[0]));
		assertTrue(echo, echo.contains("Code for C_ECHO_RQ (0x0030) is (0000,0030)\n"));
		assertTrue(echo, echo.contains("Get argument list\nusage: dcmecho [Options] <aet>[@<host>[:<port>]]"));
		assertTrue(TestFiles.output(() -> TestDcmMoverCli.main(new String[0])).startsWith("usage: dcmmover"));
		assertTrue(TestFiles.output(() -> TestDcmQR.main(new String[0])).contains("usage: dcmqr"));
		assertTrue(TestFiles.output(() -> TestJpg2Dcm.main(new String[0])).startsWith("usage: jpg2dcm"));
	}
}
