/*
 * Starts a page load when the user scrolls to the bottom of a LoadMoreListView and the loader has
 * more.
 */
package com.xiaomi.wv.view;

import android.view.View;
import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final LoadMoreListView list;

    LoadMoreScrollListener(LoadMoreListView list) {
        this.list = list;
    }

    public void onScroll(AbsListView view, int start, int count, int total) {
        if (!list.loading) {
            // Only during touch scrolling or flinging, so layout passes at rest never start a
            // load.
            if (list.scrollState != SCROLL_STATE_IDLE) {
                // Last visible index equals last item index; for example, start 5, count 4 and
                // total 9 gives 8 == 8. The total includes the footer.
                if (start + count - 1 == total - 1) {
                    // Hidden before hasMore is checked, and requires addFooter to have run.
                    list.footerText.setVisibility(View.GONE);
                    if (list.loader.hasMore()) {
                        list.startLoading();
                    }
                }
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        list.scrollState = scrollState;
    }
}
