/*
 * Horizontal row of up to two thumbnails. Each thumbnail is tagged with its index and given a
 * ThumbnailClickListener that passes the tag to the bar's listener.
 */
package com.xiaomi.wv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.wv.download2.ComponentUtil;

import java.util.List;

public class ThumbnailBar extends LinearLayout {

    /**
     * Must be set before any thumbnail is clicked, since ThumbnailClickListener calls it directly.
     */
    ThumbnailSelectListener listener = null;
    private ImageView thumbView;
    private Context context;

    public ThumbnailBar(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(0xffececec);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * setThumbnails appends, so call this before supplying a new set.
     */
    public void clear() {
        removeAllViews();
    }

    public void setThumbnail(Drawable drawable, int position) {
        // Only positions 0 and 1 exist, and a child must already be at the given position.
        if (position > 1) return;
        ImageView iv = (ImageView) getChildAt(position);
        iv.setImageDrawable(drawable);
    }

    public void setListener(ThumbnailSelectListener listener) {
        this.listener = listener;
    }


    public void setThumbnails(List thumbnails) {
        for (int i = 0; i < thumbnails.size(); i++) {
            // Stops after the second thumbnail.
            if (i > 1) return;
            thumbView = new ImageView(context);
            Drawable drawable = (Drawable) thumbnails.get(i);
            thumbView.setImageDrawable(drawable);
            thumbView.setTag(i);
            // Height follows the drawable; weight 1 with WRAP_CONTENT width splits spare width
            // evenly.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, drawable.getIntrinsicHeight());
            layoutParams.weight = 1;
            // Same 3-unit margin on every side, converted by ComponentUtil.dip2px.
            layoutParams.rightMargin = layoutParams.leftMargin = ComponentUtil.dip2px(context, 3);
            layoutParams.topMargin = layoutParams.bottomMargin = ComponentUtil.dip2px(context, 3);
            addView(thumbView, layoutParams);
            thumbView.setOnClickListener(new ThumbnailClickListener(this));
        }
    }
}
