/*
 * Lets the WebView follow a link itself only when the link shares the detail page's origin; every
 * other non-null URL is opened in an external browser.
 */
package com.xiaomi.wv.appdetail;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.Constants;

class WebPageClient extends WebViewClient {

    final WebPageView page;
    WebPageClient(WebPageView page) {

        super();
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isDetailOrigin(url)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        if (url != null) {
            ComponentUtil.openBrowser(page.getContext(), url);
        }
        // Returning true stops the WebView from loading the URL; a null URL is simply dropped.
        return true;
    }

    /**
     * Scheme and host are compared ignoring case, and the port must match exactly. Uri.getPort
     * returns -1 when no port is written, so an explicit default port does not match an implicit
     * one.
     */
    private static boolean isDetailOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Constants.DETAIL_URL_PREFIX);
        return target.getScheme() != null && target.getHost() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

}
