/*
 * Sends a device-info packet as an HTTP POST body to Constants.REQUEST_URL and turns the response
 * into AdInfo objects. Each public request method writes tag, mode and extra fields into the
 * single shared DeviceInfo, then calls onPrepare and buildPacket, then post with a URL from
 * buildUrl. On success it reads the body through parseAds, or parseGzipAds when useGzip is set.
 * The request methods are synchronized on the singleton because they all mutate that one
 * DeviceInfo, so one request's fields cannot leak into another's packet. When no response arrives,
 * several methods hand the tag to AdStatusReporter or PendingTaskStore rather than throwing.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.xiaomi.wv.cache.StubHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class AdRequestManager {

	private Context context;
	/**
	 * Singleton built from the application context, so it does not keep an Activity alive.
	 */
	private static AdRequestManager instance;
	private DeviceInfo requestParams;

	private AdRequestManager(Context context) {
		this.context = context;
		requestParams = new DeviceInfo(context);
	}

	public static AdRequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdRequestManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * When true, the body is gzip-compressed, the URL gets g=1 and responses go through
	 * parseGzipAds; nothing shown sets it.
	 */
	private boolean useGzip = false;

	/**
	 * Returns the body stream of the first 2xx response within two attempts, or null if there is
	 * no client, no data, or both attempts fail; the caller owns the stream and must close it.
	 * Errors are swallowed, so a failed attempt simply moves on to the next one.
	 */
	private InputStream post(String url, byte[] data) {
		InputStream content = null;
		StubHelper.consume("debug:3");
		HttpClient client = NetworkUtils.createHttpClient(context);
		if (client != null) {
			if (useGzip) {
				data = gzipCompress(data);
			}

			HttpPost httpPost = new HttpPost(url);
			// A null body, such as gzipCompress returns for empty input, skips the request and
			// yields null.
			if (data != null) {
				httpPost.setEntity(new ByteArrayEntity(data));
				StubHelper.consume("debug:4");
				// up to two attempts
				for (int i = 0; i < 2; ++i) {
					try {
						HttpResponse response = client.execute(httpPost);
						int rsp = response.getStatusLine().getStatusCode();
						Log.i(StubHelper.defaultKey, "http status =" + rsp);
						// The status is tested as text, so 200 to 299 pass; for example, 204
						// returns its entity, while 302 or 500 leads to another attempt.
						if (String.valueOf(rsp).startsWith("2")) {
							content = response.getEntity().getContent();
							return content;
						}
					} catch (OutOfMemoryError e) {
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
				}
			}
		}

		return content;
	}

	/**
	 * Appends each entry as key=value, joined with "?" and then "&", in HashMap iteration order
	 * and without encoding; for example, {g=1} gives REQUEST_URL?g=1. A null or empty map returns
	 * the base URL.
	 */
	private String buildUrl(HashMap params) {
		StringBuffer param = null;
		String url = Constants.REQUEST_URL;
		if (params != null) {
			for (Iterator it = params.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String value = (String) params.get(key);
				if (param == null) {
					param = new StringBuffer();
					param.append("?");
				} else {
					param.append("&");
				}
				param.append(key).append("=").append(value);
			}
			if (param != null) {
				url += param.toString();
			}
		}
		return url;

	}

	/**
	 * Fetches one ad by test id in mode 0. resultCode is 0 when there is no response, 1 when the
	 * first parsed ad is returned, and 2 when the response holds no ads. On an exception, the
	 * fresh AdInfo is returned as is.
	 */
	public synchronized AdInfo getTestAdById(String testAdId) {
		AdInfo vi = new AdInfo();
		requestParams.mode = 0;
		requestParams.onPrepare();
		StubHelper.consume("getTestSingelAdById:-----------" + testAdId);
		try {
			byte[] data = requestParams.buildPacket();
			HashMap<String, String> params = new HashMap();
			params.put("testAid", testAdId);
			if (useGzip) {
				params.put("g", "1");
			}
			InputStream content = post(buildUrl(params), data);
			if (content == null) {
				// connection failed
				vi.resultCode = 0;
			} else {
				AdInfo[] ads = parseAds(content);
				if (ads != null && ads.length > 0) {
					vi = ads[0];
					vi.resultCode = 1;
				} else {
					// no data returned
					vi.resultCode = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	/**
	 * A req of -1 sends an empty extra1; any other value sends its decimal text, for example 7
	 * gives "7". Type 1 only notifies the server: on success the body is closed and null is
	 * returned, so callers must handle null. No response is reported with code 0.
	 */
	public synchronized AdInfo requestAd(String tag, int type, int req) {
		AdInfo vi = new AdInfo();

		requestParams.tag = tag;
		requestParams.mode = type;
		if(req != -1){
			requestParams.extra1 = req+"";
		} else {
			requestParams.extra1 = "";
		}
		requestParams.onPrepare();
		try {
			byte[] data = requestParams.buildPacket();
			HashMap<String, String> params = new HashMap<String, String>();
			if (useGzip) {
				params.put("g", "1");
			}
			InputStream content = post(buildUrl(params), data);
			if (content == null) {
				StubHelper.consume("debug:1");
				AdStatusReporter.report(context, tag, 0);
				vi.resultCode = 0;
			} else {
				StubHelper.consume("debug:2");
				if (type == 1) {
					content.close();
					vi = null;
				} else {
					AdInfo[] ads = parseAds(content);
					if (ads != null && ads.length > 0) {
						vi = ads[0];
						vi.resultCode = 1;
					} else {
						vi.resultCode = 2;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	/**
	 * Returns true only when a 2xx body arrived; that body is closed unread. With no response, the
	 * tag is saved as a pending task if isExist, otherwise reported with code 3.
	 */
	public synchronized boolean sendRequest(String tag, int type, boolean isExist) {
		requestParams.tag = tag;
		requestParams.mode = type;
		requestParams.onPrepare();
		try {
			byte[] data = requestParams.buildPacket();
			HashMap<String, String> params = new HashMap<String, String>();
			if (useGzip) {
				params.put("g", "1");
			}
			InputStream content = post(buildUrl(params), data);
			if (content == null) {
				if (isExist) {
					PendingTaskStore.saveTask(context, tag);
				} else {
					AdStatusReporter.report(context, tag, 3);
				}
			} else {
				content.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null for null or empty input, or on IOException.
	 */
	public byte[] gzipCompress(byte[] input) {
		byte[] compressed = null;
		if (input == null || input.length == 0) {
			return compressed;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(input);
			if (gzip != null) {
				// Closing before toByteArray is needed because GZIPOutputStream writes its trailer
				// on close; without it the bytes would be truncated.
				gzip.close();
			}
		} catch (IOException e) {
			return compressed;
		}
		compressed = out.toByteArray();
		return compressed;
	}

	/**
	 * Buffers the whole stream in 512-byte chunks, then decodes it with AdInfo.fromBytes. An empty
	 * body gives null, and an IOException is rethrown wrapped. Closing dis in finally also closes
	 * content.
	 */
	protected AdInfo[] parseAds(InputStream content) throws Exception {
		AdInfo[] results = null;
		if (useGzip) {
			return parseGzipAds(content);
		}
		ByteArrayOutputStream baos = null;
		DataInputStream dis = null;
		try {
			baos = new ByteArrayOutputStream();
			dis = new DataInputStream(content);
			int len = 0;
			byte[] dd = new byte[512];
			while ((len = dis.read(dd)) != -1) {
				baos.write(dd, 0, len);
				baos.flush();
			}
			byte[] data = baos.toByteArray();
			if (data == null || data.length == 0) {
				return results;
			}
			results = AdInfo.fromBytes(data);
		} catch (IOException ex) {
			throw new Exception(ex);
		} finally {
			if (baos != null) {
				baos.close();
			}
			if (dis != null) {
				dis.close();
			}
		}
		return results;
	}

	/**
	 * Type 3 only notifies the server and returns null. Otherwise every parsed ad is marked with
	 * source 1. No response is reported with code 1. Returns null on failure.
	 */
	public synchronized AdInfo[] requestAdList(String tag, int type, String list) {
		AdInfo[] infos = null;

		requestParams.tag = tag;
		requestParams.mode = type;
		requestParams.extra2 = list;
		requestParams.onPrepare();
		try {
			byte[] data = requestParams.buildPacket();
			HashMap<String, String> params = new HashMap<String, String>();
			if (useGzip) {
				params.put("g", "1");
			}
			InputStream content = post(buildUrl(params), data);
			if (content == null) {
				AdStatusReporter.report(context, tag, 1);
			} else {
				if (type == 3) {
					content.close();
				} else {
					infos = parseAds(content);
					if (infos != null && infos.length > 0) {
						for (int i = 0; i < infos.length; i++) {
							infos[i].source = 1;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Like requestAdList, but count goes into the URL only for type 4. Type 5 only notifies the
	 * server, ads are marked with source 2, and no response is reported with code 2.
	 */
	public synchronized AdInfo[] requestAdListWithCount(String tag, int type, String list, int count) {
		AdInfo[] infos = null;

		requestParams.tag = tag;
		requestParams.mode = type;
		requestParams.extra2 = list;
		requestParams.onPrepare();
		try {
			byte[] data = requestParams.buildPacket();
			HashMap<String, String> params = new HashMap<String, String>();
			if (type == 4) {
				params.put("count", count + "");
			}
			if (useGzip) {
				params.put("g", "1");
			}
			InputStream content = post(buildUrl(params), data);
			if (content == null) {
				AdStatusReporter.report(context, tag, 2);
			} else {
				if (type == 5) {
					content.close();
				} else {
					infos = parseAds(content);
					if (infos != null && infos.length > 0) {
						for (int i = 0; i < infos.length; i++) {
							infos[i].source = 2;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Same as parseAds, but decompresses first; a body that is not gzip raises an IOException,
	 * which is rethrown wrapped.
	 */
	protected AdInfo[] parseGzipAds(InputStream content) throws Exception {
		AdInfo[] results = null;
		ByteArrayOutputStream baos = null;
		GZIPInputStream dis = null;
		try {
			baos = new ByteArrayOutputStream();
			dis = new GZIPInputStream(content);
			int len = 0;
			byte[] dd = new byte[512];
			while ((len = dis.read(dd)) != -1) {
				baos.write(dd, 0, len);
				baos.flush();
			}
			byte[] data = baos.toByteArray();
			if (data == null || data.length == 0) {
				return results;
			}
			results = AdInfo.fromBytes(data);
		} catch (IOException ex) {
			throw new Exception(ex);
		} finally {
			if (baos != null) {
				baos.close();
			}
			if (dis != null) {
				dis.close();
			}
		}
		return results;
	}
}
