/*
 * Supplies drawables to an ImageGallery, one ImageView per item sized by the gallery's itemSize.
 * Items must be Drawables, because getView casts them.
 */
package com.xiaomi.wv.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {
    /**
     * The list passed to setItems is kept as is, and ImageGallery.replaceItem edits it in place.
     */
    List items;
    final ImageGallery gallery;

    GalleryAdapter(ImageGallery gallery) {
        items = new ArrayList();
        this.gallery = gallery;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Positions serve as ids, so ids change when items move.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ImageView iv;
        // A recycled view is reused as-is; only a new one gets its scale type and layout set.
        if (view == null) {
            view = iv = new ImageView(gallery.getContext());
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Both sides use itemSize, which defaults to WRAP_CONTENT.
            iv.setLayoutParams(new Gallery.LayoutParams(gallery.itemSize, gallery.itemSize));
        } else {
            iv = (ImageView) view;
        }

        Drawable drawable = (Drawable) items.get(position);
        iv.setImageDrawable(drawable);
        return view;
    }

}
