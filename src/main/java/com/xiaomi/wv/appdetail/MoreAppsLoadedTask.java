/*
 * Applies a fetched page on the UI thread: it appends the apps, then refreshes the list and ends
 * its loading. On the first load (mode 0) it also swaps the spinner for the list and sets
 * finished, which stops reload from fetching again.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;

import com.xiaomi.wv.download2.AdInfo;

class MoreAppsLoadedTask implements Runnable {

    final MoreAppsLoadTask task;
    final AdInfo[] adInfos;
    MoreAppsLoadedTask(MoreAppsLoadTask task, AdInfo[] adInfos) {
        this.task = task;
        this.adInfos = adInfos;
    }
    @Override
    public void run() {
        // The adapter's list changes here, on the UI thread, just before the list is told.
        for (int i = 0; i < adInfos.length; i++) {
            task.owner.apps.add(adInfos[i]);
        }
        task.owner.listView.refreshAdapter();
        task.owner.listView.finishLoading();

        if(task.mode == 0) {
            task.owner.listView.setVisibility(View.VISIBLE);
            task.owner.loadingContainer.setVisibility(View.GONE);
            task.owner.finished = true;
        }
    }
}
