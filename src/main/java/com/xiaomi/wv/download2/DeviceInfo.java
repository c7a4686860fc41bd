/*
 * Gathers device, app and network details at construction and serializes them into one binary
 * packet. buildPacket first calls computeLength, which sizes the array and also replaces null
 * string fields with defaults. It then writes a fixed header followed by entries in a fixed order;
 * the tag, extra1 and extra2 entries appear only when non-empty. computeLength and buildPacket
 * must stay in step, since any entry added to one needs the same byte count in the other, or the
 * array overflows or keeps trailing zeros.
 */
package com.xiaomi.wv.download2;

import android.content.Context;
import android.os.Build;

import com.xiaomi.wv.cache.ByteConverter;

public class DeviceInfo {
	protected String imei;
	protected String deviceModel;
	protected String packageName;
	protected String channel;
	protected int versionCode;
	protected String tag;
	protected int density;
	protected String networkType;
	protected String osVersion;
	protected String screenSize;
	protected int isConnected;
	protected int carrier;
	protected String appVersion;
	protected String sdkVersion;
	protected int mode;
	protected String extra1;
	protected String extra2;

	/**
	 * Assigns defaults first, then overwrites each one from ComponentUtil, DeviceUtils and
	 * NetworkUtils. deviceModel is product and model joined by a semicolon.
	 */
	protected DeviceInfo(Context context) {
		this.sdkVersion = Build.VERSION.SDK;

		this.imei = "";
		this.deviceModel = (Build.PRODUCT + ";" + Build.MODEL);
		this.packageName = "";
		this.channel = "";
		this.versionCode = 100061;

		this.tag = "";
		this.density = 160;
		this.networkType = "unknown";
		this.mode = 0;
		this.osVersion = "";
		this.screenSize = "";
		this.isConnected = 0;
		this.carrier = 1;
		this.appVersion = "1.0";
		this.extra1 = "";
		this.extra2 = "";

		this.imei = ComponentUtil.getImei(context);
		this.packageName = context.getPackageName();
		this.channel = ComponentUtil.getChannel(context);
		this.versionCode = DeviceUtils.getVersionCode(context);
		this.density = ComponentUtil.getDpi(context);
		this.networkType = NetworkUtils.getNetworkType(context);
		// NetworkUtils.getNetworkType returns null when there is no active network, so the default
		// is restored.
		if (this.networkType == null) {
			this.networkType = "unknown";
		}
		// The first element of the returned array goes to osVersion and the second to screenSize,
		// so the array needs at least two elements.
		String[] screenInfo = DeviceUtils.getScreenInfo(context);
		this.osVersion = screenInfo[0];
		this.screenSize = screenInfo[1];
		// Stored as an int so that it serializes as a 4-byte entry: 1 when connected, 0 otherwise.
		this.isConnected = (ComponentUtil.isConnected(context) ? 1 : 0);
		this.carrier = ComponentUtil.getCarrier(context);
		this.appVersion = ComponentUtil.getAppVersion(context);
	}

	/**
	 * Sums the bytes buildPacket will write: 3 per entry for tag and length plus the value bytes.
	 * For example, a 15-byte imei adds 6 + 15 = 21, and a 7-byte networkType such as the default
	 * adds 10.
	 */
	private int computeLength() {
		int length = 0;

		// Normalizes nulls in place; buildPacket relies on this side effect because it calls
		// getBytes on these fields right afterwards.
		if (imei == null)
			imei = "";
		if (deviceModel == null)
			deviceModel = "";
		if (channel == null) {
			channel = "";
		}
		if (osVersion == null)
			osVersion = "";
		if (screenSize == null) {
			screenSize = "";
		}
		if ((networkType == null) || ("".equals(networkType))) {
			networkType = "unknown";
		}

		// The 6 covers the 3-byte packet header plus the imei entry's tag and length.
		length += 6 + imei.getBytes().length;

		length += 3 + deviceModel.getBytes().length;

		length += 3 + packageName.getBytes().length;

		length += 3 + channel.getBytes().length;

		// The five 7-byte terms (1 tag + 2 length + 4 value) cover the int entries for mode,
		// versionCode, density, isConnected and carrier; their position in the sum does not
		// matter.
		length += 7;

		length += 3 + sdkVersion.getBytes().length;

		// The same literal is written under tag 6 in buildPacket, so both must change together.
		length += 3 + "1.1.8".getBytes().length;

		// Optional entries are counted only under the same non-empty test buildPacket uses before
		// writing them.
		if ((tag != null) && (!"".equals(tag)))
			length += 3 + tag.getBytes().length;
		length += 7;
		length += 3 + networkType.getBytes().length;

		length += 7;
		length += 3 + osVersion.getBytes().length;

		length += 3 + screenSize.getBytes().length;

		length += 7;

		length += 7;

		length += 3 + appVersion.getBytes().length;

		if ((extra1 != null) && (!"".equals(extra1)))
			length += 3 + extra1.getBytes().length;
		if ((extra2 != null) && (!"".equals(extra2)))
			length += 3 + extra2.getBytes().length;
		// Both methods call getBytes with the platform default charset, so these counts match the
		// bytes written.
		return length;
	}

	/**
	 * Empty here; subclasses may override it.
	 */
	protected void onPrepare() {
	}

	// Packet: header byte 17 and 2-byte body length, then entries of tag byte, 2-byte length and value.
	protected byte[] buildPacket() {
		// This call must come first, because it sizes the array and fills the null strings that
		// the writes below dereference.
		int packetLen = computeLength();
		byte[] bPacketHead = new byte[packetLen];
		// The body length excludes the 3 header bytes. The short cast keeps only the low 16 bits,
		// so the field is exact only while the body is under 32768 bytes.
		int valueLen = packetLen - 3;
		int idx = 0;

		bPacketHead[(idx++)] = 17;

		// The sizes in computeLength assume toBytes yields 2 bytes for a short and 4 for an int,
		// while idx advances by each array's actual length.
		byte[] tmpLen = ByteConverter.toBytes((short) valueLen);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;

		// imei is always the first entry, under tag 1, and is written even when empty as a
		// zero-length value.
		bPacketHead[(idx++)] = 1;

		tmpLen = ByteConverter.toBytes((short) imei.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpPkg = imei.getBytes();
		System.arraycopy(tmpPkg, 0, bPacketHead, idx, tmpPkg.length);
		idx += tmpPkg.length;

		if ((tag != null) && (!"".equals(tag))) {
			bPacketHead[(idx++)] = 7;

			tmpLen = ByteConverter.toBytes((short) tag.getBytes().length);
			System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
			idx += tmpLen.length;
			tmpPkg = tag.getBytes();
			System.arraycopy(tmpPkg, 0, bPacketHead, idx, tmpPkg.length);
			idx += tmpPkg.length;
		}

		bPacketHead[(idx++)] = 10;

		// Int values always declare a length of 4, whatever their magnitude.
		tmpLen = ByteConverter.toBytes((short) 4);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		// mode is written here, before sdkVersion, so the wire order differs from the order of
		// terms in computeLength.
		byte[] tmpModel = ByteConverter.toBytes(this.mode);
		System.arraycopy(tmpModel, 0, bPacketHead, idx, tmpModel.length);
		idx += tmpModel.length;

		bPacketHead[(idx++)] = 0;

		tmpLen = ByteConverter.toBytes((short) sdkVersion.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpSdkVersion = sdkVersion.getBytes();
		System.arraycopy(tmpSdkVersion, 0, bPacketHead, idx,
				tmpSdkVersion.length);
		idx += tmpSdkVersion.length;

		bPacketHead[(idx++)] = 2;

		tmpLen = ByteConverter.toBytes((short) deviceModel.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpModelList = deviceModel.getBytes();
		System.arraycopy(tmpModelList, 0, bPacketHead, idx,
				tmpModelList.length);
		idx += tmpModelList.length;

		bPacketHead[(idx++)] = 3;

		tmpLen = ByteConverter.toBytes((short) packageName.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpPkgName = packageName.getBytes();
		System.arraycopy(tmpPkgName, 0, bPacketHead, idx, tmpPkgName.length);
		idx += tmpPkgName.length;

		bPacketHead[(idx++)] = 4;

		tmpLen = ByteConverter.toBytes((short) channel.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpChannel = channel.getBytes();
		System.arraycopy(tmpChannel, 0, bPacketHead, idx, tmpChannel.length);
		idx += tmpChannel.length;

		bPacketHead[(idx++)] = 5;

		tmpLen = ByteConverter.toBytes((short) 4);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpVersion = ByteConverter.toBytes(this.versionCode);
		System.arraycopy(tmpVersion, 0, bPacketHead, idx, tmpVersion.length);
		idx += tmpVersion.length;

		bPacketHead[(idx++)] = 6;

		tmpLen = ByteConverter.toBytes((short) "1.1.8".getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpSdk = "1.1.8".getBytes();
		System.arraycopy(tmpSdk, 0, bPacketHead, idx, tmpSdk.length);
		idx += tmpSdk.length;

		bPacketHead[(idx++)] = 8;

		tmpLen = ByteConverter.toBytes((short) 4);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpDensity = ByteConverter.toBytes(this.density);
		System.arraycopy(tmpDensity, 0, bPacketHead, idx, tmpDensity.length);
		idx += tmpDensity.length;

		bPacketHead[(idx++)] = 9;

		tmpLen = ByteConverter.toBytes((short) networkType.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpType = networkType.getBytes();
		System.arraycopy(tmpType, 0, bPacketHead, idx, tmpType.length);
		idx += tmpType.length;

		bPacketHead[(idx++)] = 11;

		tmpLen = ByteConverter.toBytes((short) osVersion.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpOSVersion = osVersion.getBytes();
		System.arraycopy(tmpOSVersion, 0, bPacketHead, idx,
				tmpOSVersion.length);
		idx += tmpOSVersion.length;

		bPacketHead[(idx++)] = 12;

		tmpLen = ByteConverter.toBytes((short) screenSize.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpScreenSize = screenSize.getBytes();
		System.arraycopy(tmpScreenSize, 0, bPacketHead, idx,
				tmpScreenSize.length);
		idx += tmpScreenSize.length;

		bPacketHead[(idx++)] = 13;

		tmpLen = ByteConverter.toBytes((short) 4);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpConnected = ByteConverter.toBytes(this.isConnected);
		System.arraycopy(tmpConnected, 0, bPacketHead, idx,
				tmpConnected.length);
		idx += tmpConnected.length;

		bPacketHead[(idx++)] = 14;

		tmpLen = ByteConverter.toBytes((short) 4);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpCarrier = ByteConverter.toBytes(this.carrier);
		System.arraycopy(tmpCarrier, 0, bPacketHead, idx, tmpCarrier.length);
		idx += tmpCarrier.length;

		bPacketHead[(idx++)] = 15;

		tmpLen = ByteConverter.toBytes((short) appVersion.getBytes().length);
		System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
		idx += tmpLen.length;
		byte[] tmpAppVersion = appVersion.getBytes();
		System.arraycopy(tmpAppVersion, 0, bPacketHead, idx,
				tmpAppVersion.length);
		idx += tmpAppVersion.length;

		// Tags 16 and 17 follow only for non-empty extras; when both are empty the array ends
		// right after the appVersion entry, with idx equal to its length.
		if ((extra1 != null) && (!"".equals(extra1))) {
			bPacketHead[(idx++)] = 16;

			tmpLen = ByteConverter.toBytes((short) extra1.getBytes().length);
			System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
			idx += tmpLen.length;
			byte[] tmpExtra = extra1.getBytes();
			System.arraycopy(tmpExtra, 0, bPacketHead, idx, tmpExtra.length);
			idx += tmpExtra.length;
		}

		if ((extra2 != null) && (!"".equals(extra2))) {
			bPacketHead[(idx++)] = 17;

			tmpLen = ByteConverter.toBytes((short) extra2.getBytes().length);
			System.arraycopy(tmpLen, 0, bPacketHead, idx, tmpLen.length);
			idx += tmpLen.length;
			byte[] tmpExtra = extra2.getBytes();
			System.arraycopy(tmpExtra, 0, bPacketHead, idx, tmpExtra.length);
			idx += tmpExtra.length;
		}

		return bPacketHead;
	}
}
