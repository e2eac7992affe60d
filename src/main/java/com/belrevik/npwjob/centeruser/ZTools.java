/*
 * Runs blocking HTTP calls for the personal-center screens and hands the results back to them.
 * Each loader calls load, which posts an empty form through MyApplication's shared client. post
 * turns a non-200 status into an IOException. A loader casts the stored Context to PersonCenter or
 * PersonInfo and writes the parsed object into that screen's field before sending the message, so
 * the field is set when the handler runs. saveInfo instead throws its failures to the caller and
 * returns the server code. All of these block, so callers must run them off the main thread.
 */
package com.belrevik.npwjob.centeruser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.belrevik.npwjob.app.MyApplication;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心的WAP接口：url后追加 uid=登录用户，返回JSON（error为0表示没有此用户）。
 * 解析结果放入调用页面的 personAttribute / userAttribute，再向 handler 发消息。
 * 保存时性别、学历、经验、婚姻为页面上的文字，重新选择过的学历、经验编号（SharedPreferences "user"
 * 的 expKey+"id"、eduKey+"id"）作为 expid、eduid 一起发送；返回 error：1保存成功 2保存失败 3信息不完整
 */
public class ZTools {

	/**
	 * Must be the screen that matches the method called (PersonCenter or PersonInfo), because the
	 * loaders cast it. Any other Context causes a ClassCastException, which the catch reports as
	 * FAIL.
	 */
	private final Context context;
	private final Handler handler;
	private final MyApplication app;

	public ZTools(Context context, int flag, Handler handler) {
		this.context = context;
		this.handler = handler;
		// The application context is cast to MyApplication, so the app must run with that
		// Application class or this constructor throws.
		this.app = (MyApplication) context.getApplicationContext();
	}

	public void init_Info(String url) {
		try {
			JSONObject json = load(url);
			// optInt also gives 0 when "error" is missing or not a number, so such replies are
			// treated as no user too.
			if (json.optInt("error") == 0) {
				handler.sendEmptyMessage(PersonCenter.NOUSER);
				return;
			}
			PersonAttribute pa = new PersonAttribute();
			pa.setError(json.optInt("error"));
			pa.setResume_photo(json.optString("resume_photo"));
			((PersonCenter) context).personAttribute = pa;
			handler.sendEmptyMessage(PersonCenter.INFO_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PersonCenter.FAIL);
		}
	}

	public void init_userInfo(String url) {
		try {
			JSONObject json = load(url);
			if (json.optInt("error") == 0) {
				handler.sendEmptyMessage(PersonCenter.NOUSER);
				return;
			}
			UserAttribute ua = new UserAttribute();
			ua.setError(json.optInt("error"));
			ua.setUsername(json.optString("username"));
			ua.setUserid_msg(json.optString("userid_msg"));
			ua.setSq_jobnum(json.optString("sq_jobnum"));
			ua.setFav_jobnum(json.optString("fav_jobnum"));
			((PersonCenter) context).userAttribute = ua;
			handler.sendEmptyMessage(PersonCenter.SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PersonCenter.FAIL);
		}
	}

	public void initPersionInfo(String url) {
		try {
			JSONObject json = load(url);
			if (json.optInt("error") == 0) {
				handler.sendEmptyMessage(PersonInfo.NOUSER);
				return;
			}
			// Only the fields set below are filled; the rest of PersonAttribute stays null.
			PersonAttribute pa = new PersonAttribute();
			pa.setError(json.optInt("error"));
			pa.setResume_photo(json.optString("resume_photo"));
			pa.setName(json.optString("name"));
			pa.setSex(json.optString("sex"));
			pa.setBirthday(json.optString("birthday"));
			pa.setTelPhone(json.optString("telPhone"));
			pa.setEmail(json.optString("email"));
			pa.setEdu(json.optString("edu"));
			pa.setExp(json.optString("exp"));
			pa.setLiving(json.optString("living"));
			pa.setAddress(json.optString("address"));
			pa.setDomicile(json.optString("domicile"));
			pa.setHeight(json.optString("height"));
			pa.setWeight(json.optString("weight"));
			pa.setNationality(json.optString("nationality"));
			pa.setMarriage(json.optString("marriage"));
			((PersonInfo) context).personAttribute = pa;
			handler.sendEmptyMessage(PersonInfo.SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PersonInfo.FAIL);
		}
	}

	/**
	 * Unlike the loaders, this method does not catch. Network, status and JSON failures reach the
	 * caller, and getInt throws if the reply has no "error".
	 */
	public int saveInfo(String url, String name, String sex, String birthday,
			String edu, String exp, String phone, String email, String living,
			String address, String domicile, String weight, String height,
			String nationality, String marriage, String expKey, String eduKey)
			throws IOException, JSONException {
		SharedPreferences user = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// uid is read from the preferences at call time rather than passed in.
		params.add(new BasicNameValuePair("uid", getUid()));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("birthday", birthday));
		params.add(new BasicNameValuePair("edu", edu));
		// With eduKey "edu" this reads the key "eduid" from the "user" preferences; if nothing is
		// stored, it sends an empty value.
		params.add(new BasicNameValuePair("eduid", user.getString(eduKey + "id", "")));
		params.add(new BasicNameValuePair("exp", exp));
		params.add(new BasicNameValuePair("expid", user.getString(expKey + "id", "")));
		params.add(new BasicNameValuePair("telPhone", phone));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("living", living));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("domicile", domicile));
		params.add(new BasicNameValuePair("weight", weight));
		params.add(new BasicNameValuePair("height", height));
		params.add(new BasicNameValuePair("nationality", nationality));
		params.add(new BasicNameValuePair("marriage", marriage));
		return post(url, params).getInt("error");
	}

	private JSONObject load(String url) throws IOException, JSONException {
		// Adds no separator, so url must already end with ? or &; for example "...?c=info&"
		// becomes "...?c=info&uid=42". The empty list makes the POST body empty.
		return post(url + "uid=" + getUid(), new ArrayList<NameValuePair>());
	}

	private JSONObject post(String url, List<NameValuePair> params)
			throws IOException, JSONException {
		HttpPost post = new HttpPost(url);
		// The form body is encoded as UTF-8; an empty list gives an empty body.
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = app.getHttpClient().execute(post);
		// Throws before the body is read; the loaders catch this and send FAIL.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP "
					+ response.getStatusLine().getStatusCode());
		}
		// UTF-8 applies only when the response names no charset. Reading the whole body also
		// consumes the entity, which frees the pooled connection.
		return new JSONObject(EntityUtils.toString(response.getEntity(),
				HTTP.UTF_8));
	}

	private String getUid() {
		// Gives "" when no one is logged in, so load then sends "uid=" with no value.
		return context.getSharedPreferences("loginstate", Context.MODE_PRIVATE)
				.getString("uid", "");
	}
}
