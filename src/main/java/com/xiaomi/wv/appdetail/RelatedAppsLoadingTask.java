/*
 * Runs on RelatedAppsView's handler and swaps which of the grid and the progress bar is visible:
 * the spinner while loading, the grid after.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;

class RelatedAppsLoadingTask implements Runnable {
	final RelatedAppsView owner;
	final boolean loading;

	RelatedAppsLoadingTask(RelatedAppsView v, boolean loading) {
		owner = v;
		this.loading = loading;
	}

	@Override
	public void run() {
		if (loading) {
			owner.gridView.setVisibility(View.GONE);
			owner.progressBar.setVisibility(View.VISIBLE);
		} else {
			owner.gridView.setVisibility(View.VISIBLE);
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
