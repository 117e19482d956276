/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 uppercase hex characters.
 */
package com.drarorix.cap.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	/** 字符串(UTF-8)的MD5，32位大写十六进制 */
	public static String mD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0–255, e.g. byte -1 becomes "FF".
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
