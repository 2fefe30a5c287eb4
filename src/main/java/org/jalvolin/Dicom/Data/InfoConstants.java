/*
 * Fixed result strings for success, invalid input and failure; the protected constructor limits
 * instantiation to subclasses and this package.
 */
package org.jalvolin.Dicom.Data;

public class InfoConstants
{
    public static final String    SUCCESS = "success";
    public static final String    INVALID = "invalid";
    public static final String    FAILURE = "failure";
    protected InfoConstants ()
    {
    	
    }
}
