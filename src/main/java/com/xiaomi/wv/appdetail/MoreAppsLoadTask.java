/*
 * Fetches one page of apps on a worker thread and hands it to the UI thread. It refreshes session
 * 2, then requests with that session id, the view's type as text, and pageIndex as the offset.
 * Afterwards it advances pageIndex by the number received and copies the first entry's state,
 * which hasMore tests. mode passes through to MoreAppsLoadedTask, where 0 marks the first load.
 */
package com.xiaomi.wv.appdetail;

import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdRequestManager;
import com.xiaomi.wv.download2.AdStatusReporter;

class MoreAppsLoadTask implements Runnable {
    final MoreAppsView owner;
    final int mode;

    MoreAppsLoadTask(MoreAppsView owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }
    @Override
    public void run() {
        this.owner.loading = true;
        AdStatusReporter.updateSession(this.owner.context, 2);
        String sessionId = AdStatusReporter.getSessionId(this.owner.context, 2);
        AdRequestManager requester = AdRequestManager.getInstance(this.owner.context);

        AdInfo[] adInfos = requester.requestAdListWithCount(
                sessionId, 4, this.owner.type + "", this.owner.pageIndex);

        if (adInfos != null && adInfos.length > 0) {
            // For example, pageIndex 0 and four results make the next request start at 4.
            this.owner.pageIndex += adInfos.length;
            this.owner.state = adInfos[0].state;
            this.owner.handler.post(new MoreAppsLoadedTask(this, adInfos));
        } else {
            // A null or empty result counts as failure and leaves pageIndex and state unchanged,
            // so a later load retries the same offset.
            this.owner.showLoadFailed();
        }
        this.owner.loading = false;
    }
}
