/*
 * Fixes one task and one state at creation, so a later handleStatus call gets the state as it was
 * when the runnable was made.
 */
package com.xiaomi.wv.download2;

import com.xiaomi.wv.transfer.DownloadTask;

/**
 * Runs a download's state change on the notifier's handler.
 */
class CallbackRunnable implements Runnable {
	final DownloadNotifier notifier;
	final DownloadTask task;
	final int state;

	CallbackRunnable(DownloadNotifier notifier, DownloadTask task, int state) {
		this.notifier = notifier;
		this.task = task;
		this.state = state;
	}

	@Override
	public void run() {
		notifier.handleStatus(task, state);
	}
}
