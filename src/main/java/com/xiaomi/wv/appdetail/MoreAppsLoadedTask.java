package com.xiaomi.wv.appdetail;

import android.view.View;

class MoreAppsLoadedTask implements Runnable {

    final MoreAppsLoadTask task;
    MoreAppsLoadedTask(MoreAppsLoadTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.owner.listView.refreshAdapter();
        task.owner.listView.finishLoading();

        if(task.mode == 0) {
            task.owner.listView.setVisibility(View.VISIBLE);
            task.owner.loadingContainer.setVisibility(View.GONE);
            task.owner.finished = true;
        }
    }
}
