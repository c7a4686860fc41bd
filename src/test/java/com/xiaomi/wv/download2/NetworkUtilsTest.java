/*
 * Drives whole APK downloads through NetworkUtils.startDownload and the MDActivity detail page,
 * against StubAdServer and against raw loopback sockets. It checks the file written, the sequence
 * of notifications, the detail page's button labels, the install and browser intents, and the
 * reports sent. A NotificationManager shadow records every posted notification in order, so
 * progress can be checked as strictly rising, and lastTitle reads the newest one. setUp clears the
 * notifier handler and the recorded list and registers ample free storage. tearDown restarts the
 * server and deletes the download root, so each test starts with no APK on disk.
 */
package com.xiaomi.wv.download2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;

import com.xiaomi.wv.MDActivity;
import com.xiaomi.wv.TestSupport;
import com.xiaomi.wv.download3.DownloadManager;
import com.xiaomi.wv.transfer.DownloadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wvstub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkUtilsTest.RecordingNotifications.class)
public class NetworkUtilsTest {
    /** Keeps every notification posted, in order (the plain shadow keeps only the last per id). */
    @Implements(NotificationManager.class)
    public static class RecordingNotifications extends ShadowNotificationManager {
        /**
         * Static so one list outlives each shadow instance; setUp clears it before every test.
         */
        static final List<Notification> posted = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification n) {
            posted.add(n);
            // Calls through, so the plain shadow's own record is kept as well.
            super.notify(tag, id, n);
        }
    }

    private StubAdServer server;
    private Application app;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        DownloadNotifier.setHandler(null); // a panel of an earlier test
        RecordingNotifications.posted.clear();
        // Registers plenty of available blocks so the space check passes;
        // tooLittleSpaceTellsTheUserAndDownloadsNothing overrides this with 10.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        // Restarts the server in case a test stopped it.
        server.start();
        // Without this delete, an APK finished in one test would make the next test's download
        // complete at once, as finishedDownloadCompletesAtOnceWithoutTheServer shows.
        deleteAll(new File(Environment.getExternalStorageDirectory(), Constants.ROOT_DIR));
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory; listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }

    private AdInfo ad() {
        AdInfo info = AdRequestManager.getInstance(app).getTestAdById("1001");
        // Checked here, so a later failure cannot come from the ad lookup.
        assertEquals(1, info.resultCode);
        return info;
    }

    private static File apk(AdInfo info) {
        // The expected location of the finished APK: the download root, then the appId directory,
        // then ComponentUtil's file name.
        return new File(Environment.getExternalStorageDirectory(), Constants.ROOT_DIR + info.appId + "/"
                + ComponentUtil.getApkFileName(info));
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String lastTitle() {
        List<Notification> all = RecordingNotifications.posted;
        // Returns null when nothing has been posted yet.
        return all.isEmpty() ? null : title(all.get(all.size() - 1));
    }

    private boolean reported(String tag) {
        // Matches only mode 1 reports, and only on the exact tag.
        return server.reports().stream().anyMatch(r -> r.mode == 1 && r.tag.equals(tag));
    }

    /** The detail page as a notification opens it, and the labels its action button takes. */
    private Button detailPage(AdInfo info, List<String> labels) {
        // Opens the activity with the same intent a notification would carry for info.getDetail();
        // setup drives it through its start-up lifecycle.
        MDActivity activity = Robolectric.buildActivity(MDActivity.class,
                MDActivity.createPendingIntent(app, 0, info.getDetail())).setup().get();
        Object panel = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Reaches the private fields firstPage and then actionButton by reflection, so renaming
        // either field breaks this helper.
        Button button = ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "firstPage"), "actionButton");
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // Collapses runs of whitespace so progress labels compare as, for example, "正在下载
                // 57 %".
                labels.add(s.toString().replaceAll("\\s+", " "));
            }
        });
        return button;
    }

    @Test
    public void downloadWritesWholeApkAndNotifiesProgressThenInstall() throws Exception {
        AdInfo info = ad();
        // The fourth argument false keeps notifications on; silentDownloadPostsNoNotification
        // passes true.
        NetworkUtils.startDownload(app, info, handler, false, true);
        TestSupport.await(() -> "下载完成".equals(lastTitle()));

        File file = apk(info);
        assertTrue(file.getName().endsWith(".apk"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/game1001.apk")), Files.readAllBytes(file.toPath()));
        List<Notification> all = RecordingNotifications.posted;
        int last = -1;
        // Every notification except the last is a progress notification with one title and
        // strictly rising progress, ending at 100; the last one carries the install intent.
        for (Notification n : all.subList(0, all.size() - 1)) {
            assertEquals("正在下载...", title(n));
            int progress = n.extras.getInt(Notification.EXTRA_PROGRESS);
            assertTrue(progress > last);
            last = progress;
        }
        assertEquals(100, last);
        Intent install = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Completion also starts the installer activity on the same file.
        assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
        TestSupport.await(() -> reported("1001,9|stub,9,stub"));
    }

    @Test
    public void detailPageButtonFollowsTheDownload() throws Exception {
        AdInfo info = ad();
        List<String> labels = new ArrayList<>();
        Button button = detailPage(info, labels);
        ((MDActivity) button.getContext()).download(info.url, info.name, info.packageName, info.id, info.iconUrl, 6, 0);
        TestSupport.await(() -> labels.contains("点击安装"));

        // The first label is a progress label; the last two are 100 % followed by the install
        // label.
        assertTrue(labels.get(0), labels.get(0).matches("正在下载 \\d+ %"));
        assertEquals("正在下载 100 %", labels.get(labels.size() - 2));
        assertEquals("点击安装", labels.get(labels.size() - 1));
        // Cleared so that the next started activity is the one from this click.
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        assertEquals(Uri.fromFile(apk(info)), shadowOf(app).getNextStartedActivity().getData());
        // the apk gone: the user is told and the browser gets its url
        apk(info).delete();
        button.performClick();
        assertEquals(Uri.parse(info.url), shadowOf(app).getNextStartedActivity().getData());
        TestSupport.await(() -> "安装包不存在，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void installedPackageTurnsButtonToOpen() throws Exception {
        AdInfo info = ad();
        List<String> labels = new ArrayList<>();
        MDActivity activity = (MDActivity) detailPage(info, labels).getContext();
        activity.download(info.url, info.name, info.packageName, info.id, info.iconUrl, 6, 0);
        TestSupport.await(() -> labels.contains("点击安装"));

        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        // The package is registered first, so that the ACTION_PACKAGE_ADDED broadcast finds it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        TestSupport.await(() -> labels.contains("点击打开"));
        assertEquals("点击打开", labels.get(labels.size() - 1));
        TestSupport.await(() -> server.reports().stream().anyMatch(r -> r.tag.startsWith("1001,10|")));
    }

    @Test
    public void serverDownGivesErrorAndRetryReusesTheTaskAndCompletes() throws Exception {
        AdInfo info = ad();
        List<String> labels = new ArrayList<>();
        MDActivity activity = (MDActivity) detailPage(info, labels).getContext();
        // Stopped before the download starts, so the first attempt fails.
        server.stop();
        activity.download(info.url, info.name, info.packageName, info.id, info.iconUrl, 6, 0);
        TestSupport.await(() -> "网络异常，下载暂停".equals(lastTitle()));
        // Only the initial label was ever set: the button showed no progress.
        assertEquals(List.of("免费下载"), labels);
        assertFalse(apk(info).exists());
        // findSame looks the task up by url and target file.
        DownloadTask failed = DownloadManager.peek().findSame(new DownloadTask(info.url, apk(info), 1));
        assertEquals(DownloadTask.STATE_FAILED, failed.getState());

        server.start();
        activity.download(info.url, info.name, info.packageName, info.id, info.iconUrl, 6, 0);
        TestSupport.await(() -> "下载完成".equals(lastTitle()));
        // The retry reuses the very same task object, which moves from failed to done.
        assertSame(failed, DownloadManager.peek().findSame(new DownloadTask(info.url, apk(info), 1)));
        assertEquals(DownloadTask.STATE_DONE, failed.getState());
        assertEquals("点击安装", labels.get(labels.size() - 1));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/game1001.apk")), Files.readAllBytes(apk(info).toPath()));
    }

    /** Answers one request with body's length declared and its first len bytes sent, then closes. */
    private static void serve(ServerSocket srv, byte[] body, int len) throws Exception {
        try (Socket s = srv.accept()) {
            // takeWhile stops at the blank line that ends the request headers, and count makes the
            // stream consume them.
            new BufferedReader(new InputStreamReader(s.getInputStream())).lines().takeWhile(l -> !l.isEmpty()).count();
            s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
            s.getOutputStream().write(body, 0, len);
        }
    }

    private static int lastProgress() {
        List<Notification> all = RecordingNotifications.posted;
        // The second-to-last notification is the last progress one, because the final notification
        // is the status.
        return all.get(all.size() - 2).extras.getInt(Notification.EXTRA_PROGRESS);
    }

    @Test
    public void cutOffTransferFailsWithNoApkAndRetryDownloadsABigApkWholeTo100() throws Exception {
        AdInfo info = ad();
        // A zero-filled body of 30,000,000 bytes.
        byte[] body = new byte[30_000_000];
        try (ServerSocket srv = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            info.url = "http://127.0.0.1:" + srv.getLocalPort() + "/big.apk";
            Thread peer = new Thread(() -> {
                try {
                    // The first connection is cut after 25,000,000 bytes, so progress stops at 25
                    // / 30 = 83.3 %, reported as 83.
                    serve(srv, body, 25_000_000);
                    serve(srv, body, body.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            peer.start();
            NetworkUtils.startDownload(app, info, handler, false, true);
            TestSupport.await(() -> "网络异常，下载暂停".equals(lastTitle()));
            assertEquals(83, lastProgress());
            // The 25,000,000 bytes received do not appear under the APK's name.
            assertFalse(apk(info).exists());

            NetworkUtils.startDownload(app, info, handler, false, true);
            TestSupport.await(() -> "下载完成".equals(lastTitle()));
            assertEquals(100, lastProgress());
            // The length is exactly 30,000,000, so the retry's full body was not appended to the
            // bytes from the cut-off attempt.
            assertEquals(body.length, apk(info).length());
        }
    }

    @Test
    public void tooLittleSpaceTellsTheUserAndDownloadsNothing() throws Exception {
        AdInfo info = ad();
        // Only 10 blocks are available, so the space check fails.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        NetworkUtils.startDownload(app, info, handler, false, true);
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("SD卡存储空间不足，请删除一些文件之后再重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(RecordingNotifications.posted.isEmpty());
        // Neither DownloadManager nor DownloadTaskStore holds a task for this APK.
        assertNull(DownloadManager.peek().findSame(new DownloadTask(info.url, apk(info), 1)));
        assertNull(DownloadTaskStore.getTask(app, info.appId));
    }

    @Test
    public void finishedDownloadCompletesAtOnceWithoutTheServer() throws Exception {
        AdInfo info = ad();
        NetworkUtils.startDownload(app, info, handler, false, true);
        TestSupport.await(() -> "下载完成".equals(lastTitle()));
        server.stop();
        RecordingNotifications.posted.clear();

        NetworkUtils.startDownload(app, info, handler, false, true);
        TestSupport.await(() -> "下载完成".equals(lastTitle()));
        // With the server stopped, the second request still ends in exactly two notifications, so
        // it is answered from the file already on disk.
        assertEquals(2, RecordingNotifications.posted.size());
        assertTrue(apk(info).isFile());
    }

    @Test
    public void runningDownloadIsReusedNotStartedTwice() throws Exception {
        AdInfo info = ad();
        // This socket accepts connections but never answers, which keeps the first transfer
        // running.
        try (ServerSocket hold = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            info.url = "http://127.0.0.1:" + hold.getLocalPort() + "/game.apk";
            NetworkUtils.startDownload(app, info, handler, false, true);
            NetworkUtils.startDownload(app, info, handler, false, true);
            // Up to 5 s for the first connection, then 1 s in which a second connection would mean
            // the download was started twice.
            hold.setSoTimeout(5000);
            try (Socket first = hold.accept()) {
                hold.setSoTimeout(1000);
                try {
                    hold.accept().close();
                    fail("a second transfer was started");
                } catch (SocketTimeoutException expected) {
                }
                DownloadTask task = DownloadManager.peek().findSame(new DownloadTask(info.url, apk(info), 1));
                assertEquals(DownloadTask.STATE_RUNNING, task.getState());
            }
        }
    }

    @Test
    public void silentDownloadPostsNoNotification() throws Exception {
        AdInfo info = ad();
        NetworkUtils.startDownload(app, info, handler, true, true);
        TestSupport.await(() -> apk(info).isFile());
        assertTrue(RecordingNotifications.posted.isEmpty());
        // A silent download still records its task, with the package name, in DownloadTaskStore.
        assertEquals(info.packageName, DownloadTaskStore.getTask(app, info.appId).packageName);
    }
}
