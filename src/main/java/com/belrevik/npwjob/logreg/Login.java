/*
 * Runs the login screen, where a user can log in, ask for a new password by username, or pick a
 * registration type. Tapping login shows a progress dialog and starts `runnable` on a new thread.
 * That thread posts the trimmed credentials and a `safekey` as a form, then parses the JSON reply
 * into `li` and sends SUCCESS or FAIL to `handler`, which runs on the main thread. The
 * forgot-password thread instead stores the reply's error code in `error` and sends FIND_SUCCESS.
 * The handler reads those fields only after the matching message arrives, so each worker must set
 * them before sending.
 */
package com.belrevik.npwjob.logreg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomDialog;
import com.belrevik.npwjob.util.CustomProgressDialog;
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

public class Login extends BaseActivity implements View.OnClickListener {
	private EditText et_name, et_password;
	private CheckBox remeber;
	private Button login;
	private TextView tv_forget, tv_register;
	/**
	 * Set in `onCreate` and used as the Context for toasts and dialogs. `UserRegister` reads it to
	 * close this screen after a successful registration.
	 */
	public static Login instance;
	private CustomProgressDialog pro;
	private MyApplication app;
	/**
	 * Filled by the login thread from the edit texts. The handler saves these exact values, so the
	 * stored credentials match what was sent.
	 */
	private String name, password;
	private LoginRegInfo li;
	private String username;
	/**
	 * Forgot-password result code. It is written on the worker thread just before FIND_SUCCESS is
	 * sent.
	 */
	private int error;
	/**
	 * Values of `msg.what` passed from the worker threads to `handler`.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int FIND_SUCCESS = 2;

	/**
	 * Created during activity construction on the main thread, so `handleMessage` runs there and
	 * may touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// The server's error code picks the toast. Code 1 is success; codes 2 to 6 are
					// failures. Any other value, including 0 from a missing key, shows nothing but
					// still closes the progress dialog below.
					switch (li.getError()) {
					case 1:// 登录成功
						Toast.makeText(instance, "登录成功", Toast.LENGTH_LONG)
								.show();
						// The "loginstate" preferences are also written by `UserRegister`; `state`
						// true marks a logged-in session.
						SharedPreferences sp = getSharedPreferences(
								"loginstate", MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						et.putString("uid", li.getUid());
						et.putString("username", name);
						et.putString("password", password);
						et.putInt("usertype", li.getUserType());
						// Besides the plain values, DES2-encoded copies of the name and password
						// are stored under `desname` and `desword`.
						et.putString("desname",
								DES2.encode("YOUR_KEY", name));
						et.putString("desword",
								DES2.encode("YOUR_KEY", password));
						et.putBoolean("state", true);
						et.commit();
						// Only a successful login closes this screen; on every other code the user
						// stays to retry.
						finish();
						break;
					case 2:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "用户名不存在",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "密码错误", Toast.LENGTH_LONG)
								.show();
						break;
					case 5:
						Toast.makeText(instance, "请联系管理员激活邮箱",
								Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(instance, "您已经被锁定，请联系管理员解锁",
								Toast.LENGTH_LONG).show();
						break;
					}
					// Runs after every server code, so the progress dialog never stays up after a
					// reply.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常,请稍后再试",
							Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FIND_SUCCESS:

					// Codes from the forgot-password reply. Code 1 means a new password was sent
					// to the user's phone; 2 to 6 are failures.
					switch (error) {
					case 1:
						Toast.makeText(instance, "新密码已经发送到您手机上，请注意查收",
								Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "该用户不存在",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "还没有配置短信，请联系管理员",
								Toast.LENGTH_LONG).show();
						break;
					case 5:
						Toast.makeText(instance, "短信没有开通",
								Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(instance, "发送失败，请重试", Toast.LENGTH_LONG)
								.show();
						break;
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Runs off the main thread because `HttpClient.execute` blocks. Its only link back to the UI
	 * is the `handler` message.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// 1,设置url
				HttpClient client = app.getHttpClient();
				String path = "https://www.jobs.example/api/app/index.php";
				String url = path + "?c=login";

				// 2,使用post连接
				HttpPost hPost = new HttpPost(url);
				// 3,添加请求的参数,当表单数据使用
				List<NameValuePair> list = new ArrayList<NameValuePair>();

				// Trimmed, so a name typed as " bob " is sent and saved as "bob".
				name = et_name.getText().toString().trim();
				password = et_password.getText().toString().trim();

				list.add(new BasicNameValuePair("username", name));
				// 2,设置密码
				list.add(new BasicNameValuePair("password", password));
				// 3,传递安全码
				String safeKey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				list.add(new BasicNameValuePair("safekey", safeKey));

				hPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				// 4,执行连接
				HttpResponse response = client.execute(hPost);
				// 5,判断连接成功
				int code = response.getStatusLine().getStatusCode();
				// Any status other than 200 counts as a network failure. So does any exception
				// from the request, reading or JSON parsing, through the catch below.
				if (code == 200) {
					// 6,获取返回的结果
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(result);
					li = new LoginRegInfo();
					// `optString`/`optInt` return "" and 0 for missing keys instead of throwing. A
					// reply without "error" therefore yields 0, which matches no case in the
					// handler.
					li.setUid(json.optString("uid"));
					li.setUserName(json.optString("username"));
					li.setUserType(json.optInt("usertype"));
					// `li` is fully filled before SUCCESS is sent, because the handler reads it
					// right away.
					li.setError(json.optInt("error"));
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlogin);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			et_name = (EditText) findViewById(R.id.lname);
			et_password = (EditText) findViewById(R.id.lpword);
			remeber = (CheckBox) findViewById(R.id.remeberpassword);
			login = (Button) findViewById(R.id.l_login);
			login.setOnClickListener(instance);
			tv_forget = (TextView) findViewById(R.id.forgot);
			tv_forget.setOnClickListener(instance);
			tv_register = (TextView) findViewById(R.id.register);
			tv_register.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.l_login:
				// A new progress dialog is built on each tap; the handler cancels it when SUCCESS
				// or FAIL arrives.
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("登录中，请稍后");
				pro.show();
				new Thread(runnable).start();

				break;
			case R.id.forgot:// 忘记密码
				final EditText editText = new EditText(instance);
				new AlertDialog.Builder(instance).setView(editText)
						.setTitle("请输入用户名")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The entered name is copied into the `username` field on the main
								// thread before the worker thread reads it.
								username = editText.getText().toString().trim();
								new Thread(new Runnable() {
									public void run() {
										try {
											// 1,设置url
											HttpClient client = app
													.getHttpClient();
											String path = "https://www.jobs.example/api/app/index.php";
											String url = path + "?m=forgetpw";

											// 2,使用post连接
											HttpPost hPost = new HttpPost(url);
											// 3,添加请求的参数,当表单数据使用
											List<NameValuePair> list = new ArrayList<NameValuePair>();

											list.add(new BasicNameValuePair(
													"username", username));
											// 3,传递安全码
											String safeKey = DES2.encode(
													"YOUR_KEY", "YOUR_KEY");
											list.add(new BasicNameValuePair(
													"safekey", safeKey));

											hPost.setEntity(new UrlEncodedFormEntity(
													list, "UTF-8"));
											// 4,执行连接
											HttpResponse response = client
													.execute(hPost);
											// 5,判断连接成功
											int code = response
													.getStatusLine()
													.getStatusCode();
											if (code == 200) {
												// 6,获取返回的结果
												HttpEntity entity = response
														.getEntity();
												String result = EntityUtils
														.toString(entity);
												// Logs the raw reply body at error level under a
												// fixed tag.
												Log.e("返回数据信息：", result);
												JSONObject json = new JSONObject(
														result);
												// A missing or non-numeric "error" gives 0, so
												// FIND_SUCCESS shows no toast.
												error = json.optInt("error");
												handler.sendEmptyMessage(FIND_SUCCESS);
											} else {
												handler.sendEmptyMessage(FAIL);
											}
										} catch (Exception e) {
											handler.sendEmptyMessage(FAIL);
											e.printStackTrace();
										}
									}
								}).start();

								// The dialog closes as soon as the request thread starts; the
								// result appears later as a toast.
								dialog.cancel();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();

				break;
			case R.id.register:
				showAlertDialog();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both buttons dismiss the dialog first, then open either the personal or the company
	 * registration screen.
	 */
	private void showAlertDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setMessage("请您选择需要注册的用户类型：")
				.setTitle("信息提示")
				.setPositiveButton("个人用户",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startActivity(new Intent(instance,
										UserRegister.class));
							}
						})

				.setNegativeButton("企业用户",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startActivity(new Intent(instance,
										CompanyRegister.class));
							}
						});
		customBuilder.create().show();
	}
}
