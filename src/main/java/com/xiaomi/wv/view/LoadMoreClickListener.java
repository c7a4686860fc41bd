/*
 * Footer click handler that clears the footer text and starts a page load, ignoring clicks while a
 * load is running.
 */
package com.xiaomi.wv.view;

import android.view.View;
import android.widget.TextView;

class LoadMoreClickListener implements View.OnClickListener {
    final LoadMoreListView list;

    LoadMoreClickListener(LoadMoreListView list) {
        this.list = list;
    }

    public void onClick(View v) {
        if (!list.loading) {
            ((TextView) v).setText("");
            list.startLoading();
        }
    }
}
