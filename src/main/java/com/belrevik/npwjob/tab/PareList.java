/*
 * Turns the list text from JobFindErhtml into JobInfo objects, one per array element in server
 * order, copying eight fields as strings.
 */
package com.belrevik.npwjob.tab;

import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.JobInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 解析JobFindErhtml返回的职位列表（地区、薪资保持为编号，由列表适配器通过DBManager转成名称）
 */
public class PareList {

	public static List<JobInfo> parseFind_Job(Map<String, String> data,
			DBManager manager) throws JSONException {
		List<JobInfo> list = new ArrayList<JobInfo>();
		// A failed search leaves no list entry, so callers check the error entry before calling
		// this. An empty array gives an empty list, and an element that is not an object makes
		// getJSONObject throw JSONException.
		JSONArray array = new JSONArray(data.get("list"));
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			JobInfo info = new JobInfo();
			// optString turns missing keys into "", so absent fields become empty strings, never
			// null.
			info.setId(obj.optString("id"));
			info.setName(obj.optString("name"));
			info.setComName(obj.optString("com_name"));
			info.setProvinceId(obj.optString("provinceid"));
			info.setCityId(obj.optString("cityid"));
			info.setSalary(obj.optString("salary"));
			info.setLastUpdate(obj.optString("lastupdate"));
			info.setCommend(obj.optString("commend"));
			list.add(info);
		}
		return list;
	}
}
