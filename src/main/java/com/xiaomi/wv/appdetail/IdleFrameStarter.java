/*
 * Posted by switchToIdle once fetched frames are loaded: if both the icon view and the idle frames
 * exist, it sets frame mode 2 and replaces the static icon with the frame animation as the
 * background.
 */
package com.xiaomi.wv.appdetail;

class IdleFrameStarter implements Runnable {
    final FloatingWindow owner;

    IdleFrameStarter(FloatingWindow window) {
        owner = window;
    }

    @Override
    public void run() {
        if (owner.iconView != null && owner.iconAnimation != null) {
            owner.animMode = 2;
            owner.iconView.setImageDrawable(null);
            owner.iconAnimation.setAlpha(owner.alpha);
            owner.iconView.setBackgroundDrawable(owner.iconAnimation);
            if (owner.iconAnimation != null && owner.iconAnimation.isRunning()) {
                owner.iconAnimation.stop();
            }
            owner.iconAnimation.start();
        }
    }
}
