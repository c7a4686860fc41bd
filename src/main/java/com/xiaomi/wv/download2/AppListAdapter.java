/*
 * Binds a List of AdInfo to AppItemView rows, filling in name, description, version, size and
 * icon. Each icon is a per-ad file on external storage. If the file is missing, the row shows the
 * default app icon and one FileDownloader download starts. Its AdapterImageCallback later sets the
 * icon on the row whose tag matches the ad id. pendingKeys records the package names whose
 * download has started, so rebinding a row does not start another.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.xiaomi.wv.appdetail.AppItemView;
import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.download.FileDownloader;

public class AppListAdapter extends BaseAdapter {

	Context context;
	ListView listView;
	ArrayList pendingKeys = new ArrayList();
	private Handler handler = new Handler();
	private List ads;

	public AppListAdapter(Context context, List ads, ListView listView) {
		this.context = context;
		this.ads = ads;
		this.listView = listView;
	}
	private void downloadIcon(String url, int id, Handler handler, File file) {
		FileDownloader.getInstance().download(context, url, id, new AdapterImageCallback(this, handler), file);
	}

	/**
	 * Linear scan of pendingKeys by equals; an empty list returns false.
	 */
	public boolean isPending(String url) {
		if (pendingKeys.size() > 0) {
			for (int i = 0; i < pendingKeys.size(); i++) {
				if (url.equals(pendingKeys.get(i))) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int position) {
		return position < ads.size() ? ads.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemView item;
		if (convertView == null) {
			item = new AppItemView(context);
		} else {
			item = (AppItemView) convertView;
		}
		AdInfo vi = (AdInfo) ads.get(position);
		int id = vi.id;
		// The tag lets IconUpdateTask find this row by ad id. A recycled view gets the new id
		// here, so a late icon goes only to a row that still shows that ad.
		item.setTag(id);

		item.setName(vi.name);
		item.setDescription(vi.description);
		item.setVersion(vi.version);
		item.setSize(vi.size);
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));

		// The icon file is named after the last iconUrl segment plus ".dat", in ICON_DIR plus the
		// id on external storage. For example, ".../icon.png" becomes "icon.png.dat".
		String filename = vi.iconUrl.substring(vi.iconUrl.lastIndexOf("/") + 1) + ".dat";
		String icon_path = Constants.ROOT_DIR + id;
		File f = ComponentUtil.getFile(context, Environment.getExternalStorageDirectory() + "/" + icon_path + "/", filename);
		if (f.exists()) {
			Drawable d = BitmapCache.loadDrawable(context, f.getAbsolutePath());
			if (d != null) {
				item.setIcon(d);
			} else {
				item.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			}
		} else {
			item.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			// Dedup is keyed by packageName, while the file path is keyed by id and iconUrl.
			if (!isPending(vi.packageName)) {
				pendingKeys.add(vi.packageName);
				// This Handler is bound to the thread running getView, Android's UI thread, so
				// IconUpdateTask runs there.
				Handler handler = new Handler();
				downloadIcon(vi.iconUrl, id, handler, f);
			}
		}
		return item;
	}
}
