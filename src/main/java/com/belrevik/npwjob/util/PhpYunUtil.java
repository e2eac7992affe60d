package com.belrevik.npwjob.util;

public class PhpYunUtil {

	/** Turns the unicode escapes (backslash, u, 4 hex digits) of a JSON text into characters; other escapes stay. */
	public static String unescapeUnicode(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				if (s.charAt(i + 1) == 'u' && isHex(s, i + 2)) {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
				} else {
					sb.append(c).append(s.charAt(i + 1));
					i += 2;
				}
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start) {
		if (start + 4 > s.length()) {
			return false;
		}
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
