/*
 * Receives the index and file of a finished queued download task.
 */
package com.xiaomi.wv.download;

import java.io.File;

public interface DownloadCallback {

	public void onComplete(int index, File file);
}
