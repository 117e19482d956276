package com.elvotro.protol.android;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MAC of the reader frames (ANSI X9.9 style on JCE DES): the data, zero-padded to a multiple of
 * 8 bytes, is encrypted in CBC mode with a zero IV; the MAC is the first 4 bytes of the last
 * block. An 8-byte key uses single DES, a 16- or 24-byte key triple DES.
 */
public class DESede {

	/** The command with its 4-byte MAC appended, as sent to a reader that was given a key. */
	public static byte[] calmac(byte[] cmd, byte[] key) throws Exception {
		byte[] mac = Checkmac(cmd, key);
		byte[] out = new byte[cmd.length + mac.length];
		System.arraycopy(cmd, 0, out, 0, cmd.length);
		System.arraycopy(mac, 0, out, cmd.length, mac.length);
		return out;
	}

	/** The 4-byte MAC of data under key; a received frame is good when its last 4 bytes equal it. */
	public static byte[] Checkmac(byte[] data, byte[] key) throws Exception {
		int len = (data.length + 7) / 8 * 8;
		if (len == 0) {
			len = 8;
		}
		byte[] padded = new byte[len];
		System.arraycopy(data, 0, padded, 0, data.length);
		Cipher cipher;
		if (key.length == 8) {
			cipher = Cipher.getInstance("DES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
		} else if (key.length == 16 || key.length == 24) {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, key.length);
			if (key.length == 16) {
				System.arraycopy(key, 0, k, 16, 8);
			}
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
		} else {
			throw new IllegalArgumentException("MAC key must be 8, 16 or 24 bytes, got " + key.length);
		}
		byte[] enc = cipher.doFinal(padded);
		byte[] mac = new byte[4];
		System.arraycopy(enc, enc.length - 8, mac, 0, 4);
		return mac;
	}
}
