/*
 * Sends a form POST with a new HTTP client on each call and returns the response body as text.
 * to_getJSONArray parses that body as a JSON array.
 */
package com.belrevik.npwjob.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单POST请求，返回响应内容
 */
public class MyHttpUtil {

	public static String to_post(String url, Map<String, String> params)
			throws IOException {
		HttpParams httpParams = new BasicHttpParams();
		// Allows 15 s to connect and 15 s of read silence; going over either throws an
		// IOException.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// Parameters are form-encoded as UTF-8, so non-ASCII values arrive intact.
			post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			// The body is returned for any status code. UTF-8 is used only when the response
			// declares no charset.
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			// Runs in finally so the connection is released on success and on exception alike,
			// since each call owns its client.
			client.getConnectionManager().shutdown();
		}
	}

	public static JSONArray to_getJSONArray(String url,
			Map<String, String> params) throws IOException, JSONException {
		return new JSONArray(to_post(url, params));
	}
}
