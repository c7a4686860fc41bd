/*
 * One-shot thread. It downloads info.resUrl to <external>/wv/<adId>.zip through FileDownloader,
 * unpacks every entry under the wv folder, deletes the zip, and then calls the listener. The
 * listener always runs exactly once, with false if either step failed.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.os.Environment;

import com.xiaomi.wv.download.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads an ad's resource package (a zip at info.resUrl) on its own thread, unpacks it into
 * the library's folder and then tells the listener, whether or not it succeeded.
 */
public class ResourceFetcher extends Thread {
	private final Context context;
	private final AdInfo info;
	private final ResultListener listener;

	public ResourceFetcher(Context context, AdInfo info, ResultListener listener) {
		this.context = context;
		this.info = info;
		this.listener = listener;
	}

	@Override
	public void run() {
		File root = new File(Environment.getExternalStorageDirectory(), Constants.ROOT_DIR);
		// getFile also creates the wv folder when it is missing.
		File zip = ComponentUtil.getFile(context, root.getPath(), info.adId + ".zip");
		// && skips unzip when the download fails.
		boolean ok = FileDownloader.getInstance().downloadFile(context, info.resUrl, zip) && unzip(zip, root);
		// Deleted whether or not unpacking worked, so no zip is left behind.
		zip.delete();
		// Called on this worker thread, so a listener that touches views must post to the UI
		// thread.
		listener.onResult(ok, info);
	}

	private static boolean unzip(File zip, File root) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buf = new byte[4096];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Entry names are relative to root; "12/3/icon.png" lands in wv/12/3/icon.png, the
				// folder that iconDir names.
				File out = new File(root, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made here because a file entry can come without its own
				// directory entry.
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					// read stops at the end of the current entry, so each file gets only its own
					// bytes.
					for (int n; (n = in.read(buf)) != -1;) {
						os.write(buf, 0, n);
					}
				}
			}
			// When an entry throws partway through, the result is false, and the files already
			// written stay.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
