/*
 * Posts list, detail, refresh and delete calls through MyHttpUtil.to_post and turns the JSON
 * replies into TinyRecruitInfo objects through one shared parse. The list and detail calls return
 * null on any problem and record the reason in state. state changes only on failure and keeps its
 * last value otherwise, so getState is meaningful only right after a null result. withPassword
 * returns the reply's error code and lets every exception reach its caller.
 */
package com.belrevik.npwjob.tinyrecruit;

import com.belrevik.npwjob.util.MyHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微招聘列表与详情的网络请求，失败时返回null，原因见getState()
 */
public class TinyRecruitHandler {

	public static final int FAIL = 0;
	/**
	 * Set when the list is missing or empty, or the info object is absent; FAIL covers network,
	 * parsing and any other exception.
	 */
	public static final int NOLIST = 2;

	private static final String URL = "https://www.jobsite.example/api/app/index.php";

	private int state;

	public int getState() {
		return state;
	}

	public List<TinyRecruitInfo> getTinyRecruit(String keyword, int mode,
			int page, int pageSize) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("keyword", keyword);
			params.put("page", String.valueOf(page));
			// page and pageSize travel as the form fields page and limit.
			params.put("limit", String.valueOf(pageSize));
			JSONObject json = new JSONObject(MyHttpUtil.to_post(URL
					+ "?m=once&c=list", params));
			JSONArray array = json.optJSONArray("list");
			// A missing list and an empty one are treated alike, so callers cannot tell them
			// apart.
			if (array == null || array.length() == 0) {
				state = NOLIST;
				return null;
			}
			List<TinyRecruitInfo> list = new ArrayList<TinyRecruitInfo>();
			for (int i = 0; i < array.length(); i++) {
				list.add(parse(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			state = FAIL;
			return null;
		}
	}

	public TinyRecruitInfo getTinyRecruitDetail(String id) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			JSONObject json = new JSONObject(MyHttpUtil.to_post(URL
					+ "?m=once&c=detail", params));
			JSONObject info = json.optJSONObject("info");
			if (info == null) {
				state = NOLIST;
				return null;
			}
			// Detail and list rows share parse, so both yield the same fields.
			return parse(info);
		} catch (Exception e) {
			e.printStackTrace();
			state = FAIL;
			return null;
		}
	}

	/** 凭密码刷新或删除微招聘（c = refresh / del），返回结果中的error */
	static int withPassword(String c, String id, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("password", password);
		// getInt throws if error is absent or not numeric; that exception, like a network failure,
		// goes to the caller and is not recorded in state.
		return new JSONObject(MyHttpUtil.to_post(URL + "?m=once&c=" + c, params)).getInt("error");
	}

	/**
	 * optString yields empty strings for missing fields, so a sparse object still gives an info
	 * with no null fields.
	 */
	private TinyRecruitInfo parse(JSONObject obj) {
		TinyRecruitInfo info = new TinyRecruitInfo();
		info.setId(obj.optString("id"));
		info.setTitle(obj.optString("title"));
		info.setCompanyName(obj.optString("companyname"));
		info.setLinkMan(obj.optString("linkman"));
		info.setPhone(obj.optString("phone"));
		info.setRequire(obj.optString("require"));
		info.setEdate(obj.optString("edate"));
		info.setCtime(obj.optString("ctime"));
		info.setHits(obj.optString("hits"));
		return info;
	}
}
