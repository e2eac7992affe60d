/*
 * Runs the company sign-up screen. A tap on submit starts a worker thread that reads the seven
 * form fields, posts them as a UTF-8 form to the registration route and parses the JSON reply into
 * the shared lgi field. It then sends SUCCESS or FAIL to a Handler that runs on the UI thread. The
 * handler reads lgi, so lgi has to be set before SUCCESS is sent. On error code 1 the handler
 * saves the login state, opens ComCenter and closes this screen and Login; other codes only show a
 * toast.
 */
package com.belrevik.npwjob.logreg;

import android.app.Activity;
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
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CompanyRegister extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and then used as the click listener and as the Context for toasts and
	 * intents.
	 */
	private static CompanyRegister instance;
	private MyApplication app;
	private ImageView back;
	private EditText name,pword,pwordf,email,mobile,comName,comAddress;
	private Button submit;
	/**
	 * Written by the worker thread and read only by the handler after a SUCCESS message.
	 */
	private LoginRegInfo lgi;
	/**
	 * Values for Message.what that pass from the worker thread to the handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		try {
			setContentView(R.layout.companyregister);
			app = (MyApplication) this.getApplication();
			// This has to come before findView, which passes instance to setOnClickListener; if it
			// were still null, the back and submit buttons would get no listener.
			instance = this;
			findView();
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	private void findView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);		
			name = (EditText) findViewById(R.id.username);
			pword = (EditText) findViewById(R.id.password);
			pwordf = (EditText) findViewById(R.id.passconfirm);
			email = (EditText) findViewById(R.id.email);
			mobile = (EditText) findViewById(R.id.mobile);
			comName = (EditText) findViewById(R.id.comname);
			comAddress = (EditText) findViewById(R.id.comaddress);
			submit = (Button) findViewById(R.id.submit);
			submit.setOnClickListener(instance);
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
				
			case R.id.submit://提交注册信息
				// The network call runs off the UI thread, and every tap starts a separate thread
				// running the same runnable.
				new Thread(runnable).start();
				break;

			default:
				break;
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds it, so handleMessage
	 * runs on the UI thread, where touching views and showing toasts is allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
					break;
				case SUCCESS:
					// Code 1 logs in, and codes 2 to 7 report a problem with a toast. Code 8 means
					// the account is created but waits for approval, so no login state is saved. A
					// missing error key gives 0, which falls to default and shows nothing.
					switch (lgi.getError()) {
					case 1:
						// Saves the login state in the private "loginstate" preferences. The name
						// and password come from the form fields, not from the reply, and commit
						// writes them before the next activity starts.
						SharedPreferences sp = getSharedPreferences("loginstate", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", lgi.getUserName());
						editor.putString("uid", lgi.getUid());
						editor.putInt("usertype",lgi.getUserType() );
						editor.putString("desname", DES2.encode("YOUR_KEY", name.getText().toString().trim()));
						editor.putString("desword",DES2.encode("YOUR_KEY", pword.getText().toString().trim()));
						editor.commit();
						Toast.makeText(instance, "恭喜您，注册成功", Toast.LENGTH_LONG).show();
						startActivity(new Intent(instance,ComCenter.class));
						finish();
						// Also closes the Login screen if it is still open, so Back from ComCenter
						// does not return to it.
						if (Login.instance != null) Login.instance.finish();
						break;
					case 2:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG).show();;
						break;
					case 3:
						Toast.makeText(instance, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "手机号码格式不正确", Toast.LENGTH_LONG).show();
						break;
					case 5:
						Toast.makeText(instance, "邮件格式不正确", Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(instance, "账户名或邮箱已存在", Toast.LENGTH_LONG).show();
						break;
					case 7:
						Toast.makeText(instance, "注册失败，稍后再试", Toast.LENGTH_LONG).show();
						break;
					case 8:
						Toast.makeText(instance, "注册成功，请等待管理员审核", Toast.LENGTH_LONG).show();
						break;
					default:
						break;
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
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String URL = "https://www.jobsite.example/api/app/index.php";
				// The m and c query parameters select the server's company registration action.
				String url = URL + "?m=com&c=reg";
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//safekey
	        	String sk = DES2.encode("YOUR_KEY", "YOUR_KEY");
				params.add(new BasicNameValuePair("safekey", sk));
				// 账户名
				String n = name.getText().toString().trim();
				params.add(new BasicNameValuePair("username", n));
				// 密码
				String pw = pword.getText().toString().trim();
				params.add(new BasicNameValuePair("password", pw));
				// 再次输入的密码
				String pf = pwordf.getText().toString().trim();
				params.add(new BasicNameValuePair("passconfirm", pf));
				// email
				String e = email.getText().toString().trim();
				params.add(new BasicNameValuePair("email", e));
				// 手机
				String m = mobile.getText().toString().trim();
				params.add(new BasicNameValuePair("moblie", m));
				// 企业名称
				String en = comName.getText().toString().trim();
				params.add(new BasicNameValuePair("unit_name", en));
				// 地址
				String ea =comAddress.getText().toString().trim();
				params.add(new BasicNameValuePair("address", ea));

				// UTF-8 encoding keeps Chinese company names and addresses intact in the form
				// body.
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httppost);
				// Any status other than 200 counts as a network failure, and so does any exception
				// from the request or from JSON parsing, through the catch below.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String response = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(response);
					lgi = new LoginRegInfo();
					// optString and optInt return "" and 0 for missing keys, so a reply such as
					// {"error":6} still gives a complete lgi with an empty uid.
					lgi.setUid(json.optString("uid"));
					lgi.setUserType(json.optInt("usertype"));
					lgi.setUserName(json.optString("username"));
					lgi.setError(json.optInt("error"));
					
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
}
