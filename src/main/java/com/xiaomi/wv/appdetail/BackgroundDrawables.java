/*
 * Holds the gradient drawables the detail view uses for its header, badge row and footer. The
 * constructor reads owner.context, so the owner must set its context before creating this.
 */
package com.xiaomi.wv.appdetail;

import android.graphics.drawable.GradientDrawable;

import com.xiaomi.wv.download2.ComponentUtil;

class BackgroundDrawables {
    final AppDetailView owner;
    GradientDrawable headerBackground;
    GradientDrawable badgeBackground;
    GradientDrawable footerBackground;

    public BackgroundDrawables(AppDetailView owner, int style) {
        this.owner = owner;
        this.headerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
                {
                        -16342556, -16477987, -16482088
                });

        // Uses the header's colors but rounds the corners by 4dp, converted with the owner's
        // context.
        this.badgeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
                {
                        -16342556, -16477987, -16482088
                });
        this.badgeBackground.setCornerRadius(ComponentUtil.dip2px(owner.context, 4));

        // All three stops share one color, so the footer is a flat fill.
        this.footerBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]
                {
                        -2500139, -2500139, -2500139
                });
    }
}
