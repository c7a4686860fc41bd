/*
 * Forwards the clicked thumbnail's Integer tag, set in ThumbnailBar.setThumbnails, to the bar's
 * listener.
 */
package com.xiaomi.wv.view;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {
    final ThumbnailBar bar;

    ThumbnailClickListener(ThumbnailBar bar) {
        this.bar = bar;
    }

    public void onClick(View v) {
        bar.listener.onSelected((Integer) v.getTag());
    }
}
