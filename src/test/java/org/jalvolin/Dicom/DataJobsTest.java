package org.jalvolin.Dicom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.jalvolin.Dicom.Data.MapList;
import org.jalvolin.Dicom.Helpers.JsonHelper;
import org.jalvolin.Dicom.images.DicomProperties;
import org.jalvolin.DicomTests.Fragments.Confusion;
import org.jalvolin.DicomTests.Fragments.ElementsDemo;
import org.jalvolin.DicomTests.Fragments.FilteredDicomObject;
import org.jalvolin.DicomTests.Fragments.TestTagPath;
import org.jalvolin.Dicom.Demos.FindStorageClasses;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that need only DICOM data and files, and the data model rules they rest on.
 */
public class DataJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dicomFileMainListsElementsSequencesAndTagPath() throws Exception {
		File file = TestFiles.dicom(folder.getRoot(), "sr.dcm",
				"(0008,0016) UI [1.2.840.10008.5.1.4.1.1.88.11]\n(0008,0018) UI [1.2.3.9]\n"
				+ "(0040,a730) SQ (Sequence)\n(fffe,e000) na (Item)\n(0040,a010) CS [CONTAINS]\n(fffe,e00d) na\n"
				+ "(fffe,e000) na (Item)\n(0040,a010) CS [HAS PROPERTIES]\n(fffe,e00d) na\n(fffe,e0dd) na\n");
		String out = TestFiles.output(() -> DicomFile.main(new String[] {file.getPath()}));
		assertTrue(out, out.contains("SOPInstanceUID UI [1.2.3.9]"));
		assertTrue(out, out.contains("countItems is 2"));
		assertTrue(out, out.contains("Printing DICOM object 1 from element"));
		assertTrue(out, out.contains("Dumping element using tagpath\nRelationshipType CS [HAS PROPERTIES]"));
		String missing = TestFiles.output(() -> DicomFile.main(new String[] {new File(folder.getRoot(), "missing.dcm").getPath()}));
		assertTrue(missing, missing.contains("FileNotFoundException") && !missing.contains("Dumping element"));
	}

	@Test
	public void writtenFileReadsBackWithMetaInformation() throws Exception {
		DicomObject object = new BasicDicomObject();
		object.putString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.7");
		object.putString(Tag.SOPInstanceUID, VR.UI, "1.2.3.5");
		object.putStrings(Tag.PatientName, VR.PN, new String[] {"A^B", "C^D"});
		DicomFile file = new DicomFile(new File(folder.getRoot(), "out.dcm"));
		file.writeFile(object);
		DicomObject read = file.readFile();
		assertArrayEquals(new String[] {"A^B", "C^D"}, read.getStrings(Tag.PatientName));
		assertEquals("1.2.840.10008.1.2.1", read.getString(Tag.TransferSyntaxUID));
		assertFalse("the written object is left as it was", object.contains(Tag.TransferSyntaxUID));
		File text = folder.newFile("text.dcm");
		Files.writeString(text.toPath(), "not DICOM");
		for (File unreadable : new File[] {new File(folder.getRoot(), "missing.dcm"), text}) {
			try {
				new DicomFile(unreadable).readFile();
				fail("read " + unreadable);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void dicomDirFilesListsEachImageFileBesideTheDicomdir() throws Exception {
		DicomDirFiles files = new DicomDirFiles(TestFiles.dicomdir(folder.getRoot()));
		List<String> names = new ArrayList<String>();
		while (files.hasMoreElements()) {
			File file = files.nextElement();
			assertTrue(file.getPath(), file.isFile());
			names.add(file.getName());
		}
		names.sort(null);
		assertEquals(List.of("CT1", "MF1", "SC1"), names);
	}

	@Test
	public void mapListJsonEscapesQuotesAndControlCharacters() throws Exception {
		String out = TestFiles.output(() -> MapList.main(new String[0]));
		assertTrue(out, out.contains("\"message\":\"this is a \\\"test\\\"\""));
		assertTrue(out, out.contains("\"c\":\"1\\\"2\""));
		assertEquals("a\\\\b\\n\\u0001", JsonHelper.escape("a\\b\n\u0001"));
		HashMap<String, String> large = new HashMap<String, String>();
		for (int i = 0; i < 101; i++) {
			large.put("k" + i, "v");
		}
		MapList list = new MapList("success");
		list.add(large);
		String json = list.toJSON();
		assertEquals(json, 101, json.split("\":\"v\"", -1).length - 1);
		assertTrue(json, json.endsWith("\"v\"} ] }"));
	}

	@Test
	public void containsIsTrueForEmptyElementsAndContainsValueIsNot() {
		DicomObject object = new BasicDicomObject();
		object.putNull(Tag.PatientID, VR.LO);
		assertTrue(object.contains(Tag.PatientID));
		assertFalse(object.containsValue(Tag.PatientID));
		object.putString(Tag.PatientID, VR.LO, "7");
		assertTrue(object.containsValue(Tag.PatientID));
		assertFalse(object.contains(Tag.PatientName));
	}

	@Test
	public void filteredViewsShowElementsPutAfterThem() throws Exception {
		String out = TestFiles.output(() -> FilteredDicomObject.main(new String[0]));
		String[] parts = out.split("Dump of object");
		assertTrue(parts[2], parts[2].contains("PatientID LO [12345]") && !parts[2].contains("StudyID"));
		assertTrue(parts[3], parts[3].contains("PatientComments") && !parts[3].contains("StudyComments"));
		assertTrue(parts[4], parts[4].contains("StudyComments") && !parts[4].contains("PatientID"));
		DicomObject object = new BasicDicomObject();
		DicomObject publicOnly = object.excludePrivate();
		object.putString(0x00090010, VR.LO, "private");
		object.putString(Tag.StudyID, VR.SH, "1");
		assertEquals(1, publicOnly.size());
	}

	@Test
	public void elementsDemoReportsMultiplicityAndKeepsTheOldElement() throws Exception {
		String out = TestFiles.output(() -> ElementsDemo.main(new String[0]));
		assertTrue(out, out.startsWith("vm = 3\nvm is 3\nOtherPatientIDs LO [1\\2\\3]"));
		assertTrue(out, out.contains("vm = 1\n999"));
		assertTrue(out, out.contains("Dump of original element\nOtherPatientIDs LO [1\\2\\3]"));
		assertTrue(out, out.contains("Nov 05 00:00:00"));
	}

	@Test
	public void confusionLoadsTheDefaultConfigurationFromTheClassPath() throws Exception {
		assertEquals("", TestFiles.output(() -> Confusion.main(new String[0])));
	}

	@Test
	public void tagPathsAlternateTagsAndItemIndexes() throws Exception {
		String out = TestFiles.output(() -> TestTagPath.main(new String[0]));
		assertTrue(out, out.contains("10020 0 100030 0 100040 \n"));
		assertTrue(out, out.contains("100020 2 100030 \n"));
		assertEquals(2, out.split("720422 2 187048 \n", -1).length - 1);
		assertArrayEquals(new int[] {Tag.ContentSequence, 1, Tag.RelationshipType},
				Tag.toTagPath("ContentSequence[1]RelationshipType"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void tagPathWithAnUnknownKeywordIsRefused() {
		Tag.toTagPath("NoSuchKeyword");
	}

	@Test
	public void tagPathIntoAMissingItemGivesNull() {
		DicomObject object = new BasicDicomObject();
		object.putString(Tag.PatientID, VR.LO, "1");
		assertNull(object.get(new int[] {Tag.ContentSequence, 0, Tag.RelationshipType}));
		assertEquals("1", object.get(new int[] {Tag.PatientID}).getValueAsString());
	}

	@Test
	public void findStorageClassesListsStorageUidsByNameThenByUid() throws Exception {
		String out = TestFiles.output(() -> FindStorageClasses.main(new String[0]));
		String[] passes = out.split("\n(\\*{5}  ){3}\\*{5}\n");
		assertTrue(out, passes[0].matches("(?s).*\nCTImageStorage .*\nComputedRadiographyImageStorage .*\\*{5}.*"));
		assertTrue(passes[0], passes[0].contains("\nBasicTextSRStorage "));
		assertTrue(passes[1], passes[1].contains("\nCTImageStorage ") && !passes[1].contains("BasicTextSRStorage"));
		for (String cuid : DcmRcv.CUIDS) {
			assertTrue(cuid, out.contains(" " + cuid + "\n"));
		}
	}

	@Test
	public void dicomPropertiesTakesTheFirstWindowAndTheRescale() throws Exception {
		File file = TestFiles.ct(folder.getRoot(), "ct.dcm", "1.2.3.6", "P", "1.2.3", "1.2.3.1");
		Properties properties = new DicomProperties().buildProperties(new DicomFile(file).readFile());
		assertEquals("1024.0", properties.getProperty("WindowCenter"));
		assertEquals("-1024.0", properties.getProperty("RescaleIntercept"));
		assertEquals("0", properties.getProperty("PixelRepresentation"));
		assertEquals("MONOCHROME2", properties.getProperty("PhotometricInterpretation"));
	}

	@Test
	public void utilityNamesTagsAndUids() {
		assertEquals("PatientID", Utility.toTagName(Tag.PatientID));
		assertEquals("(0000,0030)", Utility.toTagName(0x0030));
		assertEquals("Computed Radiography Image Storage", Utility.toUIDName("1.2.840.10008.5.1.4.1.1.1"));
		assertEquals("Explicit VR Little Endian", Utility.toUIDName("1.2.840.10008.1.2.1"));
		assertEquals("1.2.3", Utility.toUIDName("1.2.3"));
		assertEquals("Element is null", Utility.dump((org.dcm4che2.data.DicomElement) null));
	}
}
