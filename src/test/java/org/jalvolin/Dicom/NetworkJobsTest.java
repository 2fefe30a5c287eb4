/*
 * Runs the command-line DICOM programs against real dcmtk peers and checks what they print and
 * store. Before any test, a temporary folder gets one archive folder per AE title, four small test
 * files indexed into them, and three peer processes (two dcmqrscp, one storescp) that are polled
 * until their ports accept connections. Each test runs a program's main through TestFiles.output
 * and asserts on the captured text, or on the files the program wrote. The static process list,
 * the received folder and the fixed GET_FOLDER are shared by all tests, and stopPeers ends the
 * processes after the last one.
 */
package org.jalvolin.Dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.net.DimseRSP;
import org.jalvolin.DicomLocal.GetDemo2;
import org.jalvolin.DicomLocal.LocalAddresses;
import org.jalvolin.DicomTests.Demos.GetDemo;
import org.jalvolin.DicomTests.Demos.GetDemoShort;
import org.jalvolin.DicomTests.Fragments.TestDicomSystem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The network jobs against dcmtk's dcmqrscp (ports 11112 and 104) and a storescp (port 11113)
 * on this machine, holding instances with the UIDs that the programs fix.
 */
public class NetworkJobsTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by start in start-up order and emptied by nobody; stopPeers destroys every entry,
	 * including one whose port never opened.
	 */
	static final List<Process> peers = new ArrayList<Process>();
	static File received;
	/**
	 * A fixed folder outside the temporary one, where Get and the Get demos store retrieved files;
	 * it is not cleaned by the class rule, so tests clear it or delete their file first.
	 */
	static final File GET_FOLDER = new File("/Users/testuser/test");

	@BeforeClass
	public static void startPeers() throws Exception {
		File dir = folder.getRoot();
		// A folder per archive AE title, plus the folder storescp writes into; dcmqridx and
		// dcmqrscp use these names relative to dir, and a failed mkdir is not checked.
		for (String ae : new String[] {"DCM4CHEE", "TESTDCM4CHEE", "DICOMSERVER", "received"}) {
			new File(dir, ae).mkdir();
		}
		received = new File(dir, "received");
		// The peers are started with dir as working directory, so the relative "-c dcmqrscp.cfg"
		// finds this copy.
		Files.copy(new File("src/test/resources/dcmqrscp.cfg").toPath(), new File(dir, "dcmqrscp.cfg").toPath());
		// DCM4CHEE gets two studies, a.dcm and b.dcm, which is why the FIND test below expects two
		// pending responses.
		index(dir, "DCM4CHEE", TestFiles.ct(dir, "a.dcm", "1.2.3.1.1", "PID1", "1.2.3.1", "1.2.3.1.0"));
		index(dir, "DCM4CHEE", TestFiles.ct(dir, "b.dcm", "1.2.528.1.1001.100.4.1209.1733.208018014817.20090113140754234",
				"6", "1.2.528.1.1001.100.2.1209.1733.208018014817.20090113140754187",
				"1.2.528.1.1001.100.3.1209.1733.208018014817.20090113140754203"));
		index(dir, "TESTDCM4CHEE", TestFiles.ct(dir, "c.dcm", "1.2.3.3.1", "PID3",
				"1.2.528.1.1001.100.2.605.1889.208018014817.20100422150557468",
				"1.2.528.1.1001.100.3.605.1889.208018014817.20100422150557531"));
		index(dir, "DICOMSERVER", TestFiles.image(dir, "d.dcm", UID.ComputedRadiographyImageStorage,
				"1.3.51.0.7.12476914370.29935.23368.36717.61551.40909.20279", "101607",
				"1.3.51.0.7.11855282476.3466.42562.41178.31390.6950.30074",
				"1.3.51.0.7.12823660567.53995.60482.47621.21850.45569.30629"));
		// Only this peer runs with -v, whose log the GetDemo2 test reads for the GET identifier it
		// received.
		start(dir, 11112, "dcmqrscp", "-v", "-c", "dcmqrscp.cfg", "11112");
		start(dir, 104, "dcmqrscp", "-c", "dcmqrscp.cfg", "104");
		start(dir, 11113, "storescp", "-od", "received", "11113");
	}

	static void index(File dir, String ae, File file) throws Exception {
		// The folder and file names are relative to dir because exec runs there; a nonzero exit
		// becomes an IOException and fails start-up.
		TestFiles.exec(dir, "dcmqridx", ae, file.getName());
	}

	static void start(File dir, int port, String... command) throws Exception {
		// Output and errors go to a log named program plus port, e.g. dcmqrscp11112.log.
		peers.add(new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, command[0] + port + ".log")).start());
		// Tries to connect up to 100 times, 100 ms apart, so about 10 s; the first connection that
		// opens returns at once and try-with-resources closes the socket.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		// The process is already in peers, so stopPeers still destroys it when this start-up
		// failure aborts the class.
		fail(command[0] + " did not start on port " + port);
	}

	@AfterClass
	public static void stopPeers() {
		peers.forEach(Process::destroy);
	}

	/**
	 * Deletes only the direct files of dir; a missing dir gives null from listFiles and nothing
	 * happens, and non-empty subfolders survive.
	 */
	static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Test
	public void echoGetsSuccess() throws Exception {
		String out = TestFiles.output(() -> Echo.main(new String[] {"DCM4CHEE@localhost:11112"}));
		// 32816 is 0x8030, the C-ECHO response command, and status 0 is success.
		assertTrue(out, out.contains("CommandField US [32816]") && out.contains("Status US [0]"));
	}

	@Test
	public void findDemoGetsOneResponsePerStudyThenTheFinalOne() throws Exception {
		String out = TestFiles.output(() -> org.jalvolin.Dicom.Demos.FindDemo.main(new String[] {"DCM4CHEE@localhost:11112"}));
		// 65280 is 0xFF00, a pending response; split with limit -1 keeps a trailing empty piece,
		// so pieces minus one counts every match, here one per study in DCM4CHEE.
		assertEquals(out, 2, out.split("Status US \\[65280\\]", -1).length - 1);
		assertTrue(out, out.contains("StudyInstanceUID UI [1.2.3.1]"));
		assertTrue(out, out.trim().endsWith("Status US [0]"));
	}

	@Test
	public void localFindDemoQueriesTheRegisteredArchive() throws Exception {
		String out = TestFiles.output(() -> org.jalvolin.DicomLocal.FindDemo.main(new String[0]));
		assertTrue(out, out.contains("Called AE title: DCM4CHEE\nCalling AE title: TEST"));
		assertTrue(out, out.contains("StudyDate DA [20100101]"));
		assertTrue(out, out.trim().endsWith("Status US [0]"));
	}

	@Test
	public void localAddressesDumpsTheFiveEntries() throws Exception {
		String out = TestFiles.output(() -> LocalAddresses.main(new String[0]));
		// Counts the dumped entries by their "Display name: " lines, the same
		// split-and-subtract-one way.
		assertEquals(5, out.split("Display name: ", -1).length - 1);
		assertTrue(out, out.endsWith("AE title: BADENTRY\nAddress: 127.0.0.1\nPort: 80\n"));
	}

	@Test
	public void testDicomSystemAcceptsTheGoodDestinationsOnly() throws Exception {
		String out = TestFiles.output(() -> TestDicomSystem.main(new String[0]));
		assertEquals(out, 6, out.split("Port: ", -1).length - 1);
		// Six destinations are printed with a port and seven are turned down with
		// IllegalArgumentException.
		assertEquals(out, 7, out.split("IllegalArgumentException", -1).length - 1);
		assertTrue(out, out.contains("www.dicomserver.co.uk\nDisplay name: www.dicomserver.co.uk\nAE title: null"));
	}

	@Test
	public void getStoresTheSeriesAndPrintsEachResponse() throws Exception {
		clear(GET_FOLDER);
		// Responses are printed by other threads, so the capture waits up to 20 s for the second
		// response line.
		String out = TestFiles.output(() -> Get.main(new String[0]), "Response 2 received");
		assertTrue(out, out.contains("Response 2 received") && out.contains("NumberOfCompletedSuboperations US [1]"));
		// Get is expected to name the stored file after the instance UID of c.dcm, held by
		// TESTDCM4CHEE.
		assertTrue(new File(GET_FOLDER, "1.2.3.3.1").isFile());
	}

	@Test
	public void moveSendsTheSeriesToTheDestination() throws Exception {
		String out = TestFiles.output(() -> Move.main(new String[0]), "Response 2 received");
		assertTrue(out, out.contains("Response 2 received") && out.contains("NumberOfCompletedSuboperations US [1]"));
		// storescp names what it receives with the modality prefix CT. before the instance UID.
		assertTrue(new File(received, "CT.1.2.3.3.1").isFile());
	}

	@Test
	public void getDemo2FindsAndRetrievesTheImage() throws Exception {
		// GetDemo2 writes into the working directory, so the file is removed in finally even when
		// an assertion fails.
		File stored = new File("1.2.528.1.1001.100.4.1209.1733.208018014817.20090113140754234");
		String out = TestFiles.output(() -> GetDemo2.main(new String[0]));
		try {
			assertTrue(out, out.contains("End of response reached"));
			assertTrue(out, stored.isFile());
			assertFalse("Study Root FIND is kept at every level", out.contains("cuid is Patient Root"));
			String log = Files.readString(new File(folder.getRoot(), "dcmqrscp11112.log").toPath());
			assertTrue(log, log.contains("Get SCP Request Identifiers:"));
			// A level sent with VR UI instead of CS would show in the peer's verbose log as this
			// text.
			assertFalse("the GET identifier's level is a code string", log.contains("(0008,0052) UI"));
		} finally {
			stored.delete();
		}
	}

	@Test
	public void getDemosStoreTheCrImage() throws Exception {
		String out = storesTheCrImage(() -> GetDemo.main(new String[0]));
		assertFalse("Study Root FIND is kept at every level", out.contains("cuid is Patient Root"));
		assertTrue("the SERIES query is narrowed to the study", out.contains("QueryRetrieveLevel CS [SERIES]\nPatientID LO [101607]\n"
				+ "StudyInstanceUID UI [1.3.51.0.7.11855282476.3466.42562.41178.31390.6950.30074]\n"));
		// The short demo is only checked for storing the file, not for its queries.
		storesTheCrImage(() -> GetDemoShort.main(new String[0]));
	}

	static String storesTheCrImage(TestFiles.Main main) throws Exception {
		File stored = new File(GET_FOLDER, "1.3.51.0.7.12476914370.29935.23368.36717.61551.40909.20279");
		// Removing the file first means isFile below proves this run stored it.
		stored.delete();
		String out = TestFiles.output(main);
		assertTrue(out, out.contains("Program complete") && !out.contains("Exception"));
		assertTrue(stored.isFile());
		return out;
	}

	@Test
	public void storeWithoutARegisteredServiceFails() throws Exception {
		Utility utility = new Utility("NOSTORE");
		utility.parseDicomSystemURI("TESTDCM4CHEE@localhost:11112");
		Get get = new Get();
		// The capabilities of a Get made without arguments are expected to offer no storage SOP
		// class, so the archive cannot send the CT back and counts one failed sub-operation.
		utility.setTcs(get.getCapabilities());
		utility.connect();
		get.setAssociation(utility.getAssociation());
		DicomObject keys = new BasicDicomObject();
		keys.putString(Tag.QueryRetrieveLevel, VR.CS, "STUDY");
		keys.putString(Tag.StudyInstanceUID, VR.UI, "1.2.528.1.1001.100.2.605.1889.208018014817.20100422150557468");
		DimseRSP rsp = get.cget(0, keys);
		// Skips pending responses (0xFF00) until the final one; if next() returns false first, the
		// assertion reads the last command received.
		while (rsp.next() && rsp.getCommand().getInt(Tag.Status) == 0xFF00) {
		}
		assertEquals(1, rsp.getCommand().getInt(Tag.NumberOfFailedSuboperations));
		utility.close();
	}

	@Test
	public void getWithStorageClassesProposesThemAfterTheRetrieveModels() {
		Get get = new Get(null, new String[] {UID.CTImageStorage}, null);
		// The retrieve models come first, so with one storage class it is the fourth of four
		// entries, proposed in the SCP role.
		assertEquals(4, get.getCapabilities().length);
		assertEquals(UID.CTImageStorage, get.getCapabilities()[3].getSopClass());
		assertEquals("SCP", get.getCapabilities()[3].getRole());
	}

	@Test(expected = IllegalArgumentException.class)
	public void buildAssociationRefusesAnUnknownName() throws Exception {
		new Utility().buildAssociation("NoSuchSystem");
	}

	@Test
	public void anUnknownCalledTitleIsRefused() throws Exception {
		Utility utility = new Utility();
		// A called AE title the peer is expected to reject, which connect reports as an
		// IOException with a message.
		utility.parseDicomSystemURI("NOSUCHAE@localhost:11112");
		try {
			utility.connect();
			fail("association accepted");
		} catch (IOException expected) {
			assertNotNull(expected.getMessage());
		}
	}
}
