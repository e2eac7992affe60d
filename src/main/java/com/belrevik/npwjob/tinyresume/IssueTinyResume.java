/*
 * Lets the user publish a new short resume or edit an existing one, doing all network calls on
 * worker threads and handing results to `handler` on the main thread. `findView` reads the "id"
 * extra into `editId`. When it is set, `getRunnable` loads the record and `setPreValue` fills the
 * form and relabels the main button; otherwise the stored experience keys are cleared. The main
 * button either starts `editRunnable` directly or opens a password dialog whose confirm button
 * starts `subRunnable`. The experience choice is shared with `UserInfo` through the "user"
 * SharedPreferences keys "user_word" (display text) and "user_wordid" (id), which both senders
 * read when they run.
 */
package com.belrevik.npwjob.tinyresume;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.userinfo.UserInfo;
import com.belrevik.npwjob.util.BaseActivity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 发布微简历页面
 * 
 * @see Activity
 */
public class IssueTinyResume extends BaseActivity implements
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * Set in `onCreate` and used as the Context for toasts, dialogs and listener registration,
	 * including from `handler` callbacks.
	 */
	private static IssueTinyResume instance = null;
	private CustomProgressDialog pro;
	private ImageView back;
	EditText name, job, mobile, production;
	RadioGroup sexGroup;
	private RadioButton womanRadio, manRadio;
	private LinearLayout expLayout;
	private TextView showExp;
	private Button fabu;
	/**
	 * Written only by `onCheckedChanged`, so it stays empty until a sex radio button is checked;
	 * both senders post it unchanged.
	 */
	String sexId = "";
	private String[] comValue;
	private String[] comScale;
	/**
	 * `editId` is the "id" intent extra; a non-null value switches the screen into edit mode.
	 */
	private String expId, editId;
	private String expString;
	MyApplication app;
	TinyResumListItem trli;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int PRE_SUCCESS = 2;
	protected static final int NOLIST = 3;
	protected static final int PERROR = 4;
	protected static final int MODIFY_SUCCESS = 5;
	protected static final int PASSPARAM = 6;
	private Dialog dialog;
	private EditText password;
	private Button sureButton, cancelButton;
	private SharedPreferences.Editor editor;
	/**
	 * Written by `editRunnable` on its worker thread and read by the MODIFY_SUCCESS branch, so the
	 * result code travels through this field rather than through `msg.obj`.
	 */
	int modifyError;
	private String error1;
	private DBManager manager;

	/** 用于刷新界面 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the main thread; each branch sits inside one try block, so an exception in any
		// branch is only printed and the screen stays as it is.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL: {
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing())
						pro.cancel();
				}
					break;
				case SUCCESS: {
					// The boxed int comes from the server's "error" field in `subRunnable`. Codes
					// 1 and 4 close the screen, while 2 and 3 keep it open so the user can retry
					// or finish the form; for example, a reply of {"error":"3"} shows the
					// fill-everything-in toast.
					int result = (Integer) msg.obj;
					switch (result) {
					case 1: {
						Toast.makeText(instance, "恭喜您，发布成功",
								Toast.LENGTH_LONG).show();
						finish();
						break;
					}
					case 2: {
						Toast.makeText(instance, "发布失败，	请稍后再试",
								Toast.LENGTH_LONG).show();
						break;
					}
					case 3: {
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					}
					case 4: {
						Toast.makeText(instance, "发布成功，请等待审核",
								Toast.LENGTH_LONG).show();
						finish();
						break;
					}
					}
				}
					break;
				case PRE_SUCCESS: {
					setPreValue();
					if (pro.isShowing())
						pro.cancel();
				}

					break;
				case NOLIST: {
					Toast.makeText(instance, "没有微招聘列表", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing())
						pro.cancel();
				}
					break;
				case PERROR: {
					Toast.makeText(instance, "参数出错", Toast.LENGTH_LONG).show();
					if (pro.isShowing())
						pro.cancel();
				}
					break;
				// Uses the same code meanings as publishing. On 1 or 4 it also closes
				// `TinyResumContent` through its static `instance`, so the edit path relies on
				// that screen having been opened.
				case MODIFY_SUCCESS: {
					switch (modifyError) {
					case 1: {
						Toast.makeText(instance, "修改成功", Toast.LENGTH_LONG)
								.show();
						finish();
						TinyResumContent.instance.finish();
						break;
					}
					case 2: {
						Toast.makeText(instance, "修改出错，请稍后再试",
								Toast.LENGTH_LONG).show();
						break;
					}
					case 3: {
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					}
					case 4: {
						Toast.makeText(instance, "修改成功，等待审核",
								Toast.LENGTH_LONG).show();
						finish();
						TinyResumContent.instance.finish();
						break;
					}
					}
				}
					break;
				case PASSPARAM: {
					switch (Integer.valueOf(error1)) {
					case 1: {
						fabu.setText("提交");
					}
						break;
					case 2: {
						Toast.makeText(instance, "密码不正确", Toast.LENGTH_SHORT)
								.show();
					}
						break;
					case 3: {
						Toast.makeText(instance, "参数错误", Toast.LENGTH_SHORT)
								.show();
					}
						break;
					case 4: {
						Toast.makeText(instance, "无该条记录", Toast.LENGTH_SHORT)
								.show();
					}
						break;

					}
					if (pro.isShowing()) {
						pro.cancel();
					}
				}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/** 发布微招聘信息 */
	Runnable subRunnable = new Runnable() {

		@Override
		public void run() {
			// Builds a URL-encoded UTF-8 form POST. It runs on a worker thread because
			// `client.execute` blocks.
			try {
				HttpClient client = app.getHttpClient();
				String COM_URL = "https://api.sample.example/api/app/index.php"+"?m=tiny&c=add";
				HttpPost httpost = new HttpPost(COM_URL);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String nameString = name.getText().toString().trim();
				params.add(new BasicNameValuePair("name", nameString));
				params.add(new BasicNameValuePair("sex", sexId));
				SharedPreferences sp = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				// The experience id is sent only when the "user_wordid" preference is non-empty,
				// so a post made without picking an experience has no "exp" field.
				expString = sp.getString("user_word" + "id", "");
				if (!expString.equals("")) {
					params.add(new BasicNameValuePair("exp", expString));
				}
				String jobName = job.getText().toString().trim();
				params.add(new BasicNameValuePair("job", jobName));
				String phoneNum = mobile.getText().toString();
				params.add(new BasicNameValuePair("mobile", phoneNum));
				String production1 = production.getText().toString().trim();
				params.add(new BasicNameValuePair("production", production1));
				// `password` is bound only when the password dialog is built, and that dialog's
				// confirm button is the only thing that starts this runnable.
				String psw = password.getText().toString().trim();
				params.add(new BasicNameValuePair("password", psw));
				httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = client.execute(httpost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(content);
					String error = json.optString("error");
					// If the reply has no "error" key, `optString` returns "", `Integer.valueOf`
					// throws `NumberFormatException`, and the catch below posts FAIL.
					int errorid = Integer.valueOf(error);
					handler.obtainMessage(SUCCESS, errorid).sendToTarget();
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/** 微招聘编辑 */
	Runnable editRunnable = new Runnable() {

		@Override
		public void run() {
			// Sends the same form fields as `subRunnable`, plus the record `id` and without a
			// password. Its phone and description fields use the keys "moble" and "introduce".
			try {
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				String COM_URL = "https://api.sample.example/api/app/index.php"+"?m=tiny&c=edit";
				HttpClient client = app.getHttpClient();
				HttpPost httpost = new HttpPost(COM_URL);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("safekey", safekey));
				params.add(new BasicNameValuePair("id", editId));
				String nameString = name.getText().toString().trim();
				params.add(new BasicNameValuePair("name", nameString));
				params.add(new BasicNameValuePair("sex", sexId));
				SharedPreferences sp = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				expString = sp.getString("user_word" + "id", "");
				if (!expString.equals("")) {
					params.add(new BasicNameValuePair("exp", expString));
				}
				String jobName = job.getText().toString().trim();
				params.add(new BasicNameValuePair("job", jobName));
				String phoneNum = mobile.getText().toString();
				params.add(new BasicNameValuePair("moble", phoneNum));
				String production1 = production.getText().toString().trim();
				params.add(new BasicNameValuePair("introduce", production1));

				httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = client.execute(httpost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(content);
					String error = json.optString("error");
					// The code is stored in `modifyError` before the message is posted, so the
					// handler reads the value set by this run.
					modifyError = Integer.valueOf(error);
					handler.obtainMessage(MODIFY_SUCCESS).sendToTarget();
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	@SuppressLint({ "ShowToast", "InflateParams", "CutPasteId" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tinyresume_issue);
		try {
			// `instance` must be assigned before `findView`, because `findView` registers
			// `instance` as a click and check listener.
			instance = this;
			manager=new DBManager(instance);
			app=(MyApplication) getApplication();
			findView();
			// `editId` is filled inside `findView`, so this mode check must follow that call.
			if (editId != null) {
				// 显示加载对话框
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("加载中，请稍后!");
				pro.show();
				new Thread(getRunnable).start();
			} else {
				editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
				// In publish mode, removing both keys stops an experience picked on an earlier
				// visit from being shown or sent.
				editor.remove("user_word").remove("user_word" + "id").commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// When the screen returns to the front, for example from the `UserInfo` screen opened
			// by the experience row, it shows whatever text is stored under "user_word".
			SharedPreferences sharedPreferences = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			showExp.setText(sharedPreferences.getString("user_word", ""));
			setAfterValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取编辑页面的值 */
	private void setAfterValue() {
		try {
			// Reads the "job" preferences file rather than "user"; a non-empty value there
			// replaces the text just set in `onRestart`.
			SharedPreferences sharedPreferences = getSharedPreferences("job",
					Context.MODE_PRIVATE);
			if (!sharedPreferences.getString("user_word", "").equals("")) {
				showExp.setText(sharedPreferences.getString("user_word", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the password dialog here keeps it from outliving the activity's window.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	Runnable getRunnable = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Sends the record id in the query string of a POST with no body.
			try {
				HttpClient client = app.getHttpClient();
				String COM_URL = "https://api.sample.example/api/app/index.php"+"?m=tiny&c=index&";
				String url = COM_URL + "id=" + editId;
				HttpPost httpPost = new HttpPost(url);
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					JSONObject j = new JSONObject(content);
					// The record is read from the top-level JSON object; missing keys become 0 or
					// "" through `optInt` and `optString`.
					trli = new TinyResumListItem(j.optInt("id"),
							j.optString("name"), j.optString("sex"),
							j.optString("time"), j.optString("exp"),
							j.optString("job"), j.optString("production"),
							j.optString("mobile"), j.optString("state"));
					handler.obtainMessage(PRE_SUCCESS, trli).sendToTarget();
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	/** 设置微简历上一次的值 */
	protected void setPreValue() {
		// Called from the PRE_SUCCESS branch on the main thread after `getRunnable` has set
		// `trli`.
		name.setText(trli.getName());
		// Uses the same codes as `onCheckedChanged` ("152" for the man button, "153" for the woman
		// button). Checking a button fires the listener that `findView` registered, which sets
		// `sexId`. Any other value leaves both buttons unchecked and `sexId` empty.
		if (trli.getSex().equals("152")) {
			manRadio.setChecked(true);
		} else if (trli.getSex().equals("153")) {
			womanRadio.setChecked(true);
		}
		sexGroup.setOnCheckedChangeListener(instance);
		// `manager.query` turns the stored experience id into its display text.
		showExp.setText(manager.query(trli.getExp(), "user"));
		// Writing both keys means a later edit sends the loaded experience unless the user picks
		// another one.
		editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.putString("user_word", showExp.getText().toString());
		editor.putString("user_word" + "id", trli.getExp()).commit();
		job.setText(trli.getJob());
		mobile.setText(trli.getMobile());
		production.setText(trli.getProduction());
		// This label is what `onClick` checks to choose editing over publishing.
		fabu.setText("修改");

	}

	/** 获取页面的值 */
	private void findView() {
		try {
			// The intent extra is read here, so callers open the screen in edit mode by passing
			// "id".
			editId = getIntent().getStringExtra("id");
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			name = (EditText) findViewById(R.id.name);
			sexGroup = (RadioGroup) findViewById(R.id.sexgroup);
			manRadio = (RadioButton) findViewById(R.id.man);
			womanRadio = (RadioButton) findViewById(R.id.woman);
			expLayout = (LinearLayout) findViewById(R.id.exp_layout);
			showExp = (TextView) findViewById(R.id.showexp);
			job = (EditText) findViewById(R.id.job);
			mobile = (EditText) findViewById(R.id.mobile);
			production = (EditText) findViewById(R.id.production);
			LinearLayout li = (LinearLayout) findViewById(R.id.md_line);
			li.setVisibility(View.GONE);
			fabu = (Button) findViewById(R.id.fabu);
			fabu.setText("发布");
			sexGroup.setOnCheckedChangeListener(instance);
			fabu.setOnClickListener(instance);
			expLayout.setOnClickListener(instance);
			TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
			showExp.setOnClickListener(instance);
			// Gives initial focus to `config_hidden` instead of the first text field.
			config_hidden.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> mAdapterView, View mView,
			int position, long mLong) {
		try {
			expId = comScale[position];

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> mAdapterView) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int arg1) {
		try {
			// The sex id is derived from the checked button's label: "男" gives "152", and any
			// other label gives "153".
			int radioButtonId = group.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton) instance
					.findViewById(radioButtonId);
			// 性别ID
			if (rb.getText().equals("男")) {
				sexId = "152";
			} else {
				sexId = "153";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		try {
			// The intent is built on every click, but only the two experience rows use it; both
			// send the same key names, so `UserInfo` is told which preference keys to use.
			final Intent i = new Intent(instance, UserInfo.class);
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.cancel:
				// The cancel and sure ids belong to buttons in the password dialog inflated below.
				dialog.cancel();
				break;
			case R.id.sure:
				new Thread(subRunnable).start();
				break;
			case R.id.exp_layout:
				i.putExtra("key", "user_word");
				i.putExtra("keyid", "user_word" + "id");
				startActivity(i);
				break;
			case R.id.showexp:
				i.putExtra("key", "user_word");
				i.putExtra("keyid", "user_word" + "id");
				startActivity(i);
				break;
			case R.id.fabu: {
				// 修改微简历
				if (fabu.getText().toString().equals("修改")) {
					new Thread(editRunnable).start();
				} else {
					View view1 = View.inflate(instance, R.layout.tiny_password,
							null);
					dialog = new Dialog(instance, R.style.ResumeDialog);
					password = (EditText) view1.findViewById(R.id.password);
					sureButton = (Button) view1.findViewById(R.id.sure);
					cancelButton = (Button) view1.findViewById(R.id.cancel);
					sureButton.setOnClickListener(instance);
					cancelButton.setOnClickListener(instance);
					dialog.setContentView(view1);
					dialog.show();
				}
			}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
