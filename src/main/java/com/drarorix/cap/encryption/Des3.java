/*
 * Encrypts text with 3DES using a 32-character key: the first 24 key bytes are the DESede key and
 * the last 8 are the CBC initial vector. encode and decode both get their cipher from cipher(),
 * which checks the key, and exchange ciphertext as Base64 text. generate32Key makes keys of the
 * required form.
 */
package com.drarorix.cap.encryption;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 加解密：32位字符密钥，前24位为3DES密钥，后8位为CBC向量；密文为Base64文本
 */
public class Des3 {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 生成32位随机密钥 */
	public static String generate32Key() {
		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < 32; i++) {
			// Each character comes from 62 letters and digits, so the key is 32 ASCII characters
			// and therefore 32 UTF-8 bytes.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** 加密，返回Base64文本 */
	public static String encode(String plainText, String key) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	/** 解密Base64文本 */
	public static String decode(String encryptText, String key) throws Exception {
		// The MIME decoder skips line breaks inside the Base64 text.
		byte[] in = Base64.getMimeDecoder().decode(encryptText);
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		if (key == null || key.length() != 32) {
			throw new IllegalArgumentException("3DES key must have 32 characters");
		}
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// The IV is bytes 24 to 31 of the key; DESedeKeySpec reads only the first 24 bytes.
		cipher.init(mode, secretKey, new IvParameterSpec(k, 24, 8));
		return cipher;
	}
}
