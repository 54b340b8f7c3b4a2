/*
 * Encrypts and decrypts strings with AES. The key is built from a fixed constant, and the cipher
 * uses ECB mode with PKCS5 padding. Encrypt returns the ciphertext as single-line Base64, and
 * Decrypt undoes that exactly. Decrypt throws when the text is not Base64, or when it was not
 * produced by Encrypt with the same key.
 */
package com.jw.webapp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：AES加密，结果以Base64保存
 */
public class EncryptUtil {
	/**
	 * AES accepts the key only if these bytes are 16, 24 or 32 long.
	 */
	private static final byte[] KEY = "jw.webapp.aeskey".getBytes(StandardCharsets.UTF_8);
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String Encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the output on one line, with no line breaks.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String Decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
