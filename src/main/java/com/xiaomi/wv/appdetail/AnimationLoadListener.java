/*
 * Fetch-completion callback that, whatever the outcome, reloads the owner's frame animations by
 * show type: type 1 switches to idle then expand frames, type 2 only idle, type 3 only expand.
 */
package com.xiaomi.wv.appdetail;

import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.ResultListener;

class AnimationLoadListener implements ResultListener {
    final FloatingWindow owner;

    AnimationLoadListener(FloatingWindow window) {
        owner = window;
    }

    @Override
    public void onResult(boolean success, AdInfo info) {
        if (owner.info.showType == 1) {
            owner.switchToIdle();
            owner.switchToExpand();
        } else if (owner.info.showType == 2) {
            owner.switchToIdle();
        }  else if (owner.info.showType == 3) {
            owner.switchToExpand();
        }
    }
}
