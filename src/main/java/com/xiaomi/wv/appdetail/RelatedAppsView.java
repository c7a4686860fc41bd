/*
 * Shows a header with a refresh button above a two-column grid of related apps for appInfo.
 * loadRelated starts RelatedAppsLoadTask on a new thread. That task, and the loading and notify
 * tasks it posts, reach back into this view's package fields, and the handler carries all view
 * changes back to the thread that built this view. Taps on a grid item go to panel.showAppDetail.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.cache.IconFactory;
import com.xiaomi.wv.view.ExpandedGridView;

import java.util.ArrayList;

public class RelatedAppsView extends LinearLayout {
	AppPanelView panel;
	Context context;
	/**
	 * Created in the constructor, so it posts to the constructing thread, normally the UI thread.
	 */
	Handler handler;
	/**
	 * Volatile because the load thread and the UI thread both read and write it.
	 */
	volatile boolean loading = false;
	AppGridAdapter adapter = null;
	AdInfo appInfo = null;
	ExpandedGridView gridView = null;
	ProgressBar progressBar = null;
	/**
	 * Shared with adapter as its backing list and refilled in place by RelatedAppsNotifyTask.
	 */
	ArrayList apps = new ArrayList();

	public RelatedAppsView(Context context, AdInfo info, AppPanelView panel) {
		super(context);
		appInfo = info;
		this.context = context;
		this.panel = panel;
		handler = new Handler();
		buildView();
	}

	private void buildView() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams w_w_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ImageView divider = new ImageView(context);
		divider.setBackgroundColor(0xffb9bcbd);
		// A one-pixel line above the header; a second one follows below it.
		addView(divider, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		addView(layout, w_w_layoutParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;

		TextView text = new TextView(context);
		text.setText("下载此软件的用户还下载了：");
		text.setTextSize(17);
		text.setTextColor(0xff0490dd);
		text.setPadding(ComponentUtil.dip2px(context, 5), 0, 0, 0);
		layout.addView(text, params);

		ImageView refreshButton = new ImageView(context);
		// Uses the same weighted params as the text, so the two split the header's spare width.
		layout.addView(refreshButton, params);
		refreshButton.setImageDrawable(IconFactory.loadDrawable(context,
				"FreshBitmapRecom_Key"));
		refreshButton.setOnClickListener(new RelatedAppsClickListener(this));

		ImageView divider2 = new ImageView(context);
		divider2.setBackgroundColor(0xffb9bcbd);
		addView(divider2, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1));

		LinearLayout cell = new LinearLayout(context);
		addView(cell, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT));
		gridView = new ExpandedGridView(context);
		LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		cell.addView(gridView, gridViewParams);
		gridView.setNumColumns(2);
		adapter = new AppGridAdapter(context, apps, gridView);
		gridView.setAdapter(adapter);
		// Hidden until the first load finishes; the progress bar shows in its place.
		gridView.setVisibility(View.GONE);

		progressBar = new ProgressBar(context);
		progressBar.setPadding(0, ComponentUtil.dip2px(context, 40), 0,
                ComponentUtil.dip2px(context, 40));
		// Shares the grid's layout params; RelatedAppsLoadingTask shows only one of the two at a
		// time.
		cell.addView(progressBar, gridViewParams);
		gridView.setOnItemClickListener(new RelatedAppsItemClickListener(this));
	}

	public void loadRelated() {
		new Thread(new RelatedAppsLoadTask(this)).start();
	}

	public void setLoading(boolean loading) {
		handler.post(new RelatedAppsLoadingTask(this, loading));
	}
}
