/*
 * Callback for one DownloadTask: state changes, and progress as a byte count.
 */
package com.xiaomi.wv.download3;

import com.xiaomi.wv.transfer.DownloadTask;

/**
 * Follows one file download.
 */
public interface ProgressListener {
	void onStateChanged(DownloadTask task, int state);

	void onProgress(DownloadTask task, long downloadedBytes);
}
