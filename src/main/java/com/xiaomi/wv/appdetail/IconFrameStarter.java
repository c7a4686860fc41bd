/*
 * Posted by initIcon in frame mode: it clears the static icon image and starts the idle frame
 * animation as the icon view's background, at the window's alpha.
 */
package com.xiaomi.wv.appdetail;

class IconFrameStarter implements Runnable {
    final FloatingWindow owner;

    IconFrameStarter(FloatingWindow window) {
        owner = window;
    }

    @Override
    public void run() {
        owner.iconView.setImageDrawable(null);
        owner.iconAnimation.setAlpha(owner.alpha);
        owner.iconView.setBackgroundDrawable(owner.iconAnimation);
        if (owner.iconAnimation != null && owner.iconAnimation.isRunning()) {
            owner.iconAnimation.stop();
        }
        owner.iconAnimation.start();
    }
}
