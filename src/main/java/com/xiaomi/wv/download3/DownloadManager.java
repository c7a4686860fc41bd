/*
 * Lazily made process singleton that holds started DownloadTasks. Callers add tasks, use findSame
 * to catch a second start of the same url into the same file, and call removeCompleted to drop
 * finished ones. Every list access is synchronized on the instance, so threads can share it.
 */
package com.xiaomi.wv.download3;

import android.content.Context;

import com.xiaomi.wv.transfer.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the file downloads that have started, so that a second start for the same file finds
 * the first.
 */
public class DownloadManager {
	private static DownloadManager instance;
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

	public static synchronized DownloadManager getInstance(Context context) {
		// The context is not kept; the first call makes the instance.
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** The manager, or null before getInstance made it. */
	public static synchronized DownloadManager peek() {
		return instance;
	}

	public synchronized void add(DownloadTask task) {
		tasks.add(task);
	}

	/** Drops the downloads that are done. */
	public synchronized void removeCompleted() {
		// Walks backwards, so removing at i does not shift the entries still to be visited.
		for (int i = tasks.size() - 1; i >= 0; i--) {
			if (tasks.get(i).getState() == DownloadTask.STATE_DONE) {
				tasks.remove(i);
			}
		}
	}

	/** A kept download of the same url into the same file, or null. */
	public synchronized DownloadTask findSame(DownloadTask task) {
		for (DownloadTask kept : tasks) {
			// Both url and file must be equal; the same url into a different file counts as a
			// different download.
			if (kept.getUrl().equals(task.getUrl()) && kept.getFile().equals(task.getFile())) {
				return kept;
			}
		}
		return null;
	}
}
