/*
 * List that pulls further pages from a PageLoader when its footer is clicked or when a scroll
 * reaches the last row. Both listeners read the loading flag. startLoading sets it, and only
 * finishLoading clears it, so the caller must call finishLoading after each page or loading stops.
 * addFooter must run before scrolling, because the scroll listener uses footerText.
 */
package com.xiaomi.wv.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.wv.download2.PageLoader;

public class LoadMoreListView extends ListView {

    private Context context;
    PageLoader loader;

    /**
     * Last scroll state, written by LoadMoreScrollListener.
     */
    int scrollState;
    private ProgressBar progressBar = null;
    /**
     * Guards against starting a second load while one is running.
     */
    boolean loading = false;
    TextView footerText = null;

    public LoadMoreListView(Context context, PageLoader loader) {
        super(context);
        this.context = context;
        this.loader = loader;
        setupScrollListener();
    }

    /**
     * Only hides the footer; nothing here shows it again.
     */
    private void updateFooterVisibility() {
        if (!loader.hasMore()) {
            footerText.setVisibility(View.GONE);
        }
    }

    public void addFooter() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        // Progress bar is 15 px high and spans the width.
        layout.addView(progressBar, LayoutParams.FILL_PARENT, 15);
        progressBar.setVisibility(View.GONE);

        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(25);
        footerText.setText("点击获取更多");
        footerText.setOnClickListener(new LoadMoreClickListener(this));
        layout.addView(footerText, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        updateFooterVisibility();
        // False makes the footer unselectable.
        addFooterView(layout, null, false);
    }

    public void startLoading() {
        if (!loading) {
            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loading = true;
            loader.loadMore();
        }
    }

    public void finishLoading() {
        if (footerText != null) {
            footerText.setText("点击获取更多");
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        loading = false;
    }

    public void refreshAdapter() {
        // With a footer added, getAdapter returns a HeaderViewListAdapter, so this cast holds only
        // after addFooter and setAdapter.
        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
        adapter.notifyDataSetChanged();
        // Hides the footer once the loader reports no more pages.
        updateFooterVisibility();
    }

    public void setupScrollListener() {
        setOnScrollListener(new LoadMoreScrollListener(this));
    }
}
