/*
 * Runs on the list's handler after a failed or empty fetch: it calls finishLoading on the list if
 * one exists and shows a short toast.
 */
package com.xiaomi.wv.appdetail;

import android.widget.Toast;

class MoreAppsLoadFailedTask implements Runnable{

    final MoreAppsView owner;
    MoreAppsLoadFailedTask(MoreAppsView owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if(owner.listView != null)
            owner.listView.finishLoading();
        Toast.makeText(owner.context, "列表未加载成功，请检查网络！",
                Toast.LENGTH_SHORT).show();
    }
}
