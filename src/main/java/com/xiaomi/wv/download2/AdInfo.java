/*
 * Plain data record for one ad, converted to and from JSON by reflection over its public fields.
 * Adding a public int or String field therefore adds a JSON key with no other change. fromBytes
 * and getDetail are inverses, used by the detail screen's extra and by DownloadTaskStore.
 */
package com.xiaomi.wv.download2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * One ad or advertised app, as the server describes it. The server's reply and the detail string
 * are the same form: UTF-8 JSON, an array of objects keyed by these field names.
 */
public class AdInfo {
	public int id, adId, appId, adType, autoPlay, clickAction, frameDuration, layoutType, loopPlay,
			notifyId, panelAction, pollInterval, reportSource, resultCode, showType;
	/** In kilobytes. */
	public int size;
	public int source, sourceType, state, style;
	public String audioFileName, channel, description, frameDurations, iconUrl, intro, name,
			packageName, resVersion, screenshotUrls, subtitle, summary, title, type, url, version;
	/** The ad's resource package, a zip of its art, audio and panel images. */
	public String resUrl;

	/**
	 * Missing keys leave an int at 0 and a String empty. Throws JSONException for a body that is
	 * not such an array.
	 */
	public static AdInfo[] fromBytes(byte[] data) throws JSONException, IllegalAccessException {
		JSONArray array = new JSONArray(new String(data, StandardCharsets.UTF_8));
		AdInfo[] infos = new AdInfo[array.length()];
		for (int i = 0; i < infos.length; i++) {
			JSONObject obj = array.getJSONObject(i);
			infos[i] = new AdInfo();
			// getFields lists every public field. Any field that is not an int is filled from a
			// string, so only int and String fields fit this loop.
			for (Field field : AdInfo.class.getFields()) {
				if (field.getType() == int.class) {
					// optInt also accepts a numeric string such as "12". A missing or non-numeric
					// value gives 0.
					field.setInt(infos[i], obj.optInt(field.getName(), 0));
				} else {
					field.set(infos[i], obj.optString(field.getName(), ""));
				}
			}
		}
		return infos;
	}

	/**
	 * The ad in the form fromBytes reads: a one-element array.
	 */
	public String getDetail() {
		JSONObject obj = new JSONObject();
		try {
			for (Field field : AdInfo.class.getFields()) {
				// Ints go in as numbers and Strings as strings. A null String field leaves no key,
				// and fromBytes then reads it back as "".
				obj.put(field.getName(), field.get(this));
			}
		} catch (Exception e) {
			// After a reflection failure, the fields put so far are still returned.
			e.printStackTrace();
		}
		return new JSONArray().put(obj).toString();
	}
}
