package com.ixtezo.pospal.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * True for null, empty or whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Splits the text into pieces of length characters; the last piece may be shorter.
	 */
	public static List<String> getStrList(String str, int length) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < str.length(); i += length) {
			list.add(str.substring(i, Math.min(i + length, str.length())));
		}
		return list;
	}
}
