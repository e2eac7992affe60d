/*
 * Runs the personal-user registration screen. Tapping submit starts `runnable` on a new thread. It
 * posts the safekey, username, password, confirmation, email and mobile number as a form, parses
 * the JSON reply into `lgi`, and sends message 1, or 0 on failure, to `handler`. When the server
 * code is 1, the handler writes the same "loginstate" preferences the login screen uses. It then
 * opens `PersonInfo` and closes both this screen and the login screen. Every other code only shows
 * a toast.
 */
package com.belrevik.npwjob.logreg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centeruser.PersonInfo;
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

public class UserRegister extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText usernameEditText, emailEditText, mobileEditText,
			passwordEditText, passconfirmEditText;
	private Button submitButton;
	/**
	 * Set in `onCreate` and used as the Context inside the handler and the toast calls.
	 */
	private static UserRegister instance;
	/**
	 * Filled on the worker thread before message 1 is sent.
	 */
	private LoginRegInfo lgi;
	private ImageView backButton;
	private MyApplication app;

	/**
	 * Message 0 means a network or parsing failure; message 1 means a parsed server reply in
	 * `lgi`.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					Toast.makeText(instance, "网络异常,请售后再试",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Server codes 1 to 8 are handled: 1 is success and 8 asks the user to
					// activate by email. Any other value, including 0 when "error" is missing,
					// shows nothing.
					switch (lgi.getError()) {
					case 1:
						SharedPreferences sp = instance
								.getSharedPreferences("loginstate",
										Context.MODE_PRIVATE);
						// 将uid传进去，获取个人资料
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid", lgi.getUid());
						// The stored username comes from the server reply, not from the edit text.
						editor.putString("username", lgi.getUserName());
						editor.putInt("usertype", lgi.getUserType());
						// The encoded name and password are read from the edit texts again here,
						// so they reflect the fields' contents when the reply arrives.
						editor.putString("desname",
								DES2.encode("YOUR_KEY", usernameEditText
										.getText().toString().trim()));
						editor.putString("desword",
								DES2.encode("YOUR_KEY", passconfirmEditText
										.getText().toString().trim()));
						editor.putBoolean("state", true);
						editor.commit();
						Toast.makeText(instance, "恭喜您，注册成功",
								Toast.LENGTH_SHORT).show();
						// 跳转到个人中心
						startActivity(new Intent(instance, PersonInfo.class));
						finish();
						// Also closes the login screen if it exists, so going back from the
						// profile screen does not return to it.
						if (Login.instance != null) Login.instance.finish();
						break;
					case 2:
						Toast.makeText(instance, "请正确填写注册信息",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "两次输入的密码不一致",
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(instance, "手机号码格式不正确",
								Toast.LENGTH_SHORT).show();
						break;
					case 5:
						Toast.makeText(instance, "邮件格式不正确",
								Toast.LENGTH_SHORT).show();
						break;
					case 6:
						Toast.makeText(instance, "账户名或邮箱已存在",
								Toast.LENGTH_SHORT).show();
						break;
					case 7:
						Toast.makeText(instance, "注册失败，稍后再试",
								Toast.LENGTH_SHORT).show();
						break;
					case 8:
						Toast.makeText(instance, "账号激活邮件已发送到您邮箱，请先激活！",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};
	/**
	 * Runs off the main thread because the HTTP call blocks. Results reach the UI only through
	 * `handler` messages.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// 设置链接的路径
				HttpClient client = app.getHttpClient();
				String path = "https://www.jobs.example/api/app/index.php";
				String url = path + "?c=reg";
				HttpPost post = new HttpPost(url);
				// 添加请求参数
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// 添加安全码
				String safeKey = DES2.encode("YOUR_KEY", "YOUR_KEY");

				list.add(new BasicNameValuePair("safekey", safeKey));
				// 添加用户名
				String username = usernameEditText.getText().toString().trim();
				list.add(new BasicNameValuePair("username", username));
				// 添加密码
				String password = passwordEditText.getText().toString().trim();
				list.add(new BasicNameValuePair("password", password));
				// 添加确认密码
				String passconfirm = passconfirmEditText.getText().toString()
						.trim();
				list.add(new BasicNameValuePair("passconfirm", passconfirm));
				// 添加邮箱
				String email = emailEditText.getText().toString().trim();
				list.add(new BasicNameValuePair("email", email));
				// 手机号
				String mobile = mobileEditText.getText().toString().trim();
				// The mobile number is sent under the form key "moblie".
				list.add(new BasicNameValuePair("moblie", mobile));
				post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				// 执行
				HttpResponse response = client.execute(post);
				// Non-200 statuses and any exception from the request or JSON parsing both send
				// message 0.
				if (response.getStatusLine().getStatusCode() == 200) {
					// 获取字符串
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(result);
					lgi = new LoginRegInfo();
					lgi.setUid(json.optString("uid"));
					lgi.setUserType(json.optInt("usertype"));
					lgi.setUserName(json.optString("username"));
					// `optString`/`optInt` give "" or 0 for absent keys, so a partial reply still
					// reaches the handler without throwing.
					lgi.setError(json.optInt("error"));
					// 发送消息
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		};
	};

	/**
	 * `findView` must run before the listeners are set, because both buttons are looked up there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userregister);
		app = (MyApplication) getApplication();
		instance = this;
		findView();

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * 根据布局文件的Id设置相应的属性
	 */
	private void findView() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		passconfirmEditText = (EditText) findViewById(R.id.passconfirm);
		emailEditText = (EditText) findViewById(R.id.email);
		mobileEditText = (EditText) findViewById(R.id.mobile);
		submitButton = (Button) findViewById(R.id.submit);
		backButton = (ImageView) findViewById(R.id.back);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// No progress dialog is shown and the button stays enabled, so each tap starts its own
			// registration request.
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}
}
