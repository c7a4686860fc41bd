/*
 * Callback handed the ad info when the floating window's no-argument onFinished runs.
 */
package com.xiaomi.wv.appdetail;

import com.xiaomi.wv.download2.AdInfo;

public interface ConfigListener {


    public void onInfoReady(AdInfo info);
}
