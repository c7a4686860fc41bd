/*
 * Stateless static helpers for the download code: paths under the library's external-storage
 * folder, frame listing, dp conversion, and launching other apps, the browser and the package
 * installer. They also post notifications and toasts and read device, network and host-app values.
 * Methods that start activities add FLAG_ACTIVITY_NEW_TASK so they work from a non-activity
 * context.
 */
package com.xiaomi.wv.download2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Helpers for files, screen units, device values, notifications and other apps.
 */
public class ComponentUtil {
	private static final String CHANNEL_ID = "wv";

	/** Returns null for a null or empty string. */
	public static String[] split(String s, String sep) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		// Pattern.quote makes sep literal, so "|" splits on the bar and is not read as a regex.
		// Trailing empty pieces are dropped: "a,b,," gives {a, b}.
		return s.split(Pattern.quote(sep));
	}

	/** The file name in dir, making the folder when it is missing. */
	public static File getFile(Context context, String dir, String name) {
		File folder = new File(dir);
		// The result of mkdirs is ignored, and an existing folder is left as it is.
		folder.mkdirs();
		return new File(folder, name);
	}

	/** The name of an app's downloaded apk. */
	public static String getApkFileName(AdInfo info) {
		return info.packageName + ".apk";
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel; 3 dip at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** The folder of an ad's art: root folder, adId, resVersion. */
	public static String iconDir(AdInfo info) {
		// For example, adId 12 and resVersion "3" give <external storage>/wv/12/3/.
		return Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + info.adId + "/" + info.resVersion + "/";
	}

	public static String iconFile(AdInfo info) {
		// Every ad's icon has this name inside its own iconDir.
		return "icon.png";
	}

	public static String expandDir(AdInfo info) {
		// The expanded image shares the icon's folder.
		return iconDir(info);
	}

	public static String expandFile(AdInfo info) {
		return "expand.png";
	}

	/** Maps frame numbers 1..n to the file names in dir; an empty map when there are none. */
	public static HashMap<Integer, String> listFrames(String dir) {
		HashMap<Integer, String> frames = new HashMap<Integer, String>();
		String[] names = new File(dir).list();
		if (names != null) {
			for (String name : names) {
				// Only the part before the first dot is parsed: "12.png" maps to 12, "3.1.png" to
				// 3, and "a.png" is skipped.
				int dot = name.indexOf('.');
				try {
					// Two files with the same number, such as "1.png" and "1.jpg", keep whichever
					// is listed later.
					frames.put(Integer.valueOf(dot < 0 ? name : name.substring(0, dot)), name);
				} catch (NumberFormatException e) {
					// not a frame
				}
			}
		}
		return frames;
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// The lookup throws NameNotFoundException for a package that is not installed; flags 0
			// asks for no extra data.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openApp(Context context, AdInfo info) {
		// null for a package that is absent or has no launcher activity, and then nothing opens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Intent buildInstallIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type is what routes a file Uri to the installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Installs the apk at path, or, when it is not there, hands its url to the browser. */
	public static void installApk(Context context, String path, String url, Handler handler) {
		File file = new File(path);
		if (file.exists()) {
			context.startActivity(buildInstallIntent(context, file));
		} else {
			// The toast needs a handler, but the browser opens either way.
			postMessage(handler, context, "安装包不存在，请重新下载");
			openBrowser(context, url);
		}
	}

	/** Opens the installer for a finished download and tells the user. */
	public static void watchInstall(Context context, String path, String title, Handler handler) {
		// The file is opened without an existence check, unlike in installApk.
		context.startActivity(buildInstallIntent(context, new File(path)));
		postMessage(handler, context, title + " 下载完成");
	}

	/**
	 * Shows notification notifyId; a tap opens intent. progress -1 shows no progress bar. flags
	 * are added to the notification's flags.
	 */
	public static void showNotification(Context context, int icon, String text, int appId, int flags, Intent intent,
			int notifyId, int progress, boolean ongoing) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists changes nothing, so doing it on every call is
		// harmless. Low importance keeps progress updates silent.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID).setSmallIcon(icon)
				.setContentTitle(text).setOngoing(ongoing)
				.setContentIntent(PendingIntent.getActivity(context, appId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (progress >= 0) {
			// For example, progress 42 shows a 42-of-100 bar and the text "42%".
			builder.setProgress(100, progress, false).setContentText(progress + "%");
		}
		Notification notification = builder.build();
		// ORed in after build, so callers can add bits that the builder does not set.
		notification.flags |= flags;
		// Reusing notifyId replaces the earlier notification instead of adding a second one.
		manager.notify(notifyId, notification);
	}

	/** A toast on the handler's thread; nothing without a handler. */
	public static void postMessage(Handler handler, final Context context, final String text) {
		if (handler != null) {
			// Posted so that a caller on a worker thread can show a toast on the handler's looper
			// thread.
			handler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
		}
	}

	/** Megabytes free on external storage. */
	public static long getAvailableSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division truncates; 1.5 MB free reports as 1.
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static String buildExtra(int code, String channel) {
		// For example, code 10 and channel "abc" give "10|abc".
		return code + "|" + channel;
	}

	public static String getImei(Context context) {
		try {
			// Without the phone-state permission getDeviceId throws SecurityException, and "" is
			// returned.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The "channel" meta-data of the host app, or "". */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("channel") != null) {
				// Meta-data can be a number, such as 123 read as an Integer, so it is converted
				// with String.valueOf.
				return String.valueOf(info.metaData.get("channel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isConnected(Context context) {
		// null when no network is active.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 any other or none. */
	public static int getCarrier(Context context) {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// Operator codes are compared as strings, so a null or unknown operator falls through to
		// 0.
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			return 1;
		} else if ("46001".equals(operator)) {
			return 2;
		} else if ("46003".equals(operator)) {
			return 3;
		}
		return 0;
	}

	/** The host app's version name; "" when it has none. */
	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
