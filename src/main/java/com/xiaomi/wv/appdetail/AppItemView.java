/*
 * Builds one row that shows an app: a fixed-size icon centred in its own frame on the left, and a
 * text column on the right. The text column holds the name, then a row with the version and the
 * size, then a one-line description. The constructor creates every child view once, and the public
 * setters only change text or the icon, so a caller builds the row first and may refill it later
 * by calling the setters again.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.wv.download2.ComponentUtil;

public class AppItemView extends LinearLayout {

    private Context context;
    public ImageView icon;
    private TextView nameView;
    private TextView versionView;
    private TextView descView;
    private TextView sizeView;

    public AppItemView(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(HORIZONTAL);
        // The outer padding of 6 on each side goes through ComponentUtil.dip2px, as the icon size
        // does. The textLayout padding of 10 and the sizeView margin of 10 are passed unconverted
        // to the platform calls, which take pixels.
        this.setPadding(ComponentUtil.dip2px(context, 6),
                ComponentUtil.dip2px(context, 6),
                ComponentUtil.dip2px(context, 6),
                ComponentUtil.dip2px(context, 6));
        // The icon gets its own FrameLayout so it can be centred at 46 by 46 inside a cell that
        // wraps its content. The platform's default app icon shows until setIcon replaces it.
        FrameLayout iconLayout = new FrameLayout(context);

        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.sym_def_app_icon);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                ComponentUtil.dip2px(context, 46),
                ComponentUtil.dip2px(context, 46));
        iconParams.gravity = Gravity.CENTER;
        iconLayout.addView(icon, iconParams);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        this.addView(iconLayout, frameParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setPadding(10, 0, 0, 0);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        nameView = new TextView(context);
        nameView.setTextColor(0xff1b80b9);
        nameView.setTextSize(16);
        textLayout.addView(nameView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        LinearLayout layout3 = new LinearLayout(context);
        layout3.setOrientation(LinearLayout.HORIZONTAL);

        versionView = new TextView(context);
        versionView.setTextColor(Color.GRAY);
        versionView.setTextSize(14);
        // versionView has a capped width and a single line, so a long version string cannot push
        // sizeView off the shared row.
        versionView.setMaxWidth(ComponentUtil.dip2px(context, 100));
        versionView.setSingleLine(true);
        layout3.addView(versionView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        sizeView = new TextView(context);
        sizeView.setTextColor(Color.GRAY);
        sizeView.setTextSize(14);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        llParams.leftMargin = 10;
        layout3.addView(sizeView, llParams);

        textLayout.addView(layout3, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        /** description **/
        descView = new TextView(this.context);
        descView.setTextColor(Color.GRAY);
        descView.setTextSize(14);
        // One line with an END ellipsis keeps the description to a single row at any length.
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(descView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A weight of 1 gives the text column all the width the icon frame leaves, which is the
        // bounded width the description ellipsizes against.
        textParams.weight = 1;
        this.addView(textLayout, textParams);
    }

    /**
     * Values above 1024 are divided by 1024, cut (not rounded) to two decimals and given an M
     * suffix; other values are rounded up and given a K suffix. For example, 1500 gives
     * 1500/1024*100 = 146.48, cast to 146, then 1.46M. A value of exactly 1024 is not above the
     * threshold and gives 1024K.
     */
    private String formatSize(float size) {
        if (size > 1024) {
            size = (int) (size / 1024 * 100) / 100f;
            return (size) + "M";
        } else {
            return (int) Math.ceil(size) + "K";
        }
    }

    public void setSize(int size) {
        // The int is widened to float, so for the K branch Math.ceil changes nothing. The result
        // is placed after a fixed label.
        sizeView.setText("大小：" + formatSize(size));
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setDescription(String description) {
        this.descView.setText(description);
    }

    public void setVersion(String version) {
        this.versionView.setText("版本：" + version);
    }

}
