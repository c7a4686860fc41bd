/*
 * Gives each test the same starting state. setUp starts or restarts the shared StubAdServer and
 * points Constants at it. It also mounts external storage, fakes a connected Wi-Fi network, and
 * sets the static instance fields of three singletons to null so none keeps an earlier test's
 * application. await and awaitWorker poll a condition every 20 ms for up to 15 s. await also runs
 * the main looper between polls, while awaitWorker leaves posted work queued so a test can check a
 * worker's result before the UI thread applies it.
 */
package com.xiaomi.wv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.xiaomi.wv.download2.AdRequestManager;
import com.xiaomi.wv.download2.Constants;
import com.xiaomi.wv.download2.ForegroundMonitor;
import com.xiaomi.wv.download3.DownloadManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import wvstub.StubAdServer;

/** Shared test setup: the stand-in server, mounted storage, and the library's singletons cleared. */
public final class TestSupport {
    /**
     * Static, so one server serves every test in the class loader.
     */
    private static StubAdServer server;

    private TestSupport() {
    }

    /**
     * Starts the stand-in once per class loader (or again after a test stopped it), points the
     * library at it, connects Wi-Fi, mounts external storage and clears the singletons that hold an earlier
     * test's application.
     */
    public static StubAdServer setUp() throws Exception {
        if (server == null) {
            server = StubAdServer.startDefault();
        } else {
            // A test that stopped the server gets it running again here.
            server.start();
        }
        Constants.setServer(server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for its type name, so it is written by reflection; code
        // calling getTypeName then sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Each class must declare a static field named instance; getDeclaredField throws otherwise
        // and setUp fails.
        for (Class<?> c : new Class<?>[] {AdRequestManager.class, ForegroundMonitor.class, DownloadManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Clearing the reports keeps a test from matching a tag that an earlier test caused.
        server.reports().clear();
        return server;
    }

    /** Runs the main looper until cond holds; fails after 15 s. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        awaitWorker(() -> {
            boolean done = cond.getAsBoolean();
            if (!done) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return done;
        });
        // One last idle runs whatever the final check left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until cond holds, leaving what workers posted to the main looper queued; fails after 15 s. */
    public static void awaitWorker(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }
}
