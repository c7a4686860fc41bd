/*
 * Hands every message this handler receives to the panel's onProgressMessage, on the Looper the
 * handler was created on.
 */
package com.xiaomi.wv.appdetail;

import android.os.Handler;
import android.os.Message;

class PanelMessageHandler extends Handler {

    final AppPanelView panel;

    PanelMessageHandler(AppPanelView panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        panel.onProgressMessage(msg);
    }
}
