/*
 * Runs three image demo programs and checks their results. TestFiles.output captures what
 * BitwiseTests and HexTest print as text, and the test searches it for fixed table rows. Png16
 * writes test.png to the working directory, and ImageIO reads it back to compare sample values at
 * four points.
 */
package fentero.test.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.Raster;
import java.io.File;

import javax.imageio.ImageIO;

import org.jalvolin.Dicom.TestFiles;
import org.junit.Test;

public class ImageToolsTest {

	@Test
	public void bitwiseTestsPrintsPowersAndComplements() throws Exception {
		String out = TestFiles.output(() -> BitwiseTests.main(new String[0]));
		assertTrue(out, out.contains(" 10     1024     1024        0     1024        0"));
		assertTrue(out, out.contains("00000001  fffffffe  ffffffff"));
	}

	@Test
	public void hexTestSplitsAndRebuildsSignedValues() throws Exception {
		String out = TestFiles.output(() -> HexTest.main(new String[0]));
		assertTrue(out, out.contains("  -100  ff  9c     -100"));
		assertTrue(out, out.contains("-32768  80  00   -32768"));
	}

	@Test
	public void png16DrawsTheGreyFieldWithItsSquares() throws Exception {
		File png = new File("test.png");
		// Removed first so that a file left by an earlier run cannot pass, and again at the end.
		png.delete();
		Png16.main(new String[0]);
		Raster raster = ImageIO.read(png).getRaster();
		assertEquals(10000, raster.getSample(5, 5, 0));
		assertEquals(2000, raster.getSample(300, 100, 0));
		assertEquals(20000, raster.getSample(100, 300, 0));
		assertEquals(0, raster.getSample(0, 0, 0));
		png.delete();
	}
}
