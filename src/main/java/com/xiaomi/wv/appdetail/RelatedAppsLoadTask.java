/*
 * Runs on the background thread started by RelatedAppsView.loadRelated, fetches related apps for
 * appInfo and posts them to the UI thread.
 */
package com.xiaomi.wv.appdetail;

import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdRequestManager;
import com.xiaomi.wv.download2.AdStatusReporter;

class RelatedAppsLoadTask implements Runnable {
	final RelatedAppsView owner;

	RelatedAppsLoadTask(RelatedAppsView loader) {
		owner = loader;
	}

	@Override
	public void run() {
		// Check and set under the owner's lock, so two threads started close together cannot both
		// load.
		synchronized (owner) {
			if (owner.loading) {
				return;
			}
			owner.loading = true;
		}
		owner.setLoading(true);
		AdStatusReporter.updateSession(owner.context,
				1);
		String pageKey = AdStatusReporter.getSessionId(owner.context,
				1);
		AdInfo[] infos = AdRequestManager.getInstance(owner.context)
				.requestAdList(
						pageKey,
						2,
						"" + owner.appInfo.id);
		// Posted before the loading-off task, so the handler fills the list first and only then
		// shows the grid.
		owner.handler.post(new RelatedAppsNotifyTask(this, infos));
		owner.setLoading(false);
		owner.loading = false;
	}
}
