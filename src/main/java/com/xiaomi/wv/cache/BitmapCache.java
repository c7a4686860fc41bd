/*
 * Loads image files into drawables scaled for the screen density and keeps each one in a
 * path-keyed map of soft references, so repeat loads reuse it until the garbage collector clears
 * it. loadDrawable checks the map first, then decodes the file with decodeFile, wraps the bitmap
 * with createDrawable and stores the result. The display density is read once and kept in a static
 * field that every later call shares.
 */
package com.xiaomi.wv.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

    /**
     * Screen density in dpi, read lazily by createDrawable; 0 means it has not been read yet.
     */
    private static int density;
    /**
     * Maps a path to a SoftReference of its Drawable; an entry whose referent was cleared stays in
     * the map until loadDrawable overwrites it.
     */
    private static Map drawableCache = new HashMap();
    private static Map decodedBitmaps = new HashMap();

    public static Bitmap decodeFile(Context context, String pathName) {
        // Returns null whenever external storage is not mounted, whatever path is asked for.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;

        InputStream in = null;
        Bitmap bitmap = null;
        try {
            File file = new File(pathName);
            if(!file.exists()) return null;
            in = new FileInputStream(pathName);
            bitmap = BitmapFactory.decodeStream(in);
        }  catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (IOException e) {
            // ignored: no bitmap is returned
        } finally {
            // Closing in finally releases the stream on every path, including a failed decode.
            try {
                if(in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Drawable createDrawable(Context context, Bitmap bitmap) {
        if(0 == density) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            density = dm.densityDpi;
        }
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        // Scale is density squared over DENSITY_HIGH (240): at 240 dpi the target is 240, and at
        // 320 dpi it is 320 * 320 / 240 = 426.67, truncated to 426, so the image is drawn smaller
        // than native.
        float scale = density * (density * 1.f / (DisplayMetrics.DENSITY_HIGH));
        bd.setTargetDensity((int) scale);
        return bd;
    }

    public static Drawable loadDrawable(final Context context, final String pathName) {
        // A cleared soft reference falls through to a fresh decode instead of returning null.
        if (drawableCache.containsKey(pathName)) {
            SoftReference softReference = (SoftReference) drawableCache.get(pathName);
            Drawable drawable = (Drawable) softReference.get();
            if (drawable != null)
                return drawable;
        }
        Bitmap bitmap = decodeFile(context, pathName);
        if (null == bitmap) return null;
        Drawable drawable = createDrawable(context, bitmap);
        // Replaces any stale entry for this path.
        drawableCache.put(pathName, new SoftReference(drawable));
        return drawable;
    }
}
