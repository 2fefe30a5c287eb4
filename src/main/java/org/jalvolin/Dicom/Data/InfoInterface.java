/*
 * Accessors for the result and message strings that Info and MapList carry.
 */
package org.jalvolin.Dicom.Data;

public interface InfoInterface
{
	public String getResult();
	public void setResult(String value);
	public String getMessage();
	public void setMessage(String value);
	 
}
