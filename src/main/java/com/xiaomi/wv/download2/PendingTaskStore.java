/*
 * Keeps unsent report tags as one newline-joined string in SharedPreferences. saveTask appends a
 * tag, and takeTasks reads and clears the queue in one synchronized step. reportStatus drains the
 * queue on a new thread, then sends the ad's own status.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Reports that could not be sent, kept in order until the next reportStatus.
 */
public class PendingTaskStore {
	private static final String PREFS = "wv_pending";
	private static final String KEY = "tasks";

	public static synchronized void saveTask(Context context, String tag) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String tasks = prefs.getString(KEY, "");
		// For example, a stored "a" plus tag "b" becomes "a\nb", which keeps the tags in order.
		prefs.edit().putString(KEY, tasks.isEmpty() ? tag : tasks + "\n" + tag).commit();
	}

	private static synchronized String[] takeTasks(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String tasks = prefs.getString(KEY, "");
		// The queue is cleared before any resend, so a second reportStatus running at the same
		// time cannot take the same tags.
		prefs.edit().remove(KEY).commit();
		return TextUtils.isEmpty(tasks) ? new String[0] : tasks.split("\n");
	}

	/**
	 * Off the calling thread, sends the kept reports again, then the ad's status. Any that fails
	 * is kept again.
	 */
	public static void reportStatus(final Context context, final int adId, final int status) {
		new Thread(() -> {
			AdRequestManager manager = AdRequestManager.getInstance(context);
			for (String tag : takeTasks(context)) {
				manager.sendRequest(tag, AdStatusReporter.REPORT_MODE, true);
			}
			// The status goes last, as "adId,status"; for example, 7 and 2 give "7,2".
			manager.sendRequest(adId + "," + status, AdStatusReporter.REPORT_MODE, true);
		}).start();
	}
}
