/*
 * Runs the AdRequestManager singleton against StubAdServer: it looks up a test ad by id, fetches
 * related and paged ad lists, and sends report modes through requestAd and AdStatusReporter.
 * resultCode separates the outcomes: 1 for a found ad, 2 for an unknown id, 0 when the server
 * cannot be reached. Gzip is switched on by writing the private useGzip field through reflection,
 * and the same list checks then run again. Reports arrive asynchronously, so the tests poll
 * server.reports() through TestSupport.await; one test also checks that a report queued while the
 * server is down is sent later.
 */
package com.xiaomi.wv.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.wv.TestSupport;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wvstub.StubAdServer;

/** Ad requests and status reports against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestManagerTest {
    private StubAdServer server;
    private Application app;
    private AdRequestManager manager;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        manager = AdRequestManager.getInstance(app);
    }

    @Test
    public void testAdByIdComesBackWithItsFields() {
        AdInfo ad = manager.getTestAdById("1001");
        assertEquals(1, ad.resultCode);
        assertEquals(1001, ad.id);
        assertEquals(1, ad.showType);
        assertEquals(52, ad.size);
        assertEquals("Star Jumper", ad.name);
        // The ad url points at this server, so the expected value is built from baseUrl rather
        // than a fixed host.
        assertEquals(server.baseUrl() + "/files/game1001.apk", ad.url);
    }

    @Test
    public void unknownIdGivesTwo() {
        assertEquals(2, manager.getTestAdById("9999").resultCode);
    }

    @Test
    public void stoppedServerGivesZero() {
        server.stop();
        assertEquals(0, manager.getTestAdById("1001").resultCode);
    }

    @Test
    public void relatedAndMoreApps() {
        assertRelatedAndMore();
    }

    @Test
    public void relatedAndMoreAppsWithGzip() throws Exception {
        // useGzip is private, so it is set by reflection on this manager instance before both the
        // single-ad request and the list requests.
        Field f = AdRequestManager.class.getDeclaredField("useGzip");
        f.setAccessible(true);
        f.setBoolean(manager, true);
        AdInfo ad = manager.getTestAdById("1002");
        assertEquals(1, ad.resultCode);
        assertEquals("Block Garden", ad.name);
        assertRelatedAndMore();
    }

    private void assertRelatedAndMore() {
        // For ad 1001, three related ads come back with consecutive ids 2001 to 2003, all of
        // source 1.
        AdInfo[] related = manager.requestAdList("s1", 2, "1001");
        assertEquals(3, related.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(2001 + i, related[i].id);
            assertEquals(1, related[i].source);
        }
        // The last argument is an offset into the list: at 0 the page holds three ads starting at
        // 2001.
        AdInfo[] first = manager.requestAdListWithCount("s2", 4, "0", 0);
        assertEquals(3, first.length);
        assertEquals(2001, first[0].id);
        assertEquals(1, first[0].state);
        assertEquals(2, first[2].source);
        // Offset 6 gives 2001 + 6 = 2007, the only ad left, and it carries state 0 where the first
        // page's lead ad carried 1.
        AdInfo[] last = manager.requestAdListWithCount("s2", 4, "0", 6);
        assertEquals(1, last.length);
        assertEquals(2007, last[0].id);
        assertEquals(0, last[0].state);
        assertEquals(2, last[0].source);
    }

    /** Mode 1 is a report mode (null back, extra1 logged by the stand-in); mode 6 asks for an ad. */
    @Test
    public void requestAdSendsReqAsExtra1AndMinusOneClearsIt() {
        assertNull(manager.requestAd("t1", 1, 7));
        assertNull(manager.requestAd("t2", 1, -1));
        // Reports are recorded in send order, so index 0 is t1 and index 1 is t2.
        List<StubAdServer.Report> reports = server.reports();
        assertEquals(2, reports.size());
        assertEquals("7", reports.get(0).extra1);
        assertEquals("t2", reports.get(1).tag);
        assertEquals("", reports.get(1).extra1);
        // Mode 6 still answers with ad 1001 when -1 is passed.
        AdInfo ad = manager.requestAd("t3", 6, -1);
        assertEquals(1, ad.resultCode);
        assertEquals(1001, ad.id);
    }

    @Test
    public void reportArrivesWithItsValues() throws Exception {
        // The report is sent in the background; its tag joins the four values with commas, giving
        // 1001,2,5,3.
        AdStatusReporter.report(app, 1001, 2, 5, 3);
        TestSupport.await(() -> !server.reports().isEmpty());
        StubAdServer.Report r = server.reports().get(0);
        assertEquals(AdStatusReporter.REPORT_MODE, r.mode);
        assertEquals("1001,2,5,3", r.tag);
    }

    @Test
    public void reportMadeWhileServerDownArrivesLater() throws Exception {
        server.stop();
        // This overload takes strings, giving the tag 2001,4|stub,4,stub; with the server stopped
        // the send fails, and the report is kept in the wv_pending preferences.
        AdStatusReporter.report(app, 2001, "4|stub", 4, "stub");
        TestSupport.await(() -> !app.getSharedPreferences("wv_pending", 0).getAll().isEmpty());
        server.start();
        // A later report, sent with the server back up, also flushes the stored one: the pending
        // report arrives first, then 1001,0, and the preferences end up empty.
        PendingTaskStore.reportStatus(app, 1001, 0);
        TestSupport.await(() -> server.reports().size() == 2);
        assertEquals("2001,4|stub,4,stub", server.reports().get(0).tag);
        assertEquals("1001,0", server.reports().get(1).tag);
        assertTrue(app.getSharedPreferences("wv_pending", 0).getAll().isEmpty());
    }
}
