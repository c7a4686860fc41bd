/*
 * Exercises the FileDownloader singleton against StubAdServer and compares each download byte for
 * byte with the file it serves from stubs/data/files. download is asynchronous and answers through
 * a callback, which the test pushes into a one-slot queue and polls with a timeout. downloadFile,
 * downloadPair and openStream return at once and signal failure with false or null. The failure
 * cases are a missing file, an empty URL and a stopped server, and some of them check that no
 * target file is left behind.
 */
package com.xiaomi.wv.download;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.xiaomi.wv.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wvstub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private StubAdServer server;
    private Context ctx;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The returned server supplies the base URL and can be stopped mid-test.
        server = TestSupport.setUp();
        ctx = RuntimeEnvironment.getApplication();
        dir = new File(Environment.getExternalStorageDirectory(), "dl");
        // Creates the target directory; the result is ignored because the directory may already
        // exist.
        dir.mkdirs();
    }

    /**
     * url and served name the same file: one through the server's /files/ path, the other through
     * stubs/data/files.
     */
    private String url(String name) {
        return server.baseUrl() + "/files/" + name;
    }

    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/data/files", name));
    }

    @Test
    public void downloadFetchesOnItsThreadAndCallsBackWithIndex() throws Exception {
        // One slot holds the single expected callback; poll returns null after 10 s, and r[0] then
        // fails with a NullPointerException.
        BlockingQueue<Object[]> done = new ArrayBlockingQueue<>(1);
        File f = new File(dir, "icon.dat");
        FileDownloader.getInstance().download(ctx, url("icon2001.png"), 7,
                (index, file) -> done.add(new Object[] {index, file}), f);
        Object[] r = done.poll(10, TimeUnit.SECONDS);
        // The index 7 given to download comes back unchanged, and the file passed to the callback
        // is the target that was given.
        assertEquals(7, r[0]);
        assertEquals(f, r[1]);
        assertArrayEquals(served("icon2001.png"), Files.readAllBytes(f.toPath()));
        // By the time the callback fires, no icon.dat.tmp sibling may exist.
        assertFalse(new File(dir, "icon.dat.tmp").exists());
    }

    @Test
    public void downloadFileAnswersFalseForMissingFileOrStoppedServer() throws Exception {
        FileDownloader d = FileDownloader.getInstance();
        File f = new File(dir, "a.apk");
        assertTrue(d.downloadFile(ctx, url("app2002.apk"), f));
        assertArrayEquals(served("app2002.apk"), Files.readAllBytes(f.toPath()));

        File missing = new File(dir, "missing.apk");
        assertFalse(d.downloadFile(ctx, url("nothing.apk"), missing));
        // An empty URL is answered with false, not with an exception.
        assertFalse(d.downloadFile(ctx, "", missing));
        // The same missing target is used for all three failures, and it must not exist after the
        // server has been stopped and the last attempt has failed.
        server.stop();
        assertFalse(d.downloadFile(ctx, url("app2003.apk"), missing));
        assertFalse(missing.exists());
    }

    @Test
    public void downloadPairNeedsBoth() throws Exception {
        FileDownloader d = FileDownloader.getInstance();
        File a = new File(dir, "a.png"), b = new File(dir, "b.png");
        // true only when both files arrive; null goes in as the fourth argument.
        assertTrue(d.downloadPair(ctx, url("shot2001a.png"), url("shot2001b.png"), null, a, b));
        assertArrayEquals(served("shot2001a.png"), Files.readAllBytes(a.toPath()));
        assertArrayEquals(served("shot2001b.png"), Files.readAllBytes(b.toPath()));

        File c = new File(dir, "c.png"), e = new File(dir, "e.png");
        // The second URL is not served, so the pair fails and its second target is never created.
        assertFalse(d.downloadPair(ctx, url("shot2002a.png"), url("none.png"), null, c, e));
        assertFalse(e.exists());
        // An empty second URL also makes the pair fail.
        assertFalse(d.downloadPair(ctx, url("shot2002a.png"), "", null, c, e));
    }

    @Test
    public void openStreamGivesTheBodyOrNullOn404() throws Exception {
        FileDownloader d = FileDownloader.getInstance();
        try (InputStream in = d.openStream(url("icon1001.png"))) {
            assertArrayEquals(served("icon1001.png"), in.readAllBytes());
        }
        // A file the server lacks gives null rather than a stream.
        assertNull(d.openStream(url("icon9999.png")));
    }
}
