package org.jalvolin.Dicom.Swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;

/**
* SwingTemplate allows for elementary Swing based capabilities
* which can be employed in classes which begin to work with
* Swing
*/

public class SwingTemplate extends JFrame implements ActionListener
{

    /**
* Serial version UID
*/
    private static final long serialVersionUID = 1L;


    /**
* Debug level setting
*/
protected int debugLevel = 2;


    /**
* Accessor to retrieve debug level
* @return debugLevel
*/
public int getDebugLevel()
    {
        return debugLevel;
    }


    /**
* Utility routine for the user to set the debug level
* @param value
*/
public void setDebugLevel(int value)
    {
        debugLevel = value;
    }

/**
* Name of input file
*/
protected String inputFileName = null;

/**
* Accessor to retrieve input file name
* @return inputFileName
*/
protected String getInputFileName()
    {
        return inputFileName;
    }


/**
* inputFile is the File representation of inputFileName.
*/
protected File inputFile = null;

/**
* Flag to indicate that an input file has been selected
*/
protected boolean inputFileSelected = false;

/**
* File name of output file
*/
protected String outputFileName = null;

/**
* outputFile is the File representation of outputFileName
*/
protected File outputFile = null;

/**
* Flag to indicate that an outputFile has been selected
*/
protected boolean outputFileSelected = false;

/**
* PrintWriter object corresponding to outputFile
*/
protected PrintWriter writer = null;

/*
* Formatting elements for GUI
*/

/**
* mainPanel holds the main panel
*/
protected Container mainPanel = null;


/**
* Main Java Frame
*/
protected static final JFrame mainFrame = new JFrame();

/**
* Swing MenuBar at the top of display
*/
protected JMenuBar menuBar = null;

/**
* Swing Menu for file controls
*/
protected JMenu fileMenu = null;

/**
* fileOpenItem has a File/Select input file menu item
*/
protected JMenuItem fileOpenItem = null;

/**
* fileChooseOutput has a File/Select output file menu item
*/
protected JMenuItem fileChooseOutput = null;

/**
* fileExitItem has a File/Exit menu item
*/
protected JMenuItem fileExitItem = null;

/**
* viewMenu has menuItems associated with the View menu proper
*/
protected JMenu viewMenu = null;

/**
* rootPane is the root pane corresponding to mainFrame
*/
protected static JRootPane rootPane = null;


/*
* Routines for base class
*/

/**
* actionPerformed
* @param e - an ActionEvent
*/
public void actionPerformed(ActionEvent e)
    {
        log("Unhandled action");
    }


/**
* Write a message to a PrintWriter. At the present this is a plain PrintWriter but
* it could be a Component or be used by a Component.
* @param value
*/
protected void log(String value)
    {
        // On the first message with no output file chosen, output.txt is opened in the working
        // directory. createNewFile returns false if the file exists, and the PrintWriter then
        // truncates it. Failures become an Error, which passes through callers that catch only
        // Exception.
        if (!outputFileSelected)
        {
            outputFileName = "output.txt";
            outputFile = new File(outputFileName);

            try
            {
                outputFile.createNewFile();
                writer = new PrintWriter(outputFile);
                outputFileSelected = true;
            }
            catch (FileNotFoundException e)
            {
                throw new Error("Output file not found");
            }
            catch (IOException e)
            {
                throw new Error("Unexpected IO Exception");
            }
        }

        writer.println(value);
        // Flushing every line keeps the file complete when the program ends through System.exit.
        writer.flush();
    }
// end of log(String value)

    /**
* Write the messages in a Vector to a PrintWriter. At the present this is a plain PrintWriter but
* it could be a Component or be used by a Component.
* @param value
*/
protected void log(Vector<String> value)
    {
        // Null or empty input returns before output.txt is opened, so no file is created. Null
        // elements are skipped below.
        if (value == null)
        {
            return;
        }

        if (value.size() == 0)
        {
            return;
        }

        if (!outputFileSelected)
        {
            outputFileName = "output.txt";
            outputFile = new File(outputFileName);

            try
            {
                outputFile.createNewFile();
                writer = new PrintWriter(outputFile);
                outputFileSelected = true;
            }
            catch (FileNotFoundException e)
            {
                throw new Error("Output file not found");
            }
            catch (IOException e)
            {
                throw new Error("Unexpected IO Exception");
            }
        }

        for (int i = 0; i < value.size(); i++)
        {
            String temp = value.get(i);

            if (temp != null)
            {
                writer.println(temp);
            }
        }

        writer.flush();
    }


// end of log(Vector value)

    /**
* Set the close operation and the layout of this frame
*/
public void Template()
    {
        // The void return type makes this an ordinary method, not a constructor. It acts on this
        // frame, while the window actually shown is the static mainFrame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
    }
// end of Template


/**
* Create a Swing menu for the top of display
*/
public void createMenu()
    {
        // mainFrame and rootPane are static, so all instances share one window. An existing menu
        // bar is reused rather than replaced.
        rootPane = mainFrame.getRootPane();
        menuBar = mainFrame.getJMenuBar();

        if (menuBar == null)
        {
            menuBar = new JMenuBar();
            mainFrame.setJMenuBar(menuBar);
        }

        fileMenu = new JMenu("File");
        fileOpenItem = new JMenuItem("Select input file");
        fileChooseOutput = new JMenuItem("Select output file");
        fileExitItem = new JMenuItem("Exit");

        viewMenu = new JMenu("View");

        fileOpenItem.addActionListener(
            new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    pickInputFile();
                }
            }
        );

        fileChooseOutput.addActionListener(
            new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    pickOutputFile();
                }
            }
        );

        fileExitItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The writer is closed only when one was opened. System.exit then ends the JVM.
                mainFrame.remove(rootPane);
                mainFrame.setVisible(false);

                if (outputFileSelected)
                {
                    writer.close();
                }

                System.exit(0);
            }
        });
    }
// end createMenu


/**
* Actually arrange for menu
*/
public void arrangeMenu()
    {
        // This relies on createMenu having created every item; calling it first throws
        // NullPointerException.
        fileMenu.add(fileOpenItem);
        fileMenu.add(fileChooseOutput);
        fileMenu.add(fileExitItem);
        menuBar.add(fileMenu);
        menuBar.add(viewMenu);

        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        if (mainPanel != null)
        {
            Container contentPane = mainFrame.getContentPane();
            contentPane.add(mainPanel);
        }

        // The frame is given a fixed size and not packed, so the main panel gets whatever space is
        // left regardless of its preferred size.
        mainFrame.setSize(500, 500);
        mainFrame.setVisible(true);
    }
// end of arrangeMenu


/**
* Routine to retrieve the main panel
* @return mainPanel
*/
protected JComponent getMainComponent()
    {
        return null;
    }


/**
* Pick the input file using a JFileChooser
*/
public void pickInputFile()
    {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showOpenDialog(rootPane);

        try
        {
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                log("Selected " + chooser.getSelectedFile());
                inputFile = chooser.getSelectedFile();
                // If getCanonicalPath throws, inputFile has already been replaced while
                // inputFileSelected keeps its previous value.
                inputFileName = chooser.getSelectedFile().getCanonicalPath();
                inputFileSelected = true;
            }
            else if (returnVal == JFileChooser.CANCEL_OPTION)
            {
                log("Selection of input file canceled");
            }
            else if (returnVal == JFileChooser.ERROR_OPTION)
            {
                log("Error in choosing input file");
            }
            else
            {
                log("Unexpected return code from file chooser");
            }
        }
        catch (IOException e)
        {
            System.out.println("IOException occurred while selecting input file");
            System.out.println(e.getClass().getName() + " " + e.getMessage());
        }

        chooser.removeAll();
    }
// end of pickInputFile


/**
* Pick the output file using a JFileChooser
*/
public void pickOutputFile()
    {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showSaveDialog(rootPane);

        try
        {
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                // This message goes to the previous writer, or opens output.txt, because the
                // chosen file is only opened below.
                log("Selected " + chooser.getSelectedFile());
                outputFile = chooser.getSelectedFile();
                outputFileName = chooser.getSelectedFile().getCanonicalPath();
                // PrintWriter truncates the chosen file if it exists, and all later log output
                // goes there. The log call above left a writer open, which is closed first.
                writer.close();
                writer = new PrintWriter(outputFile);
                outputFileSelected = true;
                log(outputFileName + " chosen as output file");
            }
            else if (returnVal == JFileChooser.CANCEL_OPTION)
            {
                log("Selection of output file canceled");
            }
            else if (returnVal == JFileChooser.ERROR_OPTION)
            {
                log("Error in choosing output file");
            }
            else
            {
                log("Unexpected return code from file chooser");
            }
        }
        catch (IOException e)
        {
            System.out.println("IOException occurred while selecting output file");
            log(e);
        }

        chooser.removeAll();
    }
// end of pickOutputFile


/**
* Write a line of tracing for an exception
* @param e - a Throwable component (Exception or Error)
*/
protected void log(Throwable e)
    {
        /**
* Just display the details of the error
*/
        log(e.getClass().getName() + " " + e.getMessage());

        /**
* Display the stack trace
*/
        StringWriter stack = new StringWriter();
        // The whole stack trace is written as one multi-line log entry.
        e.printStackTrace(new PrintWriter(stack));
        log(stack.toString());
    }
// end of log (Throwable e)


    /**
* Routine to set up the main panel and the menu
*/
public void start()
    {
        // This first message opens output.txt unless a constructor already logged or an output
        // file was chosen.
        log("Starting program");
        // This must run before arrangeMenu, which adds mainPanel to the frame only when it is
        // non-null. Subclasses keep their panel in a field of the same name, and its value is
        // copied into this one here.
        mainPanel = getMainComponent();
        createMenu();
        arrangeMenu();
    }
// end of start


/**
* Routine to create the class and start the program
*/
public static void main(String[] args)
    {
        // The base class returns no main component, so this shows only the File and View menus.
        SwingTemplate instance = new SwingTemplate();
        instance.start();
    }
// Class SwingTemplate
}
