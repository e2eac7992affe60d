package com.belrevik.npwjob.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RestHttpClient {

	public static String buildUrl(String url, Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(url);
		// Uses & when the url already has a query: "a?x=1" plus k="v w" gives "a?x=1&k=v+w". Pairs
		// follow the map's iteration order.
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			sep = '&';
		}
		return sb.toString();
	}
}
