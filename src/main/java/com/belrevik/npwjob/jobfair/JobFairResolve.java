/*
 * Fetches the job fair list and converts each entry of "list" into a JobFairInfo. It also holds
 * the shared helpers used by the company and detail resolvers: get does the HTTP GET and parse
 * maps one JSON object to a JobFairInfo. Network and status failures surface as IOException, and
 * malformed JSON surfaces as a JSONException thrown from conUrl.
 */
package com.belrevik.npwjob.jobfair;

import android.content.Context;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.beans.Returnjob;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 招聘会列表：{"code":1,"list":[...]}，code为100表示没有招聘会
 */
public class JobFairResolve {

	private final Context context;

	public JobFairResolve(Context context) {
		this.context = context;
	}

	public Returnjob conUrl(String url) throws Exception {
		JSONObject json = new JSONObject(get(context, url));
		Returnjob returnjob = new Returnjob();
		returnjob.setCode(json.optInt("code"));
		List<JobFairInfo> list = new ArrayList<JobFairInfo>();
		// A missing "list" (for example with a code meaning no fairs) leaves the returned list
		// empty instead of null.
		JSONArray array = json.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(parse(array.getJSONObject(i)));
			}
		}
		returnjob.setList(list);
		return returnjob;
	}

	/**
	 * Package-private so JobFairContentResolve can reuse the same key-to-field mapping. Changing a
	 * key here changes both the list and the detail screens.
	 */
	static JobFairInfo parse(JSONObject obj) {
		JobFairInfo info = new JobFairInfo();
		info.setId(obj.optString("id"));
		info.setTitle(obj.optString("title"));
		info.setStime(obj.optInt("stime"));
		info.setStarttime(obj.optString("starttime"));
		info.setEndtime(obj.optString("endtime"));
		info.setAddress(obj.optString("address"));
		info.setOrganizers(obj.optString("organizers"));
		info.setPhone(obj.optString("phone"));
		info.setUser(obj.optString("user"));
		info.setTraffic(obj.optString("traffic"));
		info.setBody(obj.optString("body"));
		info.setMedia(obj.optString("media"));
		info.setPackages(obj.optString("packages"));
		info.setBooth(obj.optString("booth"));
		info.setParticipate(obj.optString("participate"));
		return info;
	}

	/**
	 * Uses the application's shared HttpClient, so the context must belong to an application whose
	 * class is MyApplication, otherwise the cast fails. This call blocks and must not run on the
	 * main thread.
	 */
	static String get(Context context, String url) throws IOException {
		MyApplication app = (MyApplication) context.getApplicationContext();
		HttpResponse response = app.getHttpClient().execute(new HttpGet(url));
		// Any status other than 200 is turned into an IOException carrying the code, so callers
		// never parse an error page as JSON.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		}
		// The body is decoded as UTF-8 explicitly rather than relying on the response's declared
		// charset.
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}
}
