/*
 * ImageView that shows a local image file through BitmapCache and downloads the file first when it
 * is missing. loadImage records the wanted path. On completion, ImageDownloadCallback posts an
 * ImageSetTask to this view's handler, and that task sets the image only if the path still
 * matches.
 */
package com.xiaomi.wv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.download.FileDownloader;

import java.io.File;

public class CachedImageView extends ImageView {
    Context context;
    /**
     * Path of the most recently requested file; ImageSetTask compares against it so a late
     * download cannot replace a newer image.
     */
    String currentPath = "";
    Handler handler;

    public CachedImageView(Context context) {
        super(context);
        this.context = context;
        // A Handler built with no arguments is bound to the looper of the constructing thread, so
        // posted tasks run on that thread.
        handler = new Handler();
    }

    public void setImageResId(int resId) {
        setImageResource(resId);
    }

    public void loadImage(String url, File file) {
        if (null == file) return;
        currentPath = file.getPath();
        if (file.exists()) {
            Drawable drawable = BitmapCache.loadDrawable(context, file.getAbsolutePath());
            if (drawable != null) setImageDrawable(drawable);
        } else {
            downloadImage(url, file);
        }
    }

    public void downloadImage(String url, File file) {
        FileDownloader.getInstance().download(context, url, 1, new ImageDownloadCallback(this), file);
    }
}
