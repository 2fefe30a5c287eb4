package org.jalvolin.Dicom.Swing;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jalvolin.Dicom.images.PackedPng;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.imageio.plugins.dcm.DicomImageReadParam;
import org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReader;
import org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReaderSpi;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.StopTagInputHandler;

/**
* SwingImages does elementary Swing based viewing of a dicom file. It nsures that
* we can handle the display of retrieved images.
*/
public class SwingImages extends SwingTemplate
{

/*
* Fields
*/

/**
* Raster representation of data
*/
protected Raster raster = null;

/**
* Representation of straight forward read image
*/
protected BufferedImage reference = null;

/**
* Current DicomObject
*/
protected DicomObject object = null;

/**
* Width - number of columns (x direction) for the current file/frame.
*/
protected int width = -1;

/**
* Height - number of rows (y direction) for the current file/frame.
*/
protected int height = -1;

/**
* Intercept in transform from stored values to displayed values
*/
protected float rescaleIntercept = 0;

/**
* Slope in transform from stored values to displayed values
*/
protected float rescaleSlope = 0;

/**
* Default central level of windowing
*/
protected float windowCenter = 0;

/**
* Default width of windowing
*/
protected float windowWidth = 0;

/**
* Bits allocated to each pixel
*/
protected int bitsAllocated = 0;

/**
* Bits used for each pixel
*/
protected int bitsStored = 0;

/**
* High bit in the pixel stored in DICOM format
*/
protected int highBit = 0;

/**
* Indication of signed or unsigned pixel data
*/
protected int pixelRepresentation = 0;


/*
* Utility classes
*/

/**
* A simple ImagePanel holds a single BufferedImage
*/
private class ImagePanel extends Canvas
{
    private Dimension size = new Dimension(600, 600);

    /**
* Currently displayed BufferedImage
*/
    protected BufferedImage localImage = null;


    public void paint(Graphics g)
    {
        // The image is always drawn scaled into a 512 by 512 area at the top left, whatever its
        // own size. The panel itself is 600 by 600.
        g.drawImage(localImage, 0, 0, 512, 512, this);
    }


    /**
* Set a new image for the panel
* @param imageValue - input BufferedImage
*/
    public void setImage(BufferedImage imageValue)
    {
        // This only stores the image; the caller must call repaint to show it.
        localImage = imageValue;
    }


    /**
* Constructor for ImagePanel
* */
    public ImagePanel()
    {
        System.out.println("Instantiation of ImagePanel started");
        setPreferredSize(size);
        setSize(size);
        setVisible(true);
        System.out.println("Instantiation of ImagePanel complete");
    }
}


// Class ImagePanel


/**
* A simple MainPanel holds the main display of image(s)
*/
private class MainPanel extends JComponent implements ActionListener, ChangeListener
{

    /**
* Constructor for MainPanel
*/
    public MainPanel()
    {
        System.out.println("Instantiation of MainPanel started");
        init();
        System.out.println("Instantiation of MainPanel complete");
    }


    /**
     * The test image and the reference image share the first row, with REMAINDER closing it. The
     * two labels follow on the next row in the same column order. Creating the panels here also
     * fills the outer fields testImage and referenceImage.
     */
    public void init()
    {
        // Logging here opens output.txt if no output file has been chosen yet, so constructing the
        // panel creates that file.
        log("Running init for panel");
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;

        referenceImage = new ImagePanel();
        referenceLabel = new Label("reference");

        testImage = new ImagePanel();
        testLabel = new Label("test");

        add(testImage, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(referenceImage, c);

        c.gridwidth = 1;
        add(testLabel, c);
        add(referenceLabel, c);

        setPreferredSize(new Dimension(1100, 700));
        setSize(new Dimension(1100, 700));
        setVisible(true);
    }


    /**
* Action event handler.
* @param e - an ActionEvent
*/
    public void actionPerformed(ActionEvent e)
    {
    }


    /**
* ChangeEvent handler
* @param e - an ChangeEvent
*/
    public void stateChanged(ChangeEvent e)
    {
    }
}


// Class MainPanel


/*
* Instance Variables
*/

/**
* mainPanel - main panel for output
*/
protected MainPanel mainPanel = null;

/**
* First image panel
*/
protected ImagePanel referenceImage = null;

/**
* Second image panel
*/
protected ImagePanel testImage = null;

/**
* Label for first image
*/
protected Label referenceLabel = null;

/**
* Label for the second image
*/
protected Label testLabel = null;

/**
* DicomImageReader codec for this object
*/
protected DicomImageReader codec = null;

/**
* View dump menu item
*/
protected JMenuItem viewDumpItem = null;


/*
* Overridden routines from SwingTemplate
*/

/**
* Routine to retrieve the main panel
* @return mainPanel
*/
protected JComponent getMainComponent()
{
    return mainPanel;
}


/**
* Create the menu for this specific class
*/
public void createMenu()
{
    // The base menus must exist first. viewDumpItem is only created here and is attached to
    // viewMenu later, in arrangeMenu.
    super.createMenu();
    log("Running createMenu");
    viewDumpItem = new JMenuItem("Dump");

    /**
* Set action listeners for the menu items
*/
    viewDumpItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
            dumpFile();
        }});
}
// end of createMenu


/**
* Arrange menu items for the class
*/
public void arrangeMenu()
{
    super.arrangeMenu();
    log("Running arrangeMenu");

    viewMenu.add(viewDumpItem);
}
// end of arrangeMenu


/**
* Routine to dump the current file
*/
public void dumpFile()
{
    // processDicomFile repeats this check, so calling it directly without a selected file only
    // prints a message.
    if (inputFileSelected)
    {
        processDicomFile();
    }
}
// end of dumpFile


public void processDicomFile()
{
    int scaling = 16;

    PackedPng packer = null;

    /*
* Scan for Image IO plugins to support reading and writing of compressed images
*/
    ImageIO.scanForPlugins();

    if (!inputFileSelected)
    {
        /**
*No input file selected, so return
*/
        System.out.println("No input file selected");
        return;
    }

    System.out.println("Input file: " + getInputFileName());

    try
    {
        // The header is parsed only up to Pixel Data, so no pixel values are loaded here. Pixels
        // are read later through a separate image reader on the same file.
        DicomInputStream dis = new DicomInputStream(inputFile);

        try
        {
            // stop reading at the image
            dis.setHandler(new StopTagInputHandler(Tag.PixelData));
            object = dis.readDicomObject();
        }
        finally
        {
            dis.close();
        }

        width = object.getInt(Tag.Columns);
        height = object.getInt(Tag.Rows);
        rescaleIntercept = object.getFloat(Tag.RescaleIntercept);
        rescaleSlope = object.getFloat(Tag.RescaleSlope);
        bitsAllocated = object.getInt(Tag.BitsAllocated);
        bitsStored = object.getInt(Tag.BitsStored);
        highBit = object.getInt(Tag.HighBit);
        // The packer is built from the header alone. Each of its build methods below takes the
        // raster that is read later.
        packer = new PackedPng(object);
    }
    catch (Exception e)
    {
        System.out.println("Error reading Dicom tags");
        System.out.println(e.getClass().getName() + " " + e.getMessage());

        return;
    }

    /*
* Identify some specific Dicom tags in the object
*/
    try
    {
        // containsValue skips both absent tags and tags that are present with an empty value.
        if (object.containsValue(Tag.PixelSpacing))
        {
            float[] fvalues = object.getFloats(Tag.PixelSpacing);
            System.out.print("PixelSpacing ");

            for (int i = 0; i < fvalues.length; i++)
            {
                if (i > 0)
                {
                    System.out.print(", ");
                }

                System.out.print(Float.toString(fvalues[i]));
            }

            System.out.println();
        }

        if (object.containsValue(Tag.SmallestImagePixelValue))
        {
            System.out.println("SmallestImagePixelValue = " + Integer.toString(object.getInt(Tag.SmallestImagePixelValue)));
        }

        if (object.containsValue(Tag.LargestImagePixelValue))
        {
            System.out.println("LargestImagePixelValue = " + Float.toString(object.getFloat(Tag.LargestImagePixelValue)));
        }

        if (object.containsValue(Tag.RescaleIntercept))
        {
            System.out.println("RescaleIntercept = " + Float.toString(object.getFloat(Tag.RescaleIntercept)));
        }

        if (object.containsValue(Tag.RescaleSlope))
        {
            System.out.println("RescaleSlope = " + Float.toString(object.getFloat(Tag.RescaleSlope)));
        }

        if (object.containsValue(Tag.RescaleType))
        {
            System.out.println("RescaleType = " + object.getString(Tag.RescaleType));
        }

        if (object.containsValue(Tag.BitsAllocated))
        {
            System.out.println("BitsAllocated = " + Integer.toString(object.getInt(Tag.BitsAllocated)));
        }

        if (object.containsValue(Tag.BitsStored))
        {
            System.out.println("BitsStored = " + Integer.toString(object.getInt(Tag.BitsStored)));
            // Scaling is 65536 halved once per stored bit, in integer arithmetic. 12 bits gives
            // 16, 16 bits gives 1, and 17 or more bits gives 0. It stays 16 when BitsStored is
            // absent.
            scaling = 65536;

            for (int i = 0; i < object.getInt(Tag.BitsStored); i++)
            {
                scaling = scaling / 2;
            }
        }

        System.out.println("Scaling factor is " + Integer.toString(scaling));

        if (object.containsValue(Tag.HighBit))
        {
            System.out.println("HighBit = " + Integer.toString(object.getInt(Tag.HighBit)));
        }

        if (object.containsValue(Tag.PixelRepresentation))
        {
            System.out.println("PixelRepresentation = " + Integer.toString(object.getInt(Tag.PixelRepresentation)));
        }

        if (object.containsValue(Tag.WindowCenter))
        {
            float[] centers = object.getFloats(Tag.WindowCenter);
            System.out.print("WindowCenter values are ");

            for (int i = 0; i < centers.length; i++)
            {
                if (i > 0)
                {
                    System.out.print(", ");
                }

                System.out.print(Float.toString(centers[i]));
            }

            System.out.println();
        }

        if (object.containsValue(Tag.WindowWidth))
        {
            float[] widths = object.getFloats(Tag.WindowWidth);
            System.out.print("WindowWidth values are ");

            for (int i = 0; i < widths.length; i++)
            {
                if (i > 0)
                {
                    System.out.print(", ");
                }

                System.out.print(Float.toString(widths[i]));
            }

            System.out.println();
        }
    }
    catch (Exception e)
    {
        System.out.println("Error listing Dicom tags");
        System.out.println(e.getClass().getName() + " " + e.getMessage());

        return;
    }

    /*
* Attempt to read the first image from the currently selected
* DICOM file using readRaster as well as read(0).
* Raster objects include a DataBuffer which should contain
* pixel values without the typical changes noted in any
* associated windowing values, and without default
* Shutter rectangle functions.
*/
    try
    {
        FileImageInputStream fis = null;
        int frameCount = -1;

        System.out.println("processing of file");
        fis = new FileImageInputStream(inputFile);

        // A new reader is created on every call and replaces the previous one in codec.
        codec = (DicomImageReader)(new DicomImageReaderSpi().createReaderInstance());

        if (codec == null)
        {
            throw new IOException("Unable to create codec");
        }

        codec.setInput(fis);
        // Passing true lets the reader scan the input so that an exact frame count is returned.
        // Only frame 0 is read below.
        frameCount = codec.getNumImages(true);
        System.out.println("Number of frames is " + Integer.toString(frameCount));

        DicomImageReadParam param = (DicomImageReadParam)codec.getDefaultReadParam();
        raster = codec.readRaster(0, param);
        // read(0) uses the reader's default parameters, so this image carries the reader's own
        // display transform. It is shown beside the windowed image for comparison.
        reference = codec.read(0);
        codec.dispose();
        fis.close();

        System.out.println("Height is " + Integer.toString(raster.getHeight()));
        System.out.println("Width is " + Integer.toString(raster.getWidth()));
        System.out.println("param.getWindowCenter() = " + Float.toString(param.getWindowCenter()));
        System.out.println("param.getWindowWidth() = " + Float.toString(param.getWindowWidth()));
        System.out.println("param.isAutoWindowing() = " + Boolean.toString(param.isAutoWindowing()));

        // This is a DataBuffer type constant. For example, TYPE_USHORT has a size of 16 bits.
        int dataType = raster.getDataBuffer().getDataType();
        System.out.println("Data type is " + Integer.toString(dataType));
        System.out.println("Data type size is " + Integer.toString(DataBuffer.getDataTypeSize(dataType)));
    }
    catch (Exception e)
    {
        System.out.println("Error reading raster image");
        System.out.println(e.getClass().getName() + " " + e.getMessage());

        return;
    }

    /*
* Process the image and write the derived images to files
*/
    try
    {
        // first find the maximum in raster
        int max = 0;
        // One-element buffer reused by every getPixel call, so only the first sample of each pixel
        // is compared. Because max starts at 0, an image whose values are all negative reports 0.
        int[] pixels = new int[1];
        int[] values = null;

        // The bounds come from the header Columns and Rows read earlier, not from the raster. A
        // zero in either skips the scan.
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                values = raster.getPixel(x, y, pixels);

                if (values[0] > max)
                {
                    max = values[0];
                }
            } // end of x loop
        } // end of y loop

        System.out.println("Maximum value is " + Integer.toString(max));
        packer.print(raster);
        BufferedImage packedImage = packer.buildPng(raster);
        // Output files use fixed names relative to the working directory and are overwritten on
        // every run.
        File file = new File("packedpng.png");
        OutputStream out = new FileOutputStream(file);
        ImageIO.write(packedImage, "png", out);
        out.close();

        BufferedImage scaled = packer.buildScaled(raster);
        file = new File("scaledpng.png");
        out = new FileOutputStream(file);
        ImageIO.write(scaled, "png", out);
        out.close();

        System.out.println("Windowed JPEG");
        BufferedImage windowed = packer.buildWindowed(raster);
        file = new File("windowedjpeg.jpeg");
        out = new FileOutputStream(file);
        ImageIO.write(windowed, "jpeg", out);
        out.close();

        System.out.println("Shifted image  buildRawS");
        BufferedImage shifted = packer.buildRawS(raster);
        file = new File("shiftedpng.png");
        out = new FileOutputStream(file);
        ImageIO.write(shifted, "png", out);
        out.close();

        /*
* Show the windowed and the reference image
*/

        testImage.setImage(windowed);
        // setImage does not repaint, so each panel is repainted after its image is replaced.
        testImage.repaint();
        referenceImage.setImage(reference);
        referenceImage.repaint();

        file = new File("windowed.j2k");
        out = new FileOutputStream(file);
        // This runs after the display update, so the panels already show their images even if this
        // write fails. When no jpeg2000 writer is registered, ImageIO.write returns false and
        // windowed.j2k is left as an empty file.
        ImageIO.write(windowed, "jpeg2000", out);
        out.close();
    }
    catch (Exception e)
    {
        // An exception in any write before the display step leaves both panels unchanged.
        System.out.println(e.getClass().getName() + " " + e.getMessage());
        e.printStackTrace();
    }
}
// end of processDicomFile


/**
* Constructor for SwingImages
*/
public SwingImages()
{
    super();
    System.out.println("Instantiation of SwingView started");
    // MainPanel.init assigns testImage and referenceImage, so the null checks below report whether
    // that ran.
    mainPanel = new MainPanel();

    if (testImage == null)
    {
        System.out.println("Value of testImage is null");
    }

    if (referenceImage == null)
    {
        System.out.println("Value of referenceImage is null");
    }

    System.out.println("Instantiation of SwingView ended");
}


/**
 * start hands mainPanel to the frame and builds the menus; the window appears only then.
 */
public static void main(String[] args)
{
    SwingImages instance = new SwingImages();
    instance.start();
}
}
