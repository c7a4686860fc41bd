/*
 * Shared folder names, result keys and the two server URLs. The URLs are mutable statics that
 * setServer rebuilds together, so code that reads them after setServer sees the new base.
 */
package com.xiaomi.wv.download2;

/**
 * Names shared by the library. Every server address derives from one setting, the server's base
 * address: the system property "wv.server" at start, or setServer later.
 */
public class Constants {
	/** The storage folder under external storage. */
	public static final String ROOT_DIR = "wv/";
	/** Folder of the shared panel images, inside ROOT_DIR. */
	public static final String resourceDirName = "panel";
	public static final String UI_THEME_DIR = "default";

	public static final String KEY_APP_ID = "appId";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_COMPLETE = "complete";
	public static final String KEY_ERROR = "error";

	public static String REQUEST_URL;
	public static String DETAIL_URL_PREFIX;
	public static final String DETAIL_URL_SUFFIX = "&from=wv";

	static {
		// Runs once, at class load; without the property the base is a local loopback address.
		setServer(System.getProperty("wv.server", "http://127.0.0.1:8765"));
	}

	public static void setServer(String baseUrl) {
		REQUEST_URL = baseUrl + "/ad";
		DETAIL_URL_PREFIX = baseUrl + "/detail?id=";
	}
}
