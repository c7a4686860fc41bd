/*
 * Produces small icons drawn in code and selected by string key, caching them per key both as
 * bitmaps and as density-scaled drawables. loadBitmap and loadDrawable each check their own map of
 * soft references first. On a miss or a cleared reference they call createBitmapByKey, which
 * dispatches to one of the private drawing methods. The two caches are independent: loadDrawable
 * never consults the bitmap cache, so a drawable miss redraws the bitmap. Unknown keys and
 * out-of-memory failures yield null, which is returned without being cached.
 */
package com.xiaomi.wv.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class IconFactory
{
    /**
     * Maps each key to a SoftReference of its Bitmap; the garbage collector may clear entries
     * under memory pressure, after which loadBitmap redraws them.
     */
    private static Map softCache = new HashMap();

    /**
     * Maps each key to a SoftReference of its Drawable; filled only by loadDrawable.
     */
    private static Map drawableCache = new HashMap();

    /**
     * Screen densityDpi, read on the first toDrawable call and reused afterwards; 0 means it has
     * not been read yet.
     */
    private static int cachedDensity;

    /**
     * Fills a 229 by 342 ARGB bitmap with white and draws a gray 18-pixel text label at (80, 170).
     */
    private static Bitmap createEmptyBitmap()
    {
        Bitmap bitmap = Bitmap.createBitmap(229, 342, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(18.0F);
        paint.setColor(Color.GRAY);
        canvas.drawText("", 80.0F, 170.0F, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Draws a filled anti-aliased circle of radius 6 centred at (6, 6), exactly spanning the 12 by
     * 12 bitmap; the corners stay transparent.
     */
    private static Bitmap createSpotBitmap(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(18.0F);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(6.0F, 6.0F, 6.0F, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * A key whose reference has been cleared counts as a miss, and the redrawn bitmap replaces the
     * stale entry. Null results are not stored, so an unknown key is dispatched again on every
     * call.
     */
    public static Bitmap loadBitmap(Context context, String key)
    {
        Bitmap bitmap;
        if (softCache.containsKey(key))
        {
            bitmap = (Bitmap)((SoftReference)softCache.get(key)).get();
            if (bitmap != null)
                return bitmap;
        }
        bitmap = createBitmapByKey(context, key);
        if (bitmap != null)
            softCache.put(key, new SoftReference(bitmap));
        return bitmap;
    }

    /**
     * Target density is density squared over DENSITY_HIGH (240), truncated to int: 240 dpi gives
     * 240, 320 dpi gives 320 * 320 / 240 = 426, and 160 dpi gives 106. The density comes from the
     * first context passed in and is reused for every later call.
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap)
    {
        if (cachedDensity == 0)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            cachedDensity = displayMetrics.densityDpi;
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setTargetDensity((int)(cachedDensity * (cachedDensity * 1.0F / DisplayMetrics.DENSITY_HIGH)));
        return bitmapDrawable;
    }

    /**
     * Fills a closed polygon in white on a 36 by 36 transparent bitmap, shaped as a check mark: a
     * short left stroke down to (17, 30) and a long right stroke up to (30, 3).
     */
    private static Bitmap createTickBitmap()
    {
        Bitmap bitmap = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(18.0F);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(5.0F, 20.0F);
        path.lineTo(8.0F, 16.0F);
        path.lineTo(15.0F, 20.0F);
        path.lineTo(30.0F, 3.0F);
        path.lineTo(32.0F, 6.0F);
        path.lineTo(17.0F, 30.0F);
        path.lineTo(5.0F, 20.0F);
        canvas.drawPath(path, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Traces a five-pointed star by joining every second tip: (0, 8), (25, 8), (4, 25), (13, 0),
     * (21, 25). The lines cross, and under the default winding fill rule the central pentagon is
     * filled too, so the star is solid.
     */
    private static Bitmap createStarBitmap(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(18.0F);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(0.0F, 8.0F);
        path.lineTo(25.0F, 8.0F);
        path.lineTo(4.0F, 25.0F);
        path.lineTo(13.0F, 0.0F);
        path.lineTo(21.0F, 25.0F);
        path.lineTo(0.0F, 8.0F);
        canvas.drawPath(path, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Uses the same lookup-then-create pattern as loadBitmap, but on drawableCache, and always
     * draws the bitmap fresh instead of taking it from softCache. While cached, every caller of a
     * key receives the same drawable instance.
     */
    public static Drawable loadDrawable(Context context, String key)
    {
        Drawable drawable;
        if (drawableCache.containsKey(key))
        {
            drawable = (Drawable)((SoftReference)drawableCache.get(key)).get();
            if (drawable != null)
                return drawable;
        }
        Bitmap bitmap = createBitmapByKey(context, key);
        if (bitmap == null)
        {
            drawable = null;
        }
        else
        {
            drawable = toDrawable(context, bitmap);
            drawableCache.put(key, new SoftReference(drawable));
        }
        return drawable;
    }

    /**
     * Strokes an 8-pixel arc on the circle of radius 20 centred at (30, 30), starting at 60
     * degrees and sweeping 300, so the gap lies between 0 and 60 degrees, with angles measured
     * clockwise from the positive x axis. A filled triangle with base from (41, 30) to (59, 30)
     * and apex (50, 40) sits on the arc's end at (50, 30) as its arrowhead.
     */
    private static Bitmap createRefreshBitmap(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint arcPaint = new Paint();
        arcPaint.setColor(color);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8.0F);
        canvas.drawArc(new RectF(10.0F, 10.0F, 50.0F, 50.0F), 60.0F, 300.0F, false, arcPaint);
        Paint arrowPaint = new Paint();
        arrowPaint.setColor(color);
        arrowPaint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(59.0F, 30.0F);
        path.lineTo(50.0F, 40.0F);
        path.lineTo(41.0F, 30.0F);
        path.lineTo(50.0F, 30.0F);
        canvas.drawPath(path, arrowPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Matches the key exactly and case-sensitively against a fixed list; each key picks a drawing
     * method and, for coloured variants, an ARGB colour. A null key matches nothing because equals
     * is called on the literals. An OutOfMemoryError during allocation is caught and yields null,
     * just like an unknown key.
     */
    private static Bitmap createBitmapByKey(Context context, String key)
    {
        Bitmap bitmap = null;
        try
        {
            if ("EmptyBitmap_Key".equals(key))
                bitmap = createEmptyBitmap();
            else if ("WhiteSpotBitmap_Key".equals(key))
                bitmap = createSpotBitmap(Color.WHITE);
            else if ("BlueSpotBitmap_Key".equals(key))
                bitmap = createSpotBitmap(-16477987);
            else if ("YellowSatrBitmap_Key".equals(key))
                bitmap = createStarBitmap(Color.YELLOW);
            else if ("GraySatrBitmap_Key".equals(key))
                bitmap = createStarBitmap(Color.GRAY);
            else if ("TickBitmap_Key".equals(key))
                bitmap = createTickBitmap();
            else if ("FreshBitmapRecom_Key".equals(key))
                bitmap = createRefreshBitmap(-16342556);
            else if ("FreshBitmapWeb1_Key".equals(key))
                bitmap = createRefreshBitmap(-6514020);
            else if ("FreshBitmapWeb2_Key".equals(key))
                bitmap = createRefreshBitmap(-1053713);
            else if ("BackBitmapMore_Key".equals(key))
                bitmap = createBackBitmap(Color.WHITE);
            else if ("BackBitmapWeb1_Key".equals(key))
                bitmap = createBackBitmap(-6514020);
            else if ("BackBitmapWeb2_Key".equals(key))
                bitmap = createBackBitmap(-1053713);
            else if ("ForwardBitmapWeb1_Key".equals(key))
                bitmap = createForwardBitmap(-6514020);
            else if ("ForwardBitmapWeb2_Key".equals(key))
                bitmap = createForwardBitmap(-1053713);
            else if ("CloseBitmapWeb1_Key".equals(key))
                bitmap = createCloseBitmap(-6514020);
            else if ("CloseBitmapWeb2_Key".equals(key))
                bitmap = createCloseBitmap(-1053713);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Fills a left-pointing arrow: tip at (3, 30), head spanning y 10 to 50 at x 30, and a shaft
     * 20 pixels tall running right to x 58.
     */
    private static Bitmap createBackBitmap(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(3.0F, 30.0F);
        path.lineTo(30.0F, 50.0F);
        path.lineTo(30.0F, 40.0F);
        path.lineTo(58.0F, 40.0F);
        path.lineTo(58.0F, 20.0F);
        path.lineTo(30.0F, 20.0F);
        path.lineTo(30.0F, 10.0F);
        path.lineTo(3.0F, 30.0F);
        canvas.drawPath(path, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Mirror image of createBackBitmap about x = 30: tip at (57, 30), with the shaft running left
     * to x 3.
     */
    private static Bitmap createForwardBitmap(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(57.0F, 30.0F);
        path.lineTo(30.0F, 50.0F);
        path.lineTo(30.0F, 40.0F);
        path.lineTo(3.0F, 40.0F);
        path.lineTo(3.0F, 20.0F);
        path.lineTo(30.0F, 20.0F);
        path.lineTo(30.0F, 10.0F);
        path.lineTo(57.0F, 30.0F);
        canvas.drawPath(path, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Draws two 10-pixel-wide diagonals, from (12, 12) to (49, 49) and from (12, 49) to (49, 12),
     * forming an X in the 60 by 60 bitmap.
     */
    private static Bitmap createCloseBitmap(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10.0F);
        canvas.drawLine(12.0F, 12.0F, 49.0F, 49.0F, paint);
        canvas.drawLine(12.0F, 49.0F, 49.0F, 12.0F, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }
}
