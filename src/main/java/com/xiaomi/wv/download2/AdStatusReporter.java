/*
 * Builds comma-joined report tags and hands each one to AdRequestManager on a new thread. A failed
 * request passed to the three-argument report is queued in PendingTaskStore, and
 * PendingTaskStore.reportStatus resends the queue. Separately, one random session id per page type
 * is kept in SharedPreferences.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Sends ad and app events to the server off the calling thread, the event's values joined by ','
 * in the request tag. A report that cannot be sent is kept by PendingTaskStore.
 */
public class AdStatusReporter {
	/** The request mode of every report. */
	static final int REPORT_MODE = 1;
	private static final String PREFS = "wv_session";

	public static void report(Context context, int id, int action, int code, int source) {
		// For example, id 5, action 2, code 1 and source 3 send "5,2,1,3".
		send(context, id + "," + action + "," + code + "," + source);
	}

	public static void report(Context context, int appId, String extra, int code, String channel) {
		// InstallWatcher passes an extra built by ComponentUtil.buildExtra, so the tag holds a
		// '|'-joined part inside its comma-joined fields.
		send(context, appId + "," + extra + "," + code + "," + channel);
	}

	/** Records a request that failed with code, to be sent with the pending reports. */
	public static void report(Context context, String tag, int code) {
		PendingTaskStore.saveTask(context, tag + "," + code);
	}

	static void send(final Context context, final String tag) {
		// The request runs on a new thread, so network work never blocks the caller, and nothing
		// waits for it or sees its result.
		new Thread(() -> AdRequestManager.getInstance(context).sendRequest(tag, REPORT_MODE, true)).start();
	}

	/** Starts a fresh session for a page type: 1 related apps, 2 more apps. */
	public static void updateSession(Context context, int type) {
		// commit writes synchronously, so getSessionId sees the new id as soon as this returns.
		prefs(context).edit().putString("session" + type, UUID.randomUUID().toString()).commit();
	}

	public static String getSessionId(Context context, int type) {
		// Empty until the first updateSession for that type.
		return prefs(context).getString("session" + type, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
