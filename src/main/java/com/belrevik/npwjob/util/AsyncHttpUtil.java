/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, two per byte.
 */
package com.belrevik.npwjob.util;

import java.security.MessageDigest;

public class AsyncHttpUtil {

	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xf after the shift removes sign extension. Byte -1 (0xff) gives 15
				// and 15, which are written as "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
