package org.jalvolin.Dicom.images;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Properties;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

import fentero.test.image.HexTest;

/**
 * Builds PNG and JPEG ready images from the stored values of a DICOM raster, using the header
 * values that DicomProperties extracts.
 */
public class PackedPng {

	protected Properties properties = null;

	protected int bitsStored = 16;

	public PackedPng(DicomObject obj) {
		properties = new DicomProperties().buildProperties(obj);
		if (obj.containsValue(Tag.BitsStored)) {
			bitsStored = obj.getInt(Tag.BitsStored);
		}
	}

	protected float value(String name, float defaultValue) {
		String text = properties.getProperty(name);
		return text == null ? defaultValue : Float.parseFloat(text);
	}

	/**
	 * Prints the header values and the size of the raster.
	 */
	public void print(Raster raster) {
		for (String name : properties.stringPropertyNames()) {
			System.out.println(name + " = " + properties.getProperty(name));
		}
		System.out.println("BitsStored = " + Integer.toString(bitsStored));
		System.out.println("Raster is " + Integer.toString(raster.getWidth()) + " by " + Integer.toString(raster.getHeight()));
	}

	/**
	 * Each stored value packed into the red and green channels, its high and its low byte as
	 * HexTest splits them, so that HexTest.combine rebuilds it without loss.
	 */
	public BufferedImage buildPng(Raster raster) {
		BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < raster.getHeight(); y++) {
			for (int x = 0; x < raster.getWidth(); x++) {
				int value = raster.getSample(x, y, 0);
				image.setRGB(x, y, HexTest.high(value) << 16 | HexTest.low(value) << 8);
			}
		}
		return image;
	}

	/**
	 * 16-bit grey, each value multiplied by 65536 >> BitsStored.
	 */
	public BufferedImage buildScaled(Raster raster) {
		int scaling = 65536 >> bitsStored;
		return build16(raster, 0, scaling);
	}

	/**
	 * 16-bit grey; signed values are shifted by 32768 when PixelRepresentation is 1.
	 */
	public BufferedImage buildRawS(Raster raster) {
		return build16(raster, value("PixelRepresentation", 0) == 1 ? 32768 : 0, 1);
	}

	protected BufferedImage build16(Raster raster, int shift, int scaling) {
		BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_USHORT_GRAY);
		WritableRaster out = image.getRaster();
		for (int y = 0; y < raster.getHeight(); y++) {
			for (int x = 0; x < raster.getWidth(); x++) {
				out.setSample(x, y, 0, ((raster.getSample(x, y, 0) + shift) * scaling) & 0xFFFF);
			}
		}
		return image;
	}

	/**
	 * 8-bit grey, through the rescale slope and intercept, then the window centre and width.
	 */
	public BufferedImage buildWindowed(Raster raster) {
		float slope = value("RescaleSlope", 1);
		float intercept = value("RescaleIntercept", 0);
		float center = value("WindowCenter", 1 << (bitsStored - 1));
		float width = value("WindowWidth", 1 << bitsStored);
		BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster out = image.getRaster();
		for (int y = 0; y < raster.getHeight(); y++) {
			for (int x = 0; x < raster.getWidth(); x++) {
				float level = ((raster.getSample(x, y, 0) * slope + intercept - center) / width + 0.5f) * 255;
				out.setSample(x, y, 0, Math.max(0, Math.min(255, Math.round(level))));
			}
		}
		return image;
	}
}
