/*
 * Runnable that, when run, restarts the overlay's stored frame animation through setAnimation.
 */
package com.xiaomi.wv.appdetail;

class AnimationStarter
  implements Runnable
{
  final MediaOverlayView overlay;

  AnimationStarter(MediaOverlayView overlay)
  {
    this.overlay = overlay;
  }

  @Override
  public void run()
  {
    this.overlay.setAnimation(this.overlay.animation);
  }
}
