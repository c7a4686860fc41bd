/*
 * Carries a visibility value onto the handler's thread and applies it to the window there.
 */
package com.xiaomi.wv.appdetail;

class VisibilityPoster implements Runnable {
    final FloatingWindow owner;
    final int visibility;

    VisibilityPoster(FloatingWindow window, int visibility) {
        owner = window;

        this.visibility = visibility;
    }

    @Override
    public void run() {
        owner.applyVisibility(visibility);
    }
}
