/*
 * Builds a 512x512 16-bit grayscale image, fills it with flat gray regions and writes it to
 * test.png in the working directory, printing the raster's geometry along the way.
 */
package fentero.test.image;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;

public class Png16 {
	
    public static void main(String[] args) {
        System.out.println("Starting program");
        // Each array holds one sample per pixel, because the image has a single band, so its
        // length must equal the width times the height of the region it fills.
        int[] level1 = new int[510 * 510];
        int[] levelDark = new int[200 * 200];
        int[] levelLight = new int[200 * 200];
        Arrays.fill(level1, 10000);
        Arrays.fill(levelDark, 2000);
        Arrays.fill(levelLight, 20000);
        BufferedImage test = new BufferedImage(512, 512, BufferedImage.TYPE_USHORT_GRAY);
        Raster raster = test.getData();
        WritableRaster writableRaster = test.getRaster();
		System.out.println(Integer.toString(writableRaster.getWidth()) + " " + Integer.toString(writableRaster.getHeight()));
		System.out.println(Integer.toString(writableRaster.getMinX()) + " " + Integer.toString(writableRaster.getMinY()));
		System.out.println("getNumDataElements = " + raster.getNumDataElements());
		System.out.println("getNumBands = " + raster.getNumBands());
		writableRaster.setPixels(1, 1, 510, 510, level1);
        // The squares are written after the 510x510 fill so that they overwrite it, while the
        // one-pixel border stays at zero.
        writableRaster.setPixels(256, 20, 200, 200, levelDark);
        writableRaster.setPixels(20, 256, 200, 200, levelLight);

        try {
            FileImageOutputStream ios = new FileImageOutputStream(new File("test.png"));
            ImageIO.write(test, "png", ios);
            ios.close();
        } catch (IOException e) {
            System.out.println(e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
        }
    }
}
