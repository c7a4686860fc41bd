/*
 * Contract for querying the showing state and ad info, plus show and exit hooks.
 */
package com.xiaomi.wv.appdetail;

import com.xiaomi.wv.download2.AdInfo;

public interface FloatingController {
    public boolean isShowing();
    public AdInfo getInfo();
    public void onShow();
    public void onExit();

}
