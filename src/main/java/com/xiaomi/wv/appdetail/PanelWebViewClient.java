/*
 * Keeps .apk links out of the WebView: returning true stops the load, and openExternal offers the
 * URL to another app. Other URLs get the default handling.
 */
package com.xiaomi.wv.appdetail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PanelWebViewClient extends WebViewClient {

	final FloatingParent owner;

	PanelWebViewClient(FloatingParent panel) {
		super();
		this.owner = panel;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.endsWith(".apk")) {
			owner.openExternal(url);
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
