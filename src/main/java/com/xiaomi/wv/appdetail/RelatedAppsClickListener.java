/*
 * Refresh button handler; clicks while a load is running are ignored, and RelatedAppsLoadTask
 * checks again under a lock.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;

class RelatedAppsClickListener implements View.OnClickListener {
	final RelatedAppsView owner;

	RelatedAppsClickListener(RelatedAppsView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!owner.loading) {
			owner.loadRelated();
		}
	}
}
