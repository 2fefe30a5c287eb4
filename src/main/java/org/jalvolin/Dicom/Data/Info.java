/*
 * Holds a result string and a message string whose accessors never hand out null. Setters turn
 * null into an empty string, and getters fall back to one if a field was nulled directly.
 * Constructors go through these setters, or through another Info's getters when copying.
 */
package org.jalvolin.Dicom.Data;

public class Info
implements InfoInterface
{
    public String[]             propertyList = null;
    public static final long    serialVersionUID = 1L;
    
    protected String    result = new String();
    public String getResult ()
    {
    	if (result == null)
    		return new String();
    	else
    		return result;
    }
    public void setResult (String value)
    {
    	if (value == null)
    		result = new String();
    	else
    		result = value;
    }
    
    protected String    message = new String();
    public String getMessage ()
    {
    	if (message == null)
    		return new String();
    	else
    		return message;
    }
    public void setMessage (String value)
    {
    	if (value == null)
    		message = new String();
    	else
    		message = value;
    }
    
    public Info ()
    {
    }
    
    /**
     * Copies through the source's getters, so null fields in the source arrive here as empty
     * strings.
     */
    public Info (Info value)
    {
        result = value.getResult();
        message = value.getMessage();
    }
    
    public Info (String resultValue)
    {
        setResult(resultValue);
        setMessage(new String());
    }
    
    public Info (String resultValue, String messageValue)
    {
        setResult(resultValue);
        setMessage(messageValue);
    }
}
