/*
 * Exactly one of adapter and owner is set, depending on which constructor was used, and onComplete
 * branches on adapter alone. Grid downloads get IconLoadedRunnable and detail-view downloads get
 * IconLoadTask, both carrying the request code and the file.
 */
package com.xiaomi.wv.appdetail;

import android.os.Handler;

import com.xiaomi.wv.download.DownloadCallback;

import java.io.File;

/**
 * Moves a finished icon or screenshot download onto the Handler that was supplied when the
 * download started: a grid icon for the adapter, or a screenshot for the detail view.
 */
class IconDownloadCallback implements DownloadCallback {
	final AppGridAdapter adapter;
	final AppDetailView owner;
	/**
	 * Bound to the thread that created it; getView passes one made on the UI thread.
	 */
	final Handler handler;

	IconDownloadCallback(AppGridAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.owner = null;
		this.handler = handler;
	}

	IconDownloadCallback(AppDetailView owner, Handler handler) {
		this.adapter = null;
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onComplete(int reqCode, File file) {
		// Posting makes the task run on the Handler's looper, whatever thread calls onComplete.
		if (adapter != null) {
			handler.post(new IconLoadedRunnable(this, file, reqCode));
		} else {
			handler.post(new IconLoadTask(this, file, reqCode));
		}
	}
}
