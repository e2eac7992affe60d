/*
 * Shows one tiny resume passed in through the launching Intent, then fetches its post time, view
 * count and production text from the server and fills the screen. Loading and the refresh, modify
 * and delete actions each run an HTTP POST on a background thread. The thread stores its result in
 * a shared field such as error, updateError or delError, then sends a message code. The Handler
 * reads that field on the main thread, shows a toast and cancels the progress dialog. Refresh,
 * modify and delete all ask for the resume's password through the same dialog layout first.
 */
package com.belrevik.npwjob.tinyresume;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.sql.Date;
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

/**
 * The activity is its own click listener; the static instance field holds the current activity and
 * is used as both Context and listener.
 */
public class TinyResumContent extends BaseActivity implements OnClickListener {
	// 第一列
	private TextView tr_tel;
	private TextView tr_name;
	private TextView tr_job;
	private TextView tr_time;
	private TextView tr_hits;
	private TextView tr_exp;

	// 第五列
	private TextView tr_production;

	// 第六列刷新 修改 删除
	private TextView tr_update;
	private TextView tr_modify;
	private TextView tr_del;

	// 标题栏的两个按钮
	private ImageView back;
	private ImageView personal;

	// 声明一个全局的装载数据的载体
	TinyResumListItem trli;

	// 声明一个全局的 context 对象， 用于实例化对象
	public static TinyResumContent instance;

	// 加载提示框
	CustomProgressDialog pro;

	// handler 用于接收处理消息 成功则取消 对话框， 执行量数据设置
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 2;
	protected static final int PERROR = 3;
	protected static final int FAIL = 0;
	/**
	 * Message codes sent to handler by the worker threads; each one picks a branch in
	 * handleMessage.
	 */
	private static final int UPDATE_SUCCESS = 4;

	/**
	 * Server result code from the refresh request: 1 success, 2 wrong password, 3 incomplete
	 * input, 4 no such record, 5 refresh failed, as the toasts map them.
	 */
	int updateError;

	protected static final int MODIFICATIONSUCCESS = 5;

	private static final int DELSUCCESS = 7;
	private static final int NO_PASSWORD = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tinyresumecontent);
		try {

			app=(MyApplication) getApplication();
			
			// instance must be set before the dialog, DBManager and setClick, since each of them
			// uses it.
			instance = this;
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			// The dialog stays up until handler gets SUCCESS or FAIL from the load thread.
			pro.show();
			// setClick attaches listeners to the views that findView looks up, so findView has to
			// run first.
			findView();
			setClick();

			// 开启子线程，新建数据
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实例化所有的组件
	 */
	private void findView() {
		try {

			// 标题头
			back = (ImageView) findViewById(R.id.back);
			personal = (ImageView) findViewById(R.id.personal);

			// 第一列
			tr_name = (TextView) findViewById(R.id.tr_name);
			tr_job = (TextView) findViewById(R.id.tr_job);
			tr_time = (TextView) findViewById(R.id.tr_time);
			tr_hits = (TextView) findViewById(R.id.tr_hits);
			tr_exp = (TextView) findViewById(R.id.tr_exp);
			tr_tel = (TextView) findViewById(R.id.tr_tel);

			// 第五列
			tr_production = (TextView) findViewById(R.id.tr_production);

			// 第六列刷新 修改 删除
			tr_update = (TextView) findViewById(R.id.tr_update);
			tr_modify = (TextView) findViewById(R.id.tr_modify);
			tr_del = (TextView) findViewById(R.id.tr_del);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置点击事件监听
	 */
	private void setClick() {

		// 标题栏
		back.setOnClickListener(instance);
		personal.setOnClickListener(instance);

		// 第六列
		tr_update.setOnClickListener(instance);
		tr_modify.setOnClickListener(instance);
		tr_del.setOnClickListener(instance);

	}

	// 声明一个全局对象，用来访问
	MyApplication app;
	/**
	 * 网络连接
	 */

	private String error;
	/**
	 * Loads detail data off the main thread; onCreate runs it and onRestart runs it again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {

				//使用全局的  httpClient 
				HttpClient httpClient = app.getHttpClient();
				

				// The caller must put a TinyResumListItem under extra "t"; if it is missing, the
				// cast or getId throws and the catch sends FAIL.
				Intent intent = getIntent();

				// 获得传过来的 intent 中的附加信息
				Bundle bundle = intent.getExtras();

				// 通过附加信息取得 TinyResumListItem 这个类
				Object o = bundle.get("t");

				// 将得到这个对象类强制转为 全局的 trli
				trli = (TinyResumListItem) o;

				String tinyUrl=app.ipString+"?m=tiny&c=get";
				HttpPost post = new HttpPost(tinyUrl);

				// 请求数据
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// 加密字符串
				String safekey = "YOUR_SAFE_KEY";
				// The encoded key goes out as parameter "api" here, but as "safekey" in the
				// refresh, modify and delete requests.
				String safekey2 = DES2.encode(safekey, safekey);
				params.add(new BasicNameValuePair("api", safekey2));

				String id = trli.getId();
				// 传参
				params.add(new BasicNameValuePair("id", id));

				// The form is URL-encoded as UTF-8, so Chinese text in the values survives the
				// POST.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// 发送请求
				HttpResponse httpResponse = httpClient.execute(post);

				// 获取状态码
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				// 如果状态码正常
				if (statusCode == 200) {

					// 获取Http回应的实体部分,通过这个方法包括头在内的请求都有了。
					HttpEntity entity = httpResponse.getEntity();

					// The body must be a JSON object; a parse error falls into the catch and shows
					// the network-error toast.
					String valueOf = EntityUtils.toString(entity);
					System.out.println(valueOf);

					JSONObject object = new JSONObject(valueOf);

					// error is shared with the modify flow, which overwrites it before it sends
					// PASSPARAM.
					error = object.optString("error");
					// 获取 发布信息的时间
					String posttime = object.optString("posttime");
					// posttime is kept as the raw string; setValue later reads it as seconds since
					// the epoch.
					trli.setTime(posttime);
					// 获取 浏览次数
					String nums = object.optString("nums");
					trli.setHits(nums);

					String production = object.optString("ejobid");
					trli.setProduction(production);

					// 内容到达， 通知 handler 更新视图
					handler.sendEmptyMessage(SUCCESS);

				} else {

					// 请求失败
					if (error == null) {
						// The non-200 path only makes sure error is not null; the user sees the
						// generic FAIL toast.
						error = "";
					}
					// A non-200 status is reported as FAIL, like a network exception.
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				// 请求数据失败 通知 handler 弹出 出错提示
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * 将从网络中获得的数据装填到TextView中
	 */
	protected void setValue() {
		try {
			// The "loginstate" preferences decide whether the phone number is shown.
			SharedPreferences perferences = getSharedPreferences("loginstate",
					Context.MODE_PRIVATE);

			// A missing uid defaults to an empty string, so an empty string means logged out.
			String uid = perferences
					.getString("uid", "");
			//检测上次登录时保存的 uid
			if (uid == null || uid.equals("")) {
				//未登录
				tr_tel.setText("登录后查看联系方式");
				tr_tel.setTextColor(Color.RED);
				// The tel view only gets a click listener when logged out; onClick sends a tap on
				// it to Login.
				tr_tel.setOnClickListener(instance);
			} else {
				//已登录
				tr_tel.setText(trli.getMobile());
			}
			
			tr_name.setText(trli.getName());

			tr_job.setText(trli.getJob());

			// posttime is read as seconds and multiplied by 1000 for milliseconds; for example
			// "60" becomes 60000 ms, one minute after the epoch. A non-numeric value throws and
			// the catch skips the fields set after this line.
			Date date = new Date(Long.valueOf(trli.getTime()) * 1000);

			tr_time.setText(date.toString());

			tr_hits.setText("浏览：" + trli.getHits());

			// The experience value goes through the local DBManager lookup with the "user"
			// argument, and its result is shown in place of the raw value.
			tr_exp.setText(manager.query(trli.getExp(), "user"));

			tr_production.setText(trli.getProduction());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private DBManager manager;

	/**
	 * The Handler is created along with the activity on the main thread, so handleMessage can
	 * touch views safely.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				// Each worker writes its shared result field before it sends its message, so the
				// branch reads the new value.
				switch (msg.what) {
				case SUCCESS:
					setValue();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case PERROR:
					Toast.makeText(instance, "参数错误", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOLIST:
					Toast.makeText(instance, "没有微简历列表", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case UPDATE_SUCCESS:
					// An unknown code shows no toast but still closes the progress dialog.
					switch (updateError) {
					case 1:
						Toast.makeText(instance, "刷新成功", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(instance, "密码不正确", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG)
								.show();
						break;
					case 4:
						Toast.makeText(instance, "没有该条记录", Toast.LENGTH_LONG)
								.show();
						break;
					case 5:
						Toast.makeText(instance, "刷新失败，请稍后再试", Toast.LENGTH_LONG)
								.show();
						break;
					}
				
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case NO_PASSWORD:
					Toast.makeText(instance, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELSUCCESS:
					// delError is parsed from the JSON "error" string in the delete thread.
					switch (delError) {
					case 1:
						Toast.makeText(instance, "删除成功",
								Toast.LENGTH_SHORT).show();
						// Only a successful delete closes the screen, since the shown resume no
						// longer exists.
						finish();
						break;
					case 2:
						Toast.makeText(instance, "密码不正确，请重试",
								Toast.LENGTH_SHORT).show();
						break;

					case 3:
						Toast.makeText(instance, "参数出错",
								Toast.LENGTH_SHORT).show();
						break;

					case 4:
						Toast.makeText(instance, "没有该条记录",
								Toast.LENGTH_SHORT).show();
						break;
					}
					
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
					
				case PASSPARAM:
					
					// error here comes from the modify request; a non-numeric value throws
					// NumberFormatException, which the outer catch takes.
					switch (Integer.valueOf(error)) {
					case 1:
						Toast.makeText(instance, "密码正确",
								Toast.LENGTH_SHORT).show();
						Intent mIntent = new Intent(instance,
								IssueTinyResume.class);
						// The trimmed id tells IssueTinyResume which resume to edit.
						mIntent.putExtra("id", trli.getId().trim());
						startActivity(mIntent);
						
						break;
					case 2:
						Toast.makeText(instance, "密码不正确",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "参数错误",
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(instance, "无该条记录",
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
					
					  if (pro.isShowing()) { 
	                  pro.cancel(); 
	                  } 
					break;
					
				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			// Every click inflates a new password dialog, even for back and personal, so each
			// action gets a fresh EditText and fresh button listeners.
			SharedPreferences perferences = instance.getSharedPreferences(
					"loginstate", Context.MODE_PRIVATE);
			final String uid = perferences
					.getString("uid", "");
			int usertype = perferences.getInt(
					"usertype", 0);
			View dialogView = View.inflate(instance, R.layout.tiny_password,
					null);
			// The ResumeDialog style is applied to a plain Dialog that holds the tiny_password
			// layout.
			final Dialog dialog = new Dialog(instance, R.style.ResumeDialog);
			final EditText password = (EditText) dialogView
					.findViewById(R.id.password);
			Button sure = (Button) dialogView.findViewById(R.id.sure);
			Button cancel = (Button) dialogView.findViewById(R.id.cancel);

			dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Each branch wires sure and cancel in its own way before it shows the dialog.
			switch (v.getId()) {
			// 点击返回 关闭本页面
			case R.id.back:
				finish();
				break;
			case R.id.personal:
				if (uid.equals("")
						|| uid == null) {
					Intent intent = new Intent(instance, Login.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					Intent intent;
					// usertype 2 opens the company center; any other value, including the default
					// 0, opens the personal center.
					if (usertype==2) {
						intent = new Intent(instance,
								ComCenter.class);

						startActivity(intent);
					} else {
						intent = new Intent(instance,
								PersonCenter.class);

						startActivity(intent);
					}

				}
				break;
			case R.id.tr_tel:
				Intent intent = new Intent(instance, Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			// 第六列
			case R.id.tr_update:
				dialog.show();
				// The sure listener reads the password inside the worker thread, so the text is
				// taken when sure is pressed.
				sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								String pwdvalue = password.getText()
										.toString().trim();
								// An empty or blank password skips the request and shows a toast.
								if (TextUtils.isEmpty(pwdvalue)) {
									handler.sendEmptyMessage(NO_PASSWORD);
								} else {

									try {

										HttpClient httpClient = app.getHttpClient();

										HttpPost post = new HttpPost(app.ipString
												+"?m=user&c=cleanresume");
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										// The encoded key goes out as "safekey", with the resume
										// id and password, to the cleanresume action.
										String t =DES2.encode("YOUR_SAFE_KEY",
												"YOUR_SAFE_KEY");
										params.add(new BasicNameValuePair(
												"safekey",
										t));
										params.add(new BasicNameValuePair(
												"id", trli.getId()));

										// 密码
										params.add(new BasicNameValuePair(
												"password", pwdvalue));

										post.setEntity(new UrlEncodedFormEntity(
												params, "UTF-8"));

										HttpResponse response = httpClient
												.execute(post);
										String code = response.getStatusLine()
												.getStatusCode() + "";
										if (code.equals("200")) {
											HttpEntity entity = response
													.getEntity();
											String body = EntityUtils
													.toString(entity);
											System.out.println("updateNumber"
													+ body);

											JSONObject jsonObject = new JSONObject(
													body);

											// optInt gives 0 when "error" is missing; 0 matches no
											// case, so only the dialog closes.
											updateError = jsonObject.optInt("error");
											handler.sendEmptyMessage(UPDATE_SUCCESS);
										} else {
											handler.sendEmptyMessage(FAIL);
										}

									} catch (Exception e) {
										handler.sendEmptyMessage(FAIL);
										e.printStackTrace();
									} 

								}

							}
						}).start();
						// The password dialog closes at once; results come back as toasts.
						dialog.cancel();

						// The progress dialog is shown on the main thread before handler can run,
						// so the later cancel finds it showing.
						pro.show();

					}
				});

				// 设置取消按钮 点击事件
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				break;

			case R.id.tr_modify:
				// Modify only checks the password here; the real edit happens in IssueTinyResume.
				dialog.show();

				sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									HttpClient httpClient = app.getHttpClient();

									// The "pass" action checks the password against the resume id;
									// the result goes back through error and PASSPARAM.
									HttpPost post = new HttpPost(app.ipString+"?m=tiny&c=pass");

									List<NameValuePair> params2 = new ArrayList<NameValuePair>();
									String t = DES2.encode("YOUR_SAFE_KEY",
											"YOUR_SAFE_KEY");
									params2.add(new BasicNameValuePair(
											"safekey",
											t));
									// 要修改的微简历 id
									String id = trli.getId();
									params2.add(new BasicNameValuePair("id", id));

									// 密码
									String password2 = password.getText()
											.toString().trim();
									params2.add(new BasicNameValuePair(
											"password", password2));

									post.setEntity(new UrlEncodedFormEntity(
											params2, "UTF-8"));

									HttpResponse response = httpClient
											.execute(post);

									String code = response.getStatusLine()
											.getStatusCode()
											+ "";
									if (code.equals("200")) {
										HttpEntity entity = response
												.getEntity();

										String body = EntityUtils.toString(entity);
										System.out.println("password" + body);
										JSONObject jsonObject = new JSONObject(
												body);
										// 错误标记
										error = jsonObject
												.optString("error");

										handler.sendEmptyMessage(PASSPARAM);
									} else {
										handler.sendEmptyMessage(FAIL);
									}

								} catch (Exception e) {
									handler.sendEmptyMessage(FAIL);
									e.printStackTrace();
								}

							}
						}).start();
						// No progress dialog is shown here, so the PASSPARAM cancel finds nothing
						// showing.
						dialog.cancel();
					}
				});

				// 设置取消按钮 点击事件
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				break;

			// Listeners are set before the dialog is shown; the view is set again below without
			// layout params.
			case R.id.tr_del:

				// 设置取消按钮 点击事件
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				// 设置好按钮 点击事件
				sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									HttpClient httpClient = app.getHttpClient();

									// The delete request sends the same three fields as modify, to
									// the "del" action.
									HttpPost post = new HttpPost(app.ipString+"?m=tiny&c=del");

									// 邮寄数据
									List<NameValuePair> params2 = new ArrayList<NameValuePair>();

									String api = DES2.encode("YOUR_SAFE_KEY",
											"YOUR_SAFE_KEY");

									params2.add(new BasicNameValuePair(
											"safekey", api));

									String id = trli.getId();
									params2.add(new BasicNameValuePair("id", id));

									String password2 = password.getText()
											.toString().trim();
									params2.add(new BasicNameValuePair(
											"password", password2));

									post.setEntity(new UrlEncodedFormEntity(
											params2, "UTF-8"));

									HttpResponse response = httpClient
											.execute(post);

									String code = response.getStatusLine()
											.getStatusCode()
											+ "";
									if (code.equals("200")) {
										HttpEntity entity = response
												.getEntity();

										String body = EntityUtils.toString(entity);
										System.out.println("password" + body);
										// If "error" is missing or not numeric, Integer.valueOf
										// throws and the catch sends FAIL.
										JSONObject jsonObject = new JSONObject(
												body);

										// 错误标记
										delError = Integer.valueOf(jsonObject
												.optString("error"));
										handler.sendEmptyMessage(DELSUCCESS);

									} else {
										handler.sendEmptyMessage(FAIL);
									}

								} catch (Exception e) {
									handler.sendEmptyMessage(FAIL);
									e.printStackTrace();
								}
							}
						}).start();
						dialog.cancel();
					}
				});

				// 显示对话框
				dialog.setContentView(dialogView);
				// No progress dialog is shown for delete; DELSUCCESS still cancels it if it is
				// showing.
				dialog.show();
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Server code from the delete request: 1 deleted, 2 wrong password, 3 parameter error, 4 no
	 * such record.
	 */
	private int delError;

	/**
	 * Message code for the modify password check; handler reads error when it gets this code.
	 */
	private static final int PASSPARAM = 8;


	/**
	 * Coming back, for example from Login or IssueTinyResume, fetches the data again, so the phone
	 * number and new values show.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate; setValue needs it open for its lookup until
			// then.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
