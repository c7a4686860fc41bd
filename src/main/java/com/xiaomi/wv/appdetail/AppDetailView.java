package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.cache.IconFactory;
import com.xiaomi.wv.download.FileDownloader;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.Constants;
import com.xiaomi.wv.view.CachedImageView;
import com.xiaomi.wv.view.ImageGallery;
import com.xiaomi.wv.view.ThumbnailBar;
import com.xiaomi.wv.view.ThumbnailSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one AdInfo. The header, the scrolling body and the button footer sit in
 * contentLayout, and a full-size ImageGallery shares the same RelativeLayout and replaces it while
 * a screenshot is open. Text and images are filled in onShow, not here.
 */
public class AppDetailView extends LinearLayout implements FloatingController,
        ThumbnailSelectListener {

    Context context;
    public AdInfo appInfo = null;
    private BackgroundDrawables backgrounds;
    LinearLayout contentLayout;
    private CachedImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private ThumbnailBar ratingView;
    private TextView descriptionView;
    private TextView typeView;
    private TextView versionView;
    private TextView sizeView;
    private TextView firstStatView;
    private TextView secondStatView;
    private TextView introView;
    private OnClickListener clickListener;
    private Button actionButton;
    private RelatedAppsView extraView = null;
    /**
     * Last state code passed to updateButton for the current app; the codes are listed at
     * updateButton.
     */
    private int downloadState = 0;
    ImageGallery gallery;
    private int mode;
    /**
     * True once onShow has filled the view for appInfo. setAppInfo clears it so the next onShow
     * reloads everything.
     */
    private boolean loaded;

    /**
     * Mode 0 adds an ExtraView and a "更多" button with tag 3; any other mode gives a "分享" button
     * with tag 0 instead. All buttons share paramOnClickListener, which tells them apart by tag,
     * so tag values must stay distinct.
     */
    public AppDetailView(Context paramContext, AdInfo paramAdInfo,
                         int paramInt1, OnClickListener paramOnClickListener,
                         AppPanelView paramAppPanelView) {
        super(paramContext);

        this.context = paramContext;
        this.mode = paramInt1;

        // Must come after context is assigned above, because BackgroundDrawables reads
        // owner.context for its corner radius.
        this.backgrounds = new BackgroundDrawables(this, 1);
        this.appInfo = paramAdInfo;

        setOrientation(1);
        RelativeLayout container = new RelativeLayout(paramContext); // 容器
        addView(container, -1, -1);

        this.contentLayout = new LinearLayout(paramContext);
        this.contentLayout.setOrientation(1);
        this.contentLayout.setBackgroundColor(-1);

        LayoutParams contentParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        contentParams.weight = 1.0F;
        container.addView(this.contentLayout, contentParams);

        LinearLayout linearLayout = new LinearLayout(paramContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int color = Color.parseColor("#5297be");
        linearLayout.setBackgroundDrawable(this.backgrounds.headerBackground);
        this.contentLayout.addView(linearLayout,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 加入Im
        iconView = new CachedImageView(paramContext);
        iconView.setImageResId(android.R.drawable.sym_def_app_icon);

        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        localLayoutParams.gravity = 16;
        localLayoutParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 3),
                ComponentUtil.dip2px(paramContext, 5));
        linearLayout.addView(iconView, localLayoutParams);

        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        localLayoutParams2.gravity = 16;
        localLayoutParams2.leftMargin = 5;
        linearLayout.addView(localLinearLayout3, localLayoutParams2);

        // Title
        this.titleView = new TextView(paramContext);
        this.titleView.setTextColor(-1);
        this.titleView.setTextSize(18.0F);
        this.titleView.setSingleLine();
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        localLinearLayout3.addView(this.titleView, -1, -2);

        // Subtitle
        this.subtitleView = new TextView(paramContext);
        this.subtitleView.setTextColor(-1);
        this.subtitleView.setTextSize(16.0F);
        this.subtitleView.setSingleLine();
        this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        localLinearLayout3.addView(this.subtitleView, -1, -2);

        // 评级：随机显示五颗黄星，或四颗黄星加一颗灰星
        LinearLayout stackView = new LinearLayout(paramContext);
        stackView.setPadding(0, ComponentUtil.dip2px(paramContext, 10), ComponentUtil
                .dip2px(paramContext, 2), 0);
        // Drawn once per construction and independent of appInfo, so setAppInfo keeps whatever
        // stars were picked here.
        double aa = Math.random();
        Drawable yellowDrawable = BitmapCache.createDrawable(paramContext,
                IconFactory.loadBitmap(paramContext, "YellowSatrBitmap_Key"));
        // Count 0 selects the five-star branch below; a draw above 0.5 lands there, so each branch
        // is taken about half the time.
        int count = 1;
        if (aa > 0.5) {
            count = 0;
        }

        if (count == 0) {
            int m = 0;
            while (true) {
                if (m >= 5) {
                    break;
                }
                ImageView view_sr1 = new ImageView(paramContext);
                view_sr1.setImageDrawable(yellowDrawable);
                stackView.addView(view_sr1);
                m++;
            }
        } else {
            Drawable graydrawable = BitmapCache.createDrawable(paramContext,
                    IconFactory.loadBitmap(paramContext, "GraySatrBitmap_Key"));
            int count2 = 0;
            while (true) {
                if (count2 >= 4) {
                    break;
                }
                ImageView view_sr2 = new ImageView(paramContext);
                view_sr2.setImageDrawable(yellowDrawable);
                stackView.addView(view_sr2);
                count2++;
            }
            ImageView view_sr3 = new ImageView(paramContext);
            view_sr3.setImageDrawable(graydrawable);
            stackView.addView(view_sr3);
        }
        linearLayout.addView(stackView);

        // 分割线
        ImageView localImageView2 = new ImageView(paramContext);
        localImageView2.setBackgroundColor(-4604739);
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);

        contentLayout.addView(localImageView2, localLayoutParams1);

        ScrollView localScrollView = new ScrollView(paramContext);
        LinearLayout.LayoutParams localLayoutParams84 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);
        this.contentLayout.addView(localScrollView, localLayoutParams84);

        LinearLayout localLinearLayout47 = new LinearLayout(paramContext);
        localLinearLayout47.setOrientation(1);
        localLinearLayout47.setPadding(0, 0, 0,
                ComponentUtil.dip2px(paramContext, 15));
        localScrollView
                .addView(localLinearLayout47, -1, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Description
        this.descriptionView = new TextView(paramContext);
        this.descriptionView.setTextSize(16.0F);
        this.descriptionView.setTextColor(-13352373);
        localLayoutParams84.leftMargin = (localLayoutParams84.rightMargin = ComponentUtil
                .dip2px(paramContext, 5));
        LinearLayout.LayoutParams localLayoutParams85 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        localLayoutParams85.topMargin = ComponentUtil.dip2px(paramContext, 4);
        localLinearLayout47.addView(this.descriptionView, localLayoutParams85);

        // Despite its name this is the screenshot thumbnail strip. Picking a thumbnail calls
        // onSelected, which opens the gallery at that index.
        this.ratingView = new ThumbnailBar(paramContext);
        LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, -2);
        localLinearLayout47.addView(this.ratingView, thumbnailParams);
        this.ratingView.setListener(this);

        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setBackgroundDrawable(this.backgrounds.badgeBackground);
        localLinearLayout5.setGravity(17);

        Drawable localDrawable3 = BitmapCache.createDrawable(paramContext,
                IconFactory.loadBitmap(paramContext, "TickBitmap_Key"));
        ImageView viewTick1 = new ImageView(paramContext);
        viewTick1.setImageDrawable(localDrawable3);
        ImageView viewTick2 = new ImageView(paramContext);
        viewTick2.setImageDrawable(localDrawable3);
        ImageView viewTick3 = new ImageView(paramContext);
        viewTick3.setImageDrawable(localDrawable3);

        TextView viewText1 = new TextView(paramContext);
        viewText1.setTextColor(-1);
        viewText1.setText("已安全认证" + "  ");
        TextView viewText2 = new TextView(paramContext);
        viewText2.setTextColor(-1);
        viewText2.setText("无广告" + "  ");
        TextView viewText3 = new TextView(paramContext);
        viewText3.setTextColor(-1);
        viewText3.setText("无暗扣");
        LinearLayout wrap1 = new LinearLayout(paramContext);
        wrap1.addView(viewTick1);
        wrap1.addView(viewText1);
        LinearLayout wrap2 = new LinearLayout(paramContext);
        wrap2.addView(viewTick2);
        wrap2.addView(viewText2);
        LinearLayout wrap3 = new LinearLayout(paramContext);
        wrap3.addView(viewTick3);
        wrap3.addView(viewText3);
        localLinearLayout5.addView(wrap1);
        localLinearLayout5.addView(wrap2);
        localLinearLayout5.addView(wrap3);
        // Reuses thumbnailParams from the strip above, so changing those params affects both
        // views.
        localLinearLayout47.addView(localLinearLayout5, thumbnailParams);

        LinearLayout localLinearLayout6 = new LinearLayout(paramContext);
        localLinearLayout6.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        localLayoutParams3.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 10), 0, 0);
        localLinearLayout47.addView(localLinearLayout6, localLayoutParams3);

        // Type
        this.typeView = new TextView(paramContext);
        this.typeView.setTextSize(14.0F);
        this.typeView.setTextColor(-10066330);
        LinearLayout.LayoutParams localLayoutParamsType = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        localLayoutParamsType.weight = 1.0F;
        localLinearLayout6.addView(this.typeView, localLayoutParamsType);
        // Type, version and size start hidden. Their setters make them visible once onShow
        // supplies data, so an app that was never loaded shows no empty labels.
        typeView.setVisibility(View.GONE);

        LinearLayout localLinearLayout8 = new LinearLayout(paramContext);
        localLinearLayout8.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        localLayoutParams5.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5), 0, 0);
        localLinearLayout47.addView(localLinearLayout8, localLayoutParams5);

        // 版本
        this.versionView = new TextView(paramContext);
        this.versionView.setTextColor(-10066330);
        LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        localLayoutParams6.weight = 1.0F;
        localLinearLayout8.addView(this.versionView, localLayoutParams6);
        versionView.setVisibility(View.GONE);

        // 大小 size
        this.sizeView = new TextView(paramContext);
        this.sizeView.setTextColor(-10066330);
        LinearLayout.LayoutParams localLayoutParams61 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        localLayoutParams61.weight = 1.0F;
        localLinearLayout8.addView(this.sizeView, localLayoutParams61);
        sizeView.setVisibility(View.GONE);

        LinearLayout localLinearLayout9 = new LinearLayout(paramContext);
        localLinearLayout9.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        localLayoutParams8.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5), 0,
                ComponentUtil.dip2px(paramContext, 5));
        localLinearLayout47.addView(localLinearLayout9, localLayoutParams8);

        this.firstStatView = new TextView(paramContext);
        this.firstStatView.setTextColor(-10066330);
        LinearLayout.LayoutParams localLayoutParams9 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        localLayoutParams9.weight = 1.0F;
        localLinearLayout9.addView(this.firstStatView, localLayoutParams9);
        firstStatView.setVisibility(View.GONE);

        this.secondStatView = new TextView(paramContext);
        this.secondStatView.setTextColor(-10066330);
        LinearLayout.LayoutParams localLayoutParams10 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        localLayoutParams10.weight = 1.0F;
        localLinearLayout9.addView(this.secondStatView, localLayoutParams10);
        secondStatView.setVisibility(View.GONE);

        LinearLayout localLinearLayout10 = new LinearLayout(paramContext);
        localLinearLayout10.setOrientation(1);
        localLinearLayout47.addView(localLinearLayout10, -1, -2);
        localLinearLayout10.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView localImageView4 = new ImageView(paramContext);

        ImageView localImageView3 = new ImageView(paramContext);
        localImageView3.setBackgroundColor(-4604739);
        localLinearLayout10.addView(localImageView3, new LinearLayout.LayoutParams(-1, 1));

        LinearLayout.LayoutParams localLayoutParams11 = new LinearLayout.LayoutParams(
                -1, -2);

        TextView localTextView1 = new TextView(paramContext);
        localTextView1.setText("软件介绍");
        localTextView1.setTextSize(16.0F);

        localTextView1.setTextColor(-16477987);
        localTextView1.setPadding(ComponentUtil.dip2px(paramContext, 5), 0, 0, 0);
        localLinearLayout10.addView(localTextView1, localLayoutParams11);
        this.introView = new TextView(paramContext);
        this.introView.setTextSize(15.0F);
        this.introView.setLineSpacing(ComponentUtil.dip2px(paramContext, 5), 1.0F);
        this.introView.setTextColor(-10066330);
        LinearLayout.LayoutParams localLayoutParams12 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        localLayoutParams12.leftMargin = (localLayoutParams12.rightMargin = ComponentUtil
                .dip2px(paramContext, 5));
        localLinearLayout10.addView(this.introView, localLayoutParams12);

        // ExtraView exists only in mode 0. onShow checks both the mode and null before calling
        // load on it.
        if (this.mode == 0) {
            this.extraView = new RelatedAppsView(paramContext, paramAdInfo,
                    paramAppPanelView);
            localLinearLayout47.addView(this.extraView, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        ImageView localImageView1 = new ImageView(paramContext);
        localImageView1.setBackgroundColor(-4604739); //分割线
        LinearLayout.LayoutParams localDis = new LinearLayout.LayoutParams(
                -1, 1);
        contentLayout.addView(localImageView1, localDis);

        FrameLayout localFrameLayout1 = new FrameLayout(paramContext);
        localFrameLayout1.setBackgroundColor(color);
        LinearLayout.LayoutParams localLayoutParams86 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        localLayoutParams86.gravity = 80;
        contentLayout.addView(localFrameLayout1, localLayoutParams86);

        LinearLayout localLinearLayout50 = new LinearLayout(paramContext);
        localLinearLayout50.setGravity(17);
        localFrameLayout1.addView(localLinearLayout50);
        localFrameLayout1.setBackgroundDrawable(this.backgrounds.footerBackground);

        LinearLayout localLinearLayout180 = new LinearLayout(paramContext);
        LinearLayout.LayoutParams localLayoutParams130 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        localLayoutParams130.gravity = 17;

        localLayoutParams130.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 7), ComponentUtil.dip2px(
                        paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5));
        Button localButton4 = new Button(paramContext);
        localButton4.setText("关闭");
        // Tag 2 marks the close button for the shared click listener.
        localButton4.setTag(Integer.valueOf(2));
        localButton4.setBackgroundResource(0);

        localLinearLayout50.addView(localButton4, localLayoutParams130);
        localButton4.setOnClickListener(paramOnClickListener);

        // The state list matches entries in the order they are added, so the first state set added
        // below wins when both apply. The two gradients run in opposite directions, so the button
        // looks flipped while that first state holds.
        GradientDrawable localGradientDrawable1 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                -16482088, -16477987, -16342556});
        localGradientDrawable1.setCornerRadius(ComponentUtil.dip2px(
                paramContext, 5));
        localGradientDrawable1.setSize(ComponentUtil.dip2px(paramContext, 30),
                ComponentUtil.dip2px(paramContext, 40));
        localGradientDrawable1.setState(new int[]{16842910});
        GradientDrawable localGradientDrawable2 = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                -16482088, -16477987, -16342556});
        localGradientDrawable2.setCornerRadius(ComponentUtil.dip2px(
                paramContext, 5));
        localGradientDrawable2.setSize(ComponentUtil.dip2px(paramContext, 30),
                ComponentUtil.dip2px(paramContext, 40));
        localGradientDrawable2.setState(new int[]{16842919});
        StateListDrawable localStateListDrawable = new StateListDrawable();
        localStateListDrawable.addState(new int[]{16842919},
                localGradientDrawable1);
        localStateListDrawable.addState(new int[]{16842910},
                localGradientDrawable2);
        LinearLayout.LayoutParams localLayoutParams14 = new LinearLayout.LayoutParams(
                -2, -2);
        localLayoutParams14.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5));
        localLayoutParams14.gravity = 17;
        localLayoutParams14.weight = 1.0F;
        this.actionButton = new Button(paramContext);
        this.actionButton.setGravity(17);
        this.actionButton.setText("免费下载");
        this.actionButton.setTextColor(-1);
        this.actionButton.setTextSize(20.0F);
        this.actionButton.setBackgroundDrawable(localStateListDrawable);

        // Tag 1 is the initial download action. updateButton later swaps both label and tag as the
        // download state changes.
        this.actionButton.setTag(Integer.valueOf(1));
        this.actionButton.setOnClickListener(paramOnClickListener);
        localLinearLayout50.addView(this.actionButton, localLayoutParams14);
        LinearLayout.LayoutParams localLayoutParams15 = new LinearLayout.LayoutParams(
                -2, -2);
        localLayoutParams15.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 7), ComponentUtil.dip2px(
                        paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5));
        localLayoutParams15.gravity = 17;

        Button localButton5 = new Button(paramContext);
        if (this.mode == 0) {
            localButton5.setText("更多");
            localButton5.setTag(Integer.valueOf(3));
        } else {
            localButton5.setText("分享");
            localButton5.setTag(Integer.valueOf(0));
        }
        localButton5.setBackgroundResource(0);
        localLinearLayout50.addView(localButton5, localLayoutParams15);
        localButton5.setOnClickListener(paramOnClickListener);

        // Added to the container after contentLayout, so when visible it draws over the whole
        // content at the same size. onSelected and the close paths toggle the two views'
        // visibility to swap between them.
        this.gallery = new ImageGallery(paramContext, -1);
        this.gallery.setSpacing(10);
        this.gallery.setBackgroundColor(-805306368);
        this.gallery.setPadding(0, 10, 0, 20);
        this.gallery.setUnselectedAlpha(1.1F);
        this.gallery.setIndicatorBitmaps(
                IconFactory.loadBitmap(paramContext, "WhiteSpotBitmap_Key"),
                IconFactory.loadBitmap(paramContext, "BlueSpotBitmap_Key"));
        RelativeLayout.LayoutParams localLayoutParams16 = new RelativeLayout.LayoutParams(
                -1, -1);
        localLayoutParams16.addRule(10, 0);
        localLayoutParams16.addRule(12, 0);
        container.addView(this.gallery, localLayoutParams16); //ImageGallery
        this.gallery.setVisibility(GONE);
        this.gallery.setFadingEdgeLength(0);
        // A tap on any item closes the gallery and restores the content.
        this.gallery
                .setOnItemClickListener(new GalleryCloseListener(this));
        RelativeLayout.LayoutParams localLayoutParams17 = new RelativeLayout.LayoutParams(
                -1, 1);
        ImageView iv = new ImageView(paramContext);
        iv.setBackgroundColor(Color.TRANSPARENT);
        localLayoutParams17.addRule(11);
        localLayoutParams17.addRule(12);
        container.addView(iv, localLayoutParams17);
    }

    /**
     * paramInt is the screenshot index and is handed back through onComplete. The new Handler
     * binds to the calling thread's looper, so the result is applied on that thread.
     */
    private void downloadIcon(String url, int paramInt, Handler handler,
                              File paramFile) {
        FileDownloader.getInstance().download(this.context, url,
                paramInt, new IconDownloadCallback(this, handler),
                paramFile);
    }

    /**
     * Input is in kilobytes. Above 1024 it is shown in megabytes truncated to two decimals, e.g.
     * 1500 gives 1.4648 and then "1.46M", and 2048 gives "2.0M". Otherwise it is rounded up, e.g.
     * 0.3 gives "1K" and 1024 gives "1024K".
     */
    private String formatSize(float paramFloat) {
        if (paramFloat > 1024f) {
            return (int) (paramFloat / 1024f * 100f) / 100f + "M";
        }
        return (int) Math.ceil((double) paramFloat) + "K";
    }

    @Override
    public void onExit() {
    }

    /**
     * Does nothing after a successful load until setAppInfo clears loaded.
     */
    @Override
    public void onShow() {
        if (!this.loaded) {  //如果图片没有加载
            // Screenshot URLs are separated by ';'. A null result means no screenshots, so no
            // placeholders are shown and the loop below is skipped.
            String[] arrayOfString = ComponentUtil.split(this.appInfo.screenshotUrls, ";");
            int i = 0;
            if (arrayOfString != null) {
                i = arrayOfString.length;
                // Placeholders go in first so that every index exists before setIcon replaces one
                // of them.
                showPlaceholders(i);
            }
            // Everything below, including the text fields and setting loaded, runs only when
            // external storage is mounted. Otherwise the view stays empty and the next onShow
            // tries again.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                String str = Constants.ROOT_DIR
                        + this.appInfo.id;
                for (int j = 0; j < i; j++) {
                    // The cache name is the last URL segment plus ".dat", e.g. ".../shots/a1.png"
                    // gives "a1.png.dat". A URL without '/' uses the whole string, because
                    // lastIndexOf returns -1 and the +1 makes it 0.
                    File localFile = ComponentUtil.getFile(this.context,
                            Environment.getExternalStorageDirectory() + "/"
                                    + str + "/",
                            arrayOfString[j].substring(arrayOfString[j]
                                    .lastIndexOf("/") + 1) + ".dat");

                    // A cached file is decoded directly. If decoding fails, the placeholder stays
                    // and no new download is started.
                    if (localFile.exists()) {
                        Drawable iconDrawable = BitmapCache.loadDrawable(
                                this.context, localFile.getAbsolutePath());
                        if (iconDrawable != null) {
                            setIcon(iconDrawable, j);
                        }
                    } else {
                        // When there is no cached copy, the file is downloaded to that path and
                        // applied later through IconLoadTask.
                        downloadIcon(arrayOfString[j], j, new Handler(),
                                localFile);
                    }
                }
                setIntro(this.appInfo.intro);
                setTitle(this.appInfo.title);
                setDescription(this.appInfo.description);
                setSubtitle(this.appInfo.subtitle);
                setClickListener(this.clickListener);
                setType(this.appInfo.type);
                setVersion(this.appInfo.version);
                showSize((float) this.appInfo.size);

                // The app icon is cached in the same per-app directory with the same naming rule
                // as the screenshots.
                File localFile2 = ComponentUtil.getFile(this.context,
                        Environment.getExternalStorageDirectory() + "/" + str
                                + "/",
                        this.appInfo.iconUrl.substring(this.appInfo.iconUrl
                                .lastIndexOf("/") + 1) + ".dat");
                loadIcon(this.appInfo.iconUrl, localFile2);
                this.loaded = true;
                if ((this.mode == 0) && (this.extraView != null)) {
                    this.extraView.loadRelated();
                }
                // The action button reflects what is on disk or installed at load time.
                updateActionState(this.context);
            }
        }
    }

    public void showSize(float paramFloat) {
        this.sizeView.setText("大小: " + formatSize(paramFloat));
        sizeView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills both the strip and the gallery with the same placeholder drawable repeated paramInt
     * times; 0 gives empty lists.
     */
    public void showPlaceholders(int paramInt) {
        Drawable localDrawable1 = IconFactory.loadDrawable(this.context,
                "EmptyBitmap_Key");
        ArrayList<Drawable> localArrayList = new ArrayList<Drawable>(
                paramInt);
        for (int i = 0; ; i++) {
            if (i >= paramInt) {
                setImages(localArrayList);
                break;
            }
            localArrayList.add(localDrawable1);
        }
    }

    // 更新按钮状态
    public void updateActionState(Context paramContext) {
        if (ComponentUtil.getFile(
                paramContext,
                Environment.getExternalStorageDirectory() + "/"
                        + Constants.ROOT_DIR
                        + this.appInfo.id + "/",
                ComponentUtil.getApkFileName(this.appInfo)).exists()) {
            updateButton("", 2, this.appInfo.id);
        } else if (ComponentUtil.isInstalled(paramContext, this.appInfo.packageName)) {
            updateButton("", 3, this.appInfo.id);
        } else {
            updateButton("", 0, this.appInfo.id);
        }
    }

    /**
     * paramInt must be an index created by showPlaceholders. The gallery and the thumbnail strip
     * are always updated together.
     */
    public void setIcon(Drawable paramDrawable, int paramInt) {
        this.gallery.replaceItem(paramDrawable, paramInt);
        this.ratingView.setThumbnail(paramDrawable, paramInt);
    }

    public void setClickListener(OnClickListener paramOnClickListener) {
        this.clickListener = paramOnClickListener;
    }

    /**
     * Resets the icon and the thumbnails, then reloads immediately through onShow.
     */
    public void setAppInfo(AdInfo paramAdInfo) {
        this.appInfo = paramAdInfo; //切换APP
        this.ratingView.clear();
        this.iconView.setImageResId(android.R.drawable.sym_def_app_icon);
        this.loaded = false;
        onShow();
    }

    public void setDescription(String paramString) {
        this.descriptionView.setText(paramString);
    }

    /**
     * Updates from another app's id are ignored, so stale download progress cannot relabel this
     * view. State codes: 0 is download with tag 1, 1 is in progress with tag 6 and shows rate, 2
     * is install with tag 4, and 3 is open with tag 5. Any other code leaves the button unchanged
     * but is still recorded.
     */
    public void updateButton(String rate, int paramInt1, int paramInt2) {
        if (this.appInfo.id == paramInt2) {
            if (paramInt1 == 0) {
                this.actionButton.setText("免费下载");
                this.actionButton.setTag(Integer.valueOf(1));
            } else if (paramInt1 == 1) {
                this.actionButton.setText("正在下载    " + rate + " %");
                this.actionButton.setTag(Integer.valueOf(6));
            } else if (paramInt1 == 2) {
                this.actionButton.setText("点击安装");
                this.actionButton.setTag(Integer.valueOf(4));
            } else if (paramInt1 == 3) {
                this.actionButton.setText("点击打开");
                this.actionButton.setTag(Integer.valueOf(5));
            }
            this.downloadState = paramInt1;
        }
    }

    public void loadIcon(String url, File file) {
        this.iconView.loadImage(url, file);
    }

    public void setImages(List<Drawable> paramList) { //thumbnail 缩略图
        this.ratingView.setThumbnails(paramList);
        this.gallery.setItems(paramList);
    }

    /**
     * Hides the content entirely while the gallery is shown at the chosen screenshot.
     */
    @Override
    public void onSelected(int paramInt) {
        this.contentLayout.setVisibility(View.GONE);
        this.gallery.setVisibility(View.VISIBLE);
        this.gallery.setSelection(paramInt);
    }

    public void setTitle(String paramString) {
        this.titleView.setText(paramString);
    }

    /**
     * Not a pure query. If the gallery is open, this closes it, restores the content and returns
     * true; otherwise it returns false and changes nothing.
     */
    @Override
    public boolean isShowing() {
        boolean showing = false;
        if ((this.gallery != null)
                && (this.gallery.getVisibility() == View.VISIBLE)) {
            gallery.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            showing = true;
        }
        return showing;
    }

    @Override
    public AdInfo getInfo() {
        return this.appInfo;
    }

    public void setSubtitle(String paramString) {
        this.subtitleView.setText(paramString);
    }

    public void setType(String paramString) {
        this.typeView.setText("类型：" + paramString);
        typeView.setVisibility(View.VISIBLE);
    }

    public void setVersion(String paramString) {
        this.versionView.setText("版本：" + paramString);
        versionView.setVisibility(View.VISIBLE);
    }

    /**
     * The intro is rendered as HTML rather than plain text.
     */
    public void setIntro(String paramString) {
        this.introView.setText(Html.fromHtml(paramString));
    }
}
