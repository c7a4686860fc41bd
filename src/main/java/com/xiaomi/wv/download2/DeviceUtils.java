/*
 * Reads the host app's version code, and the OS release and screen size, for the request packet.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device and host app values for the request packet.
 */
public class DeviceUtils {

	/** The host app's version code, or 0 when it cannot be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The OS version and the screen size as "WxH" in pixels. */
	public static String[] getScreenInfo(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, a 1080 by 2340 screen in portrait gives {release, "1080x2340"}. The sizes
		// follow the current orientation.
		return new String[] { Build.VERSION.RELEASE, metrics.widthPixels + "x" + metrics.heightPixels };
	}
}
