/*
 * Sends a tap to the page's back, forward, refresh or close handler by the clicked view's tag,
 * from 1 to 4 in that order. Any other tag is ignored.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;

class WebToolbarClickListener implements View.OnClickListener {

    final WebPageView page;

    WebToolbarClickListener(WebPageView page) {
        this.page = page;
    }
    @Override
    public void onClick(View view) {
        // The cast unboxes the tag, so every view given this listener needs an Integer tag.
        int tag = (int) view.getTag();
        switch (tag) {
            case 1:
                page.onBackClick(view);
                break;
            case 2:
                page.onForwardClick(view);
                break;
            case 3:
                page.onRefreshClick(view);
                break;
            case 4:
                page.onCloseClick(view);
                break;
        }
    }
}
