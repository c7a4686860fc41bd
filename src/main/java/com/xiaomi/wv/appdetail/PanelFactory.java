/*
 * Picks the panel class for an ad from its showType and style. showType 2 gives FloatingParent;
 * showType 1 gives AppPanelView for style 1 and WebPageView for any other style. Any other
 * showType returns null, which callers must handle.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;

import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.inter.JavaInterCallback;

public class PanelFactory {
	public static FloatingController create(Context context,
			JavaInterCallback callback, AdInfo info) {
		FloatingController ctrl = null;
		if (info.showType == 2) {
			ctrl = new FloatingParent(context, callback, info);
		} else if (info.showType == 1) {
			switch (info.style) {
			case 0:
				ctrl = new WebPageView(context, callback, info);
				break;
			case 1:
				ctrl = new AppPanelView(context, callback, info);
				break;
			default:
				ctrl = new WebPageView(context, callback, info);
				break;
			}
		}
		return ctrl;
	}
}
