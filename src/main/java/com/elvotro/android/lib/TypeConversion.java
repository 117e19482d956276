package com.elvotro.android.lib;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between bytes, hex text and numbers used by the frame code.
 */
public class TypeConversion {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** "0002A0" -> {0x00, 0x02, (byte) 0xA0}; two hex digits per byte, either case. */
	public static byte[] hexStringToByte(String hex) {
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
					| Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return result;
	}

	/** Upper-case hex of the whole array, two digits per byte. */
	public static String byte2hex(byte[] b) {
		return b == null ? "" : byte2hex(b, 0, b.length);
	}

	/** Upper-case hex of len bytes starting at offset. */
	public static String byte2hex(byte[] b, int offset, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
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
