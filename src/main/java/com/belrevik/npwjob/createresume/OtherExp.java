/*
 * Adds or edits one "other information" entry of a resume. When the launching Intent carries a
 * non-empty "id", the screen is in edit mode: the title and content fields are prefilled from the
 * "name" and "content" extras, and the id is sent with the save request. Tapping save runs the
 * request on a new thread. It posts the form fields, the login values stored in the "loginstate"
 * preferences and the "eid" resume ID, then hands the outcome to the main-thread handler through
 * saveError and numresume. When the server reports success, the returned resume ID is saved as the
 * current one and the screen closes.
 */
package com.belrevik.npwjob.createresume;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OtherExp extends BaseActivity implements View.OnClickListener {
	private static OtherExp instance;
	private Button back, save;
	private TextView tvTitle;
	private TextView name;
	private EditText etName;
	private TextView content;
	private EditText etContent;

	private MyApplication app;

	private DBManager manager;
	/**
	 * Written by the save thread only when the server's error code is 1, and read by the handler
	 * after the SUCCESS message arrives.
	 */
	protected String numresume;// 执行简历修改的返回简历ID

	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	/**
	 * Server result code from the last save: 1 means saved and 2 means failed. It is assigned
	 * before SUCCESS is sent, so the handler's SUCCESS branch always sees a value.
	 */
	protected Integer saveError;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT)
							.show();
					break;
				case SUCCESS:

					// Codes other than 1 and 2 show no message and leave the screen open.
					switch (saveError) {
					case 1:// 修改成功

						// 修改成功后添加该简历的ID号为当前简历
						SharedPreferences sp = getSharedPreferences("numresume",
								0);
						SharedPreferences.Editor editor = sp.edit();
						// Stores the returned resume ID in the "numresume" preferences under the
						// key "purposenumresume".
						editor.putString("purposenumresume", numresume);
						editor.commit();

						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					case 2:// 修改失败
						Toast.makeText(instance, "保存失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					}
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createother);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(this);
			initView();
			setPreValue();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 如果是修改该条信息，获取上一个页面传过来的值
	 */
	private void setPreValue() {
		try {
			// Edit mode only: a null or empty "id" extra means a new entry, and the fields stay
			// blank.
			if (getIntent().getStringExtra("id") != null
					&& !getIntent().getStringExtra("id").equals("")) {
				etName.setText(getIntent().getStringExtra("name"));
				etContent.setText(getIntent().getStringExtra("content"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		try {
			back = (Button) findViewById(R.id.back);
			back.setOnClickListener(instance);
			tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText("其他信息");
			name = (TextView) findViewById(R.id.name);
			name.setText("标题：");
			etName = (EditText) findViewById(R.id.et_name);
			content = (TextView) findViewById(R.id.content);
			content.setText("内容：");
			etContent = (EditText) findViewById(R.id.et_content);

			save = (Button) findViewById(R.id.save);
			save.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.save:
				// 发送保存请求
				new Thread(runnable).start();

				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			try {
				HttpClient client = app.getHttpClient();
				String url = app.url + "?c=saveother";
				HttpPost post = new HttpPost(url);
				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				List<NameValuePair> params_other = new ArrayList<NameValuePair>();

				// safe相关判断
				String safe = "CHANGEME";
				String safekey = DES2.encode(safe, safe);
				params_other.add(new BasicNameValuePair("safekey", safekey));
				String desname = sharedPreferences.getString("desname", "");
				params_other.add(new BasicNameValuePair("desname", desname));
				String username = sharedPreferences.getString("username", "");
				params_other.add(new BasicNameValuePair("username", username));
				String desword = sharedPreferences.getString("desword", "");
				params_other.add(new BasicNameValuePair("desword", desword));

				// 名称
				String name = etName.getText().toString().trim();
				params_other.add(new BasicNameValuePair("name", name));
				// 内容
				String content = etContent.getText().toString().trim();
				params_other.add(new BasicNameValuePair("content", content));

				// id如果是修改的话，就要把参数添加进去
				if (getIntent().getStringExtra("id") != null
						&& !getIntent().getStringExtra("id").equals("")) {
					String id = getIntent().getStringExtra("id");
					params_other.add(new BasicNameValuePair("id", id));
				}

				// uid
				String uid = sharedPreferences.getString("uid", "0");
				params_other.add(new BasicNameValuePair("uid", uid));
				// eid简历ID
				String eid = getIntent().getStringExtra("eid");
				params_other.add(new BasicNameValuePair("eid", eid));

				post.setEntity(new UrlEncodedFormEntity(params_other, "UTF-8"));

				HttpResponse response = client.execute(post);
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-numeric "error" value throws here, and the catch below then
					// reports FAIL instead of SUCCESS.
					saveError = Integer.valueOf(jsonObject.getString("error"));
					if (saveError == 1) {//修改成功
						numresume = jsonObject.getString("numresume");
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				// Covers both network errors and malformed JSON, so the user sees the same network
				// toast for either.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			// Closes the DBManager created in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
