/*
 * Fetches a URL with GET after percent-encoding its unsafe bytes, and returns the body decoded as
 * UTF-8.
 */
package com.belrevik.npwjob.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 路径式接口（.../app_type/xxx/uid/xxx/...）的GET请求，返回JSON文本
 */
public class PhpToApp {

	public static String getRespond(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url))
				.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// For an HTTP error status this throws IOException, so only bodies of successful
			// responses are returned.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Masking makes the byte unsigned, so the UTF-8 byte 0xC3 is 195, not -61.
			int c = b & 0xff;
			// Encodes space, control bytes, DEL and every non-ASCII byte, while / ? & = and % stay
			// as they are, so existing escapes survive. A space becomes %20, and é (C3 A9) becomes
			// %C3%A9.
			if (c <= 0x20 || c >= 0x7f) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
