/*
 * Maps the Integer tag of a FloatingParent toolbar button (1 back, 2 forward, 3 refresh, 4 close)
 * to the matching panel handler; other tags are ignored.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;

class NavToolbarClickListener implements View.OnClickListener {
	final FloatingParent owner;

	NavToolbarClickListener(FloatingParent panel) {
		owner = panel;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 1:
			owner.onBackClick(v);
			break;
		case 2:
			owner.onForwardClick(v);
			break;
		case 3:
			owner.onRefreshClick(v);
			break;
		case 4:
			owner.onCloseClick(v);
			break;
		}
	}
}
