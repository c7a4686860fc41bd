/*
 * Fills a grid with AdInfo entries as AppGridItemView cells, reusing cells the grid hands back.
 * Each cell shows the icon cached on external storage, or the default app icon while a download
 * runs. When a download finishes, IconLoadedRunnable finds the cell by the Integer position tag
 * set here and swaps in the icon.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.download.FileDownloader;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {

	/**
	 * The caller's list itself, so changes the caller makes show after notifyDataSetChanged.
	 */
	private List items = null;
	GridView gridView = null;
    Context context;
	private FileDownloader downloader;
	private AppGridItemView currentView;

	public AppGridAdapter(Context context, ArrayList apps, GridView view) {
        this.context = context;
		items = apps;
		downloader = FileDownloader.getInstance();
		gridView = view;
	}
	
	/**
	 * The position is sent as the request code and comes back to identify the cell.
	 */
	private void downloadIcon(String iconUrl, int position, Handler h, File dir) {
		FileDownloader.getInstance().download(context, iconUrl, position,
                new IconDownloadCallback(this, h), dir);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			currentView = new AppGridItemView(this, context);
		} else {
			currentView = (AppGridItemView) convertView;
		}
		
		AdInfo info = (AdInfo) items.get(position);
		// For a URL ending in /icons/abc.png this gives abc.png.dat; with no slash, lastIndexOf is
		// -1 and the whole URL is kept.
		String name = info.iconUrl.substring(info.iconUrl.lastIndexOf("/") + 1) + ".dat";
		String path = Constants.ROOT_DIR + info.id;
		File f = ComponentUtil.getFile(context, Environment.getExternalStorageDirectory()
				+ "/" + path + "/", name);
		if (f.exists()) {
			Drawable iconDrawable = BitmapCache.loadDrawable(context,
					f.getAbsolutePath());
			if (iconDrawable != null) {
				currentView.iconView.setImageDrawable(iconDrawable);
			} else {
				currentView.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			}
		} else {
			currentView.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			// getView runs on the UI thread, so this Handler is bound to it and the finished icon
			// is applied there.
			downloadIcon(info.iconUrl, position, new Handler(), f);
		}
		currentView.nameView.setText(info.name);
		currentView.descView.setText(info.summary);
		// A recycled cell takes its new position here, so a late download for its old position no
		// longer finds it.
		currentView.setTag(Integer.valueOf(position));
		return currentView;
	}
}
