/*
 * Posted task that gives the window's expand frames to its panel, sets frame mode 2, then reloads
 * a separate copy of those frames into the window.
 */
package com.xiaomi.wv.appdetail;

class ExpandFrameSwitcher implements Runnable {
    final FloatingWindow owner;

    ExpandFrameSwitcher(FloatingWindow window) {
        owner = window;
    }

    @Override
    public void run() {
        if (owner.playPanel != null && owner.expandAnimation != null) {
            System.out.println("------------");
            owner.animMode = 2;
            owner.playPanel.setAnimation(owner.expandAnimation);
            owner.expandAnimation = owner.loadExpandFrames();
        }
    }
}
