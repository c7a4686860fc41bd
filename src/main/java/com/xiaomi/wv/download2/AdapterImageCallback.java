/*
 * Receives a finished icon download and posts an IconUpdateTask to the adapter's Handler, so the
 * icon is set on that Handler's thread.
 */
package com.xiaomi.wv.download2;

import android.os.Handler;

import java.io.File;

import com.xiaomi.wv.download.DownloadCallback;

class AdapterImageCallback implements DownloadCallback {
	final AppListAdapter adapter;
	final Handler handler;

	AdapterImageCallback(AppListAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	public void onComplete(int id, File f) {
		handler.post(new IconUpdateTask(this, f, id));
	}

}
