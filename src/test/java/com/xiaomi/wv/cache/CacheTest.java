/*
 * Checks, under Robolectric with native graphics, that BitmapCache decodes a PNG copied onto
 * external storage only while that storage is mounted, and that it scales the drawable by screen
 * density. It also checks that IconFactory draws every known key with at least one pixel of an
 * expected colour. setUp copies the PNG fresh for each test and sets BitmapCache's static density
 * field to 0, and forgetDensity sets it to 0 again afterwards, so a value read under one test's
 * qualifiers cannot carry into the next.
 */
package com.xiaomi.wv.cache;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.xiaomi.wv.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest {
    private Context ctx;
    /**
     * The copy's name ends in .dat, so decoding has to succeed on a file whose name does not end
     * in .png.
     */
    private File icon;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        ctx = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test, so density is reset here before any load and again
        // in forgetDensity.
        ReflectionHelpers.setStaticField(BitmapCache.class, "density", 0);
        icon = new File(Environment.getExternalStorageDirectory(), "icon2001.png.dat");
        // Files.copy without REPLACE_EXISTING throws if the target already exists.
        Files.copy(Paths.get("stubs/data/files/icon2001.png"), icon.toPath());
    }

    @After
    public void forgetDensity() {
        ReflectionHelpers.setStaticField(BitmapCache.class, "density", 0);
    }

    @Test
    public void decodesOnlyWhileStorageIsMounted() {
        // With storage removed, both entry points return null even though the file is on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(BitmapCache.decodeFile(ctx, icon.getPath()));
        assertNull(BitmapCache.loadDrawable(ctx, icon.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted again, decodeFile gives the image at its raw 48 px width, with no density
        // applied.
        assertEquals(48, BitmapCache.decodeFile(ctx, icon.getPath()).getWidth());
        assertNotNull(BitmapCache.loadDrawable(ctx, icon.getPath()));
        // A path with no file behind it gives null rather than an exception.
        assertNull(BitmapCache.loadDrawable(ctx, icon.getPath() + ".none"));
    }

    // The density rule: art is drawn for 240 dpi, so a 48 px icon shows 48 * dpi / 240 px wide.
    @Test
    @Config(qualifiers = "xxhdpi")
    public void scalesForDensity() {
        // xxhdpi is 480 dpi, so 48 * 480 / 240 = 96.
        assertEquals(96, BitmapCache.loadDrawable(ctx, icon.getPath()).getIntrinsicWidth());
    }

    @Test
    public void iconFactoryDrawsEveryKeyInItsColour() {
        // Each row pairs a key, spelled exactly as IconFactory expects it, with a signed ARGB int
        // that must appear in at least one pixel of that key's bitmap.
        Object[][] keys = {
            {"EmptyBitmap_Key", -1}, {"WhiteSpotBitmap_Key", -1}, {"BlueSpotBitmap_Key", -16477987},
            {"YellowSatrBitmap_Key", -256}, {"GraySatrBitmap_Key", -7829368}, {"TickBitmap_Key", -1},
            {"FreshBitmapRecom_Key", -16342556}, {"FreshBitmapWeb1_Key", -6514020},
            {"FreshBitmapWeb2_Key", -1053713}, {"BackBitmapMore_Key", -1},
            {"BackBitmapWeb1_Key", -6514020}, {"BackBitmapWeb2_Key", -1053713},
            {"ForwardBitmapWeb1_Key", -6514020}, {"ForwardBitmapWeb2_Key", -1053713},
            {"CloseBitmapWeb1_Key", -6514020}, {"CloseBitmapWeb2_Key", -1053713}};
        for (Object[] k : keys) {
            Bitmap b = IconFactory.loadBitmap(ctx, (String) k[0]);
            int[] px = new int[b.getWidth() * b.getHeight()];
            // Pixels are read row by row, with a stride equal to the width; the key is the
            // assertion message, so a failure names the icon.
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            assertTrue((String) k[0], java.util.Arrays.stream(px).anyMatch(p -> p == (int) k[1]));
            assertNotNull(IconFactory.loadDrawable(ctx, (String) k[0]));
        }
        // A key outside the table gives null from both methods.
        assertNull(IconFactory.loadBitmap(ctx, "StarBitmap_Key"));
        assertNull(IconFactory.loadDrawable(ctx, "StarBitmap_Key"));
    }

    // The hidden key stays empty: encode keeps "" and fails on more (it divides by key length).
    @Test
    public void keyedStringEncoderKeepsItsEmptyKey() {
        assertEquals("", KeyedStringEncoder.encode(""));
        assertThrows(ArithmeticException.class, () -> KeyedStringEncoder.encode("abc"));
    }
}
