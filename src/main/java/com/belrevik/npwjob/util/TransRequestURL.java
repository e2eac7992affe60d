package com.belrevik.npwjob.util;

import java.io.IOException;
import java.util.Map;

public class TransRequestURL {

	/**
	 * Sends params as a form POST to url; the argument order is the reverse of MyHttpUtil.to_post.
	 */
	public static String getRequestResult(Map<String, String> params,
			String url) throws IOException {
		return MyHttpUtil.to_post(url, params);
	}
}
