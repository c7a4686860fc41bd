/*
 * Process-wide static list of AppUpdateListeners. InstallWatcher's install events reach every
 * registered listener, in the order they registered.
 */
package com.xiaomi.wv;

import com.xiaomi.wv.download2.AdInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the views that follow app installs and tells each of them.
 */
public class AppUpdateRegistry {
	/**
	 * Copy-on-write, so postAppUpdate can iterate while another thread registers. Nothing here
	 * removes an entry, so a registered listener stays held for the life of the process.
	 */
	private static final List<AppUpdateListener> listeners = new CopyOnWriteArrayList<AppUpdateListener>();

	public static void register(AppUpdateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void postAppUpdate(AdInfo info) {
		for (AppUpdateListener listener : listeners) {
			listener.postAppUpdate(info);
		}
	}
}
