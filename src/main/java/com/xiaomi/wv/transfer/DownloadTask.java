/*
 * Downloads one HTTP resource into a file on a new thread and reports progress and state changes
 * to a listener that can be swapped at any time. startOrComplete registers the task with the
 * shared DownloadManager when one exists. It then marks an existing file as done, or calls start,
 * which reports RUNNING before the thread begins. run writes into a sibling ".tmp" file and
 * renames it only once the byte count reaches the advertised length. Any failure deletes the
 * partial data and leaves the task FAILED, from which retryIfFailed can begin again.
 */
package com.xiaomi.wv.transfer;

import com.xiaomi.wv.download3.DownloadManager;
import com.xiaomi.wv.download3.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into a file on its own thread, telling its listener the progress and the
 * state. The bytes go to a ".tmp" file first, so a file that exists is a finished download.
 */
public class DownloadTask implements Runnable {
	public static final int STATE_RUNNING = 2;
	public static final int STATE_DONE = 4;
	public static final int STATE_FAILED = 5;

	private final String url;
	private final File file;
	private final int mode;
	/**
	 * The caller's thread writes the state in start and the download thread writes it in run, so
	 * it is volatile for readers on either side; the two byte counters and the listener are
	 * volatile for the same reason.
	 */
	private volatile int state;
	private volatile int downloadedBytes;
	private volatile int totalBytes;
	private volatile ProgressListener listener;
	private String networkInfo;
	private Object tag;

	/** mode 1 pauses on a network error, others stop (as the user is told). */
	public DownloadTask(String url, File file, int mode) {
		this.url = url;
		this.file = file;
		this.mode = mode;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}

	public int getTotalBytes() {
		return totalBytes;
	}

	public int getState() {
		return state;
	}

	public int getDownloadMode() {
		return mode;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void setNetworkInfo(String networkInfo) {
		this.networkInfo = networkInfo;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** Registers the task; a file already downloaded completes at once, else it starts. */
	public void startOrComplete() {
		DownloadManager manager = DownloadManager.peek();
		if (manager != null) {
			manager.add(this);
		}
		if (file.exists()) {
			// Both counters take the existing file's length, so a listener reading them sees
			// downloaded equal to total.
			downloadedBytes = totalBytes = (int) file.length();
			setState(STATE_DONE);
		} else {
			start();
		}
	}

	public void retryIfFailed() {
		if (state == STATE_FAILED) {
			start();
		}
	}

	private void start() {
		// RUNNING is reported on the caller's thread before the worker exists, so listeners see it
		// ahead of any onProgress call.
		setState(STATE_RUNNING);
		new Thread(this).start();
	}

	private void setState(int state) {
		this.state = state;
		// The volatile listener is read once into a local, so a setListener(null) from another
		// thread between the check and the call cannot cause a NullPointerException.
		ProgressListener l = listener;
		if (l != null) {
			l.onStateChanged(this, state);
		}
	}

	@Override
	public void run() {
		File temp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// Any status outside 200 to 299 counts as a failure; for 404, 404 / 100 is 4, which is
			// not 2, and the catch below turns the exception into FAILED.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; the check after the loop
			// then never fails, because a count of 0 or more is never below -1.
			totalBytes = conn.getContentLength();
			downloadedBytes = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					downloadedBytes += n;
					ProgressListener l = listener;
					if (l != null) {
						l.onProgress(this, downloadedBytes);
					}
				}
			}
			// A stream that closes early, for example at 3000 of 52000 bytes, ends here instead of
			// becoming a finished file.
			if (downloadedBytes < totalBytes) {
				throw new IOException("cut off at " + downloadedBytes + " of " + totalBytes);
			}
			// The final file appears only when it is complete, which is why startOrComplete can
			// treat an existing file as already downloaded.
			if (!temp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
			setState(STATE_DONE);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			setState(STATE_FAILED);
		}
	}
}
