package com.elvotro.android.lib;

import com.elvotro.android.ftf.Util;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between bytes, hex text and numbers used by the frame code.
 */
public class TypeConversion {

	/** "0002A0" -> {0x00, 0x02, (byte) 0xA0}; two hex digits per byte, either case. */
	public static byte[] hexStringToByte(String hex) {
		return Util.HexToBin(hex);
	}

	/** Upper-case hex of the whole array, two digits per byte. */
	public static String byte2hex(byte[] b) {
		return b == null ? "" : byte2hex(b, 0, b.length);
	}

	/** Upper-case hex of len bytes starting at offset. */
	public static String byte2hex(byte[] b, int offset, int len) {
		return Util.BinToHex(b, offset, len);
	}

	/** Two bytes at offset, big-endian, as an unsigned value (frame lengths). */
	public static int bytesToShortEx(byte[] b, int offset) {
		return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
	}

	/** len ASCII bytes starting at offset as text. */
	public static String asciiToString(byte[] b, int offset, int len) throws UnsupportedEncodingException {
		return new String(b, offset, len, "US-ASCII");
	}
}
