package com.belrevik.npwjob.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with the first 8 bytes (UTF-8, zero-padded) of the key,
 * result as Base64 without line breaks.
 */
public class DES2 {

	public static String encode(String key, String text) {
		if (text == null) return null;
		try {
			byte[] k = new byte[8];
			byte[] b = key.getBytes("UTF-8");
			System.arraycopy(b, 0, k, 0, Math.min(b.length, 8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
