/*
 * Fetches one job fair's details and stores "code" in a Returnjob. It parses "info" with the same
 * JobFairResolve.parse used for list entries. When "info" is absent, no JobFairInfo is set.
 */
package com.belrevik.npwjob.jobfair;

import android.content.Context;

import com.belrevik.npwjob.beans.Returnjob;

import org.json.JSONObject;

/**
 * 招聘会详情：{"code":1,"info":{...}}，code为4表示参数错误
 */
public class JobFairContentResolve {

	private final Context context;

	public JobFairContentResolve(Context context) {
		this.context = context;
	}

	public Returnjob conUrl(String url) throws Exception {
		JSONObject json = new JSONObject(JobFairResolve.get(context, url));
		Returnjob returnjob = new Returnjob();
		returnjob.setCode(json.optInt("code"));
		JSONObject info = json.optJSONObject("info");
		if (info != null) {
			returnjob.setJobFairInfo(JobFairResolve.parse(info));
		}
		return returnjob;
	}
}
