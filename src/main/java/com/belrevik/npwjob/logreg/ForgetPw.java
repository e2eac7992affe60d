/*
 * Runs a password-recovery wizard inside one activity by switching the visibility of five layouts
 * in turn: captcha and user name, choice of email or phone, the received code, the new password,
 * and finally a login button. Four runnables perform the server requests on worker threads. Each
 * stores its result in a field (fl, error, sendcode or subError) and sends a message code to the
 * handler, which changes the layouts and shows toasts on the UI thread. The steps must happen in
 * order: runnable fills fl, and codeRunnable, reCodeRunnable and pwRunnable all read fl. The
 * received code is checked on the device against sendcode before the password step opens.
 */
package com.belrevik.npwjob.logreg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.helper.CountDownButtonHelper;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.view.Code;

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

public class ForgetPw extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Assigned in onCreate and used as the listener for every view and as the Context for toasts
	 * and intents.
	 */
	public static ForgetPw instance;
	public final static String TAG = ForgetPw.class.getName();
	MyApplication app;
	private TextView title,tv_notice,code_notice;
	/**
	 * One layout per wizard step, in the order ll_ivcode, ll_send, ll_code, ll_pw, ll_login.
	 */
	private LinearLayout ll_ivcode,ll_send,ll_code,ll_pw,ll_login;
	private EditText et_username,et_code;
	private ImageView iv_showCode;
	private Button btnNextGetLink,btnNextGetCode,btnNextPw,btnSubmit,login;
	private Button reGetCode;
	private ImageView back;
	private RadioGroup rgroup_style;
	RadioButton r_mail,r_phone;
	/**
	 * Filled only when the forgotpw reply has error 1, and dereferenced by every later step and by
	 * the handler's SUCCESS branch.
	 */
	Forgetlink fl;
	/**
	 * Message.what values. The number only picks a handler branch; the detailed server result
	 * travels in the fields below.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int CODESUCCESS = 3;
	protected static final int RECODESUCCESS = 4;
	protected static final int NOUSER = 2;
	protected static final int SUBMITSUCCESS = 5;
	/**
	 * The lowercase text of the captcha now shown, so the comparison in onClick ignores case.
	 */
	private String realCode;
	String username;
	/**
	 * The code the user typed at the verification step; pwRunnable sends it later as vcode.
	 */
	private String codeCheck;
	/**
	 * error is shared by codeRunnable and reCodeRunnable, sendcode holds the code value from the
	 * send reply, and subError holds the password-submit result.
	 */
	int error,sendcode,subError;
	String email;
	EditText code,etNewPw,etNewPwC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpw);
		try {
			instance = this;
			app = (MyApplication)this.getApplication();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void initView(){
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.title);
		ll_ivcode = (LinearLayout) findViewById(R.id.layout_ivcode);
		et_username = (EditText) findViewById(R.id.et_forgotName);
		et_code = (EditText) findViewById(R.id.et_code);
		iv_showCode = (ImageView) findViewById(R.id.iv_showCode);
		// The captcha text is read right after the bitmap is created and then lowercased, for
		// comparison with the user's input.
		iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
		realCode = Code.getInstance().getCode().toLowerCase();
		iv_showCode.setOnClickListener(instance);
		btnNextGetLink = (Button) findViewById(R.id.btn_next_getLink);
		btnNextGetLink.setOnClickListener(instance);
		ll_send = (LinearLayout) findViewById(R.id.layout_send);
		tv_notice =(TextView) findViewById(R.id.tv_notice);
		rgroup_style = (RadioGroup) findViewById(R.id.rg_style);
		r_mail = (RadioButton) findViewById(R.id.r_mail);
		r_phone = (RadioButton) findViewById(R.id.r_phone);
		rgroup_style.setOnCheckedChangeListener(instance);
		btnNextGetCode = (Button) findViewById(R.id.btn_next_getCode);
		btnNextGetCode.setOnClickListener(instance);
		ll_code = (LinearLayout) findViewById(R.id.layout_code);
		code_notice = (TextView) findViewById(R.id.code_notice);
		code = (EditText) findViewById(R.id.code);
		reGetCode = (Button) findViewById(R.id.reGetCode);
		reGetCode.setOnClickListener(instance);
		btnNextPw = (Button) findViewById(R.id.btn_next_pw);
		btnNextPw.setOnClickListener(instance);
		ll_pw = (LinearLayout)findViewById(R.id.layout_password);
		etNewPw = (EditText) findViewById(R.id.et_newPw);
		etNewPwC = (EditText) findViewById(R.id.et_newPwC);
		btnSubmit  = (Button) findViewById(R.id.btn_submit_pw);
		btnSubmit.setOnClickListener(instance);
		ll_login = (LinearLayout)findViewById(R.id.layout_login);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_showCode:
			// A tap on the image draws a new captcha and replaces realCode, so the old answer no
			// longer matches.
			iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
			realCode = Code.getInstance().getCode().toLowerCase();
			Log.v(TAG, "realCode"+realCode);
			break;
		case R.id.btn_next_getLink:
			// Only the input is lowercased here, not trimmed. A captcha "AbC4" gives realCode
			// "abc4", so the input "ABC4" matches, but "abc4 " with a trailing space does not.
			String codeStr = et_code.getText().toString().toLowerCase();
			if (codeStr.equals(realCode)) {
				// The user name is copied into a field on the UI thread before the thread starts,
				// and the runnable posts that copy.
				username =et_username.getText().toString().trim();
				new Thread(runnable).start();
			}else{
				Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
				et_code.setText("");
			}
			break;
		case R.id.btn_next_getCode:	
			new Thread(codeRunnable).start();			
			break;
		case R.id.reGetCode:
			// Starts the countdown helper on the resend button at the same time as the resend
			// request.
			final CountDownButtonHelper helper=new CountDownButtonHelper(reGetCode,"重新获取",60,1);
			helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

				@Override
				public void finish() {
					
				}
			});
			helper.start();
			new Thread(reCodeRunnable).start();
			break;
		case R.id.btn_next_pw:
			//验证码是否正确
			codeCheck = code.getText().toString().trim();
			// The check is done only on the device. The input must equal the decimal text of
			// sendcode; for example, sendcode 4821 needs the input "4821". If the reply had no
			// code, sendcode is 0.
			if(codeCheck.equals(String.valueOf(sendcode))){
				Toast.makeText(instance, "验证正确", Toast.LENGTH_LONG).show();
				ll_code.setVisibility(View.GONE);
				ll_pw.setVisibility(View.VISIBLE);
				title.setText("重置密码");
			}else{
				Toast.makeText(instance, "验证码不正确", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_submit_pw:
			new Thread(pwRunnable).start();
			break;
		case R.id.login:
			startActivity(new Intent(instance,Login.class));
			finish();
			break;

		}	
	}
	/**
	 * Built on the UI thread, so each branch can change views directly.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
				break;

			case SUCCESS:
				// optString returns "" for missing keys, so the step moves on only if the account
				// has at least one contact: an email, a mobile, or both.
				if ((!fl.getEmail().equals(""))||(!fl.getMobile().equals(""))) {				
					ll_ivcode.setVisibility(View.GONE);
					ll_send.setVisibility(View.VISIBLE);
					title.setText("验证身份");
					tv_notice.setText(fl.getUsername());	
					// Hides the radio button of any contact the account lacks, so the user can
					// choose only a channel that exists.
					if (fl.getEmail().equals("")||fl.getEmail()==null) {
						r_mail.setVisibility(View.GONE);
					}else {
						r_mail.setText("选择密保邮箱"+fl.getEmail());
					}
					if (fl.getMobile().equals("")||fl.getMobile()==null) {
						r_phone.setVisibility(View.GONE);
					}else {
						r_phone.setText("选择绑定手机号"+fl.getMobile());
					}

				}else {
					Toast.makeText(instance, "您的账号没有邮箱和手机，请联系管理员", Toast.LENGTH_LONG).show();
				}
				break;
				
			case NOUSER:
				Toast.makeText(instance, "没有此用户", Toast.LENGTH_LONG).show();
				break;
				
			case CODESUCCESS:
				// Code 1 means the code was sent: the wizard moves to the code layout and the
				// resend countdown starts. Codes 2 to 6 are configuration or sending failures and
				// show a toast while the current step stays.
				switch (error) {
				case 1:
					if (r_mail.isChecked()) {
						Toast.makeText(instance, "邮件验证已发送成功", Toast.LENGTH_LONG).show();
						code_notice.setText("我们将向您的注册邮箱"+fl.getEmail()+"发送验证码邮件");
					}else if (r_phone.isChecked()) {
						Toast.makeText(instance, "短信验证已发送成功", Toast.LENGTH_LONG).show();
						code_notice.setText("我们将向您的绑定手机"+fl.getMobile()+"发送验证码短信");
					}	
					ll_ivcode.setVisibility(View.GONE);
					ll_send.setVisibility(View.GONE);
					ll_code.setVisibility(View.VISIBLE);
					// The countdown also starts on the first send, so the resend button waits from
					// the moment the first code goes out.
					final CountDownButtonHelper helper=new CountDownButtonHelper(reGetCode,"重新获取",60,1);
					helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
						@Override
						public void finish() {						
						}
					});
					helper.start();
					break;
				case 2:
					Toast.makeText(instance, "验证码发送失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(instance, "还没有配置邮箱，请联系管理员！", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(instance, "网站未开启邮件找回密码！", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(instance, "还没有配置短信，请联系管理员！", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(instance, "网站未开启短信找回密码！", Toast.LENGTH_LONG).show();
					break;
					
				default:
					break;

				}
				break;
			case RECODESUCCESS:
				// A resend only changes the notice text. Any result except 1 shows nothing and
				// leaves the layouts as they are.
				switch (error) {
				case 1:
					if (r_mail.isChecked()) {
						Toast.makeText(instance, "邮件验证已发送成功", Toast.LENGTH_LONG).show();
						code_notice.setText("我们将向您的注册邮箱"+fl.getEmail()+"发送验证码邮件");
					}else if (r_phone.isChecked()) {
						Toast.makeText(instance, "短信验证已发送成功", Toast.LENGTH_LONG).show();
						code_notice.setText("我们将向您的绑定手机"+fl.getMobile()+"发送验证码短信");
					}
					break;
				default:
					break;
				}
				break;
				
			case SUBMITSUCCESS:
				// Only code 1 moves on to the login layout. Codes 2 to 4 keep the password layout
				// so the user can correct the input.
				switch (subError) {
				case 1://成功
					Toast.makeText(instance, "密码修改成功", Toast.LENGTH_LONG).show();
					title.setText("密码修改成功");
					ll_pw.setVisibility(View.GONE);
					ll_login.setVisibility(View.VISIBLE);
					break;

				case 2:
					Toast.makeText(instance, "验证码不正确", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(instance, "请填写完整信息", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(instance, "密码不一致，请重新填写", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	String mobile = null;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (r_mail.getId() == checkedId) {
			email = fl.getEmail();
			mobile = null;

		}else if (r_phone.getId() == checkedId) {
			mobile = fl.getMobile();
			email = null;
		}	
	}
	//提交输入的密码
	Runnable pwRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php";
				// repass_submit is the final step. It needs the user name from fl and the code
				// typed at the previous step.
				String Url = url + "?m=user&c=repass_submit";
				HttpPost httpost = new HttpPost(Url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//用户名
				params.add(new BasicNameValuePair("username",fl.getUsername()));
				//两次输入的密码
				String pw = etNewPw.getText().toString().trim();
				String pwc = etNewPwC.getText().toString().trim();
				params.add(new BasicNameValuePair("password",pw));
				params.add(new BasicNameValuePair("password_confirm",pwc));
				//验证码
				params.add(new BasicNameValuePair("vcode",codeCheck));
				//验证方式
				if (r_mail.isChecked()) {
					params.add(new BasicNameValuePair("type","email"));
				}else if (r_phone.isChecked()) {
					params.add(new BasicNameValuePair("type","mobile"));
				}
				httpost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				//发送请求
				HttpResponse httpResponse = httpClient.execute(httpost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String response = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(response);
					// This local variable hides the field of the same name, and the result goes to
					// subError, which the SUBMITSUCCESS branch reads.
					int error = json.optInt("error");
					subError = error;		
					handler.sendEmptyMessage(SUBMITSUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};
	//发送验证码
	Runnable codeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php";
				// The first send and the resend use the same repass_sub route; only the level
				// parameter in reCodeRunnable tells them apart.
				String Url = url + "?m=user&c=repass_sub";
				HttpPost httpost = new HttpPost(Url);
				//设置参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username",fl.getUsername()));
				if (r_mail.isChecked()) {
					params.add(new BasicNameValuePair("type","email"));
				}else if (r_phone.isChecked()) {
					params.add(new BasicNameValuePair("type","mobile"));
				}
				// beforetime and token are returned exactly as they came in the forgotpw reply.
				params.add(new BasicNameValuePair("beforetime",fl.getBeforetime()));
				params.add(new BasicNameValuePair("token",fl.getToken()));
				httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//发送请求
				HttpResponse httpResponse = httpClient.execute(httpost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String response = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(response);
					int error = json.optInt("error");
					// optInt gives 0 when the reply has no code key, and that 0 is what the check
					// at btn_next_pw compares against.
					sendcode = json.optInt("code");
					// ForgetPw.this is needed because the local error variable hides the field
					// that the handler reads.
					ForgetPw.this.error = error;	
					handler.sendEmptyMessage(CODESUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}		
		}
	};
	//重新发送验证码
	Runnable reCodeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php";
				String Url = url + "?m=user&c=repass_sub";
				HttpPost httpost = new HttpPost(Url);
				//设置参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username",fl.getUsername()));
				if (r_mail.isChecked()) {
					params.add(new BasicNameValuePair("type","email"));
				}else if (r_phone.isChecked()) {
					params.add(new BasicNameValuePair("type","mobile"));
				}
				params.add(new BasicNameValuePair("beforetime",fl.getBeforetime()));
				params.add(new BasicNameValuePair("token",fl.getToken()));
				//需要重新获取验证码就传以下参数值
				params.add(new BasicNameValuePair("level","1"));
				httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//发送请求
				HttpResponse httpResponse = httpClient.execute(httpost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String response = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(response);
					int error = json.optInt("error");
					ForgetPw.this.error = error;	
					handler.sendEmptyMessage(RECODESUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}		
		}
	};
	//输入用户名后获取链接
	Runnable runnable = new Runnable() {		
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php";
				String Url = url + "?m=user&c=forgotpw";
				HttpPost httpost = new HttpPost(Url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Only the user name is sent; the reply supplies the contacts, the token and
				// beforetime for the later requests.
				params.add(new BasicNameValuePair("username", username));
				httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String response = EntityUtils.toString(httpEntity);
					JSONObject json = new JSONObject(response);
					int error = json.optInt("error");
					// Error 1 fills fl and error 2 reports an unknown user. Any other value sends
					// no message, so the screen does not change.
					if (error == 1) {
						fl = new Forgetlink();
						fl.setEmail(json.optString("email"));
						fl.setMobile(json.optString("mobile"));
						fl.setUsername(json.optString("username"));
						fl.setToken(json.optString("token"));
						fl.setBeforetime(json.optString("beforetime"));
						handler.sendEmptyMessage(SUCCESS);
					}else if (error == 2) {
						handler.sendEmptyMessage(NOUSER);
					}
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
