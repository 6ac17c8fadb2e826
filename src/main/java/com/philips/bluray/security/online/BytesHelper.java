package com.philips.bluray.security.online;

/**
 * Reads fields of binary tables (big-endian).
 */
public class BytesHelper {
	public static String asciiByteArrToStr(byte[] data, int off, int len) {
		char[] c = new char[len];
		for (int i = 0; i < len; i++)
			c[i] = (char) (data[off + i] & 0x7f);
		return new String(c);
	}

	public static int unsignedByteArrToInt(byte[] data, int off, int len) {
		int v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (data[off + i] & 0xff);
		return v;
	}
}
