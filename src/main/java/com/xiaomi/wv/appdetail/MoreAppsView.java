/*
 * Shows the more-apps list for one catalog: a title bar with a back button, a spinner, and a
 * LoadMoreListView that pages in apps. Each fetch runs on a new thread through MoreAppsLoadTask,
 * which reports back by posting to handler. The package-visible fields are the state those helper
 * tasks read and write. reload drives the first load and loadMore the later pages. The list stays
 * hidden behind the spinner until the first page arrives.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.wv.download2.AppListAdapter;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.PageLoader;
import com.xiaomi.wv.cache.IconFactory;
import com.xiaomi.wv.view.LoadMoreListView;

import java.util.ArrayList;

public class MoreAppsView extends LinearLayout implements PageLoader {
    Context context;
    /**
     * The adapter is built on this same list object. Items are only ever appended to it, by
     * MoreAppsLoadedTask.
     */
    ArrayList apps;
    LoadMoreListView listView;
    private AppListAdapter adapter;
    /**
     * Holds the catalog id passed to the constructor; it is sent as text in each request.
     */
    int type = 0;
    AppPanelView panel;
    LinearLayout loadingContainer;
    Handler handler;
    boolean loading = false;
    /**
     * The offset of the next request, which equals the number of apps received so far.
     */
    int pageIndex = 0;
    /**
     * Starts at 1 so the first load is allowed. After each successful fetch it takes the first
     * item's state, and hasMore holds only while that equals 1.
     */
    int state = 1;
    /**
     * Set once the first page is shown; from then on reload does nothing.
     */
    boolean finished = false;
    private LinearLayout contentLayout;

    public MoreAppsView(Context context, int catalogId, AppPanelView panel) {
        super(context);
        this.context = context;
        this.apps = new ArrayList<>();
        this.type = catalogId;
        this.panel = panel;
        // Bound to the constructing thread's Looper, so the tasks posted here run on that thread.
        this.handler = new Handler();
        initViews();
    }

    @Override
    public void loadMore() {
        // loading is true while a MoreAppsLoadTask runs, so a scroll during a fetch does not start
        // a second one.
        if (!loading && hasMore()) {
            startLoad(1);
        }
    }

    public void startLoad(int mode) {
        // Every call starts a fresh thread; mode 0 means the first load and 1 means a later page.
        new Thread(new MoreAppsLoadTask(this, mode)).start();
    }

    @Override
    public boolean hasMore() {
        return state == 1;
    }

    public void initViews() {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xff06a1e4, 0xff0490dd, 0xff0480d8});

        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        RelativeLayout rl = new RelativeLayout(context);
        addView(rl, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // contentLayout fills a RelativeLayout so a one-pixel line can be laid over its bottom
        // edge.
        rl.addView(contentLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        flParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        flParams.leftMargin = ComponentUtil.dip2px(context, 3);
        frameLayout.setBackgroundDrawable(gradient);
        ImageView backButton = new ImageView(context);
        Drawable drawable = IconFactory.loadDrawable(context, "BackBitmapMore_Key");
        backButton.setImageDrawable(drawable);
        backButton.setOnClickListener(new MoreAppsBackListener(this));
        frameLayout.addView(backButton, flParams);
        FrameLayout.LayoutParams flParams2 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        flParams2.gravity = Gravity.CENTER;
        TextView tvTitle = new TextView(context);
        frameLayout.addView(tvTitle, flParams2);
        tvTitle.setPadding(0, ComponentUtil.dip2px(context, 10), 0, ComponentUtil.dip2px(context, 10));
        tvTitle.setText("更多推荐");
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(22);
        tvTitle.setGravity(Gravity.CENTER);
        contentLayout.addView(frameLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        loadingContainer = new LinearLayout(context);
        loadingContainer.setGravity(Gravity.CENTER);
        // The spinner and the list both fill the space under the title. The list is GONE until the
        // first page arrives, and MoreAppsLoadedTask then hides the spinner.
        contentLayout.addView(loadingContainer, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams pbLParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingContainer.addView(progressBar, pbLParams);
        /** add listView **/
        listView = new LoadMoreListView(context, this);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.addFooter();
        adapter = new AppListAdapter(context, apps, listView);
        listView.setAdapter(adapter);
        contentLayout.addView(listView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        /** add frame border **/
        int lineLayoutHeight = 1;
        RelativeLayout.LayoutParams frameBoxParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, lineLayoutHeight);

        ImageView lineImg = new ImageView(context);
        lineImg.setBackgroundColor(Color.TRANSPARENT);
        frameBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        frameBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(lineImg, frameBoxParams);
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new MoreAppsItemClickListener(this));
    }

    /**
     * Starts only a mode 0 load. If the first load failed, finished stays false, so the next
     * reload tries again.
     */
    public void reload() {
        if (!finished) {
            if (!loading && hasMore()) {
                startLoad(0);
            }
        }
    }

    /**
     * Called from the worker thread; posting moves the toast onto the handler's thread.
     */
    public void showLoadFailed() {
        handler.post(new MoreAppsLoadFailedTask(this));
    }
}
