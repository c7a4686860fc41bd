/*
 * Splits a short into 2 bytes and an int into 4, high byte first.
 */
package com.xiaomi.wv.cache;

/**
 * Big-endian encodings of the packet's length and number fields.
 */
public class ByteConverter {

	public static byte[] toBytes(short value) {
		// For example, 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] toBytes(int value) {
		// For example, 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
