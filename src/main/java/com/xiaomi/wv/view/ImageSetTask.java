/*
 * Runs on a CachedImageView's handler after a download and shows the downloaded file through
 * BitmapCache. It does so only when the file exists and the view still wants that path.
 */
package com.xiaomi.wv.view;

import android.graphics.drawable.Drawable;

import com.xiaomi.wv.cache.BitmapCache;

import java.io.File;

class ImageSetTask implements Runnable {
    final ImageDownloadCallback owner;
    final File file;

    ImageSetTask(ImageDownloadCallback owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    public void run() {
        if (null == file || !file.exists()) return;
        // Compares with getPath, the same form loadImage stores, so a view that has since been
        // asked for another file ignores this one.
        if (owner.view.currentPath.equals(file.getPath())) {
            Drawable drawable = BitmapCache.loadDrawable(owner.view.context, file.getAbsolutePath());
            if (null != drawable)
                owner.view.setImageDrawable(drawable);
        }
    }
}
