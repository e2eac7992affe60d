/*
 * Sends one API call described by a single map and parses the reply as a JSON array.
 */
package com.belrevik.npwjob.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 参数中的m、c放到接口地址的查询串里，其余作为表单POST，返回JSON数组
 */
public class MyHttpClient {

	private static final String URL = "https://www.jobsite.example/api/app/index.php";

	public static JSONArray myhttpClient(Map<String, String> param)
			throws MyException, JSONException {
		// Works on a copy so the caller's map keeps its m and c; for example {m=job, c=list,
		// page=2} posts page=2 to the entry with ?m=job&c=list. An IOException becomes MyException
		// carrying that URL; a reply that is not a JSON array throws JSONException.
		Map<String, String> form = new HashMap<String, String>(param);
		String url = URL + "?m=" + form.remove("m") + "&c=" + form.remove("c");
		try {
			return new JSONArray(MyHttpUtil.to_post(url, form));
		} catch (IOException e) {
			throw new MyException("request failed: " + url, e);
		}
	}
}
