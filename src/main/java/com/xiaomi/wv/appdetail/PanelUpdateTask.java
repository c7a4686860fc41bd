/*
 * Carries one updated app so that refreshApp runs on the handler's thread once postAppUpdate posts
 * this task.
 */
package com.xiaomi.wv.appdetail;

import com.xiaomi.wv.download2.AdInfo;

class PanelUpdateTask implements Runnable {

    final AppPanelView panel;
    final AdInfo app;

    PanelUpdateTask(AppPanelView panel, AdInfo app) {
        this.panel = panel;
        this.app = app;
    }
    @Override
    public void run() {
        panel.refreshApp(app);
    }
}
