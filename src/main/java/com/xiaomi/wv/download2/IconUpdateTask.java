package com.xiaomi.wv.download2;

import android.graphics.drawable.Drawable;

import java.io.File;

import com.xiaomi.wv.appdetail.AppItemView;
import com.xiaomi.wv.cache.BitmapCache;

/**
 * Runs on the adapter's Handler after an icon download. It loads the file via BitmapCache and sets
 * it on the row whose tag equals the ad id from onComplete. If the file, drawable, list or row is
 * missing, it does nothing.
 */
class IconUpdateTask implements Runnable {
	final AdapterImageCallback owner;
	final File file;
	final int position;

	IconUpdateTask(AdapterImageCallback owner, File file, int position) {
		this.owner = owner;
		this.file = file;
		this.position = position;
	}

	public void run() {
		if (file != null && file.exists()) {
			Drawable d = BitmapCache.loadDrawable(owner.adapter.context, file.getAbsolutePath());
			if (d != null && owner.adapter.listView != null) {
				// Returns null once the row has scrolled away or been rebound to another id, so
				// the icon is then dropped.
				AppItemView view = (AppItemView) owner.adapter.listView.findViewWithTag(position);
				if (view != null) {
					view.setIcon(d);
				}
			}
		}
	}
}
