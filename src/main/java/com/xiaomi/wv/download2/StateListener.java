/*
 * ForegroundMonitor calls onStateChanged with the Application as context, and calls onReset just
 * before it drops its listeners.
 */
package com.xiaomi.wv.download2;

import android.content.Context;

/**
 * Follows the host app: onStateChanged gets View.VISIBLE or View.GONE as it comes to or leaves the
 * foreground, onReset when its last activity is destroyed.
 */
public interface StateListener {
	void onStarted(int state);

	void onStateChanged(int visibility, Context context);

	void onReset();
}
