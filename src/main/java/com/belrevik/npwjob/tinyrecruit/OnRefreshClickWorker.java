package com.belrevik.npwjob.tinyrecruit;

import android.widget.EditText;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入密码后刷新微招聘：结果写入content.updateError（1刷新成功 2密码不正确 3信息不完整 4没有该条记录 5刷新失败）
 */
class OnRefreshClickWorker implements Runnable {

	private static final int UPDATE_SUCCESS = 4;
	private static final int NO_PASSWORD = 6;

	private final TinyRecruitContent content;
	private final EditText password;

	OnRefreshClickWorker(UpdateConfirmListener listener, EditText password) {
		this.content = listener.content;
		this.password = password;
	}

	@Override
	public void run() {
		String pwd = password.getText().toString().trim();
		if (pwd.equals("")) {
			content.handler.sendEmptyMessage(NO_PASSWORD);
			return;
		}
		try {
			HttpPost post = new HttpPost(content.app.url + "?m=once&c=refresh");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", content.trli.getId()));
			params.add(new BasicNameValuePair("password", pwd));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = content.app.getHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = new JSONObject(EntityUtils.toString(
						response.getEntity(), HTTP.UTF_8));
				content.updateError = json.getInt("error");
				content.handler.sendEmptyMessage(UPDATE_SUCCESS);
			} else {
				content.handler.sendEmptyMessage(TinyRecruitContent.FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			content.handler.sendEmptyMessage(TinyRecruitContent.FAIL);
		}
	}
}
