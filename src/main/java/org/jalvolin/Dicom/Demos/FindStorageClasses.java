/*
 * Lists the public constants of the dcm4che2 UID class whose names contain Storage after the first
 * character, then the subset containing ImageStorage. Each pass reads every field's name and
 * static value by reflection into Items. printList prints them sorted by name, then sorted by UID
 * value, with names padded to a 50-character column.
 */
package org.jalvolin.Dicom.Demos;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.dcm4che2.data.UID;

/**
 * Reflect on the UID class to find the names of all of the various
 * storage SOP classes
 *
 */
public class FindStorageClasses
{
	
	/**
	 * Items never hold null: a null name or UID is stored as an empty string, which keeps both
	 * comparators free of null checks.
	 */
	static class Item
	{
		protected String text = null;
		protected String uid = null;
		
		public Item (String textValue, String uidValue)
		{
			if (textValue == null)
				text = new String();
			else
				text = textValue;
			
			if (uidValue == null)
				uid = new String();
			else
				uid = uidValue;
		}
		
		public String getText()
		{
			return text;
		}
		
		public String getUid()
		{
			return uid;
		}
	}
	
	static class SortText
	implements Comparator<Item>
	{
		
		
		public int compare(Item arg0, Item arg1)
		{
			
			return arg0.getText().compareTo(arg1.getText());
		}
		
	}
	static class SortUid
	implements Comparator<Item>
	{
		
		
		public int compare(Item arg0, Item arg1)
		{
			
			return arg0.getUid().compareTo(arg1.getUid());
		}
		
	}
	/***
	 * Pad the input out to the given size
	 */
	public static String pad(String input, int size)
	{
		if (input == null)
			input = new String();
		
		// The input is trimmed first; for example, a 40-character name with size 50 gets 10 spaces
		// and ends at width 50.
		int				length = input.trim().length();
		StringBuffer	working = new StringBuffer(input.trim());
		int				pad = size - length;
		
		if (pad > 0)
		{
			for (int i = 0; i < pad; i++)
				working.append(" ");
		}
		else if (pad != 0)
		{
			// When longer than size, pads up to the next multiple of ten: length 57 gets 3 spaces
			// to reach 60, while length 60 gets a full 10.
			int adjust = (((length + 10)/10) * 10) - length;
			
			for (int i = 0; i < adjust; i++)
				working.append(" ");
				
		}
		return new String(working);
	}
	
	protected static void printList(ArrayList<Item> list)
	{
		// Sorting reorders the caller's list in place, so on return it is in UID order.
		list.trimToSize();
		Collections.sort(list, new SortText());
		for (int i = 0; i < list.size(); i ++)
		{
			Item item = list.get(i); 
			
			if (item != null)
				System.out.println(pad(item.getText(), 50) + " " + item.getUid());
		}
		
		System.out.println("*****  *****  *****  *****  *****");
		
		Collections.sort(list, new SortUid());
		for (int i = 0; i < list.size(); i++)
		{
			Item item = list.get(i);
			
			if (item != null)
				System.out.println(pad(item.getText(), 50) + " " + item.getUid());
		}
	}
	
	public static void main(String[] args)
	{
		ArrayList<Item>	list = new ArrayList<Item>();
		Field[] fields = UID.class.getFields();
		
		try
		{
			for (int i = 0; i < fields.length; i++)
			{
				Field	field = fields[i];
				
				String			name = field.getName();
				// get(null) reads a static field without an instance; the cast expects each public
				// field to hold a String.
				String			value = (String)field.get(null);
	
				// loc > 0 skips a name that starts with Storage and keeps one where it appears
				// later.
				int loc = name.indexOf("Storage");
				
				if (loc > 0)
					list.add(new Item(name, value));
			}
			
			printList(list);
			
			System.out.println("*****  *****  *****  *****");
			
			list.clear();
			
			for (int i = 0; i < fields.length; i++)
			{
				Field	field = fields[i];
				
				String			name = field.getName();
				String			value = (String)field.get(null);
	
				int loc = name.indexOf("ImageStorage");
				
				if (loc > 0)
					list.add(new Item(name, value));
			}
			
			printList(list);
				
		}
		catch (Exception ex)
		{
			System.out.println(ex.getClass().getName() + " " + ex.getMessage());
			ex.printStackTrace();
		}

	}

}
