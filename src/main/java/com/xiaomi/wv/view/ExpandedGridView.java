/*
 * Grid view that takes the full height of its content instead of scrolling, so every row is laid
 * out.
 */
package com.xiaomi.wv.view;

import android.content.Context;
import android.widget.GridView;

public class ExpandedGridView extends GridView {
    public ExpandedGridView(Context context) {
        super(context);
    }

    /**
     * 设置不滚动
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits, and
        // AT_MOST lets the grid grow to its content.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
