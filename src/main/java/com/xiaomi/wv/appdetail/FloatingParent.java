/*
 * Shows an app's detail page in a full-size WebView panel, with a thin progress bar above it and a
 * four-button toolbar (back, forward, refresh, close) pinned to its bottom. The constructor builds
 * everything in one pass, and onShow then loads the page for adInfo. Toolbar clicks reach
 * NavToolbarClickListener, which uses each button's Integer tag to call onBackClick,
 * onForwardClick, onRefreshClick or onCloseClick. PanelWebViewClient sends .apk links back through
 * openExternal, WebProgressClient is handed this panel, and page scripts reach the
 * JavaInterCallback under the name cweb.
 */
package com.xiaomi.wv.appdetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.xiaomi.wv.cache.IconFactory;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.Constants;
import com.xiaomi.wv.inter.JavaInterCallback;

import java.lang.reflect.Field;
import java.util.List;

public class FloatingParent extends LinearLayout implements FloatingController {
    ProgressBar progressBar;
    AlertDialog dialog;
    private Context context;
    /**
     * Space kept under the WebView for the toolbar, given in pixels at high density (240 dpi) and
     * scaled for other densities in the constructor.
     */
    private int bottomMargin = 60;
    private WebView webView;
    /**
     * Tags stored on the toolbar buttons; NavToolbarClickListener switches on the same values 1 to
     * 4.
     */
    private final int tagBack = 1, tagForward = 2, tagRefresh = 3, tagClose = 4;
    private ImageView backButton, forwardButton, refreshButton, closeButton;
    /**
     * Each button has two icons from IconFactory; updateBackButton and updateForwardButton swap
     * between the plain one and the one with the Enabled suffix.
     */
    private Drawable backIcon, backIconEnabled, forwardIcon, forwardIconEnabled, refreshIcon, refreshIconEnabled,
            closeIcon, closeIconEnabled;
    private StateListDrawable backBg, forwardBg, refreshBg, closeBg;
    private AdInfo adInfo = null;
    private JavaInterCallback callback;

    public FloatingParent(Context context, JavaInterCallback callback, AdInfo adInfo) {
        super(context);
        setBackgroundColor(Color.WHITE);
        this.context = context;
        this.callback = callback;
        this.adInfo = adInfo;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                displayMetrics);
        int dpi = displayMetrics.densityDpi;
        setOrientation(LinearLayout.VERTICAL);
        // The horizontal style draws a bar that can show a fraction, rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, LayoutParams.FILL_PARENT, ComponentUtil.dip2px(this.context, 8));

        RelativeLayout contentLayout = new RelativeLayout(context);
        LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Weight 1 lets the content area take all the height left below the progress bar.
        mainParams.weight = 1;
        addView(contentLayout, mainParams);

        webView = new WebView(this.context);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);

        // Built-in zoom stays on for gestures, while hideZoomControls removes the on-screen zoom
        // buttons.
        hideZoomControls(webView);
        applyZoomDensity();

        dialog = new AlertDialog.Builder(context).create();
        requestFocusFromTouch();
        // Page scripts can call the callback's exposed methods through a global named cweb.
        webView.addJavascriptInterface(callback, "cweb");
        webView.setWebChromeClient(new WebProgressClient(this));
        webView.setWebViewClient(new PanelWebViewClient(this));
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Integer scaling of bottomMargin by dpi over 240: 240 dpi gives 60 px, 160 dpi gives 40
        // px, 320 dpi gives 80 px.
        webParams.bottomMargin = dpi * bottomMargin / DisplayMetrics.DENSITY_HIGH;
        contentLayout.addView(webView, webParams);

        // Must run before the buttons are made, since they take the backgrounds and icons it
        // creates.
        initDrawables();
        LinearLayout bottomLayout = new LinearLayout(this.context);
        bottomLayout.setBackgroundColor(0xff414142);

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1.0f);
        // These margins are raw pixels, not dp.
        itemParams.setMargins(5, 5, 5, 5);

        closeButton = new ImageView(context);
        closeButton.setTag(tagClose);
        backButton = new ImageView(context);
        backButton.setTag(tagBack);
        forwardButton = new ImageView(context);
        forwardButton.setTag(tagForward);
        refreshButton = new ImageView(context);
        refreshButton.setTag(tagRefresh);

        // Green while pressed, dark gray otherwise; see initDrawables.
        backButton.setBackgroundDrawable(backBg);
        forwardButton.setBackgroundDrawable(forwardBg);
        refreshButton.setBackgroundDrawable(refreshBg);
        closeButton.setBackgroundDrawable(closeBg);

        bottomLayout.addView(backButton, itemParams);
        bottomLayout.addView(forwardButton, itemParams);
        bottomLayout.addView(refreshButton, itemParams);
        bottomLayout.addView(closeButton, itemParams);
        NavToolbarClickListener toolbarListener = new NavToolbarClickListener(this);
        closeButton.setOnClickListener(toolbarListener);
        backButton.setOnClickListener(toolbarListener);
        forwardButton.setOnClickListener(toolbarListener);
        refreshButton.setOnClickListener(toolbarListener);

        // Back and forward start with their plain icons because a fresh WebView has no history;
        // refresh and close start with their Enabled icons, and no shown code changes those two.
        backButton.setImageDrawable(backIcon);
        forwardButton.setImageDrawable(forwardIcon);
        refreshButton.setImageDrawable(refreshIconEnabled);
        closeButton.setImageDrawable(closeIconEnabled);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Pins the toolbar to the bottom of the content area, over the WebView's bottom margin.
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(bottomLayout, bottomParams);
    }

    /**
     * Hands the URL to another app through ACTION_VIEW. When no activity can handle it, the link
     * is dropped silently instead of letting startActivity throw.
     */
    void openExternal(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        List<ResolveInfo> installedPkgs = context.getPackageManager().queryIntentActivities(intent, 0);
        if ((installedPkgs == null) || (installedPkgs.size() == 0)) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public void onShow() {
        // The detail page URL is the prefix, the ad id, a post.dpi parameter from
        // ComponentUtil.getDpi, then the suffix; adInfo must be non-null here.
        webView.loadUrl(Constants.DETAIL_URL_PREFIX + adInfo.id + "&post.dpi="
                + ComponentUtil.getDpi(context) + Constants.DETAIL_URL_SUFFIX);
    }

    // Replaces WebView's private zoom controller with one whose controls are hidden
    public void hideZoomControls(View pView) {
        // Uses reflection on WebView's private mZoomButtonsController. Where that field is absent,
        // NoSuchFieldException is printed and the default controls remain.
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            // Its zoom controls are made GONE before it replaces the WebView's own, so they never
            // appear.
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(pView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(pView, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public void onBackClick(View pView) {
        // Does nothing at the start of history; the button icon is refreshed either way.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        updateBackButton();
    }

    @Override
    public AdInfo getInfo() {
        return null;
    }

    public void onForwardClick(View pView) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
        updateForwardButton();
    }

    @Override
    public void onExit() {

    }

    public void onRefreshClick(View pView) {
        webView.reload();
    }

    @Override
    public boolean isShowing() {
        webView.clearCache(true);
        webView.clearHistory();
        return false;
    }

    public void initDrawables() {
        // Both shapes are solid fills given as three equal gradient stops: green for pressed, the
        // toolbar's dark gray otherwise. Each is 30 by 40 dp with 5 dp corners.
        GradientDrawable greenShape =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff159d12,
                        0xff159d12, 0xff159d12});
        greenShape.setCornerRadius(ComponentUtil.dip2px(context, 5));
        greenShape.setSize(ComponentUtil.dip2px(context, 30), ComponentUtil.dip2px(context, 40));
        greenShape.setState(new int[]{android.R.attr.state_enabled});

        GradientDrawable grayShape =
                new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xff414142,
                        0xff414142, 0xff414142});
        grayShape.setCornerRadius(ComponentUtil.dip2px(context, 5));
        grayShape.setSize(ComponentUtil.dip2px(context, 30), ComponentUtil.dip2px(context, 40));
        grayShape.setState(new int[]{android.R.attr.state_pressed});

        backBg = new StateListDrawable();
        // A StateListDrawable takes the first entry whose states match, so pressed is listed
        // before enabled; an enabled button that is pressed shows green.
        backBg.addState(new int[]{android.R.attr.state_pressed}, greenShape);
        backBg.addState(new int[]{android.R.attr.state_enabled}, grayShape);
        forwardBg = new StateListDrawable();
        forwardBg.addState(new int[]{android.R.attr.state_pressed}, greenShape);
        forwardBg.addState(new int[]{android.R.attr.state_enabled}, grayShape);
        refreshBg = new StateListDrawable();
        refreshBg.addState(new int[]{android.R.attr.state_pressed}, greenShape);
        refreshBg.addState(new int[]{android.R.attr.state_enabled}, grayShape);
        closeBg = new StateListDrawable();
        closeBg.addState(new int[]{android.R.attr.state_pressed}, greenShape);
        closeBg.addState(new int[]{android.R.attr.state_enabled}, grayShape);

        // Keys name images known to IconFactory; the 1 keys are the plain icons and the 2 keys the
        // Enabled ones.
        backIcon = IconFactory.loadDrawable(context, "BackBitmapWeb1_Key");
        backIconEnabled = IconFactory.loadDrawable(context, "BackBitmapWeb2_Key");
        forwardIcon = IconFactory.loadDrawable(context, "ForwardBitmapWeb1_Key");
        forwardIconEnabled = IconFactory.loadDrawable(context, "ForwardBitmapWeb2_Key");
        refreshIcon = IconFactory.loadDrawable(context, "FreshBitmapWeb1_Key");
        refreshIconEnabled = IconFactory.loadDrawable(context, "FreshBitmapWeb2_Key");
        closeIcon = IconFactory.loadDrawable(context, "CloseBitmapWeb1_Key");
        closeIconEnabled = IconFactory.loadDrawable(context, "CloseBitmapWeb2_Key");
    }

    public void onCloseClick(View pView) {
        // Closing is left to the callback; this panel does not remove itself.
        callback.exit();
    }

    /**
     * Shows the Enabled icon only while the WebView has a page to go back to.
     */
    public void updateBackButton() {
        if (webView.canGoBack()) {
            backButton.setImageDrawable(backIconEnabled);
            return;
        }
        backButton.setImageDrawable(backIcon);
    }

    /**
     * Same rule as updateBackButton, applied to forward history.
     */
    public void updateForwardButton() {
        if (webView.canGoForward()) {
            forwardButton.setImageDrawable(forwardIconEnabled);
            return;
        }
        forwardButton.setImageDrawable(forwardIcon);
    }

    /**
     * Picks the WebView's default zoom from screen density: 120 and 160 dpi get CLOSE, 240 dpi
     * gets FAR, and any other value keeps MEDIUM. An exact match is needed, so 320 dpi stays
     * MEDIUM.
     */
    public void applyZoomDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }
        webView.getSettings().setDefaultZoom(zoomDensity);
    }
}
