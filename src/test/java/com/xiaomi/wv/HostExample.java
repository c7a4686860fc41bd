/*
 * Walks the steps a host app takes to show a floating ad under Robolectric. It asks
 * AdRequestManager for an ad and fetches the ad's resource package on a ResourceFetcher, waiting
 * for the callback. It then builds a FloatingWindow on a main-looper Handler and taps it. The
 * printed lines trace each stage. The asserts at the end require a resultCode of 1, a successful
 * fetch and a visible MediaOverlayView among the window's children after the tap.
 */
package com.xiaomi.wv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.wv.appdetail.ConfigListener;
import com.xiaomi.wv.appdetail.FloatingWindow;
import com.xiaomi.wv.appdetail.MediaOverlayView;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdListener;
import com.xiaomi.wv.download2.AdRequestManager;
import com.xiaomi.wv.download2.ResourceFetcher;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wvstub.StubAdServer;

/**
 * The README example: plays the host app. Run it with {@code mvn -B test -Dtest=HostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void showFloatingAd() throws Exception {
        // The device (Wi-Fi, SD card) and the stand-in ad server from stubs/, with the library's
        // server setting (Constants.setServer) pointed at it.
        StubAdServer server = TestSupport.setUp();
        System.out.println("stand-in ad server at " + server.baseUrl());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        AdInfo ad = AdRequestManager.getInstance(host).requestAd("host", 6, -1);
        System.out.println("ad " + ad.adId + " \"" + ad.title + "\" resultCode=" + ad.resultCode
                + " showType=" + ad.showType + " package=" + ad.packageName + " size=" + ad.size + "K");

        // The fetcher answers through its callback, possibly on another thread, so the result
        // lands in an AtomicReference; null means no answer yet, and the await below polls for
        // that.
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        new ResourceFetcher(host, ad, (ok, info) -> fetched.set(ok)).start();
        TestSupport.await(() -> fetched.get() != null);
        System.out.println("resource package fetched: " + fetched.get());

        FloatingWindow window = new FloatingWindow(host, ad, new Handler(Looper.getMainLooper()), 0,
                new AdListener() {
                    public void onAdLoaded(Context context, AdInfo adInfo, int state) {
                        System.out.println("ad loaded: " + adInfo.adId);
                    }

                    public void onFailed() {
                        System.out.println("window removed");
                    }
                }, 20, 100, 255, false, new ConfigListener() {
                    public void onInfoReady(AdInfo info) {
                        System.out.println("countdown over for ad " + info.adId);
                    }
                });
        // The condition is already true, so await skips its polling and only runs the main looper
        // idle once, letting the window's posted setup finish before its position and children are
        // printed.
        TestSupport.await(() -> true);
        System.out.println("window shown: attached=" + window.isAttachedToWindow() + " at "
                + window.getPosX() + "," + window.getPosY() + " children=" + window.getChildCount());

        long now = SystemClock.uptimeMillis();
        // The down and the up use the same point 30,110 and are 80 ms apart with no move between
        // them, so the window treats them as a tap and not as a drag.
        window.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 110, 0));
        window.onTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 30, 110, 0));
        // Idles again so that whatever the tap posted has run before the children are inspected.
        TestSupport.await(() -> true);

        MediaOverlayView panel = null;
        // Scans the window's direct children for the MediaOverlayView the tap adds, printing each
        // child's class and visibility along the way; if several match, the last one wins.
        for (int i = 0; i < window.getChildCount(); i++) {
            View child = window.getChildAt(i);
            System.out.println("  child " + child.getClass().getSimpleName() + " visible="
                    + (child.getVisibility() == View.VISIBLE));
            if (child instanceof MediaOverlayView) {
                panel = (MediaOverlayView) child;
            }
        }
        System.out.println("expanded panel shown: " + (panel != null && panel.getVisibility() == View.VISIBLE));
        assertEquals(1, ad.resultCode);
        assertTrue(fetched.get());
        assertTrue(panel != null && panel.getVisibility() == View.VISIBLE);
    }
}
