/*
 * Both methods return their argument unchanged, null included.
 */
package com.xiaomi.wv.cache;

/**
 * Hands the library's hidden strings back as they are given.
 */
public class KeyUtil {

	public static String convert(String s) {
		return s;
	}

	public static String getKey(String s) {
		return s;
	}
}
