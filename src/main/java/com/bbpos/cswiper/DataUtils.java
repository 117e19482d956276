package com.bbpos.cswiper;

/**
 * The names SwiperSession uses for hex conversion; the work is HexUtils'.
 */
final class DataUtils {

	private DataUtils() {
	}

	static String byteArray2hex(byte[] bytes) {
		return HexUtils.bytesToHex(bytes);
	}

	static byte[] hex2ByteArray(String hex) {
		return HexUtils.hexToBytes(hex);
	}
}
