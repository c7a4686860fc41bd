/*
 * Runs on the UI thread after a grid icon download and puts the icon into the cell currently
 * tagged with that position, if one is still on screen.
 */
package com.xiaomi.wv.appdetail;

import android.graphics.drawable.Drawable;

import com.xiaomi.wv.cache.BitmapCache;

import java.io.File;

class IconLoadedRunnable implements Runnable {
	final IconDownloadCallback callback;
	final File file;
	/**
	 * Request code from the download, which AppGridAdapter sets to the grid position.
	 */
	final int index;

	IconLoadedRunnable(IconDownloadCallback callback, File file,
			int index) {
		this.callback = callback;
		this.file = file;
		this.index = index;
	}

	@Override
	public void run() {
        // A failed download can end with no file; the cell then keeps the default icon.
        if (file == null || !file.exists()) {
            return;
        }

		Drawable iconDrawable = BitmapCache.loadDrawable(
                callback.adapter.context, file.getAbsolutePath());
		if (iconDrawable != null && callback.adapter.gridView != null) {
			AppGridItemView itemView = (AppGridItemView) callback.adapter.gridView
					.findViewWithTag(Integer.valueOf(index));
			// The item may have been recycled for another position meanwhile
			if (itemView != null) {
				itemView.iconView.setImageDrawable(iconDrawable);
			}
		}
	}
}
