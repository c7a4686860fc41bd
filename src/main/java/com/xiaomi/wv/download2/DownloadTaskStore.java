/*
 * Stores each started download's AdInfo as JSON detail in SharedPreferences, keyed by the app id
 * as a string. InstallWatcher uses it later to match the added package and pass the ad on.
 */
package com.xiaomi.wv.download2;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * The ad of each started download, by app id, so its install can be recognised later.
 */
public class DownloadTaskStore {
	private static final String PREFS = "wv_tasks";

	public static void saveTask(Context context, AdInfo info, String channel) {
		// The caller's info is changed: its channel is replaced before saving.
		info.channel = channel;
		// A second save for the same appId overwrites the first.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("" + info.appId, info.getDetail()).commit();
	}

	/** The saved ad, or null when there is none. */
	public static AdInfo getTask(Context context, int appId) {
		String detail = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("" + appId, null);
		try {
			// An entry that cannot be decoded returns null, just like a missing one.
			return detail == null ? null : AdInfo.fromBytes(detail.getBytes(StandardCharsets.UTF_8))[0];
		} catch (Exception e) {
			return null;
		}
	}
}
