/*
 * Exercises MDActivity against the StubAdServer. Each test builds the activity from
 * MDActivity.createPendingIntent with an ad's detail and finds views by walking the decor view
 * tree and matching trimmed text. The tests cover the AppPanelView layout, the screenshot gallery,
 * the related-app grid and the paged more-apps list, downloads and their notifications, the
 * offline case, and the WebPageView and FloatingParent layouts chosen by the ad's style and id.
 * Back presses are checked to unwind one nested page at a time before the activity finishes.
 */
package com.xiaomi.wv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.wv.appdetail.AppPanelView;
import com.xiaomi.wv.appdetail.FloatingParent;
import com.xiaomi.wv.appdetail.WebPageView;
import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdRequestManager;
import com.xiaomi.wv.download2.AdStatusReporter;
import com.xiaomi.wv.inter.JavaInterCallback;
import com.xiaomi.wv.view.ImageGallery;
import com.xiaomi.wv.view.ThumbnailBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wvstub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class MDActivityTest {
    private StubAdServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // TestSupport.setUp also clears the AdRequestManager singleton, so each test's ad lookups
        // start from a fresh instance bound to this test's application.
        server = TestSupport.setUp();
    }

    private AdInfo ad(int id) {
        return AdRequestManager.getInstance(app).getTestAdById("" + id);
    }

    private Activity open(AdInfo info) {
        // setup runs create through resume, so the returned activity is either already showing its
        // views or already finishing.
        return Robolectric.buildActivity(MDActivity.class, MDActivity.createPendingIntent(app, 1, info.getDetail())).setup().get();
    }

    /**
     * Walks the tree depth-first with each parent added before its children, so get(0) on the
     * result of views is the topmost match; the loop condition ends the recursion at views that
     * are not ViewGroups.
     */
    private static List<View> all(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The views of class c on screen (or, with hidden, anywhere in the tree). */
    private static <T extends View> List<T> views(Activity a, Class<T> c, boolean hidden) {
        List<T> out = new ArrayList<>();
        for (View v : all(a.getWindow().getDecorView(), new ArrayList<>())) {
            // isShown needs the view and all of its ancestors visible, so views inside a hidden
            // container are skipped unless hidden is true; the first test looks up the gallery
            // that way because it is not on screen yet.
            if (c.isInstance(v) && (hidden || v.isShown())) {
                out.add(c.cast(v));
            }
        }
        return out;
    }

    private static TextView text(Activity a, String text) {
        // Returns null instead of failing, so assertNull(text(...)) can check that a label has
        // gone; trim lets labels with surrounding spaces match.
        return views(a, TextView.class, false).stream().filter(t -> t.getText().toString().trim().equals(text)).findFirst().orElse(null);
    }

    private static String file(int id, String name) {
        // Downloaded files live under the external storage directory in wv/<ad id>/; the cached
        // images carry a .dat suffix.
        return Environment.getExternalStorageDirectory() + "/wv/" + id + "/" + name;
    }

    @Test
    public void openStartsTheDetailScreenShowingTheAdAndItsImagesArrive() throws Exception {
        AdInfo info = ad(1001);
        MDActivity.open(app, 1, info.getDetail());
        // MDActivity.open only starts an activity, which the shadow application records.
        // filterEquals compares action, data, type, class and categories but not extras or flags,
        // so the extras are compared through their string form and FLAG_ACTIVITY_NEW_TASK is
        // checked separately.
        Intent started = shadowOf(app).getNextStartedActivity();
        Intent expected = MDActivity.createPendingIntent(app, 1, info.getDetail());
        assertTrue(started.filterEquals(expected) && (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(expected.getExtras().toString(), started.getExtras().toString());

        Activity a = open(info);
        // This ad keeps its own style, which gives the AppPanelView; the web test sets style 0 to
        // get a WebPageView instead.
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof AppPanelView);
        for (String s : new String[] {"Star Jumper", "A small test game", "Star Jumper is a placeholder game used by the tests.",
                "类型：game", "版本：1.0.1", "大小: 52K", "Star Jumper: jump and play.", "免费下载", "更多"}) {
            // Each label doubles as the assertion message, so a failure names the missing text.
            assertNotNull(s, text(a, s));
        }
        ThumbnailBar bar = views(a, ThumbnailBar.class, false).get(0);
        ImageGallery gallery = views(a, ImageGallery.class, true).get(0);
        // The drawables are compared by identity, which relies on BitmapCache.loadDrawable handing
        // back the same instance for a file it has cached. Only the third screenshot is waited
        // for; the first two are then expected in the thumbnail bar already.
        TestSupport.await(() -> gallery.getAdapter().getItem(2) == BitmapCache.loadDrawable(a, file(1001, "shot1001c.png.dat")));
        assertSame(BitmapCache.loadDrawable(a, file(1001, "shot1001b.png.dat")), ((ImageView) bar.getChildAt(1)).getDrawable());
        assertSame(BitmapCache.loadDrawable(a, file(1001, "shot1001a.png.dat")), ((ImageView) bar.getChildAt(0)).getDrawable());
        ImageView icon = views(a, ImageView.class, false).get(0);
        // The first on-screen ImageView in tree order is the app icon, which arrives on its own,
        // so it is awaited separately.
        TestSupport.await(() -> icon.getDrawable() == BitmapCache.loadDrawable(a, file(1001, "icon1001.png.dat")));
    }

    @Test
    public void nothingToShowFinishes() {
        AdInfo info = ad(1001);
        info.showType = 0;
        // With showType 0 the activity finishes during setup.
        assertTrue(open(info).isFinishing());
    }

    @Test
    public void thumbnailOpensTheGalleryAndTapOrBackClosesIt() {
        Activity a = open(ad(1001));
        // Tapping the second thumbnail opens the gallery at index 1 of 3; while it shows, the 免费下载
        // label is off screen.
        views(a, ThumbnailBar.class, false).get(0).getChildAt(1).performClick();
        ImageGallery g = views(a, ImageGallery.class, false).get(0);
        assertEquals(1, g.getSelectedItemPosition());
        assertEquals(3, g.getAdapter().getCount());
        assertNull(text(a, "免费下载"));
        // Tapping a gallery item closes the gallery and brings the panel back.
        g.performItemClick(null, 1, 1);
        assertTrue(views(a, ImageGallery.class, false).isEmpty());
        assertNotNull(text(a, "免费下载"));
        // The gallery is opened again so that the first back press closes it and only the second
        // finishes the activity.
        views(a, ThumbnailBar.class, false).get(0).getChildAt(0).performClick();
        a.onBackPressed();
        assertNotNull(text(a, "免费下载"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static GridView grid(Activity a) throws Exception {
        // The grid is filled from the network, so the lookup waits until one is on screen before
        // taking the first.
        TestSupport.await(() -> !views(a, GridView.class, false).isEmpty());
        return views(a, GridView.class, false).get(0);
    }

    @Test
    public void relatedAppsFillTheGridAndATapOpensPage1ThenBackWalksHome() throws Exception {
        Activity a = open(ad(1001));
        GridView grid = grid(a);
        assertEquals(3, grid.getAdapter().getCount());
        TestSupport.await(() -> text(a, "Pixel Paint") != null);
        assertNotNull(text(a, "Note Keeper"));
        // The icon is searched only within the first cell's subtree; it comes from app 2001's
        // folder, which identifies the first related app.
        ImageView icon = (ImageView) all(grid.getChildAt(0), new ArrayList<>()).stream().filter(v -> v instanceof ImageView).findFirst().get();
        TestSupport.await(() -> icon.getDrawable() == BitmapCache.loadDrawable(a, file(2001, "icon2001.png.dat")));
        // Tapping the second related app opens its own page: the 更多 link leaves the screen and a
        // report tagged "2002,1,0,3" reaches the server, carrying that app's id 2002.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertNotNull(text(a, "Placeholder app 2"));
        assertNotNull(text(a, "分享"));
        assertNull(text(a, "更多"));
        TestSupport.await(() -> server.reports().stream().anyMatch(r -> r.tag.equals("2002,1,0,3")));
        // The first back press returns to the ad's page; only the second finishes.
        a.onBackPressed();
        assertNotNull(text(a, "更多"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreAppsListLoadsPagesAndATapOpensPage3() throws Exception {
        Activity a = open(ad(1001));
        text(a, "更多").performClick();
        TestSupport.await(() -> !views(a, ListView.class, false).isEmpty());
        ListView list = views(a, ListView.class, false).get(0);
        // The adapter counts one extra row for the footer, so 3 loaded apps give a count of 4; the
        // footer view at position 3 has the load-more text as its second child.
        assertEquals(3, list.getAdapter().getCount() - 1);
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(1);
        assertEquals("点击获取更多", footer.getText().toString());
        // Tapping the footer loads the next page, taking the app count from 3 to 6.
        footer.performClick();
        TestSupport.await(() -> list.getAdapter().getCount() - 1 == 6);
        // AbsListView keeps its scroll listener private, so it is read by reflection and driven by
        // hand. State 1 is SCROLL_STATE_TOUCH_SCROLL; then first visible 0 plus 7 visible reaches
        // the total of 7, after which the app count reaches 7.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, 1);
        scroll.onScroll(list, 0, 7, 7);
        TestSupport.await(() -> list.getAdapter().getCount() - 1 == 7);
        // Position 3 opens app 4's page; 关闭 returns to the list, position 0 opens app 1, and back
        // presses then step from app 1 to the list, to the ad's page and finally out of the
        // activity.
        list.performItemClick(null, 3, 3);
        assertNotNull(text(a, "Trail Map"));
        assertNotNull(text(a, "Placeholder app 4"));
        text(a, "关闭").performClick();
        assertNotNull(text(a, "更多推荐"));
        list.performItemClick(null, 0, 0);
        assertNotNull(text(a, "Placeholder app 1"));
        a.onBackPressed();
        assertNotNull(text(a, "更多推荐"));
        a.onBackPressed();
        assertNotNull(text(a, "更多"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private String title(int notifyId) {
        // Returns the title of the notification posted under that id, or null if none is posted;
        // the notification ids here equal the ad or app ids.
        android.app.Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notifyId);
        return n == null ? null : n.extras.getString(android.app.Notification.EXTRA_TITLE);
    }

    @Test
    public void downloadFromTheMainPageStartsTheAppsDownloadAndCloses() throws Exception {
        // Gives external storage 100000 total, free and available blocks so the download finds
        // room for the apk.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Activity a = open(ad(1001));
        text(a, "免费下载").performClick();
        // A download started from the ad's own page finishes the activity at once and posts
        // notification 1001.
        assertTrue(a.isFinishing());
        assertEquals("正在下载...", title(1001));
        // The expected size comes from the file the server serves out of stubs/data/files, so an
        // equal length means the whole apk was written.
        long size = new File("stubs/data/files/game1001.apk").length();
        TestSupport.await(() -> new File(file(1001, "com.example.game.apk")).length() == size);
        TestSupport.await(() -> server.reports().stream().anyMatch(r -> r.tag.equals("1001,9|stub,9,stub")));
    }

    @Test
    public void page1ButtonsActOnTheirAppAndUpdatesTouchOnlyThatApp() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Activity a = open(ad(1001));
        GridView grid = grid(a);
        // Opens the first related app, 2001, whose 免费下载 starts its download but keeps the activity
        // open and returns to the ad's page, where 更多 shows again.
        grid.performItemClick(null, 0, 0);
        text(a, "免费下载").performClick();
        assertFalse(a.isFinishing());
        assertNotNull(text(a, "更多"));
        // Notification 2001 changes its title once that app's download has finished.
        TestSupport.await(() -> "下载完成".equals(title(2001)));
        assertNotNull(text(a, "免费下载"));
        grid.performItemClick(null, 0, 0);
        shadowOf(a).clearNextStartedActivities();
        // With the apk on disk, the page for app 2001 offers 点击安装, and its tap starts an activity
        // whose data is the downloaded file's Uri.
        text(a, "点击安装").performClick();
        assertEquals(Uri.fromFile(new File(file(2001, "com.example.app2001.apk"))), shadowOf(a).getNextStartedActivity().getData());
        AdInfo installed = new AdInfo();
        installed.id = 2001;
        // Posting an update for id 2001 alone switches that app's button to 点击打开, and its tap
        // starts an activity with the server's apk URL.
        AppUpdateRegistry.postAppUpdate(installed);
        TestSupport.await(() -> text(a, "点击打开") != null);
        text(a, "点击打开").performClick();
        assertEquals(server.baseUrl() + "/files/app2001.apk", shadowOf(a).getNextStartedActivity().getDataString());
        // The first 关闭 closes app 2001's page; the second, on the ad's page, finishes the
        // activity.
        text(a, "关闭").performClick();
        assertNotNull(text(a, "免费下载"));
        text(a, "关闭").performClick();
        assertTrue(a.isFinishing());
    }

    /** Taps the download's progress notification (the download's end is not yet handled). */
    private Activity tapProgress(int notifyId) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Polls the wall clock, not the looper, until the notification exists with a non-zero
        // EXTRA_PROGRESS, so the tap happens while the download is running. The PendingIntent's
        // saved intent then builds a new MDActivity.
        for (long end = System.currentTimeMillis() + 15000; shadowOf(nm).getNotification(notifyId) == null
                || shadowOf(nm).getNotification(notifyId).extras.getInt(android.app.Notification.EXTRA_PROGRESS) == 0;) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Intent tapped = shadowOf(shadowOf(nm).getNotification(notifyId).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(MDActivity.class, tapped).setup().get();
    }

    @Test
    public void progressNotificationOfADetailScreenDownloadOpensThatAppsPage() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Activity a = open(ad(1001));
        grid(a).performItemClick(null, 0, 0);
        text(a, "免费下载").performClick();
        // The related app's progress notification opens a new AppPanelView for that app, showing
        // Note Keeper, and not the ad's own page.
        Activity related = tapProgress(2001);
        assertFalse(related.isFinishing());
        assertTrue(((ViewGroup) related.findViewById(android.R.id.content)).getChildAt(0) instanceof AppPanelView);
        assertNotNull(text(related, "Note Keeper"));
        // The first activity is still open after the related download, so the ad's own download
        // starts from its main page; notification 1001 then reopens the ad's page with its name
        // and size.
        text(a, "免费下载").performClick();
        Activity own = tapProgress(1001);
        assertFalse(own.isFinishing());
        assertNotNull(text(own, "Star Jumper"));
        assertNotNull(text(own, "大小: 52K"));
    }

    @Test
    public void withTheServerDownPlaceholdersStayMoreAppsToastsAndRefreshRecovers() throws Exception {
        // The ad is looked up while the server is still running. After the stop, the grid loads
        // nothing and the first thumbnail holds a bitmap 229 px wide.
        AdInfo info = ad(1001);
        server.stop();
        Activity a = open(info);
        GridView grid = grid(a);
        assertEquals(0, grid.getAdapter().getCount());
        ImageView thumb = (ImageView) views(a, ThumbnailBar.class, false).get(0).getChildAt(0);
        assertEquals(229, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        text(a, "更多").performClick();
        // 更多 fails without the network and shows a toast with this text.
        TestSupport.await(() -> "列表未加载成功，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        server.start();
        a.onBackPressed();
        // The session id is taken before the refresh; a new id and a cleared loading field on the
        // grid's grandparent mark the refresh worker as done.
        String session = AdStatusReporter.getSessionId(a, 1);
        ((ViewGroup) text(a, "下载此软件的用户还下载了：").getParent()).getChildAt(1).performClick();
        // The worker is done (new session, not loading), yet the grid's list changes only on the UI thread.
        TestSupport.awaitWorker(() -> !session.equals(AdStatusReporter.getSessionId(a, 1))
                && !ReflectionHelpers.<Boolean>getField(grid.getParent().getParent(), "loading"));
        // Zero here shows that the fetched apps are still queued for the main thread; await idles
        // the looper until they arrive.
        assertEquals(0, grid.getAdapter().getCount());
        TestSupport.await(() -> grid.getAdapter().getCount() == 3);
    }

    private String detailUrl(Activity a, int id) {
        // The expected URL carries the ad id, the display density in dpi and from=wv, in that
        // order.
        return server.baseUrl() + "/detail?id=" + id + "&post.dpi=" + a.getResources().getDisplayMetrics().densityDpi + "&from=wv";
    }

    private static ImageView button(Activity a, int tag) {
        // Toolbar buttons are ImageViews tagged with Integer values; the boxed comparison is
        // needed because getTag returns an Object.
        return views(a, ImageView.class, false).stream().filter(v -> Integer.valueOf(tag).equals(v.getTag())).findFirst().get();
    }

    /** The WebView's history after the user follows a link from the loaded page. */
    private void follow(WebView web) {
        // Pushes the loaded page and then a detail page, so the shadow WebView has one step of
        // back history.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "/detail?id=2001");
    }

    @Test
    public void webPageViewKeepsDetailLinksInsideAndSendsOthersToTheBrowser() throws Exception {
        AdInfo info = ad(1001);
        // Style 0 selects the WebPageView layout.
        info.style = 0;
        Activity a = open(info);
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof WebPageView);
        WebView web = views(a, WebView.class, false).get(0);
        assertEquals(detailUrl(a, 1001), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A detail URL on the server returns false, so the WebView loads it itself and no activity
        // starts; any other URL returns true and goes to an outside activity with that URL as its
        // data.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/detail?id=2001"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.invalid/x"));
        assertEquals("http://example.invalid/x", shadowOf(a).getNextStartedActivity().getDataString());
        // The page's JavaScript bridge is registered under the name cweb; share wraps the link as
        // EXTRA_TEXT inside a chooser's EXTRA_INTENT.
        JavaInterCallback cweb = (JavaInterCallback) shadowOf(web).getJavascriptInterface("cweb");
        cweb.share("pic", "http://x/share");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://x/share", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // updateClickState(4, 1001, 2) leads to a report tagged "1001,4,2,3".
        cweb.updateClickState(4, 1001, 2);
        TestSupport.await(() -> server.reports().stream().anyMatch(r -> r.tag.equals("1001,4,2,3")));
        follow(web);
        // With back history, back goes back once inside the WebView instead of finishing; toolbar
        // button 4 then finishes the activity.
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        button(a, 4).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void floatingParentLoadsTheDetailOpensApksOutsideAndItsToolbarWorks() {
        AdInfo info = ad(1002);
        Activity a = open(info);
        // Ad 1002 gets the FloatingParent layout.
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof FloatingParent);
        WebView web = views(a, WebView.class, false).get(0);
        assertEquals(detailUrl(a, 1002), shadowOf(web).getLastLoadedUrl());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        // Registers a resolver for ACTION_VIEW of the ad's URL, so the client hands that URL to
        // the outside activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, viewer);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, info.url);
        assertEquals(info.url, shadowOf(a).getNextStartedActivity().getDataString());

        // The drawables are captured while there is no history. After follow and a progress of
        // 100, button 1 changes; one click goes back and restores it, since no back history
        // remains. Button 2 then changes and goes forward once, button 3 reloads and button 4
        // finishes.
        Drawable backOff = button(a, 1).getDrawable();
        Drawable forwardOff = button(a, 2).getDrawable();
        follow(web);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertNotSame(backOff, button(a, 1).getDrawable());
        button(a, 1).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertSame(backOff, button(a, 1).getDrawable());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertNotSame(forwardOff, button(a, 2).getDrawable());
        button(a, 2).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertSame(forwardOff, button(a, 2).getDrawable());
        button(a, 3).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        button(a, 4).performClick();
        assertTrue(a.isFinishing());
        Activity b = open(info);
        // A freshly opened activity has no web history, so back finishes it.
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
