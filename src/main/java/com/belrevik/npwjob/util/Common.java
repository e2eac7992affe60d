/*
 * Reads the user type and uid from the private preferences file and percent-encodes text for URLs.
 * A single stateless instance is created lazily under synchronization and shared.
 */
package com.belrevik.npwjob.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录用户信息（SharedPreferences "loginstate"）与路径式接口参数编码
 */
public class Common {

	private static Common instance;

	private Common() {
	}

	public static synchronized Common getInstance() {
		if (instance == null) {
			instance = new Common();
		}
		return instance;
	}

	public int getUserType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		// 0, and an empty string for the uid below, are the results when nothing has been stored
		// under these keys.
		return sp.getInt("usertype", 0);
	}

	public String getUserUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		return sp.getString("uid", "");
	}

	public String getPhpEncode(String text) {
		try {
			// URLEncoder does form encoding, and the replacements turn it into RFC 3986 style: "a
			// b*~" becomes "a+b*%7E" and then "a%20b%2A~". A literal "+" in the text was already
			// turned into %2B, so it is not affected.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}
}
