/*
 * Drives FloatingWindow through touch handling, icon and panel animations, audio, host lifecycle
 * and removal. Each test fetches a test ad, unpacks its resource package through ResourceFetcher
 * and builds a window at x 10, y 20. It then inspects the window's package-visible fields and the
 * shadow WindowManager's list of added views. Looper time is advanced with idleFor for posted
 * animation steps, real sleeps cover timers that run on the wall clock, and report tags sent to
 * the server are awaited.
 */
package com.xiaomi.wv.appdetail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.wv.MDActivity;
import com.xiaomi.wv.TestSupport;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdListener;
import com.xiaomi.wv.download2.AdRequestManager;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.ResourceFetcher;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import wvstub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private StubAdServer server;
    private Application app;
    /**
     * Counts onFailed calls; closeCollapsesOrRemoves ties each removal of a window to one
     * increment.
     */
    private final AtomicInteger failed = new AtomicInteger();
    /**
     * Receives the AdInfo passed to the ConfigListener through ready::set; it stays null until the
     * countdown ends.
     */
    private final AtomicReference<AdInfo> ready = new AtomicReference<>();
    private final AdListener adListener = new AdListener() {
        public void onAdLoaded(Context c, AdInfo a, int s) {
        }

        public void onFailed() {
            failed.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The ad from the stand-in with its resource package unpacked, as a host does it. */
    private AdInfo fetch(String id) throws Exception {
        AdInfo info = AdRequestManager.getInstance(app).getTestAdById(id);
        AtomicReference<Boolean> ok = new AtomicReference<>();
        new ResourceFetcher(app, info, (success, i) -> ok.set(success)).start();
        // The callback may come on another thread, so it is awaited; success is required because
        // later asserts rely on the unpacked frames and sound.
        TestSupport.await(() -> ok.get() != null);
        assertTrue(ok.get());
        return info;
    }

    private FloatingWindow window(Context context, AdInfo info, int gravity, boolean compact) {
        return new FloatingWindow(context, info, new Handler(Looper.getMainLooper()), gravity, adListener,
                10, 20, 255, compact, ready::set);
    }

    private List<View> added() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists views added and not yet removed, so contains(w) tells whether the
        // window is still up.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs whatever falls due, so delayed posts fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(FloatingWindow w, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        w.onTouchEvent(e);
        // Events come from a pool through obtain and are returned once delivered.
        e.recycle();
    }

    private void drag(FloatingWindow w, float dx, float dy) {
        // Down at 100,100, a single move by dx, dy and an up at the same offset; tap is a drag of
        // zero length.
        touch(w, MotionEvent.ACTION_DOWN, 100, 100);
        touch(w, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(w, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private void tap(FloatingWindow w) {
        drag(w, 0, 0);
    }

    private boolean reported(String tag) {
        return server.reports().stream().anyMatch(r -> r.tag.equals(tag));
    }

    private View button(FloatingWindow w, int tag) {
        // Tag 0 closes, 1 downloads, 2 opens the detail, and the play button's tag switches
        // between 3 and 4 as it toggles.
        return w.playPanel.findViewWithTag(Integer.valueOf(tag));
    }

    @Test
    public void windowIsAddedWithIconThenFramesPlay() throws Exception {
        FloatingWindow w = window(app, fetch("1001"), 0, false);
        assertTrue(added().contains(w));
        assertNotNull(w.iconView.getDrawable());
        // Right after creation the window shows a static icon in animMode 2; 300 ms later the icon
        // is cleared and a three-frame animation runs as its background.
        assertEquals(2, w.animMode);
        idle(300);
        assertNull(w.iconView.getDrawable());
        assertSame(w.iconAnimation, w.iconView.getBackground());
        assertEquals(3, w.iconAnimation.getNumberOfFrames());
        assertTrue(w.iconAnimation.isRunning());
    }

    @Test
    public void dragMovesLayoutBySignsOfGravity() throws Exception {
        AdInfo info = fetch("1001");
        // Gravity 0 adds the drag to both offsets, giving 10 + px and 20 + px; gravity 8 subtracts
        // it, giving 10 - px and 20 - px.
        int px = ComponentUtil.dip2px(app, 60);
        FloatingWindow topLeft = window(app, info, 0, true);
        drag(topLeft, px, px);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) topLeft.getLayoutParams();
        assertEquals(10 + px, lp.x);
        assertEquals(20 + px, lp.y);
        FloatingWindow bottomRight = window(app, info, 8, true);
        drag(bottomRight, px, px);
        lp = (WindowManager.LayoutParams) bottomRight.getLayoutParams();
        assertEquals(10 - px, lp.x);
        assertEquals(20 - px, lp.y);
        // A drag never opens the panel.
        assertNull(bottomRight.playPanel);
    }

    @Test
    public void setPositionAndAlphaMovesAndFades() throws Exception {
        FloatingWindow w = window(app, fetch("1001"), 0, false);
        idle(300);
        tap(w);
        // The alpha reaches both the icon animation and the panel's animation.
        w.setPositionAndAlpha(30, 40, 100);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
        assertEquals(30, lp.x);
        assertEquals(40, lp.y);
        assertEquals(100, w.iconAnimation.getAlpha());
        assertEquals(100, w.playPanel.animation.getAlpha());
    }

    /** A tap is an up inside 40 x 13 dp that never became a drag on the way. */
    @Test
    public void tapOnlyInsideThresholdAndWithoutDrag() throws Exception {
        AdInfo info = fetch("1001");
        FloatingWindow w = window(app, info, 0, true);
        // Exactly 13 dp down or 40 dp across already counts as a drag, so both limits are
        // exclusive. The third gesture ends 1 px from its start, yet its 50 dp move has made it a
        // drag. At 39 by 12 dp the panel opens.
        drag(w, 0, ComponentUtil.dip2px(app, 13));
        assertNull(w.playPanel);
        drag(w, ComponentUtil.dip2px(app, 40), 0);
        assertNull(w.playPanel);
        touch(w, MotionEvent.ACTION_DOWN, 100, 100);
        touch(w, MotionEvent.ACTION_MOVE, 100 + ComponentUtil.dip2px(app, 50), 100);
        touch(w, MotionEvent.ACTION_UP, 101, 100);
        assertNull(w.playPanel);
        drag(w, ComponentUtil.dip2px(app, 39), ComponentUtil.dip2px(app, 12));
        assertNotNull(w.playPanel);
    }

    @Test
    public void tapOnShowType1AddsPanel() throws Exception {
        FloatingWindow w = window(app, fetch("1001"), 0, false);
        tap(w);
        // For this ad the tap hides the icon and adds the panel as a child of the window, and a
        // report tagged "1001,1,1,0" follows.
        assertEquals(View.GONE, w.iconView.getVisibility());
        assertSame(w, w.playPanel.getParent());
        assertEquals(View.VISIBLE, w.playPanel.getVisibility());
        TestSupport.await(() -> reported("1001,1,1,0"));
        // After 5 s the panel switches to expandAnimation.
        idle(5000);
        assertSame(w.expandAnimation, w.playPanel.animation);
        assertTrue(w.playPanel.animation.isRunning());
        tap(w); // expanded, panelAction 1 and clickAction 2: the detail screen
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MDActivity.class.getName(), intent.getComponent().getClassName());
        TestSupport.await(() -> reported("1001,2,2,0"));
    }

    @Test
    public void tapOnShowType2OpensDetail() throws Exception {
        // Ad 1002 opens the detail screen on the first tap, with no panel. The detail extra is a
        // UTF-8 string that AdInfo.fromBytes parses into an array whose first entry is the ad.
        FloatingWindow w = window(app, fetch("1002"), 0, false);
        tap(w);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MDActivity.class.getName(), intent.getComponent().getClassName());
        AdInfo shown = AdInfo.fromBytes(intent.getStringExtra("detail").getBytes("UTF-8"))[0];
        assertEquals(1002, shown.adId);
        assertEquals("Block Garden", shown.name);
        assertNull(w.playPanel);
        TestSupport.await(() -> reported("1002,1,1,0"));
    }

    @Test
    public void missingFramesAreFetchedAgain() throws Exception {
        AdInfo info = fetch("1001");
        // Without frames the window starts in animMode 1 and the panel has no animation. The
        // frames are fetched again, so the looper idles inside the await until animMode reaches 2;
        // then the icon has 3 frames and the panel 2.
        deleteFrames(info);
        FloatingWindow w = window(app, info, 0, false);
        assertEquals(1, w.animMode);
        tap(w);
        assertNull(w.playPanel.animation);
        TestSupport.await(() -> {
            idle(300);
            return w.animMode == 2;
        });
        assertEquals(3, w.iconAnimation.getNumberOfFrames());
        assertSame(w.iconAnimation, w.iconView.getBackground());
        assertEquals(2, w.playPanel.animation.getNumberOfFrames());
        assertTrue(w.playPanel.animation.isRunning());
    }

    /** Without the server the frames stay missing: static icon, and a tap opens the static panel. */
    @Test
    public void failedFrameFetchKeepsStaticIcon() throws Exception {
        AdInfo info = fetch("1002");
        // Ad 1002 is switched to showType 1 so that a tap opens the panel. With the server stopped
        // the frames cannot be fetched again.
        info.showType = 1;
        deleteFrames(info);
        server.stop();
        FloatingWindow w = window(app, info, 0, false);
        // Alternates looper time with real sleeps for about 4 s, so a background fetch attempt and
        // whatever it posts both get a chance to run.
        for (int i = 0; i < 10; i++) {
            idle(300);
            Thread.sleep(100);
        }
        assertEquals(1, w.animMode);
        assertNotNull(w.iconView.getDrawable());
        tap(w);
        assertEquals(View.VISIBLE, w.playPanel.getVisibility());
        idle(5000);
        assertNull(w.playPanel.animation);
    }

    private static void deleteFrames(AdInfo info) {
        String dir = ComponentUtil.iconDir(info);
        for (String sub : new String[] {"ic/", "dt/"}) {
            // A directory must be empty before File.delete removes it, so the files go first.
            for (File f : new File(dir + sub).listFiles()) {
                f.delete();
            }
            new File(dir + sub).delete();
        }
    }

    @Test
    public void hostLifecycleHidesShowsCountsDownAndRemoves() throws Exception {
        AdInfo info = fetch("1001");
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        // Gives the ad's sound file a 60 s duration in the shadow media player so it can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment.getExternalStorageDirectory()
                + "/wv/1001/sound.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The window is created before its host is set up.
        FloatingWindow w = window(host.get(), info, 0, false);
        host.setup();
        idle(0);
        assertEquals(View.VISIBLE, w.getVisibility());
        tap(w);
        button(w, 3).performClick();
        button(w, 4).performClick();
        assertTrue(w.playPanel.player.isPlaying());
        // Stopping the host hides the window and pauses the audio; starting it again shows the
        // window and resumes playback.
        host.pause().stop();
        idle(0);
        assertEquals(View.GONE, w.getVisibility());
        assertFalse(w.playPanel.player.isPlaying());
        host.start().resume();
        idle(0);
        assertEquals(View.VISIBLE, w.getVisibility());
        assertTrue(w.playPanel.player.isPlaying());
        long start = System.currentTimeMillis();
        assertNull(ready.get());
        // The countdown ends no sooner than 2.5 s of wall time after the host came back, and it
        // delivers the same AdInfo; destroying the host removes the window.
        TestSupport.await(() -> ready.get() != null);
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertSame(info, ready.get());
        host.pause().stop().destroy();
        assertFalse(added().contains(w));
    }

    /** The window made after its host is set up, as the README does it, outlives the detail screen. */
    @Test
    public void windowStaysWhenTheDetailScreenOpensAndCloses() throws Exception {
        AdInfo info = fetch("1001");
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FloatingWindow w = window(host.get(), info, 0, false);
        tap(w);
        button(w, 2).performClick();
        // The calls follow the order of a real hand-off: host pause, detail created, host stop,
        // then the reverse as the detail closes.
        host.pause();
        ActivityController<MDActivity> detail = Robolectric.buildActivity(MDActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        host.stop();
        detail.pause();
        host.start().resume();
        detail.stop().destroy();
        idle(0);
        assertTrue(added().contains(w));
        assertEquals(View.VISIBLE, w.getVisibility());
    }

    /** Rotation keeps the window, the host's end removes it for good; the panel plays after a collapse. */
    @Test
    public void hostRecreationKeepsTheWindowItsEndRemovesItAndAudioReplaysAfterCollapse() throws Exception {
        AdInfo info = fetch("1001");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment.getExternalStorageDirectory()
                + "/wv/1001/sound.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FloatingWindow w = window(host.get(), info, 0, false);
        tap(w);
        button(w, 3).performClick();
        button(w, 4).performClick();
        // Close after playing collapses the panel; the second tap reopens it, and the audio plays
        // again.
        button(w, 0).performClick();
        tap(w);
        button(w, 3).performClick();
        button(w, 4).performClick();
        assertTrue(w.playPanel.player.isPlaying());

        // Recreating the host keeps the window added and visible; destroying the host removes it.
        host.recreate();
        idle(0);
        assertTrue(added().contains(w));
        assertEquals(View.VISIBLE, w.getVisibility());
        host.pause().stop().destroy();
        assertFalse(added().contains(w));
        // A new activity afterwards does not bring the window back, and 3.5 s later it is hidden
        // and the countdown has not fired.
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(3500);
        idle(0);
        assertEquals(View.GONE, w.getVisibility());
        assertNull(ready.get());
    }

    /** Close collapses to the icon, unless clickAction 1, adType 3 or a compact window remove it. */
    @Test
    public void closeCollapsesOrRemoves() throws Exception {
        AdInfo info = fetch("1001");
        FloatingWindow w = window(app, info, 0, false);
        tap(w);
        View close = button(w, 0);
        // The close button stays hidden for the first 3 s after the panel opens.
        assertEquals(View.GONE, close.getVisibility());
        idle(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, w.playPanel.getVisibility());
        assertEquals(View.VISIBLE, w.iconView.getVisibility());
        assertTrue(added().contains(w));
        tap(w);
        assertEquals(View.VISIBLE, w.playPanel.getVisibility());

        // A compact window is removed by close and calls onFailed once; clickAction 1 on a full
        // window does the same, which brings the count to 2.
        FloatingWindow compact = window(app, info, 0, true);
        tap(compact);
        button(compact, 0).performClick();
        assertFalse(added().contains(compact));
        assertEquals(1, failed.get());

        info.clickAction = 1;
        FloatingWindow removing = window(app, info, 0, false);
        tap(removing);
        button(removing, 0).performClick();
        assertFalse(added().contains(removing));
        assertEquals(2, failed.get());
    }

    @Test
    public void downloadButtonReportsAndDownloads() throws Exception {
        AdInfo info = fetch("1001");
        // Registers 50000 free and available blocks out of 100000, so the apk fits on external
        // storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FloatingWindow w = window(host.get(), info, 0, false);
        host.pause().stop();
        idle(0);
        host.start().resume(); // shown again: the 3 s poll timer runs
        idle(0);
        assertEquals(View.VISIBLE, w.getVisibility());
        long start = System.currentTimeMillis();
        tap(w);
        button(w, 1).performClick();
        // The download button removes the window at once and posts a notification; the apk is
        // written and a report tagged "1001,3,-33,0" follows.
        assertFalse(added().contains(w));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        File apk = new File(Environment.getExternalStorageDirectory(), "wv/1001/com.example.game.apk");
        TestSupport.await(() -> apk.length() > 0 && reported("1001,3,-33,0"));
        // Sleeps out the rest of 3.5 s counted from before the tap, past the 3 s poll, so a timer
        // still running would have fired by the idle below.
        Thread.sleep(Math.max(0, start + 3500 - System.currentTimeMillis()));
        idle(0);
        assertNull(ready.get()); // the removed window's timer stopped with it
    }

    @Test
    public void detailButtonReportsAndOpensDetail() throws Exception {
        FloatingWindow w = window(app, fetch("1001"), 0, false);
        tap(w);
        button(w, 2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MDActivity.class.getName(), intent.getComponent().getClassName());
        // The detail extra names ad 1001 as "adId":1001.
        assertTrue(intent.getStringExtra("detail").contains("\"adId\":1001"));
        TestSupport.await(() -> reported("1001,4,4,0"));
    }

    @Test
    public void playPausesAndLoopsAudio() throws Exception {
        AdInfo info = fetch("1001");
        String audio = Environment.getExternalStorageDirectory() + "/wv/1001/sound.wav";
        // Gives the sound a duration of 1000 ms, short enough for looper time to reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FloatingWindow w = window(app, info, 0, false);
        tap(w);
        MediaOverlayView panel = w.playPanel;
        View play = button(w, 3);
        play.performClick(); // autoPlay shows the playing icon first: this pauses
        assertEquals(4, play.getTag());
        play.performClick();
        assertEquals(3, play.getTag());
        MediaPlayer player = panel.player;
        assertTrue(player.isPlaying());
        play.performClick();
        assertFalse(player.isPlaying());
        play.performClick();
        assertTrue(player.isPlaying());
        // The 1000 ms clip ends within this idle; because loopPlay is set, it starts again within
        // the next 2 s.
        idle(1000);
        assertFalse(player.isPlaying());
        idle(2000);
        assertTrue(player.isPlaying());
        // With loopPlay 0 the clip plays out and stays stopped, and a report tagged "1001,5,5,0"
        // reaches the server.
        info.loopPlay = 0;
        idle(1000);
        idle(3000);
        assertFalse(player.isPlaying());
        TestSupport.await(() -> reported("1001,5,5,0"));
    }
}
