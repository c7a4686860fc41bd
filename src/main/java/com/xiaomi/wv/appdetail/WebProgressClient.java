/*
 * Mirrors WebView loading progress in the parent's progress bar, showing the bar while loading and
 * hiding it at 100, when the parent's back and forward buttons are also refreshed.
 */
package com.xiaomi.wv.appdetail;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {

    final FloatingParent owner;

    WebProgressClient(FloatingParent parent) {
        owner = parent;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Max is set on every callback so progress values read directly as percent.
        owner.progressBar.setMax(100);
        if (newProgress < 100) {
            if (owner.progressBar.getVisibility() == View.GONE) {
                owner.progressBar.setVisibility(View.VISIBLE);
            }
            owner.progressBar.setProgress(newProgress);
        } else {
            owner.progressBar.setProgress(100);
            owner.progressBar.setVisibility(View.GONE);
        }

        // Button state is refreshed only on completion, not on each intermediate progress step.
        if (newProgress == 100) {
            owner.updateBackButton();
            owner.updateForwardButton();
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }
}
