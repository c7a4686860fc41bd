/*
 * Builds an app detail screen in code and fills it from an AdInfo. The constructor lays out empty
 * widgets: a header, a scrolling body of texts, screenshots and info rows, and a footer of
 * buttons. A full-screen gallery is stacked above all of these in one container. onShow then loads
 * the current app once: texts from appInfo, the icon from its URL and file, and screenshots from
 * per-app .dat files on external storage, downloading the ones not yet on disk. Each screenshot
 * slot starts as a placeholder that setIcon replaces in the strip and gallery together. Picking a
 * thumbnail opens the gallery, and isShowing or a gallery tap closes it.
 */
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

public class AppDetailView extends LinearLayout implements FloatingController,
        ThumbnailSelectListener {

    /**
     * Kept after construction for file lookups and downloads; IconLoadTask also reaches it through
     * its callback's owner.
     */
    Context context;
    /**
     * The app being shown. onShow reads every text, URL and id from it, and updateButton and
     * IconLoadTask compare against its id. Replacing it through setAppInfo also clears loaded, so
     * the next onShow reloads everything.
     */
    public AdInfo appInfo = null;
    private BackgroundDrawables backgrounds;
    /**
     * Holds everything except the gallery. It is hidden while the gallery is open and shown again
     * when the gallery closes.
     */
    LinearLayout contentLayout;
    private CachedImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private ThumbnailBar thumbnailBar;
    private TextView descriptionView;
    private TextView typeView;
    private TextView versionView;
    private TextView sizeView;
    private TextView firstStatView;
    private TextView secondStatView;
    private TextView introView;
    private OnClickListener clickListener;
    private Button actionButton;
    /**
     * Created only in mode 0; in any other mode it stays null, which onShow checks before loading
     * related apps.
     */
    private RelatedAppsView extraView = null;
    /**
     * Last state accepted by updateButton for the shown app. Only 0 to 3 get a label, and it
     * starts at 0.
     */
    private int downloadState = 0;
    /**
     * Added to the container after contentLayout, so when visible it draws over the whole content
     * layer.
     */
    ImageGallery gallery;
    /**
     * In mode 0 the view adds the related apps list and a "更多" button with tag 3. Any other value
     * shows "分享" with tag 0 instead.
     */
    private int mode;
    /**
     * True once onShow has filled the view for the current appInfo. setAppInfo clears it so that
     * onShow runs the full load again.
     */
    private boolean loaded;

    /**
     * Builds the whole widget tree but shows no app data yet: the info rows stay GONE and the
     * screenshot lists stay empty until onShow. The same click listener goes to all three footer
     * buttons, which carry distinct Integer tags: close 2, action 1 at first, and 3 or 0 for the
     * last button depending on mode. The panel view is used only to build the related apps list in
     * mode 0.
     */
    public AppDetailView(Context paramContext, AdInfo paramAdInfo,
                         int mode, OnClickListener paramOnClickListener,
                         AppPanelView paramAppPanelView) {
        super(paramContext);

        this.context = paramContext;
        this.mode = mode;

        // context must already be assigned here, because BackgroundDrawables reads owner.context
        // to convert the badge corner radius to pixels.
        this.backgrounds = new BackgroundDrawables(this, 1);
        this.appInfo = paramAdInfo;

        setOrientation(VERTICAL);
        // Holds two stacked layers: contentLayout first and the gallery last, so the gallery
        // covers the content whenever it is visible.
        RelativeLayout container = new RelativeLayout(paramContext); // 容器
        addView(container, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.contentLayout = new LinearLayout(paramContext);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setBackgroundColor(Color.WHITE);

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
        // The default icon stays until onShow calls loadIcon, and setAppInfo restores it when the
        // app changes.
        iconView.setImageResId(android.R.drawable.sym_def_app_icon);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 3),
                ComponentUtil.dip2px(paramContext, 5));
        linearLayout.addView(iconView, iconParams);

        LinearLayout titleLayout = new LinearLayout(paramContext);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.leftMargin = 5;
        linearLayout.addView(titleLayout, titleParams);

        // Title
        this.titleView = new TextView(paramContext);
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(18.0F);
        this.titleView.setSingleLine();
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(this.titleView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // Subtitle
        this.subtitleView = new TextView(paramContext);
        this.subtitleView.setTextColor(Color.WHITE);
        this.subtitleView.setTextSize(16.0F);
        this.subtitleView.setSingleLine();
        this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(this.subtitleView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // 评级：随机显示五颗黄星，或四颗黄星加一颗灰星
        LinearLayout stackView = new LinearLayout(paramContext);
        stackView.setPadding(0, ComponentUtil.dip2px(paramContext, 10), ComponentUtil
                .dip2px(paramContext, 2), 0);
        // Drawn once per constructed view and not taken from appInfo, so setAppInfo keeps the same
        // stars. Example: draw 0.7 sets count to 0 and gives five yellow stars; draw 0.3 keeps
        // count at 1 and gives four yellow stars and one gray star.
        double draw = Math.random();
        Drawable yellowDrawable = BitmapCache.createDrawable(paramContext,
                IconFactory.loadBitmap(paramContext, "YellowSatrBitmap_Key"));
        int count = 1;
        if (draw > 0.5) {
            count = 0;
        }

        if (count == 0) {
            // Each star gets its own ImageView, but all the yellow stars share one Drawable
            // instance.
            for (int m = 0; m < 5; m++) {
                ImageView star = new ImageView(paramContext);
                star.setImageDrawable(yellowDrawable);
                stackView.addView(star);
            }
        } else {
            Drawable grayDrawable = BitmapCache.createDrawable(paramContext,
                    IconFactory.loadBitmap(paramContext, "GraySatrBitmap_Key"));
            for (int m = 0; m < 4; m++) {
                ImageView star = new ImageView(paramContext);
                star.setImageDrawable(yellowDrawable);
                stackView.addView(star);
            }
            ImageView grayStar = new ImageView(paramContext);
            grayStar.setImageDrawable(grayDrawable);
            stackView.addView(grayStar);
        }
        linearLayout.addView(stackView);

        // 分割线
        ImageView headerDivider = new ImageView(paramContext);
        headerDivider.setBackgroundColor(-4604739);
        LinearLayout.LayoutParams headerDividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);

        contentLayout.addView(headerDivider, headerDividerParams);

        ScrollView scrollView = new ScrollView(paramContext);
        // Weight 1 lets the scroll area take the height left between the header and the footer,
        // which keeps the footer pinned at the bottom.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);
        this.contentLayout.addView(scrollView, scrollParams);

        LinearLayout bodyLayout = new LinearLayout(paramContext);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding leaves space after the last body item when scrolled to the end.
        bodyLayout.setPadding(0, 0, 0,
                ComponentUtil.dip2px(paramContext, 15));
        scrollView
                .addView(bodyLayout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Description
        this.descriptionView = new TextView(paramContext);
        this.descriptionView.setTextSize(16.0F);
        this.descriptionView.setTextColor(-13352373);
        // scrollParams is changed after the scroll view was added. The view holds this same params
        // object, so the side margins still apply at the next layout.
        scrollParams.leftMargin = (scrollParams.rightMargin = ComponentUtil
                .dip2px(paramContext, 5));
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.topMargin = ComponentUtil.dip2px(paramContext, 4);
        bodyLayout.addView(this.descriptionView, descriptionParams);

        // The screenshot thumbnail strip. Picking a thumbnail calls onSelected, which opens the
        // gallery at that index.
        this.thumbnailBar = new ThumbnailBar(paramContext);
        LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLayout.addView(this.thumbnailBar, thumbnailParams);
        this.thumbnailBar.setListener(this);

        // A row of three fixed tick-and-label items that never depend on appInfo.
        LinearLayout badgeLayout = new LinearLayout(paramContext);
        badgeLayout.setBackgroundDrawable(this.backgrounds.badgeBackground);
        badgeLayout.setGravity(Gravity.CENTER);

        Drawable tickDrawable = BitmapCache.createDrawable(paramContext,
                IconFactory.loadBitmap(paramContext, "TickBitmap_Key"));
        ImageView viewTick1 = new ImageView(paramContext);
        viewTick1.setImageDrawable(tickDrawable);
        ImageView viewTick2 = new ImageView(paramContext);
        viewTick2.setImageDrawable(tickDrawable);
        ImageView viewTick3 = new ImageView(paramContext);
        viewTick3.setImageDrawable(tickDrawable);

        TextView viewText1 = new TextView(paramContext);
        viewText1.setTextColor(Color.WHITE);
        viewText1.setText("已安全认证" + "  ");
        TextView viewText2 = new TextView(paramContext);
        viewText2.setTextColor(Color.WHITE);
        viewText2.setText("无广告" + "  ");
        TextView viewText3 = new TextView(paramContext);
        viewText3.setTextColor(Color.WHITE);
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
        badgeLayout.addView(wrap1);
        badgeLayout.addView(wrap2);
        badgeLayout.addView(wrap3);
        // Reuses thumbnailParams, so the badge row is full width and wraps its height like the
        // strip.
        bodyLayout.addView(badgeLayout, thumbnailParams);

        LinearLayout typeRow = new LinearLayout(paramContext);
        typeRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams typeRowParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        typeRowParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 10), 0, 0);
        bodyLayout.addView(typeRow, typeRowParams);

        // Type
        this.typeView = new TextView(paramContext);
        this.typeView.setTextSize(14.0F);
        this.typeView.setTextColor(-10066330);
        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        typeParams.weight = 1.0F;
        typeRow.addView(this.typeView, typeParams);
        // Hidden until setType fills it. versionView and sizeView follow the same pattern with
        // setVersion and showSize.
        typeView.setVisibility(View.GONE);

        // Holds version and size side by side; weight 1 on each gives them equal halves of the
        // row.
        LinearLayout versionRow = new LinearLayout(paramContext);
        versionRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams versionRowParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        versionRowParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5), 0, 0);
        bodyLayout.addView(versionRow, versionRowParams);

        // 版本
        this.versionView = new TextView(paramContext);
        this.versionView.setTextColor(-10066330);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        versionParams.weight = 1.0F;
        versionRow.addView(this.versionView, versionParams);
        versionView.setVisibility(View.GONE);

        // 大小 size
        this.sizeView = new TextView(paramContext);
        this.sizeView.setTextColor(-10066330);
        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        sizeParams.weight = 1.0F;
        versionRow.addView(this.sizeView, sizeParams);
        sizeView.setVisibility(View.GONE);

        // Two equal-weight stat views that start hidden, like the other info rows.
        LinearLayout statRow = new LinearLayout(paramContext);
        statRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams statRowParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        statRowParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5), 0,
                ComponentUtil.dip2px(paramContext, 5));
        bodyLayout.addView(statRow, statRowParams);

        this.firstStatView = new TextView(paramContext);
        this.firstStatView.setTextColor(-10066330);
        LinearLayout.LayoutParams firstStatParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        firstStatParams.weight = 1.0F;
        statRow.addView(this.firstStatView, firstStatParams);
        firstStatView.setVisibility(View.GONE);

        this.secondStatView = new TextView(paramContext);
        this.secondStatView.setTextColor(-10066330);
        LinearLayout.LayoutParams secondStatParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        secondStatParams.weight = 1.0F;
        statRow.addView(this.secondStatView, secondStatParams);
        secondStatView.setVisibility(View.GONE);

        // The intro block is a divider, a fixed heading, then introView, which setIntro fills with
        // HTML-rendered text.
        LinearLayout introLayout = new LinearLayout(paramContext);
        introLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.addView(introLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        introLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView introDivider = new ImageView(paramContext);
        introDivider.setBackgroundColor(-4604739);
        introLayout.addView(introDivider, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));

        LinearLayout.LayoutParams introTitleParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        TextView introTitle = new TextView(paramContext);
        introTitle.setText("软件介绍");
        introTitle.setTextSize(16.0F);

        introTitle.setTextColor(-16477987);
        introTitle.setPadding(ComponentUtil.dip2px(paramContext, 5), 0, 0, 0);
        introLayout.addView(introTitle, introTitleParams);
        this.introView = new TextView(paramContext);
        this.introView.setTextSize(15.0F);
        this.introView.setLineSpacing(ComponentUtil.dip2px(paramContext, 5), 1.0F);
        this.introView.setTextColor(-10066330);
        LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        introParams.leftMargin = (introParams.rightMargin = ComponentUtil
                .dip2px(paramContext, 5));
        introLayout.addView(this.introView, introParams);

        // Related apps sit at the end of the scrolling body, and their data loads only after
        // onShow has filled this view.
        if (this.mode == 0) {
            this.extraView = new RelatedAppsView(paramContext, paramAdInfo,
                    paramAppPanelView);
            bodyLayout.addView(this.extraView, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        ImageView footerDivider = new ImageView(paramContext);
        footerDivider.setBackgroundColor(-4604739); //分割线
        LinearLayout.LayoutParams footerDividerParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 1);
        // This divider is added to contentLayout outside the scroll view, so it stays fixed
        // directly above the footer.
        contentLayout.addView(footerDivider, footerDividerParams);

        FrameLayout footer = new FrameLayout(paramContext);
        footer.setBackgroundColor(color);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.BOTTOM;
        contentLayout.addView(footer, footerParams);

        LinearLayout buttonBar = new LinearLayout(paramContext);
        buttonBar.setGravity(Gravity.CENTER);
        footer.addView(buttonBar);
        footer.setBackgroundDrawable(this.backgrounds.footerBackground);

        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.CENTER;

        closeParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 7), ComponentUtil.dip2px(
                        paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5));
        Button closeButton = new Button(paramContext);
        closeButton.setText("关闭");
        // Tag 2 identifies the close button to the shared listener, which receives the clicked
        // view.
        closeButton.setTag(Integer.valueOf(2));
        // Removing the default button background leaves only the label over the footer background.
        closeButton.setBackgroundResource(0);

        buttonBar.addView(closeButton, closeParams);
        closeButton.setOnClickListener(paramOnClickListener);

        GradientDrawable pressedShape = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                -16482088, -16477987, -16342556});
        pressedShape.setCornerRadius(ComponentUtil.dip2px(
                paramContext, 5));
        pressedShape.setSize(ComponentUtil.dip2px(paramContext, 30),
                ComponentUtil.dip2px(paramContext, 40));
        pressedShape.setState(new int[]{android.R.attr.state_enabled});
        GradientDrawable enabledShape = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                -16482088, -16477987, -16342556});
        enabledShape.setCornerRadius(ComponentUtil.dip2px(
                paramContext, 5));
        enabledShape.setSize(ComponentUtil.dip2px(paramContext, 30),
                ComponentUtil.dip2px(paramContext, 40));
        enabledShape.setState(new int[]{android.R.attr.state_pressed});
        // The pressed entry must come before the enabled one. StateListDrawable uses the first
        // entry whose states match, and a pressed button is also enabled, so the reverse order
        // would never show the pressed shape.
        StateListDrawable actionBackground = new StateListDrawable();
        actionBackground.addState(new int[]{android.R.attr.state_pressed},
                pressedShape);
        actionBackground.addState(new int[]{android.R.attr.state_enabled},
                enabledShape);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5));
        actionParams.gravity = Gravity.CENTER;
        // Weight 1 gives the action button the row's free width between the close button and the
        // more/share button.
        actionParams.weight = 1.0F;
        this.actionButton = new Button(paramContext);
        this.actionButton.setGravity(Gravity.CENTER);
        this.actionButton.setText("免费下载");
        this.actionButton.setTextColor(Color.WHITE);
        this.actionButton.setTextSize(20.0F);
        this.actionButton.setBackgroundDrawable(actionBackground);

        // Tag 1 matches updateButton's state 0. updateButton later rewrites both label and tag as
        // the download state changes, so the tag always reflects the current state.
        this.actionButton.setTag(Integer.valueOf(1));
        this.actionButton.setOnClickListener(paramOnClickListener);
        buttonBar.addView(this.actionButton, actionParams);
        LinearLayout.LayoutParams moreOrShareParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreOrShareParams.setMargins(ComponentUtil.dip2px(paramContext, 5),
                ComponentUtil.dip2px(paramContext, 7), ComponentUtil.dip2px(
                        paramContext, 5), ComponentUtil.dip2px(
                        paramContext, 5));
        moreOrShareParams.gravity = Gravity.CENTER;

        Button moreOrShareButton = new Button(paramContext);
        if (this.mode == 0) {
            moreOrShareButton.setText("更多");
            moreOrShareButton.setTag(Integer.valueOf(3));
        } else {
            moreOrShareButton.setText("分享");
            moreOrShareButton.setTag(Integer.valueOf(0));
        }
        moreOrShareButton.setBackgroundResource(0);
        buttonBar.addView(moreOrShareButton, moreOrShareParams);
        moreOrShareButton.setOnClickListener(paramOnClickListener);

        this.gallery = new ImageGallery(paramContext, LayoutParams.FILL_PARENT);
        this.gallery.setSpacing(10);
        this.gallery.setBackgroundColor(-805306368);
        this.gallery.setPadding(0, 10, 0, 20);
        this.gallery.setUnselectedAlpha(1.1F);
        // Two bitmaps loaded by key are handed to the gallery as its indicator images.
        this.gallery.setIndicatorBitmaps(
                IconFactory.loadBitmap(paramContext, "WhiteSpotBitmap_Key"),
                IconFactory.loadBitmap(paramContext, "BlueSpotBitmap_Key"));
        RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        galleryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        galleryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        container.addView(this.gallery, galleryParams); //ImageGallery
        // Starts hidden. onSelected shows it at the chosen index, and isShowing or
        // GalleryCloseListener hides it again.
        this.gallery.setVisibility(GONE);
        this.gallery.setFadingEdgeLength(0);
        this.gallery
                .setOnItemClickListener(new GalleryCloseListener(this));
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 1);
        ImageView iv = new ImageView(paramContext);
        iv.setBackgroundColor(Color.TRANSPARENT);
        borderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        borderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(iv, borderParams);
    }

    /**
     * index is the screenshot index and is handed back through onComplete. The new Handler
     * binds to the calling thread's looper, so the result is applied on that thread.
     */
    private void downloadIcon(String url, int index, Handler handler,
                              File file) {
        // Passes on the File whose absence led here, together with the slot index, so a later load
        // can fill the matching placeholder through setIcon.
        FileDownloader.getInstance().download(this.context, url,
                index, new IconDownloadCallback(this, handler),
                file);
    }

    /**
     * Takes a size in K. Up to 1024 it rounds up to whole K; above that it converts to M and
     * truncates, not rounds, to two decimals. Examples: 300.2 gives "301K", 1024 gives "1024K",
     * 1025 gives "1.0M", and 1536 gives "1.5M". For 2048.5, the value 2048.5/1024*100 is about
     * 200.05, cut to 200, giving "2.0M".
     */
    private String formatSize(float size) {
        if (size > 1024f) {
            return (int) (size / 1024f * 100f) / 100f + "M";
        }
        return (int) Math.ceil(size) + "K";
    }

    /**
     * Does nothing, so leaving keeps loaded and every filled widget as they are.
     */
    @Override
    public void onExit() {
    }

    /**
     * The full load runs only while loaded is false, so repeated calls for the same app do
     * nothing. Placeholders are set before any storage check. Texts, the icon and the loaded flag
     * are set only when external storage is mounted. Without it, only placeholders appear and
     * loaded stays false, so the next onShow tries again.
     */
    @Override
    public void onShow() {
        if (!this.loaded) {  //如果图片没有加载
            String[] screenshotUrls = ComponentUtil.split(this.appInfo.screenshotUrls, ";");
            int count = 0;
            // A null split result leaves count at 0, so no placeholders are set and the loop below
            // does nothing.
            if (screenshotUrls != null) {
                count = screenshotUrls.length;
                showPlaceholders(count);
            }
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String appDir = Constants.ROOT_DIR
                        + this.appInfo.id;
                for (int j = 0; j < count; j++) {
                    // The file name is the URL's last path segment plus ".dat", inside ROOT_DIR
                    // plus the app id under external storage. A URL ending in /img/s1.png maps to
                    // s1.png.dat.
                    File screenshotFile = ComponentUtil.getFile(this.context,
                            Environment.getExternalStorageDirectory() + "/"
                                    + appDir + "/",
                            screenshotUrls[j].substring(screenshotUrls[j]
                                    .lastIndexOf("/") + 1) + ".dat");

                    // A file already on disk is decoded right away, and a null decode leaves the
                    // placeholder in place. If the file is not on disk, a download starts with a
                    // Handler bound to the calling thread.
                    if (screenshotFile.exists()) {
                        Drawable iconDrawable = BitmapCache.loadDrawable(
                                this.context, screenshotFile.getAbsolutePath());
                        if (iconDrawable != null) {
                            setIcon(iconDrawable, j);
                        }
                    } else {
                        downloadIcon(screenshotUrls[j], j, new Handler(),
                                screenshotFile);
                    }
                }
                setIntro(this.appInfo.intro);
                setTitle(this.appInfo.title);
                setDescription(this.appInfo.description);
                setSubtitle(this.appInfo.subtitle);
                setClickListener(this.clickListener);
                setType(this.appInfo.type);
                setVersion(this.appInfo.version);
                showSize(this.appInfo.size);

                // The icon uses the same naming rule as the screenshots: last path segment plus
                // ".dat" in the same app folder.
                File iconFile = ComponentUtil.getFile(this.context,
                        Environment.getExternalStorageDirectory() + "/" + appDir
                                + "/",
                        this.appInfo.iconUrl.substring(this.appInfo.iconUrl
                                .lastIndexOf("/") + 1) + ".dat");
                loadIcon(this.appInfo.iconUrl, iconFile);
                this.loaded = true;
                // Related apps load only after loaded is set, and only in mode 0 where extraView
                // exists.
                if ((this.mode == 0) && (this.extraView != null)) {
                    this.extraView.loadRelated();
                }
                updateActionState(this.context);
            }
        }
    }

    /**
     * size is in K, as formatSize expects. This also unhides the size row, which starts GONE.
     */
    public void showSize(float size) {
        this.sizeView.setText("大小: " + formatSize(size));
        sizeView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills both the strip and the gallery with the same placeholder drawable repeated count
     * times; 0 gives empty lists.
     */
    public void showPlaceholders(int count) {
        Drawable placeholder = IconFactory.loadDrawable(this.context,
                "EmptyBitmap_Key");
        ArrayList<Drawable> placeholders = new ArrayList<Drawable>(
                count);
        for (int i = 0; i < count; i++) {
            placeholders.add(placeholder);
        }
        setImages(placeholders);
    }

    // 更新按钮状态
    public void updateActionState(Context context) {
        if (ComponentUtil.getFile(
                context,
                Environment.getExternalStorageDirectory() + "/"
                        + Constants.ROOT_DIR
                        + this.appInfo.id + "/",
                ComponentUtil.getApkFileName(this.appInfo)).exists()) {
            updateButton("", 2, this.appInfo.id);
        } else if (ComponentUtil.isInstalled(context, this.appInfo.packageName)) {
            updateButton("", 3, this.appInfo.id);
        } else {
            updateButton("", 0, this.appInfo.id);
        }
    }

    /**
     * index must be an index created by showPlaceholders. The gallery and the thumbnail strip
     * are always updated together.
     */
    public void setIcon(Drawable drawable, int index) {
        this.gallery.replaceItem(drawable, index);
        this.thumbnailBar.setThumbnail(drawable, index);
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Only the strip is cleared here. onShow's showPlaceholders then resets both the strip and the
     * gallery to the new screenshot count, and loadIcon replaces the default icon.
     */
    public void setAppInfo(AdInfo info) {
        this.appInfo = info; //切换APP
        this.thumbnailBar.clear();
        this.iconView.setImageResId(android.R.drawable.sym_def_app_icon);
        this.loaded = false;
        onShow();
    }

    public void setDescription(String description) {
        this.descriptionView.setText(description);
    }

    /**
     * Ignores calls whose appId is not the shown app's, so updates carrying an earlier app's id
     * after setAppInfo leave the button alone. State 0 sets tag 1, state 1 sets tag 6 with the
     * rate as a percent, state 2 sets tag 4, and state 3 sets tag 5. Any other state keeps the
     * label and tag but is still stored in downloadState. Example: ("42", 1, id) shows "正在下载    42
     * %".
     */
    public void updateButton(String rate, int state, int appId) {
        if (this.appInfo.id == appId) {
            if (state == 0) {
                this.actionButton.setText("免费下载");
                this.actionButton.setTag(Integer.valueOf(1));
            } else if (state == 1) {
                this.actionButton.setText("正在下载    " + rate + " %");
                this.actionButton.setTag(Integer.valueOf(6));
            } else if (state == 2) {
                this.actionButton.setText("点击安装");
                this.actionButton.setTag(Integer.valueOf(4));
            } else if (state == 3) {
                this.actionButton.setText("点击打开");
                this.actionButton.setTag(Integer.valueOf(5));
            }
            this.downloadState = state;
        }
    }

    public void loadIcon(String url, File file) {
        this.iconView.loadImage(url, file);
    }

    /**
     * Both widgets receive the same list, so index i means the same screenshot in each; setIcon
     * relies on this.
     */
    public void setImages(List<Drawable> images) { //thumbnail 缩略图
        this.thumbnailBar.setThumbnails(images);
        this.gallery.setItems(images);
    }

    /**
     * The gallery opens at the picked index and covers the container, while the content layer is
     * hidden.
     */
    @Override
    public void onSelected(int index) {
        this.contentLayout.setVisibility(View.GONE);
        this.gallery.setVisibility(View.VISIBLE);
        this.gallery.setSelection(index);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * This call also closes the gallery. When the gallery is visible it hides it, shows the
     * content again and returns true. Otherwise it changes nothing and returns false.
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

    public void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
    }

    public void setType(String type) {
        this.typeView.setText("类型：" + type);
        typeView.setVisibility(View.VISIBLE);
    }

    public void setVersion(String version) {
        this.versionView.setText("版本：" + version);
        versionView.setVisibility(View.VISIBLE);
    }

    /**
     * intro is parsed as HTML, so markup in appInfo.intro renders as styled text instead of
     * appearing literally.
     */
    public void setIntro(String intro) {
        this.introView.setText(Html.fromHtml(intro));
    }
}
