/*
 * Copies up to six image display attributes from a dcm4che2 DicomObject into a new
 * java.util.Properties, storing each value as a string under the attribute's keyword and leaving
 * out any attribute that has no value, so callers must treat every key as optional.
 */
package org.jalvolin.Dicom.images;

import java.util.Properties;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * 
 * Utility to extract DICOM image properties from a DicomObject
 * and convert it into a java.util.Properties collection.
 * 
 *
 */
public class DicomProperties {
	
	public DicomProperties(){
		
	}
	
	public Properties buildProperties(DicomObject obj){
		Properties working = new Properties();
		if (obj.containsValue(Tag.PhotometricInterpretation)){
			working.setProperty("PhotometricInterpretation", obj.getString(Tag.PhotometricInterpretation));
		}
		if (obj.containsValue(Tag.PixelRepresentation)){
			working.setProperty("PixelRepresentation", Integer.toString(obj.getInt(Tag.PixelRepresentation)));
		}
		if (obj.containsValue(Tag.WindowCenter)){
			// Window centre and width may hold several values, but only the first of each is kept,
			// so centres 40 and 300 give the string "40.0".
			float[] values = obj.getFloats(Tag.WindowCenter);
			working.setProperty("WindowCenter",Float.toString(values[0]));
		}
		if (obj.containsValue(Tag.WindowWidth)){
			float[] values = obj.getFloats(Tag.WindowWidth);
			working.setProperty("WindowWidth", Float.toString(values[0]));
		}
		if (obj.containsValue(Tag.RescaleIntercept)){
			working.setProperty("RescaleIntercept", Float.toString(obj.getFloat(Tag.RescaleIntercept)));
		}
		if (obj.containsValue(Tag.RescaleSlope)){
			working.setProperty("RescaleSlope", Float.toString(obj.getFloat(Tag.RescaleSlope)));
		}
		
		return working;
	}

}
