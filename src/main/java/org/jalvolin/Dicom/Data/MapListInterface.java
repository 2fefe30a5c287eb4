/*
 * Adds list operations over string maps to the result and message accessors, as MapList implements
 * them.
 */
package org.jalvolin.Dicom.Data;

import java.util.ArrayList;
import java.util.HashMap;

public interface
MapListInterface extends InfoInterface
{
	public void clear();

    public ArrayList<HashMap<String, String>> getList();
    public void setList(ArrayList<HashMap<String, String>> value);
    public void add(HashMap<String, String> item);
}
