/*
 * Shows an app's detail page in a WebView, below a thin horizontal progress bar, with a close
 * button over the top right. The page loads only in onShow, from the detail prefix, the app id,
 * the device dpi and a fixed suffix. WebPageClient decides which links stay in the view, and
 * WebToolbarClickListener sends tagged taps to the on*Click methods. As a FloatingController,
 * isShowing steps back through the WebView history and getInfo reports no app.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.Constants;
import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.inter.JavaInterCallback;

public class WebPageView extends LinearLayout implements FloatingController {
    private Context context;
    private WebView webView;
    private JavaInterCallback callback;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView closeButton;
    private final int tagBack = 1;
    private final int tagForward = 2;
    private final int tagRefresh = 3;
    private final int tagClose = 4;

    private AdInfo app = null;
    ProgressBar progressBar;

    public WebPageView(Context context, JavaInterCallback callback, AdInfo app) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        this.context = context;
        this.callback = callback;
        this.app = app;
        this.setOrientation(LinearLayout.VERTICAL);

        // The horizontal style lets the bar show a fraction; it is 8 high after dip2px.
        this.progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        addView(this.progressBar, LayoutParams.FILL_PARENT,
                ComponentUtil.dip2px(this.context, 8));

        RelativeLayout rl = new RelativeLayout(context);
        LinearLayout.LayoutParams rlParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // A weight of 1 gives the RelativeLayout all the height the progress bar leaves.
        rlParams2.weight = 1;
        this.addView(rl, rlParams2);
        webView = new WebView(this.context);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        /** supports javascript **/
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        requestFocusFromTouch();
        // With JavaScript enabled above, page scripts can reach the callback under the name
        // "cweb".
        webView.addJavascriptInterface(callback, "cweb");
        webView.setWebChromeClient(new WebPageProgressClient(this));
        /* set client */
        webView.setWebViewClient(new WebPageClient(this));
        rl.addView(webView);

        this.closeButton = new ImageView(context);
        this.closeButton.setTag(tagClose);
        this.closeButton.setOnClickListener(new WebToolbarClickListener(this));
        // The close icon is read from external storage under ROOT_DIR, then /ui/, then
        // UI_THEME_DIR, as close.dat.
        String path = Environment.getExternalStorageDirectory() + "/"
                + Constants.ROOT_DIR
                + "/ui/" + Constants.UI_THEME_DIR + "/";
        this.closeButton.setImageDrawable(BitmapCache.loadDrawable(context, path + "close.dat"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = ComponentUtil.dip2px(this.context, 8);
        params.topMargin = ComponentUtil.dip2px(this.context, 3);
        rl.addView(this.closeButton, params);

        /** add frame border **/
        int lineLayoutHeight = 1;
        RelativeLayout.LayoutParams frameBoxParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, lineLayoutHeight);

        ImageView lineImg = new ImageView(this.context);
        lineImg.setBackgroundColor(Color.TRANSPARENT);
        frameBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        frameBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(lineImg, frameBoxParams);
    }

    @Override
    public void onShow() {
        // Loading starts here on every onShow, not in the constructor.
        webView.loadUrl(Constants.DETAIL_URL_PREFIX + app.id
                + "&post.dpi=" + ComponentUtil.getDpi(context) + Constants.DETAIL_URL_SUFFIX);
    }

    public void onBackClick(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        updateBackButton();
    }

    public void onForwardClick(View v) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
        updateForwardButton();
    }

    /**
     * Returns true when it used the back step to go back in the WebView history. It returns false
     * when there is no history, so the caller handles back itself.
     */
    @Override
    public boolean isShowing() {
        boolean changed;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    public AdInfo getInfo() {
        return null;
    }

    public void onRefreshClick(View v) {
        webView.reload();
    }

    @Override
    public void onExit() {

    }

    public void onCloseClick(View v) {
        this.callback.exit();
    }

    /**
     * The background is 0xffc0c0c0 when the WebView can go back and plain gray otherwise;
     * updateForwardButton applies the same rule to forward.
     */
    public void updateBackButton() {
        if (webView.canGoBack()) {
            backButton.setBackgroundColor(0xffc0c0c0);
        } else {
            backButton.setBackgroundColor(Color.GRAY);
        }
    }

    public void updateForwardButton() {
        if (webView.canGoForward()) {
            forwardButton.setBackgroundColor(0xffc0c0c0);
        } else {
            forwardButton.setBackgroundColor(Color.GRAY);
        }
    }
}
