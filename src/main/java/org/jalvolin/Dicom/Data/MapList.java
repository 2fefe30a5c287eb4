/*
 * Extends Info with an ordered list of string-to-string maps and renders the whole as one JSON
 * object with result, message and list keys. Every key and value passes through jsonEscape and is
 * written as a quoted JSON string. The list is held by reference, so copies, setList and clear act
 * on a list the caller may also hold.
 */
package org.jalvolin.Dicom.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jalvolin.Dicom.Helpers.JsonHelper;
import org.jalvolin.Dicom.Logger;

/***
 * A result and message together with a list of string maps, which can
 * be written out as JSON.
 */
public class
MapList extends Info implements MapListInterface
{
	protected ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); 
    
    public MapList()
    {
    }
    
    public MapList(String resultValue)
    {
        super(resultValue);
    }
    
    public MapList(String resultValue, String messageValue)
    {
        super(resultValue, messageValue);
    }
    /**
     * Shares the source's list rather than copying it, so adding to either MapList shows in both.
     */
    public MapList(MapList value)
    {
        setResult(value.getResult());
        setMessage(value.getMessage());
        setList(value.getList());
    }
    
    public MapList(String resultValue, String messageValue, ArrayList<HashMap<String, String>> listValue)
    {
        setResult(resultValue);
        setMessage(messageValue);
        setList(listValue);
    }
    /**
     * Empties the list in place, which also empties it for any other holder of the same list.
     */
    public void clear()
    {
        list.clear();
    }
    
    public ArrayList<HashMap<String, String>> getList()
    {
        return list;       
    }
    
    public void setList(ArrayList<HashMap<String, String>> value)
    {
        list = value;
    }
    
    public void add(HashMap<String, String> value)
    {
        list.add(value);
    }
    
    /**
     * Write out the MapList to JSON
     */
    public String toJSON() 
    {
    	Logger	debuglogger = Logger.getLogger(this.getClass());
    	debuglogger.info("MapListAdapter.toJSON - Starting method with result = " + getResult() + " " + getMessage());
    	
        // For the demo in main the output takes the shape { "result":"success", "message":"...",
        // "list" : [ {...}, {...} ] }, with a comma only before the second and later maps.
        StringBuffer        working = new StringBuffer("{ \"result\":\"" + jsonEscape(getResult()) + "\", "
        		                                                      + "\"message\":\"" + jsonEscape(getMessage()) + "\", ");
        
        working.append(" \"list\" : [ ");
        for(int i = 0; i < list.size(); i++)
        {
            if (i > 0)
                working.append(", ");
            working.append("{");
            HashMap<String, String> item = list.get(i);
            Set<Map.Entry<String, String>> entries = item.entrySet();
            Iterator<Map.Entry<String, String>> iter = entries.iterator();
            // count places commas inside each map; entries follow HashMap iteration order, so key
            // order in the output is not fixed.
            int count = 0;
            while (iter.hasNext())
            {
                if (count > 0)
                    working.append(", ");
                ++count;
                Map.Entry<String, String> entry = iter.next();
                
                working.append("\"" + jsonEscape(entry.getKey()) + "\":\"" + jsonEscape(entry.getValue()) + "\"");
            }
            working.append("}");
        }
        working.append(" ] }");
        
        return working.toString();
    }
    
    /**
     * Protected, so a subclass can change the escaping of all result, message, key and value text.
     */
    protected String jsonEscape(String value)
    {
    	return JsonHelper.escape(value);
    }
    
    public String toXML()
    throws Exception
    {
        throw(new java.lang.Error("toXML not implemented"));
    }
    public static void main(String args[])
    {
        System.out.println("Starting test");
        // The message and one value contain double quotes to exercise escaping; the same map is
        // added twice, so the printed size is 2.
        MapList instance = new MapList("success", "this is a \"test\"");
        
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("a", "1");
        hash.put("b", "2");
        hash.put("c", "1\"2");
        instance.add(hash);
        instance.add(hash);
        System.out.println("Size is " + Integer.toString(instance.getList().size()));
        System.out.println(instance.toJSON());
    }
}
