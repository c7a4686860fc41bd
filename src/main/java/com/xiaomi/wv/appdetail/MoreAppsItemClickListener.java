/*
 * Opens the tapped list entry on the panel's second detail page in state 3, so back and cancel
 * there return to the list.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.wv.download2.AdInfo;

class MoreAppsItemClickListener implements AdapterView.OnItemClickListener {

    final MoreAppsView owner;

    MoreAppsItemClickListener(MoreAppsView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // The raw position indexes apps, the same list object the adapter was built on.
        AdInfo app = (AdInfo) owner.apps.get(i);
        owner.panel.showUpdateDetail(app);
    }
}
