package com.xiaomi.wv.appdetail;

import android.os.Handler;

import java.io.File;

/**
 * Moves a finished screenshot download onto the Handler that was supplied when the download
 * started.
 */
class IconDownloadCallback
        implements com.xiaomi.wv.download.DownloadCallback {
    final AppDetailView owner;
    final Handler handler;

    IconDownloadCallback(AppDetailView owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onComplete(int paramInt, File paramFile) {
        // Posting makes IconLoadTask run on the Handler's looper, whatever thread calls
        // onComplete.
        this.handler.post(new IconLoadTask(this, paramFile, paramInt));
    }
}
