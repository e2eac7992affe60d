/*
 * Fetches the companies attending a job fair through JobFairResolve.get, which throws on any
 * non-200 status. It copies "code" into a Returnjob and turns each "comlist" entry into a
 * JobFairCompanyInfo. A missing comlist gives an empty list rather than null.
 */
package com.belrevik.npwjob.jobfair;

import android.content.Context;

import com.belrevik.npwjob.beans.Returnjob;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 参会企业：{"code":1,"comlist":[...]}，code为100表示没有企业，4表示参数错误
 */
public class JobFairComResolve {

	private final Context context;

	public JobFairComResolve(Context context) {
		this.context = context;
	}

	public Returnjob conUrl(String url) throws Exception {
		JSONObject json = new JSONObject(JobFairResolve.get(context, url));
		Returnjob returnjob = new Returnjob();
		// optInt yields 0 when "code" is absent or not numeric.
		returnjob.setCode(json.optInt("code"));
		List<JobFairCompanyInfo> list = new ArrayList<JobFairCompanyInfo>();
		JSONArray array = json.optJSONArray("comlist");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				JobFairCompanyInfo info = new JobFairCompanyInfo();
				// optString returns an empty string for a missing key, so no entry field is left
				// null.
				info.setUid(obj.optString("uid"));
				info.setComname(obj.optString("comname"));
				info.setBidname(obj.optString("bidname"));
				info.setJobname(obj.optString("jobname"));
				list.add(info);
			}
		}
		returnjob.setComlist(list);
		return returnjob;
	}
}
