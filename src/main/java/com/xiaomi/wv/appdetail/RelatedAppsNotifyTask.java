/*
 * Copies a finished related-apps result into the list behind the grid and tells the adapter to
 * redraw.
 */
package com.xiaomi.wv.appdetail;

import com.xiaomi.wv.download2.AdInfo;

class RelatedAppsNotifyTask implements Runnable {
	final RelatedAppsLoadTask task;
	final AdInfo[] infos;

	RelatedAppsNotifyTask(RelatedAppsLoadTask task, AdInfo[] infos) {
		this.task = task;
		this.infos = infos;
	}

	// The grid's list is replaced here, on the UI thread, just before the grid is told.
	@Override
	public void run() {
		// A null or empty result keeps the previous apps; the grid is still notified.
		if (infos != null && infos.length > 0) {
			task.owner.apps.clear();
			for (int i = 0; i < infos.length; ++i) {
				AdInfo info = infos[i];
				task.owner.apps.add(info);
			}
		}
		task.owner.adapter.notifyDataSetChanged();
	}
}
