/*
 * Receives the index of the tapped thumbnail, which ThumbnailBar limits to 0 or 1.
 */
package com.xiaomi.wv.view;

public interface ThumbnailSelectListener {
    void onSelected(int index);
}
