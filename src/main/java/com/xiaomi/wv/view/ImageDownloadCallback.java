/*
 * Receives completed image downloads for a CachedImageView and posts an ImageSetTask to the view's
 * handler, so the image is set on that handler's thread; the index is ignored.
 */
package com.xiaomi.wv.view;

import com.xiaomi.wv.download.DownloadCallback;

import java.io.File;

class ImageDownloadCallback implements DownloadCallback {
    final CachedImageView view;

    ImageDownloadCallback(CachedImageView view) {
        this.view =  view;
    }

    @Override
    public void onComplete(int index, File file) {
        view.handler.post(new ImageSetTask(this, file));
    }

}
