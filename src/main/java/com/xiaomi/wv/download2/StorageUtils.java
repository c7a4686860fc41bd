/*
 * Makes and checks per-app folders at <external>/wv/<appId>. setupStorage creates a folder,
 * optionally after checking that storage is mounted, and isInstalledOnSdcard checks both.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app folders that downloads are written to, under the library's folder on external storage.
 */
public class StorageUtils {

	private static File appDir(int appId) {
		return new File(Environment.getExternalStorageDirectory(), Constants.ROOT_DIR + appId);
	}

	/**
	 * Makes the app's folder. With needConfirm, nothing is made unless external storage is
	 * mounted. Returns whether the folder is there.
	 */
	public static boolean setupStorage(Context context, int appId, boolean needConfirm) {
		if (needConfirm && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = appDir(appId);
		// isDirectory comes first because mkdirs returns false for a folder that already exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Whether the app's folder is on mounted external storage. */
	public static boolean isInstalledOnSdcard(Context context, int appId) {
		// Only the mount state and the folder's existence are checked.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && appDir(appId).isDirectory();
	}
}
