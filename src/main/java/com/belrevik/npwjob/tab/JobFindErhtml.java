/*
 * Runs one synchronous job-search request and reduces the reply to a small map of strings. It
 * reads the saved area choice from the "city" preferences and the other filters from the "job"
 * preferences. It posts these, with the keyword and page, as a UTF-8 form to the list endpoint
 * through the application's shared HTTP client, then copies two fields of the JSON reply into the
 * map. The call blocks its thread, so callers must run it off the main thread.
 */
package com.belrevik.npwjob.tab;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevik.npwjob.app.MyApplication;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找工作：按关键字和已选条件（SharedPreferences "city"、"job"）搜索职位。
 * 返回 error（"0"成功 "2"没有职位，其它为失败）和 list（职位JSON数组文本）
 */
public class JobFindErhtml {

	public static Map<String, String> getHashMap(Context context,
			String keyword, int page, boolean refresh) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A context whose application is not MyApplication makes this cast throw. The catch
			// below turns that into error "-1".
			MyApplication app = (MyApplication) context.getApplicationContext();
			SharedPreferences city = context.getSharedPreferences("city",
					Context.MODE_PRIVATE);
			SharedPreferences job = context.getSharedPreferences("job",
					Context.MODE_PRIVATE);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword", keyword));
			params.add(new BasicNameValuePair("page", String.valueOf(page)));
			params.add(new BasicNameValuePair("limit", "10"));
			// An unset filter is sent as an empty string rather than left out, so the request
			// always carries all fifteen parameters.
			params.add(new BasicNameValuePair("provinceid", city.getString("provinceid", "")));
			params.add(new BasicNameValuePair("cityid", city.getString("cityid", "")));
			params.add(new BasicNameValuePair("three_cityid", city.getString("three_cityid", "")));
			params.add(new BasicNameValuePair("job1", job.getString("job1id", "")));
			params.add(new BasicNameValuePair("job1_son", job.getString("job1_sonid", "")));
			params.add(new BasicNameValuePair("job_post", job.getString("job_postid", "")));
			params.add(new BasicNameValuePair("hy", job.getString("industryid", "")));
			// The key is the text of app.job_salary followed by "id", so a value is found only if
			// it was saved under exactly that composed key. The same applies to edu, exp, sex and
			// report below.
			params.add(new BasicNameValuePair("salary", job.getString(app.job_salary + "id", "")));
			params.add(new BasicNameValuePair("edu", job.getString(app.job_edu + "id", "")));
			params.add(new BasicNameValuePair("exp", job.getString(app.job_exp + "id", "")));
			params.add(new BasicNameValuePair("sex", job.getString(app.job_sex + "id", "")));
			params.add(new BasicNameValuePair("report", job.getString(app.job_report + "id", "")));

			HttpPost post = new HttpPost(app.url + "?m=job&c=list");
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = app.getHttpClient().execute(post);
			// Only status 200 is parsed. Any other status is stored as the error text with no list
			// entry, so map.get("list") is null.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = new JSONObject(EntityUtils.toString(
						response.getEntity(), HTTP.UTF_8));
				// optString turns a missing key into an empty string, so error is "" rather than
				// null when the reply lacks it.
				map.put("error", json.optString("error"));
				// The array stays as JSON text, for PareList.parseFind_Job to parse later.
				map.put("list", json.optString("list"));
			} else {
				map.put("error", String.valueOf(response.getStatusLine()
						.getStatusCode()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure ends here with error "-1" and no list entry, whether it is a network
			// error, malformed JSON or the cast above.
			map.put("error", "-1");
		}
		return map;
	}
}
