/*
 * Mirrors a WebView's load progress on the page's progress bar: the bar is shown and advanced
 * while progress is below 100, and hidden at 100.
 */
package com.xiaomi.wv.appdetail;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebPageProgressClient extends WebChromeClient {

    final WebPageView page;
    WebPageProgressClient(WebPageView page) {
        super();
        this.page = page;
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The max is set on every call, so newProgress is the percentage shown; for example, 40
        // fills 40 of 100.
        page.progressBar.setMax(100);
        if (newProgress < 100) {
            // The bar reappears on the next load after an earlier one hid it at 100.
            if (page.progressBar.getVisibility() == View.GONE) {
                page.progressBar.setVisibility(View.VISIBLE);
            }
            page.progressBar.setProgress(newProgress);
        } else {
            page.progressBar.setProgress(100);
            page.progressBar.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }
}
