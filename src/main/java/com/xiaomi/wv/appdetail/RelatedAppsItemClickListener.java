/*
 * Opens the detail view for a tapped related app. The position indexes owner.apps, the same list
 * the grid adapter shows, so the two stay in step.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.wv.download2.AdInfo;

class RelatedAppsItemClickListener implements
		AdapterView.OnItemClickListener {
	final RelatedAppsView owner;

	RelatedAppsItemClickListener(RelatedAppsView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		owner.panel.showAppDetail((AdInfo) owner.apps.get(position));
	}
}
