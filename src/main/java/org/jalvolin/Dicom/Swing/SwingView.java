package org.jalvolin.Dicom.Swing;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.stream.FileImageInputStream;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jalvolin.Dicom.DicomDirFiles;
import org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReader;
import org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReaderSpi;

/**
* SwingView does elementary Swing based viewing of a dicom file. It nsures that
* we can handle the display of retrieved images.
*/
public class SwingView extends SwingTemplate
{

    /**
* Serial version UID
*/
    private static final long serialVersionUID = 1L;


/*
* Utility classes
*/

/**
* A simple ImagePanel holds a single BufferedImage
*/
    private class ImagePanel extends Canvas
    {

        /**
* Serial version UID for ImagePanel
*/
        private static final long serialVersionUID = 1L;

        private int imageNumber = -1;

        /**
         * Images are drawn scaled to 200 by 200 at the top left, although the constructor gives
         * the panel 300 by 300.
         */
        private Dimension size = new Dimension(200, 200);


        /**
* Set an image number to be shown. This is managed via the vector
* images in the outer class
* @param value
*/
        public void showImage(int value)
        {
        imageNumber = value;
        repaint();
        }


        @Override
        public void paint(Graphics g)
        {
            // The range check makes a stale or out-of-range number, including -1 before any file
            // is read, draw nothing instead of throwing.
            if (imageNumber >= 0 && imageNumber < images.size())
            {
                g.drawImage(images.get(imageNumber), 0, 0, size.width, size.height, this);
            }
        }


/**
* Constructor for ImagePanel
* */
        public ImagePanel()
        {
            System.out.println("Instantiation of ImagePanel started");
            setPreferredSize(new Dimension(300, 300));
            setSize(new Dimension(300, 300));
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
* Serial version UID
*/

        private static final long serialVersionUID = 1L;

        /**
         * The range is 1 to 100 with initial value 1 until setFrameCount replaces the maximum.
         */
        protected JSlider slider1 = new JSlider(JSlider.HORIZONTAL, 1, 100, 1);
        protected JLabel label1 = new JLabel();

/**
* Constructor
*/
        public MainPanel()
        {
            System.out.println("Instantiation of MainPanel started");
            init();
            System.out.println("Instantiation of MainPanel complete");
        }


        public void init()
        {
            log("Running init for panel");
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(gridbag);
            c.weightx = 1.0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.BOTH;

            // This assigns the outer field imagePanel, which the constructor checks afterwards.
            imagePanel = new ImagePanel();
            c.gridwidth = GridBagConstraints.REMAINDER;
            add(imagePanel, c);

            c.gridwidth = 1;
            label1.setPreferredSize(new Dimension(50, 80));
            label1.setText(" ");
            add(label1, c);

            slider1.setPreferredSize(new Dimension(300, 100));
            add(slider1, c);
            slider1.addChangeListener(this);

            setPreferredSize(new Dimension(500, 500));
            setVisible(true);
        }


/**
* Set frame count. This is stored as the maximum value
* for the slider
* @param value
*/
public void setFrameCount(int value)
        {
            // The minimum stays 1. With 0 frames the slider model lowers its minimum to 0 as well,
            // and value 0 maps to index -1, which draws nothing.
            slider1.setMaximum(value);
        }


        /**
* Action event handler.
* @param e - an ActionEvent
*/
        public void actionPerformed(ActionEvent e)
        {
        }


        /**
* ChangeState event handler, uses to handle slider events
* @param e
*/
        public void stateChanged(ChangeEvent e)
        {
        JSlider object = (JSlider)e.getSource();
        int newValue = object.getValue();
        label1.setText(Integer.toString(newValue));
        // Slider values start at 1 while images is indexed from 0, so slider value 1 shows
        // images.get(0).
        imagePanel.showImage(newValue - 1);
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
* Image panel
*/
protected ImagePanel imagePanel = null;

/**
* DicomImageReader codec for this object
*/
protected DicomImageReader codec = null;

/**
* View dump menu item
*/
protected JMenuItem viewDumpItem = null;

/**
* Vector containing representation of images
*/
Vector<BufferedImage> images = new Vector<BufferedImage>(1);


/*
* Overridden routines from SwingTemplate
*/

/**
* Routine to retrieve the main panel
* @return mainPanel
*/
@Override
protected JComponent getMainComponent()
{
    return mainPanel;
}


/**
* Create the menu for this specific class
*/
@Override
public void createMenu()
    {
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
            }
        });
    }
// end of createMenu

    /**
* Arrange menu items for the class
*/
@Override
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
        if (inputFileSelected)
        {
            // A file named DICOMDIR, in any letter case, goes to processDicomdir instead of the
            // frame reader.
            if (inputFile.getName().equalsIgnoreCase("dicomdir"))
            {
                processDicomdir();
            }
            else
            {
                processDicomFile();
            }
        }
    }

public void processDicomFile()
{
    FileImageInputStream fis = null;
    int frameCount = -1;

    if (inputFileSelected)
    {
        try
        {
            System.out.println("Starting dump in new program");
            fis = new FileImageInputStream(inputFile);

            codec = (DicomImageReader)(new DicomImageReaderSpi().createReaderInstance());

            if (codec == null)
            {
                throw new IOException("Unable to create codec");
            }

            codec.setInput(fis);
            frameCount = codec.getNumImages(true);
            System.out.println("Number of frames is " + Integer.toString(frameCount));
            // The vector is cleared before reading. If a frame fails to decode, it keeps only the
            // frames read so far and the slider maximum is left unchanged.
            images.clear();

            for (int i = 0; i < frameCount; i++)
            {
                // All frames are decoded into memory up front; the slider then only switches
                // between stored images.
                BufferedImage img = codec.read(i);
                images.add(img);
                System.out.println(" > Frame " + (i + 1));
            }
            codec.dispose();
            fis.close();

            System.out.println("Finished reading");
            mainPanel.setFrameCount(frameCount);

            if (imagePanel == null)
            {
                System.out.println("Null value for imagePanel");
                // A plain Exception is thrown so that the catch below reports it like any read
                // failure.
                throw new Exception("Null value for imagePanel");
            }

            // This sets the panel directly; the slider position and the label are not changed.
            imagePanel.showImage(0);
        }
        catch (Exception e)
        {
            System.out.println(e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
        }
    }
    else
    {
        System.out.println("No file selected");
    }

    // end of processDicomFile
}

public void processDicomdir()
    {
    try
    {
        // The frames of every image file that the DICOMDIR lists are read in turn.
        DicomDirFiles files = new DicomDirFiles(inputFile);
        images.clear();

        while (files.hasMoreElements())
        {
            File file = files.nextElement();

            if (file == null)
            {
                break;
            }

            codec = (DicomImageReader)(new DicomImageReaderSpi().createReaderInstance());
            FileImageInputStream fis = new FileImageInputStream(file);
            codec.setInput(fis);

            for (int i = 0; i < codec.getNumImages(true); i++)
            {
                images.add(codec.read(i));
            }
            fis.close();
        }

        System.out.println("Number of frames is " + Integer.toString(images.size()));
        mainPanel.setFrameCount(images.size());
        imagePanel.showImage(0);
    }
    catch (Exception e)
    {
        System.out.println(e.getClass().getName() + " " + e.getMessage());
        e.printStackTrace();
    }
    }
// end of processDicomdir

    /**
* Constructor for SwingView
*/
public SwingView()
{
    super();
    System.out.println("Instantiation of SwingView started");
    mainPanel = new MainPanel();

    if (imagePanel == null)
    {
        System.out.println("Value of imagePanel is null");
    }

    System.out.println("Instantiation of SwingView ended");
}


public static void main(String[] args)
    {
        SwingView instance = new SwingView();
        instance.start();
    }
}
