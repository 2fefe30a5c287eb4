package org.jalvolin.Dicom.Helpers;

/**
 * Helpers for writing JSON text.
 */
public class JsonHelper {

	/**
	 * Escapes a value for use inside a JSON string: quotes, backslashes and control characters.
	 * A null value gives an empty string.
	 */
	public static String escape(String value) {
		if (value == null) {
			return new String();
		}
		StringBuffer working = new StringBuffer();
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			switch (c) {
			case '"': working.append("\\\""); break;
			case '\\': working.append("\\\\"); break;
			case '\n': working.append("\\n"); break;
			case '\r': working.append("\\r"); break;
			case '\t': working.append("\\t"); break;
			case '\b': working.append("\\b"); break;
			case '\f': working.append("\\f"); break;
			default:
				if (c < 0x20) {
					working.append(String.format("\\u%04x", (int) c));
				}
				else {
					working.append(c);
				}
			}
		}
		return working.toString();
	}
}
