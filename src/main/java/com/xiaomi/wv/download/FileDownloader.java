/*
 * Fetches HTTP resources into local files, either synchronously or through a thread pool that runs
 * DownloadTask jobs. Every path ends in downloadToFile, which opens the body with openStream,
 * copies it into a sibling .tmp file and then renames that onto the target. As a result,
 * DownloadTask's exists() check skips only files whose copy finished. Callers that share one
 * instance use the lazily created getInstance.
 */
package com.xiaomi.wv.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDownloader {

	private static FileDownloader instance = null;
	private BlockingQueue taskQueue;
	private ThreadPoolExecutor executor;
	private HashMap pending;

	public FileDownloader() {
		pending = new HashMap();
		taskQueue = new LinkedBlockingQueue();
		// With an unbounded LinkedBlockingQueue the pool never grows past its single core thread,
		// because extra threads start only when the queue is full, so queued downloads run one at
		// a time.
		executor = new ThreadPoolExecutor(1, 5, 180L, TimeUnit.SECONDS, taskQueue);
	}

	public static FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	public InputStream openStream(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setRequestMethod("GET");
		// Any 2xx status yields the body stream, and every other status returns null, which
		// downloadToFile treats as failure.
		if (String.valueOf(conn.getResponseCode()).startsWith("2")) {
			return conn.getInputStream();
		} else {
			return null;
		}
	}

	public void download(Context context, String url, int index, DownloadCallback callback, File file) {
		executor.execute(new DownloadTask(this, file, url, callback, index));
	}

	public boolean downloadFile(Context context, String url, File file) {
		// TextUtils.isEmpty also rejects a null url, so a null file, null url or empty url all
		// give false without any network access.
		if ((file != null) && !"".equals(url) && !TextUtils.isEmpty(url)) {
			return downloadToFile(url, file);
		}
		return false;
	}

	public boolean downloadPair(Context context, String url, String desc, DownloadCallback callback, File f1, File f2) {
		boolean isDoubleOK = false;
		// The && chain downloads to f2 only after f1 succeeded; if f2 then fails, f1 stays on disk
		// while the result is false.
		if ((f1 != null) && !"".equals(url) && !TextUtils.isEmpty(url) && (f2 != null) && !"".equals(desc) && !TextUtils.isEmpty(desc) && downloadToFile(url, f1) && downloadToFile(desc, f2)) {
			isDoubleOK = true;
		}
		return isDoubleOK;
	}

	public boolean downloadToFile(String url, File file) {
		InputStream inputStream = null;
		FileOutputStream output = null;
		boolean ok = false;
		if (url != null) {
			File temp = new File(file.getAbsolutePath() + ".tmp");
			try {
				inputStream = openStream(url);
				if (inputStream != null) {
					output = new FileOutputStream(temp);
					byte[] buf = new byte[4096];
					int n;
					while ((n = inputStream.read(buf)) != -1) {
						output.write(buf, 0, n);
					}
					temp.renameTo(file);
					ok = true;
				}
			} catch (Exception e) {
				return false;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ok;
	}
}
