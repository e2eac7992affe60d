/*
 * Shows one interview invitation, identified by the "id" intent extra, and lets the user accept or
 * decline it. onCreate starts a thread that posts the login values from the "loginstate"
 * preferences with type 1 to the invite endpoint. It turns the reply's "content" object into an
 * InterviewInfo and signals the UI-thread Handler, which fills the views. The agree and refuse
 * buttons each start a thread that posts to upinvite with type 3 or 4 and stores the reply's error
 * code in aError or rError. On code 1 the handler hides the buttons and shows the outcome, which
 * is the same state setValue shows when a loaded invite already has is_browse 3 or 4. The position
 * and company rows open other screens, passing on the loaded jobid and uid.
 */
package com.belrevik.npwjob.interview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InterviewContent extends BaseActivity implements View.OnClickListener {

	/**
	 * Set first in onCreate; used as the Context for toasts, the dialog and intents, and as the
	 * click listener.
	 */
	private static InterviewContent instance;
	/**
	 * Codes the worker threads post to handler. NOLIST and PRARMERROR correspond to error values 2
	 * and 3 in the load reply; FAIL covers network, parse and any other error value.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOLIST = 2;
	protected static final int PRARMERROR = 3;
	protected static final int AGREE_SUCCESS = 4;
	protected static final int REFUSE_SUCCESS = 5;

	/**
	 * Stays null until a load succeeds; onClick checks this before opening the position or company
	 * screens.
	 */
	InterviewInfo info;
	MyApplication app;
	Intent intent;
	private ImageView back;
	private TextView title;
	private LinearLayout ll_position;
	private TextView position;
	private LinearLayout ll_company;
	private TextView company;
	private TextView ctime;
	private TextView address;
	private TextView linkman;
	private TextView linktel;
	private TextView mark;
	private LinearLayout ll_option;
	private Button refuse;
	private Button agree;
	private CustomProgressDialog pro;
	/**
	 * The "error" value from the last agree reply. The agree thread writes it just before posting
	 * AGREE_SUCCESS, and the handler reads it.
	 */
	private int aError;
	private TextView result;
	/**
	 * The "error" value from the last refuse reply, written by the refuse thread before it posts
	 * REFUSE_SUCCESS.
	 */
	private int rError;

	/**
	 * Created on the UI thread during field initialisation, so every view change below happens on
	 * that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// setValue runs only here, after the load thread has assigned info, so info is
			// non-null inside it.
			case SUCCESS:
				setValue();
				if (pro.isShowing()) {
					pro.cancel();
				}

				break;
			case NOLIST:
				Toast.makeText(instance, "没有查询到邀请内容，请返回", Toast.LENGTH_SHORT)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case PRARMERROR:
				Toast.makeText(instance, "ID参数错误，请返回", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			// AGREE_SUCCESS is posted for any 200 reply, whatever its error value. Only error 1
			// changes the screen; other values leave the buttons visible and show nothing.
			case AGREE_SUCCESS:
				switch (aError) {
				case 1:
					ll_option.setVisibility(View.GONE);
					result.setVisibility(View.VISIBLE);
					result.setText("已同意");
					break;
				default:
					break;
				}
				break;
			case REFUSE_SUCCESS:
				switch (rError) {
				case 1:
					ll_option.setVisibility(View.GONE);
					result.setVisibility(View.VISIBLE);
					result.setText("已拒绝");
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

	/**
	 * Loads the invitation; started once from onCreate.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			try {

				String url = "https://www.jobboard.example/api/app/index.php" + "?m=resume&c=invite";
				HttpClient hClient = app.getHttpClient();
				HttpPost hPost = new HttpPost(url);
				// Each credential defaults to an empty string when it is absent from "loginstate",
				// so the request is still sent.
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				String key = "SAFE_KEY";
				String skey = DES2.encode(key, key);
				paramList.add(new BasicNameValuePair("safekey", skey));
				String desname = sp.getString("desname", "");
				paramList.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				paramList.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				paramList.add(new BasicNameValuePair("desword", desword));
				String uid = sp.getString("uid","");
				paramList.add(new BasicNameValuePair("uid",uid));
				// Reads getIntent() directly instead of the intent field, because this thread
				// starts before initView assigns that field.
				String id = getIntent().getStringExtra("id");
				paramList.add(new BasicNameValuePair("id", id));
				// type selects the action: 1 here loads the invite, and 3 or 4 in the upinvite
				// requests record agree or refuse.
				paramList.add(new BasicNameValuePair("type", "1"));
				hPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpResponse hResponse = hClient.execute(hPost);
				if (hResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity hEntity = hResponse.getEntity();
					String result = EntityUtils.toString(hEntity);
					System.out.println(result);
					JSONObject jsonObject = new JSONObject(result);
					String error = jsonObject.optString("error");
					// error is read as a string and parsed. If it is missing, optString gives ""
					// and parseInt throws NumberFormatException, which lands in the catch and
					// sends FAIL.
					switch (Integer.parseInt(error)) {
					case 1:
						// If "content" is missing, cont is null and the next call throws, which
						// also ends in FAIL.
						JSONObject cont = jsonObject.optJSONObject("content");
						String jobname = cont.optString("jobname");
						String name = cont.optString("name");
						String time = cont.optString("time");
						String jobaddress = cont.optString("jobaddress");
						String linkman = cont.optString("linkman");
						String content = cont.optString("content");
						// optInt returns 0 when a field is missing, so jobid, fid or isBrowse can
						// become "0"; is_browse "0" leaves the buttons shown.
						String jobid = String.valueOf(cont.optInt("jobid"));
						String fid = String.valueOf(cont.optInt("uid"));
						String isBrowse = String.valueOf(cont
								.optInt("is_browse"));
						String linktel = cont.optString("linktel");
						info = new InterviewInfo();
						info.setJobname(jobname);
						info.setFname(name);
						info.setIntertime(time);
						info.setAddress(jobaddress);
						info.setLinkman(linkman);
						info.setLinktel(linktel);
						info.setContent(content);
						info.setJobid(jobid);
						info.setIs_browse(isBrowse);
						info.setFid(fid);
						handler.sendEmptyMessage(SUCCESS);
						break;
					case 2:
						handler.sendEmptyMessage(NOLIST);
						break;
					case 3:
						handler.sendEmptyMessage(PRARMERROR);
						break;

					default:
						handler.sendEmptyMessage(FAIL);
						break;
					}

				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}

		}
	};

	/**
	 * Agree request. It is started only from a button tap, after initView has set intent.
	 */
	Runnable opaRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				String url = "https://www.jobboard.example/api/app/index.php" + "?m=resume&c=upinvite";
				HttpClient hClient = app.getHttpClient();
				HttpPost hPost = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				String key = "SAFE_KEY";
				String skey = DES2.encode(key, key);
				paramList.add(new BasicNameValuePair("safekey", skey));
				String desname = sp.getString("desname", "");
				paramList.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				paramList.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				paramList.add(new BasicNameValuePair("desword", desword));
				String uid = sp.getString("uid","");
				paramList.add(new BasicNameValuePair("uid",uid));
				String id = intent.getStringExtra("id");
				paramList.add(new BasicNameValuePair("id", id));
				// Type 3 marks the invite as agreed; setValue reads is_browse 3 as the same agreed
				// state.
				paramList.add(new BasicNameValuePair("type", "3"));
				hPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpResponse hResponse = hClient.execute(hPost);
				if (hResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity hEntity = hResponse.getEntity();
					String result = EntityUtils.toString(hEntity);

					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 for a missing or non-numeric error, which the handler treats
					// as no change.
					aError = jsonObject.optInt("error");
					handler.sendEmptyMessage(AGREE_SUCCESS);

				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}

		}
	};

	/**
	 * Refuse request. It matches the agree request except for type 4 and writing rError.
	 */
	Runnable oprRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				String url = "https://www.jobboard.example/api/app/index.php" + "?m=resume&c=upinvite";
				HttpClient hClient = app.getHttpClient();
				HttpPost hPost = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				String key = "SAFE_KEY";
				String skey = DES2.encode(key, key);
				paramList.add(new BasicNameValuePair("safekey", skey));
				String desname = sp.getString("desname", "");
				paramList.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				paramList.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				paramList.add(new BasicNameValuePair("desword", desword));
				String uid = sp.getString("uid","");
				paramList.add(new BasicNameValuePair("uid",uid));
				String id = intent.getStringExtra("id");
				paramList.add(new BasicNameValuePair("id", id));
				paramList.add(new BasicNameValuePair("type", "4"));
				hPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpResponse hResponse = hClient.execute(hPost);
				if (hResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity hEntity = hResponse.getEntity();
					String result = EntityUtils.toString(hEntity);

					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 for a missing or non-numeric error, which the handler treats
					// as no change.
					rError = jsonObject.optInt("error");
					handler.sendEmptyMessage(REFUSE_SUCCESS);

				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interview_content);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			// The handler cannot act before initView finishes, because its messages run on the UI
			// thread only after onCreate returns.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		try {
			// Saved here for the agree and refuse threads, which read the id extra from this
			// field.
			intent = getIntent();
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			title = (TextView) findViewById(R.id.title);
			title.setText("面试邀请");
			ll_position = (LinearLayout) findViewById(R.id.layout_position);
			ll_position.setOnClickListener(instance);
			position = (TextView) findViewById(R.id.position_name);
			ll_company = (LinearLayout) findViewById(R.id.layout_company);
			ll_company.setOnClickListener(instance);
			company = (TextView) findViewById(R.id.company_name);
			ctime = (TextView) findViewById(R.id.iv_ctime);
			address = (TextView) findViewById(R.id.iv_address);
			linkman = (TextView) findViewById(R.id.iv_linkman);
			linktel = (TextView) findViewById(R.id.iv_linktel);
			mark = (TextView) findViewById(R.id.iv_mark);
			ll_option = (LinearLayout) findViewById(R.id.layout_option);
			refuse = (Button) findViewById(R.id.refuse);
			refuse.setOnClickListener(instance);
			agree = (Button) findViewById(R.id.agree);
			agree.setOnClickListener(instance);
			result = (TextView) findViewById(R.id.result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void setValue() {
		position.setText(info.getJobname());
		company.setText(info.getFname());
		ctime.setText(info.getIntertime());
		address.setText(info.getAddress());
		linkman.setText(info.getLinkman());
		linktel.setText(info.getLinktel());
		mark.setText(info.getContent());
		String isBrow = info.getIs_browse();
		// isBrow always comes from String.valueOf(optInt), so it is always numeric. 3 shows the
		// agreed state and 4 the refused state; any other value keeps the agree and refuse
		// buttons.
		switch (Integer.parseInt(isBrow)) {
		case 3:
			ll_option.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);
			result.setText("已同意");
			break;
		case 4:
			ll_option.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);
			result.setText("已拒绝");
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_position:
			// Before a successful load, or after a failed one, taps on this row and the company
			// row do nothing.
			if (info == null) {
				break;
			}
			Intent positionIntent = new Intent(instance, PositionContent.class);
			positionIntent.putExtra("id", info.getJobid());
			startActivity(positionIntent);
			break;
		case R.id.layout_company:
			if (info == null) {
				break;
			}
			Intent companyIntent = new Intent(instance, CompanyActivity.class);
			// The company screen gets the invite's "uid" field under the extra "uid".
			companyIntent.putExtra("uid", info.getFid());
			startActivity(companyIntent);
			break;
		case R.id.refuse:
			// Each tap starts a new request thread.
			new Thread(oprRunnable).start();
			break;
		case R.id.agree:
			new Thread(opaRunnable).start();
			break;

		default:
			break;
		}

	}

}
