/*
 * Sends the panel back to its first page when the list's back button is tapped, leaving the loaded
 * list as it is.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;

class MoreAppsBackListener implements View.OnClickListener {
    final MoreAppsView owner;
    MoreAppsBackListener(MoreAppsView owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        owner.panel.switchPage(0);
    }
}
