package com.xiaomi.wv.appdetail;

import android.os.Handler;

import com.xiaomi.wv.download.DownloadCallback;

import java.io.File;

class IconDownloadCallback implements DownloadCallback {
	final AppGridAdapter adapter;
	final Handler handler;

	IconDownloadCallback(AppGridAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	public void onComplete(int reqCode, File file) {
		handler.post(new IconLoadedRunnable(this, file, reqCode));
	}
}
