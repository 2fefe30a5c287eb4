/*
 * Drives the Swing programs without their menus: select and output set the same public fields that
 * File ▸ Select input file and Select output file set, then the test calls the dump method and
 * inspects images, components or written files. The DICOM files and DICOMDIR are made once per
 * class in a temporary folder; the image files the programs write land in the working directory
 * and are removed after the last test.
 */
package org.jalvolin.Dicom.Swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSlider;

import org.jalvolin.Dicom.TestFiles;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fentero.test.image.HexTest;

/**
 * The Swing programs, on files that TestFiles makes, with the input file set as File ▸ Select
 * input file sets it. Needs a display (Xvfb in CI).
 */
public class SwingJobsTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The IMAGES files and this DICOMDIR are shared by every test; the dump test adds a second
	 * directory file, UNDEFINED, beside it.
	 */
	static File dicomdir;
	/**
	 * Files the programs write into the working directory; removeWrittenFiles deletes each one and
	 * ignores those not written.
	 */
	static final String[] WRITTEN = {"output.txt", "packedpng.png", "scaledpng.png", "windowedjpeg.jpeg",
		"shiftedpng.png", "windowed.j2k"};

	@BeforeClass
	public static void makeFiles() throws Exception {
		dicomdir = TestFiles.dicomdir(folder.getRoot());
	}

	@AfterClass
	public static void removeWrittenFiles() {
		for (String name : WRITTEN) {
			new File(name).delete();
		}
	}

	/**
	 * The name is relative to the temporary root, as in "IMAGES/CT1"; the flag is set last, after
	 * the file and its canonical path.
	 */
	static void select(SwingTemplate frame, String name) throws Exception {
		frame.inputFile = new File(folder.getRoot(), name);
		frame.inputFileName = frame.inputFile.getCanonicalPath();
		frame.inputFileSelected = true;
	}

	static JSlider slider(SwingView view) {
		return (JSlider) component(view, JSlider.class);
	}

	static JLabel label(SwingView view) {
		return (JLabel) component(view, JLabel.class);
	}

	/**
	 * Looks only at direct children of the main component and returns the first match, or null,
	 * which slider and label then cast and callers would dereference.
	 */
	static Component component(SwingView view, Class<?> type) {
		for (Component component : view.getMainComponent().getComponents()) {
			if (type.isInstance(component)) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Each call gives a fresh temporary file and a new writer; the previous writer is not closed
	 * here.
	 */
	static File output(SwingTemplate frame) throws Exception {
		File file = folder.newFile();
		frame.outputFile = file;
		frame.writer = new PrintWriter(file);
		frame.outputFileSelected = true;
		return file;
	}

	@Test
	public void swingViewShowsFramesAndSlidesThroughThem() throws Exception {
		SwingView view = new SwingView();
		view.start();
		select(view, "IMAGES/CT1");
		view.dumpFile();
		assertEquals(1, view.images.size());
		select(view, "IMAGES/MF1");
		view.dumpFile();
		assertEquals(3, view.images.size());
		// The slider's maximum equals the frame count, 3, not the last index.
		assertEquals(3, slider(view).getMaximum());
		// MF1's stored values run from 0x0000 to 0xb000, and they read back as 8-bit samples: 0 at
		// (0,0) of frame 0 and 255 at (1,1) of frame 2, which holds 0xb000.
		assertEquals(0, view.images.get(0).getRaster().getSample(0, 0, 0));
		assertEquals(255, view.images.get(2).getRaster().getSample(1, 1, 0));
		slider(view).setValue(2);
		assertEquals("2", label(view).getText());
	}

	@Test
	public void swingViewShowsTheImagesOfADicomdir() throws Exception {
		SwingView view = new SwingView();
		view.start();
		select(view, "DICOMDIR");
		view.dumpFile();
		// The DICOMDIR references CT1 (one frame), MF1 (three) and SC1 (one), so 1 + 3 + 1 = 5
		// images.
		assertEquals(5, view.images.size());
		assertEquals(5, slider(view).getMaximum());
	}

	@Test
	public void swingImagesWritesTheDerivedImages() throws Exception {
		SwingImages images = new SwingImages();
		images.start();
		select(images, "IMAGES/CT1");
		String out = TestFiles.output(() -> images.dumpFile());
		assertTrue(out, out.contains("RescaleIntercept = -1024.0") && out.contains("WindowCenter values are 1024.0"));
		// 12 bits stored in 16-bit words give 2^(16-12) = 16; 4095 is the last stored value,
		// 0x0fff.
		assertTrue(out, out.contains("Scaling factor is 16") && out.contains("Maximum value is 4095"));
		Raster packed = ImageIO.read(new File("packedpng.png")).getRaster();
		for (int i = 0; i < 16; i++) {
			// Row-major walk of the 4 by 4 image: i = 5 gives x = 1, y = 1; each 16-bit sample is
			// rebuilt from the two 8-bit bands of the packed PNG.
			int x = i % 4, y = i / 4;
			assertEquals(images.raster.getSample(x, y, 0), HexTest.combine(packed.getSample(x, y, 0), packed.getSample(x, y, 1)));
		}
		// Pixel (3,3) holds 4095, so the scaled PNG holds 4095 × 16 = 65520 while the shifted one
		// holds 4095.
		assertEquals(4095 * 16, ImageIO.read(new File("scaledpng.png")).getRaster().getSample(3, 3, 0));
		assertEquals(4095, ImageIO.read(new File("shiftedpng.png")).getRaster().getSample(3, 3, 0));
		BufferedImage windowed = ImageIO.read(new File("windowedjpeg.jpeg"));
		// The bounds are loose because JPEG is lossy: the darkest stored pixel must come out near
		// black and the brightest near white.
		assertTrue(windowed.getRaster().getSample(0, 0, 0) < 5 && windowed.getRaster().getSample(3, 3, 0) > 250);
	}

	@Test
	public void swingDumpWritesTheFileAndTheDicomdirRecords() throws Exception {
		SwingDump dump = new SwingDump();
		dump.start();
		File file = output(dump);
		select(dump, "IMAGES/CT1");
		dump.dumpFile();
		String text = Files.readString(file.toPath());
		assertTrue(text, text.contains("WindowWidth DS [2048]") && text.contains("PatientID LO [PID1]"));
		// A second directory file, UNDEFINED, made from the same IMAGES with other dcmmkdir
		// options, so both encodings go through dumpDicomdirFile.
		TestFiles.exec(folder.getRoot(), "dcmmkdir", "-e", "+r", "-Pgp", "+I", "+D", "UNDEFINED", "IMAGES");
		for (String dicomdir : new String[] {"DICOMDIR", "UNDEFINED"}) {
			file = output(dump);
			select(dump, dicomdir);
			dump.dumpDicomdirFile();
			text = Files.readString(file.toPath());
			assertTrue(text, text.contains("TransferSyntaxUID is 1.2.840.10008.1.2.1"));
			// Each record level is indented five more spaces than its parent; the three IMAGE
			// records are CT1, MF1 and SC1.
			assertTrue(text, text.contains("\nDirectoryRecordType CS [PATIENT]"));
			assertTrue(text, text.contains("\n     DirectoryRecordType CS [STUDY]"));
			assertTrue(text, text.contains("\n          DirectoryRecordType CS [SERIES]"));
			assertEquals(3, text.split("\n               DirectoryRecordType CS \\[IMAGE\\]", -1).length - 1);
		}
	}

	@Test
	public void swingTemplateHasTheFileAndViewMenus() {
		SwingTemplate template = new SwingTemplate();
		template.start();
		// mainFrame is static, so it is the frame that start built.
		JMenuBar bar = SwingTemplate.mainFrame.getJMenuBar();
		JMenu file = bar.getMenu(0);
		assertEquals("File", file.getText());
		assertEquals("Select input file", file.getItem(0).getText());
		assertEquals("Select output file", file.getItem(1).getText());
		assertEquals("Exit", file.getItem(2).getText());
		assertEquals("View", bar.getMenu(1).getText());
	}
}
