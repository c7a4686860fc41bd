/*
 * Queued Runnable that fetches a URL into its target file through the owning FileDownloader unless
 * the file already exists, then hands the index and file to the callback.
 */
package com.xiaomi.wv.download;

import java.io.File;

class DownloadTask implements Runnable {
	final File target;
	final String url;
	final DownloadCallback callback;
	final int index;
	final FileDownloader owner;

	DownloadTask(FileDownloader owner, File target, String url, DownloadCallback callback, int index) {
		this.owner = owner;
		this.target = target;
		this.url = url;
		this.callback = callback;
		this.index = index;
	}

	@Override
	public void run() {
		// A null target ends the task without ever invoking the callback.
		if (target != null) {
			if (!target.exists()) {
				this.owner.downloadToFile(this.url, this.target);
			}
			// This fires even when the download failed, so receivers must check the file
			// themselves.
			this.callback.onComplete(this.index, this.target);
		}
	}
}
