/*
 * Builds one grid cell in code: an icon beside a column of two one-line texts, the app name above
 * its summary. The three child views are package-visible so AppGridAdapter and IconLoadedRunnable
 * can fill them after the cell is built or recycled.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.wv.download2.ComponentUtil;

public class AppGridItemView extends LinearLayout {
	final AppGridAdapter adapter;
	ImageView iconView;
	TextView nameView; 
	TextView descView;

	public AppGridItemView(AppGridAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		setOrientation(VERTICAL);
		
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(HORIZONTAL);
		// Full-width row; the icon box inside it gets weight 1 and takes the spare width.
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(itemLayout, itemParam);
		
		LinearLayout iconBg = new LinearLayout(context);
		itemLayout.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams itemParam2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParam2.weight = 1;
		// 7 dp above and below, converted to pixels for the screen density.
		itemParam2.bottomMargin = itemParam2.topMargin = ComponentUtil.dip2px(context, 7);
		itemLayout.addView(iconBg, itemParam2);
		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.leftMargin = iconParams.rightMargin = ComponentUtil.dip2px(context, 5);
		// Its image is set later by the adapter, either a cached icon or the default app icon.
		iconView = new ImageView(context);
		iconBg.addView(iconView, iconParams);
		
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(VERTICAL);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = ComponentUtil.dip2px(context, 2);
		// Centers the text column against the icon's height.
		textParams.gravity = Gravity.CENTER_VERTICAL;
		iconBg.addView(textLayout, textParams);
		
		nameView = new TextView(context);
		nameView.setGravity(Gravity.CENTER);
		nameView.setTextSize(12);
		nameView.setTextColor(0xff666666);
		// Long names stay on one line and end in an ellipsis instead of wrapping, so every cell
		// keeps the same height.
		nameView.setSingleLine();
		nameView.setEllipsize(TruncateAt.END);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout.addView(nameView, nameParams);
		
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Styled the same as the name: 12 sp, gray, one line, ellipsized at the end.
		descView = new TextView(context);
		descView.setGravity(Gravity.CENTER);
		descView.setTextSize(12);
		descView.setTextColor(0xff666666);
		descView.setSingleLine();
		descView.setEllipsize(TruncateAt.END);
		textLayout.addView(descView, descParams);
	}
}
