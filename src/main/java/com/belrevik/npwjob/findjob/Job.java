/*
 * Fetches job lists and turns them into JobInfo objects. Both public methods fill a parameter map,
 * and request posts it through MyHttpUtil.to_post, checks the reply and copies each list entry. A
 * Job is only returned with a non-empty info list; an error or empty reply yields null.
 */
package com.belrevik.npwjob.findjob;

import com.belrevik.npwjob.config.HttpUrl;
import com.belrevik.npwjob.util.MyHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职位列表与职位搜索（?m=job&c=list）。没有结果时返回null
 */
public class Job {

	private List<JobInfo> info;

	public List<JobInfo> getInfo() {
		return info;
	}

	/**
	 * Sends page and limit as text, e.g. page 2 with pageSize 20 gives page "2" and limit "20"; IO
	 * and JSON errors propagate to the caller.
	 */
	public static Job getJobList(int type, int page, int pageSize)
			throws IOException, JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(pageSize));
		return request(params);
	}

	/**
	 * Always asks for page 1; any exception is caught and returned as null, the same value an
	 * empty result gives.
	 */
	public static Job getSearchJobData(String keyword, String pageSize,
			String jobfunction, String address, String comsale,
			String jobexp, String jobegucation, String jobsex, String jobtime,
			String jobcon) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("page", "1");
		params.put("limit", pageSize);
		params.put("job1", jobfunction);
		params.put("cityid", address);
		params.put("salary", comsale);
		params.put("exp", jobexp);
		params.put("edu", jobegucation);
		params.put("sex", jobsex);
		params.put("report", jobtime);
		params.put("hy", jobcon);
		try {
			return request(params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Job request(Map<String, String> params) throws IOException,
			JSONException {
		JSONObject json = new JSONObject(MyHttpUtil.to_post(
				HttpUrl.JOB_HOSTNEWEST_URL, params));
		JSONArray array = json.optJSONArray("list");
		// optString gives "" for a missing error key, so a reply without it counts as a failure,
		// as does a missing or empty list.
		if (!json.optString("error").equals("0") || array == null
				|| array.length() == 0) {
			return null;
		}
		Job job = new Job();
		job.info = new ArrayList<JobInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			JobInfo jobInfo = new JobInfo();
			// Missing keys become "" rather than null, e.g. {"id":"5"} gives id "5" and salary "";
			// JSON keys differ from setter names, such as com_name feeding setComName.
			jobInfo.setId(obj.optString("id"));
			jobInfo.setName(obj.optString("name"));
			jobInfo.setComName(obj.optString("com_name"));
			jobInfo.setProvinceId(obj.optString("provinceid"));
			jobInfo.setCityId(obj.optString("cityid"));
			jobInfo.setSalary(obj.optString("salary"));
			jobInfo.setLastUpdate(obj.optString("lastupdate"));
			jobInfo.setCommend(obj.optString("commend"));
			job.info.add(jobInfo);
		}
		return job;
	}
}
