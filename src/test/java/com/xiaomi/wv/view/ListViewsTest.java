/*
 * Robolectric tests, with native graphics, for the list and image views: the more-apps list with
 * its paging footer, the image view that fills from a file or a download, the thumbnail strip with
 * its gallery, the countdown timer, and the size text of rows and detail pages. Each test starts
 * from the StubAdServer handed back by TestSupport.setUp and from a fresh Activity. Downloads and
 * page loads finish on worker threads, but views change only on the UI thread, so checks wait
 * through TestSupport.await or awaitWorker, or by idling the main looper. Images are compared with
 * assertSame, which relies on BitmapCache giving back one Drawable for a path it has already
 * loaded.
 */
package com.xiaomi.wv.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.wv.TestSupport;
import com.xiaomi.wv.appdetail.AppDetailView;
import com.xiaomi.wv.appdetail.AppItemView;
import com.xiaomi.wv.appdetail.MoreAppsView;
import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.CountdownTimer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import wvstub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListViewsTest {
    private StubAdServer server;
    private Activity activity;
    private String dir;
    private MoreAppsView more;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Per-app files are read under this folder, with icons at dir/ID/iconID.png.dat.
        dir = Environment.getExternalStorageDirectory() + "/wv/";
    }

    // MoreAppsView at this height, its first page loaded as its panel asks.
    private LoadMoreListView showMoreApps(int height) throws Exception {
        more = new MoreAppsView(activity, 0, null);
        activity.setContentView(more, new ViewGroup.LayoutParams(320, height));
        LoadMoreListView list = ReflectionHelpers.getField(more, "listView");
        more.reload();
        TestSupport.await(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Collects the text of every TextView depth-first, parent before children and in child order.
     * The row assertions compare whole lists, so they depend on this order.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private Drawable icon(int id) {
        return BitmapCache.loadDrawable(activity, dir + id + "/icon" + id + ".png.dat");
    }

    @Test
    public void moreAppsRowsWithIconsAndFooterLoadsToTheEnd() throws Exception {
        LoadMoreListView list = showMoreApps(900);
        assertEquals(4, list.getCount()); // three apps and the footer
        String[][] rows = {{"Note Keeper", "版本：2.0", "大小：40K"}, {"Tide Clock", "版本：2.1", "大小：41K"},
            {"Pixel Paint", "版本：2.2", "大小：42K"}};
        // Row ids run 2001, 2002 and 2003 in server order. Each row yields name, version, size,
        // then description.
        for (int i = 0; i < 3; i++) {
            AppItemView row = (AppItemView) list.getChildAt(i);
            int id = 2001 + i;
            List<String> t = new ArrayList<>();
            texts(row, t);
            assertEquals(Arrays.asList(rows[i][0], rows[i][1], rows[i][2], rows[i][0]
                    + " is a placeholder app used by the tests."), t);
            TestSupport.await(() -> icon(id) != null); // fetched from iconUrl into the app's folder
            assertSame(icon(id), row.icon.getDrawable());
        }

        // Each package's icon is fetched once: a lost file is not fetched again when rows refresh.
        new File(dir + "2001/icon2001.png.dat").delete();
        list.footerText.performClick();
        // The worker is done (page counted, not loading), yet the rows join only on the UI thread.
        TestSupport.awaitWorker(() -> ReflectionHelpers.<Integer>getField(more, "pageIndex") != 3
                && !ReflectionHelpers.<Boolean>getField(more, "loading"));
        // The worker is done but the UI thread has not run yet, so apps still holds only the first
        // three. The list reaches 7 (six apps and the footer) only once await lets the main looper
        // run.
        assertEquals(3, ReflectionHelpers.<List<?>>getField(more, "apps").size());
        TestSupport.await(() -> list.getCount() == 7);
        assertEquals("点击获取更多", list.footerText.getText().toString());
        // The second page, 2004 to 2006, fetches its own icons, while the deleted 2001 icon stays
        // missing.
        TestSupport.await(() -> new File(dir + "2006/icon2006.png.dat").exists());
        assertFalse(new File(dir + "2001/icon2001.png.dat").exists());

        // The last page adds one app, making 8 with the footer. The footer text hides because
        // nothing is left to load.
        list.footerText.performClick();
        TestSupport.await(() -> list.getCount() == 8);
        assertEquals(View.GONE, list.footerText.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // At 200 pixels high the list is shorter than at 900. Scrolling it 1000 pixels down must
        // reach its end and request more with no footer click.
        LoadMoreListView list = showMoreApps(200);
        list.smoothScrollBy(1000, 200);
        TestSupport.await(() -> list.getCount() == 7);
        assertEquals(View.GONE, list.footerText.getVisibility());
    }

    @Test
    public void cachedImageViewShowsCachedFileOrDownloadedOneIfCurrent() throws Exception {
        CachedImageView v = new CachedImageView(activity);
        File a = new File(dir, "a.dat"), b = new File(dir, "b.dat"), c = new File(dir, "c.dat");
        // The folder is made first so that the download into a has somewhere to be written.
        a.getParentFile().mkdirs();
        v.loadImage(server.baseUrl() + "/files/shot2001a.png", a);
        TestSupport.await(() -> v.getDrawable() != null);
        assertSame(BitmapCache.loadDrawable(activity, a.getPath()), v.getDrawable());

        Files.copy(Paths.get("stubs/data/files/icon2002.png"), c.toPath());
        // The download into b is started and at once superseded by the load of the existing file c
        // with an empty URL. That load shows c right away, without waiting.
        v.loadImage(server.baseUrl() + "/files/shot2001b.png", b);
        v.loadImage("", c);
        assertSame(BitmapCache.loadDrawable(activity, c.getPath()), v.getDrawable());
        TestSupport.await(() -> b.exists());
        // Even after b has finished downloading and the main looper has run its posted work, the
        // view keeps c, because the b request is no longer the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(BitmapCache.loadDrawable(activity, c.getPath()), v.getDrawable());
        // A load with an empty URL and no file leaves the current image in place.
        v.loadImage("", null);
        assertSame(BitmapCache.loadDrawable(activity, c.getPath()), v.getDrawable());
    }

    @Test
    public void thumbnailsAndGalleryShowPickAndReplace() throws Exception {
        List<Drawable> shots = new ArrayList<>();
        for (String s : new String[] {"shot2001a", "shot2001b", "shot2002a"}) {
            File f = new File(Environment.getExternalStorageDirectory(), s + ".png.dat");
            Files.copy(Paths.get("stubs/data/files/" + s + ".png"), f.toPath());
            shots.add(BitmapCache.loadDrawable(activity, f.getPath()));
        }
        ThumbnailBar bar = new ThumbnailBar(activity);
        ImageGallery gallery = new ImageGallery(activity, -1);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar);
        root.addView(gallery, 320, 300);
        activity.setContentView(root);
        AtomicInteger picked = new AtomicInteger(-1);
        bar.setListener(picked::set);
        bar.setThumbnails(shots);
        gallery.setItems(shots);
        TestSupport.await(() -> gallery.getChildCount() > 0);

        assertEquals(2, bar.getChildCount()); // the strip holds two thumbnails at most
        assertSame(shots.get(1), ((ImageView) bar.getChildAt(1)).getDrawable());
        assertEquals(3, gallery.getCount());
        assertSame(shots.get(0), ((ImageView) gallery.getSelectedView()).getDrawable());
        // Clicking the second thumbnail reports its index, 1, to the listener.
        bar.getChildAt(1).performClick();
        assertEquals(1, picked.get());

        // Gallery item 0 is the selected one, so replacing it must update the shown view once the
        // looper runs.
        gallery.replaceItem(shots.get(2), 0);
        bar.setThumbnail(shots.get(2), 0);
        // Index 2 lies past the strip's two children. The test only needs this call not to throw
        // and not to change child 0.
        bar.setThumbnail(shots.get(0), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shots.get(2), ((ImageView) gallery.getSelectedView()).getDrawable());
        assertSame(shots.get(2), ((ImageView) bar.getChildAt(0)).getDrawable());
        bar.clear();
        assertEquals(0, bar.getChildCount());
    }

    @Test
    public void countdownKeepsItsCountWhileStoppedAndCallsAtZero() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        // Timing trace: the timer runs 1.3 s and is then stopped. If the count went on during the
        // 1 s pause, it would pass 2 at 2.3 s and fire. Restarting adds 1.3 s, 2.6 s in total, so
        // the callback fires exactly once. A restart from the full count would not have fired
        // within 1.3 s.
        CountdownTimer timer = new CountdownTimer(2, finished::incrementAndGet);
        timer.start();
        timer.start(); // does nothing while running
        Thread.sleep(1300);
        timer.stop();
        Thread.sleep(1000);
        assertEquals(0, finished.get());
        timer.start();
        Thread.sleep(1300);
        assertEquals(1, finished.get());
    }

    // K rounded up, M truncated to two decimals, in the list row and on the detail page alike.
    @Test
    public void formatSize() {
        AppDetailView detail = new AppDetailView(activity, new AdInfo(), 1, null, null);
        AppItemView row = new AppItemView(activity);
        // Worked cases: 1500 K is 1.4648 M, cut to 1.46M; 2048 K is 2.0M; 1024 K stays in K as
        // 1024K; 0.3 K rounds up to 1K.
        for (String[] c : new String[][] {{"1500", "1.46M"}, {"2048", "2.0M"}, {"1024", "1024K"}, {"0.3", "1K"}}) {
            List<String> t = new ArrayList<>();
            detail.showSize(Float.parseFloat(c[0]));
            texts(detail, t);
            // The detail page writes an ASCII colon and a space, while the row uses the full-width
            // colon, so each is checked with its own prefix.
            assertTrue(t.toString(), t.contains("大小: " + c[1]));
            // Only whole sizes go to the row, since setSize takes an int. The row's size text is
            // its third TextView, after name and version.
            if (!c[0].contains(".")) {
                row.setSize(Integer.parseInt(c[0]));
                t.clear();
                texts(row, t);
                assertEquals("大小：" + c[1], t.get(2));
            }
        }
    }
}
