/*
 * Parses an object's trimmed string form as an int, else def.
 */
package com.weltaria.common.utils;

public class TypeUtil {

	/** 对象表示的整数，不是整数时为def */
	public static int ObjectToIntDef(Object o, int def) {
		try {
			// A null object becomes the text null, which fails to parse and gives def.
			return Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
