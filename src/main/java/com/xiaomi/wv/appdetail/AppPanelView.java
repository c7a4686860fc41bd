/*
 * Hosts a floating app panel that moves between a first detail page, a second detail page and a
 * more-apps list by changing their visibility. pageState records which view is current and where
 * back and cancel lead. A spinner fills the panel until the first onShow builds the pages, so
 * switchPage and onClick expect onShow to have run. Download progress arrives as Messages on
 * PanelMessageHandler, and app updates come through AppUpdateRegistry and are reposted onto the
 * same handler. Both paths update the buttons on both detail pages under the object lock until
 * onExit marks the panel destroyed.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.xiaomi.wv.AppUpdateListener;
import com.xiaomi.wv.AppUpdateRegistry;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.Constants;
import com.xiaomi.wv.download2.DownloadNotifier;
import com.xiaomi.wv.inter.JavaInterCallback;

public class AppPanelView extends LinearLayout implements View.OnClickListener, FloatingController, AppUpdateListener {

    private AppDetailView firstPage = null;
    private AppDetailView secondPage = null;
    private MoreAppsView moreAppsView = null;
    public AdInfo app = null;
    // 0: main page, 1: app detail, 2: more apps list, 3: app detail opened from the list
    public int pageState = 0;
    private Context context;
    private JavaInterCallback callback;
    private LinearLayout loadingView = null;
    /**
     * The pages are built lazily, and only by the first onShow.
     */
    private boolean firstShow = true;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * panel, so progress messages and update tasks run there.
     */
    private Handler handler = new PanelMessageHandler(this);
    /**
     * onExit sets this flag. onProgressMessage and refreshApp check it under the same lock and
     * ignore anything that arrives afterwards.
     */
    private boolean destroyed = false;


    public AppPanelView(Context context, JavaInterCallback callback, AdInfo app) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.app = app;
        // Registering here means updates and progress can arrive before onShow has built the
        // pages. Those calls then reach null page fields, and their exception is caught and
        // dropped.
        AppUpdateRegistry.register(this);
        DownloadNotifier.setHandler(handler);
        initLoading();
    }

    @Override
    public void onShow() {
        if (firstShow) {

            firstShow = false;

            // Both detail pages start on the panel's app; secondPage is pointed at other apps
            // later through setAppInfo. The list loads the catalog of app.id.
            firstPage = new AppDetailView(context, app, 0, this, this);
            secondPage = new AppDetailView(context, app, 1, this, this);
            moreAppsView = new MoreAppsView(context, app.id, this);

            addView(firstPage, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            addView(secondPage, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            addView(moreAppsView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            secondPage.setVisibility(GONE);
            moreAppsView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
            // The spinner is hidden and removed in the same branch that builds the pages, so this
            // happens only once.
            removeView(loadingView);
        }
        // firstPage.onShow runs on every show, not only the first.
        firstPage.onShow();
    }

    /**
     * Afterwards exactly one page is visible. States 1 and 3 both show secondPage and differ only
     * in where back and cancel go: state 1 returns to page 0, state 3 to the list. A value outside
     * 0 to 3 changes nothing.
     */
    public void switchPage(int page) {
        if (page == 0) {
            secondPage.setVisibility(GONE);
            moreAppsView.setVisibility(GONE);
            firstPage.setVisibility(VISIBLE);
            pageState = 0;

        } else if (page == 1) {
            secondPage.setVisibility(VISIBLE);
            moreAppsView.setVisibility(GONE);
            firstPage.setVisibility(GONE);
            pageState = 1;
        } else if (page == 2) {
            secondPage.setVisibility(GONE);
            moreAppsView.setVisibility(VISIBLE);
            firstPage.setVisibility(GONE);
            pageState = 2;
        } else if (page == 3) {
            secondPage.setVisibility(VISIBLE);
            moreAppsView.setVisibility(GONE);
            firstPage.setVisibility(GONE);
            pageState = 3;
        }
    }


    /**
     * The button status is picked in order: an error outranks completion, and completion outranks
     * progress. For example, a bundle with both KEY_ERROR and KEY_COMPLETE true yields status 0. A
     * missing id gives -1 and missing progress gives 0. Both detail pages are told whichever page
     * is visible.
     */
    public synchronized void onProgressMessage(Message msg) {
        try {
            if (this.destroyed) return;
            Bundle bundle = msg.getData();
            int appId = bundle.getInt(Constants.KEY_APP_ID, -1);
            boolean failed = bundle.getBoolean(Constants.KEY_ERROR, false);
            boolean completed = bundle.getBoolean(Constants.KEY_COMPLETE, false);
            int progress = bundle.getInt(Constants.KEY_PROGRESS, 0);
            if (failed) {
                this.firstPage.updateButton(progress + "", 0, appId);
                this.secondPage.updateButton(progress + "", 0, appId);
            } else if (completed) {
                this.firstPage.updateButton(progress + "", 2, appId);
                this.secondPage.updateButton(progress + "", 2, appId);
            } else {
                this.firstPage.updateButton(progress + "", 1, appId);
                this.secondPage.updateButton(progress + "", 1, appId);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void postAppUpdate(AdInfo app) {
        // Posting moves refreshApp onto the handler's thread, whatever thread calls postAppUpdate.
        this.handler.post(new PanelUpdateTask(this, app));
    }

    public void selectMoreApps(int catalogId) {
        this.switchPage(2);
        // MoreAppsView.reload starts a fetch only until the first page has arrived, so re-entering
        // the list keeps what was already loaded.
        this.moreAppsView.reload();
        callback.updateClickState(2, catalogId, 0);
    }

    public void showAppDetail(AdInfo adInfo) {
        this.switchPage(1);
        this.secondPage.setAppInfo(adInfo);
        callback.updateClickState(1, adInfo.id, 0);
    }


    /**
     * Handles a back step and returns true when the panel used it to move between its own pages.
     * In states 1 and 3, the panel leaves secondPage only when that page reports it has no more to
     * go back through. For example, in state 3 it moves to the list and returns true, and a second
     * call from state 2 moves to page 0. Only an unknown state returns false outright.
     */
    @Override
    public boolean isShowing() {
        boolean showing = true;
        if (pageState == 0) {
            showing = firstPage.isShowing();
        } else if (pageState == 1) {
            if (!secondPage.isShowing()) {
                this.switchPage(0);
            }
        } else if (pageState == 2) {
            this.switchPage(0);
        } else if (pageState == 3) {
            if (!secondPage.isShowing()) {
                this.switchPage(2);
            }
        } else {
            showing = false;
        }
        return showing;
    }

    @Override
    public AdInfo getInfo() {
        // In states 1 and 3 the visible page is secondPage, so its app is the current one.
        if (pageState == 1 || pageState == 3) {
            return secondPage.getInfo();
        } else {
            return app;
        }
    }

    public void showUpdateDetail(AdInfo info) {
        switchPage(3);
        this.secondPage.setAppInfo(info);
        callback.updateClickState(2, info.id, 1);
    }

    @Override
    public synchronized void onExit() {
        // Only the flag is set; the views and the registry entry stay as they are.
        destroyed = true;
    }

    public synchronized void refreshApp(AdInfo app) {
        try {
            if (this.destroyed) return;
            this.firstPage.updateButton("", 3, app.id);
            this.secondPage.updateButton("", 3, app.id);
        } catch (Exception e) {
        }
    }

    /**
     * Called from the constructor. The spinner fills the panel until the first onShow removes it.
     */
    public void initLoading() {
        loadingView = new LinearLayout(context);
        this.addView(loadingView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        loadingView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams pbLParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setPadding(0, ComponentUtil.dip2px(context, 40), 0, ComponentUtil.dip2px(context, 40));
        loadingView.addView(progressBar, pbLParams);
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed, so every view given this listener needs an Integer tag.
        int idx = (Integer) v.getTag();
        switch (idx) {
            case 0: {
                AdInfo curApp = app;
                // In the two states that show secondPage, the action targets the app shown there;
                // otherwise it targets the panel's own app.
                if (pageState == 1 || pageState == 3) {
                    curApp = secondPage.appInfo;
                }
                ComponentUtil.openApp(context, curApp);
                break;
            }
            case 1: {
                // 状态下载或继续
                if (pageState == 0) {
                    callback.download(app.url, app.name,
                            app.packageName, app.id, app.iconUrl, 6, 0);
                    callback.exit();
                } else if (pageState == 1) {
                    // download
                    callback.download(secondPage.appInfo.url, secondPage.appInfo.name,
                            secondPage.appInfo.packageName, secondPage.appInfo.id, secondPage.appInfo.iconUrl, 1, 1);
                    switchPage(0);
                } else if (pageState == 3) {
                    // 更新
                    callback.download(secondPage.appInfo.url, secondPage.appInfo.name,
                            secondPage.appInfo.packageName, secondPage.appInfo.id, secondPage.appInfo.iconUrl, 2, 2);
                    switchPage(2);
                }
                break;
            }
            case 2: {
                // 状态取消
                if (pageState == 0) {
                    callback.exit();
                } else if (pageState == 1) {
                    switchPage(0);
                } else if (pageState == 3) {
                    switchPage(2);
                } else {
                    callback.exit();
                }
                break;
            }
            case 3: {
                // 更多应用
                selectMoreApps(app.id);
                break;
            }
            case 4: {
                // view
                if (pageState == 1 || pageState == 3) {
                    // The APK path is the external storage root, then ROOT_DIR, then the app id as
                    // a folder. getFile is called with the same path and name before installApk.
                    String path = Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + secondPage.appInfo.id + "/";
                    String fileName = ComponentUtil.getApkFileName(secondPage.appInfo);
                    ComponentUtil.getFile(context, path, fileName);
                    ComponentUtil.installApk(context, path + fileName, secondPage.appInfo.url, new Handler());
                } else {
                    String path = Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + app.id + "/";
                    String fileName = ComponentUtil.getApkFileName(app);
                    ComponentUtil.getFile(context, path, fileName);
                    ComponentUtil.installApk(context, path + fileName, app.url, new Handler());
                }
                break;
            }
            case 5: {
                // browser
                if (pageState == 1 || pageState == 3) {
                    ComponentUtil.openBrowser(context, secondPage.appInfo.url);
                } else {
                    ComponentUtil.openBrowser(context, app.url);
                }
                break;
            }
        }
    }
}
