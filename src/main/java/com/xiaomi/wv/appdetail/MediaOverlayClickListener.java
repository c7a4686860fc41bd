/*
 * Routes clicks on MediaOverlayView's controls by each view's Integer tag, 0 to 4. Depending on
 * the tag, a click sends an event, files a status report, starts a download, opens the detail
 * view, or plays or pauses; other tags do nothing.
 */
package com.xiaomi.wv.appdetail;

import android.view.View;

import com.xiaomi.wv.download2.AdStatusReporter;
import com.xiaomi.wv.download2.NetworkUtils;

public class MediaOverlayClickListener implements View.OnClickListener {
	final MediaOverlayView owner;

	public MediaOverlayClickListener(MediaOverlayView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			// Tag 0 sends the same event as tag 1 when clickAction is 1 or adType is 3, and event
			// 0 otherwise.
			if (owner.info.clickAction == 1
					|| owner.info.adType == 3) {
				owner.dispatchEvent(1);
			} else {
				owner.dispatchEvent(0);
			}
			break;
		case 1:
			owner.dispatchEvent(1);
			AdStatusReporter
					.report(owner.context, owner.info.id,
							3,
							-33, owner.landscape ? 3 : 0);
			if (owner.landscape) {
				// Set before startDownload so the download carries it.
				owner.info.reportSource = 3;
			}
			NetworkUtils.startDownload(owner.context, owner.info, owner.handler,
					false, false);
			break;
		case 2:
			AdStatusReporter.report(owner.context, owner.info.id,
					4, 4,
					owner.landscape ? 3 : 0);
			owner.openDetail();
			break;
		case 3:
			owner.updatePlayIcon(false);
			owner.pausePlayback();
			break;
		case 4:
			if (owner.fileExists) {
				owner.updatePlayIcon(true);
				owner.onPlayClicked(true);
			}
			break;
		}
	}
}
