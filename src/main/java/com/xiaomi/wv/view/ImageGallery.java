/*
 * Gallery of drawables with a centred row of indicator bitmaps drawn over its bottom edge. The
 * constructor installs a GalleryAdapter, and setItems and replaceItem act through it. draw paints
 * the items first and the indicators on top. Indicators appear only after setIndicatorBitmaps has
 * supplied both bitmaps. A fling moves exactly one item.
 */
package com.xiaomi.wv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

public class ImageGallery extends Gallery {

    private Bitmap selectedBitmap;
    private Bitmap normalBitmap;

    /**
     * The two-argument AttributeSet constructor leaves this at WRAP_CONTENT.
     */
    int itemSize = LayoutParams.WRAP_CONTENT;

    public ImageGallery(Context context, int itemSize) {
        this(context, null);
        this.itemSize = itemSize;
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        GalleryAdapter adapter = new GalleryAdapter(this);
        setAdapter(adapter);
    }

    private void drawIndicators(Canvas canvas) {
        int selected = getSelectedItemPosition();
        int length = getAdapter().getCount();
        if(length <= 0 || normalBitmap == null || selectedBitmap == null) return;

        int height = normalBitmap.getHeight();
        int width = normalBitmap.getWidth();
        int space = 10;

        // Centres the row: with a 300 px wide gallery and three 20 px indicators spaced 10 apart,
        // offsetX = (300 - 60 - 20) / 2 = 110, giving x = 110, 140, 170.
        int offsetX = (getWidth() - width * length - (length - 1) * space) / 2;
        // Bottom of the indicators sits 10 px above the gallery's bottom edge.
        int offsetY = getHeight() - height - space;
        for (int i = 0; i < length; ++i) {
            if (i != selected) {
                canvas.drawBitmap(normalBitmap, offsetX, offsetY, null);
            } else {
                canvas.drawBitmap(selectedBitmap, offsetX, offsetY, null);
            }

            offsetX += width + space;
        }
    }

    /**
     * True when the finger moved right.
     */
    private boolean isFlingRight(MotionEvent event1, MotionEvent event2) {
        return (event2.getX() > event1.getX());
    }

    public void setIndicatorBitmaps(Bitmap normal, Bitmap selected) {
        normalBitmap = normal;
        selectedBitmap = selected;
    }

    /**
     * Index must be within the current list, since List.set throws otherwise.
     */
    public void replaceItem(Drawable d, int index) {
        GalleryAdapter adapter = (GalleryAdapter) getAdapter();
        adapter.getItems().set(index, d);
        adapter.notifyDataSetChanged();
    }

    public void setItems(List items) {
        GalleryAdapter adapter = (GalleryAdapter) getAdapter();
        adapter.setItems(items);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawIndicators(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // Replaces free flinging with one D-pad press. A rightward swipe sends LEFT and selects
        // the previous item; a leftward swipe sends RIGHT. Returning true consumes the event.
        onKeyDown((isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT), null);
        return true;
    }
}
