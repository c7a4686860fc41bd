/*
 * Countdown timer that sets its target view to VISIBLE once the full delay ends; onTick is empty,
 * so intermediate ticks have no effect.
 */
package com.xiaomi.wv.appdetail;

import android.os.CountDownTimer;
import android.view.View;

class DelayedShowTimer extends CountDownTimer
{
    final MediaOverlayView overlay;

    final View target;

    DelayedShowTimer(MediaOverlayView overlay, long millisInFuture, long countDownInterval, View target)
    {
        super(millisInFuture, countDownInterval);
        this.overlay = overlay;
        this.target = target;
    }

    @Override
    public void onFinish()
    {
        this.target.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
    }
}
