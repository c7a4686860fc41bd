/*
 * Loads one screenshot file from disk and, through the owner's setIcon, puts it into slot index of
 * the gallery and the strip.
 */
package com.xiaomi.wv.appdetail;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.download2.Constants;

import java.io.File;

class IconLoadTask implements Runnable {
    final IconDownloadCallback callback;
    final File file;
    final int index;

    IconLoadTask(IconDownloadCallback callback, File file, int index) {
        this.callback = callback;
        this.file = file;
        this.index = index;
    }

    @Override
    public void run() {
        // appDir comes from the app shown at run time. After setAppInfo switches apps, a file in
        // the previous app's folder fails the parent check and is dropped.
        String appDir = Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + this.callback.owner.appInfo.id;
        // 只处理属于当前应用目录的文件
        if ((this.file != null) && (this.file.exists()) && (appDir.equals(this.file.getParent()))) {
            Drawable drawable = BitmapCache.loadDrawable(this.callback.owner.context, this.file.getAbsolutePath());
            if (drawable != null) {
                this.callback.owner.setIcon(drawable, this.index);
            }
        }
    }
}
