package org.jalvolin.DicomTests.Fragments;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class Confusion {

	protected static final Properties config = new Properties();
	private static final String DEF_CONFIG =
	        "org/dcm4che2/imageio/ImageReaderFactory.properties";
	private static final String CONFIG_KEY =
        "org.dcm4che2.imageio.ImageReaderFactory";

	public static void main(String[] args) {
		
		// A property value is parsed as a URL, so it needs a protocol; when the property is unset,
		// the default is read as a resource from the class path.
		String val = System.getProperty(CONFIG_KEY);
		URL url = null;
		InputStream is = null;
		try {
			url = val == null ? Confusion.class.getClassLoader().getResource(DEF_CONFIG) : new URL(val);
			is = url.openStream();
			config.load(is);
            is.close();
	    } 
		catch (MalformedURLException e) {			
	        System.out.println(e.getClass().getName() + " " + e.getMessage());
	    }
		catch (IOException e) {
	        System.out.println(e.getClass().getName() + " " + e.getMessage());
	    } 
		
	}

}
