/*
 * Shows the full details of one job fair, whose id arrives as the "id" intent extra, and links to
 * the list of companies taking part. onCreate shows a progress dialog, starts the background
 * request and finds the views. The runnable stores the parsed details in jInfo and posts SUCCESS,
 * PARAMERROR or FAIL to the handler, which dismisses the dialog and, on SUCCESS, calls setValue to
 * fill the screen. The runnable, setValue and onClick all use jInfo, which stays null until a
 * successful reply arrives.
 */
package com.belrevik.npwjob.jobfair;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.beans.Returnjob;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.ActionContans;
import com.belrevik.npwjob.util.AsyncHttpUtil;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.RestHttpClient;

import java.util.HashMap;
import java.util.Map;

public class JobFairContent extends BaseActivity implements OnClickListener {

	/**
	 * Set in onCreate and used as the Context and listener for toasts, intents and clicks.
	 */
	public static JobFairContent instance;
	private ImageView back;
	private TextView title;
	private ImageView personal;
	private TextView job_fair_status, job_fair_title, job_fair_time,
			job_fair_company, job_fair_organizers, job_fair_address,
			job_fair_phone, job_fair_user, job_fair_traffic;
	/**
	 * These web views render the fair's rich-text sections as HTML. All but the body sit inside
	 * the LinearLayout containers below, which are hidden when their section is empty.
	 */
	private WebView job_fair_body, job_fair_media, job_fair_packages,
			job_fair_booth, job_fair_participate;
	JobFairInfo jInfo;
	private CustomProgressDialog pro;
	private LinearLayout ll_media,ll_packages,ll_booth,ll_participate;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int PARAMERROR = 2;

	/**
	 * PARAMERROR only dismisses the dialog, with no message, and leaves the detail views unfilled;
	 * FAIL also shows a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常， 请重试", Toast.LENGTH_LONG)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:
				setValue();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case PARAMERROR:
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			default:
				break;
			}
		};
	};
	MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_fair_content);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			// initView runs after the thread starts but before setValue can run, since SUCCESS is
			// handled on the main thread only after onCreate returns.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setValue() {
		// The sign of stime sets the status label: negative gives the started label, positive the
		// not-started label, and zero leaves the layout's own text. The label is later passed to
		// JobFairCompany as its status.
		int stime = jInfo.getStime();
		if (stime < 0) {
			job_fair_status.setText("已开始：");
		} else if (stime > 0) {
			job_fair_status.setText("未开始：");
		}
		job_fair_title.setText(jInfo.getTitle());
		job_fair_time.setText(jInfo.getStarttime() + " 至 "
				+ jInfo.getEndtime());
		job_fair_organizers.setText(jInfo.getOrganizers());
		job_fair_address.setText(jInfo.getAddress());
		job_fair_phone.setText(jInfo.getPhone());
		job_fair_user.setText(jInfo.getUser());
		job_fair_traffic.setText(jInfo.getTraffic());

		// Each HTML section follows the same rule: null or empty hides it; otherwise the markup is
		// loaded as UTF-8 text/html with no base URL. The body hides its own web view, while the
		// other four hide their whole container.
		if(jInfo.getBody()==null||jInfo.getBody().equals("")){
			job_fair_body.setVisibility(View.GONE);
		}else{
			job_fair_body.loadDataWithBaseURL(null, jInfo.getBody(), "text/html", "UTF-8", null);
		}
		if(jInfo.getMedia()==null||jInfo.getMedia().equals("")){
			ll_media.setVisibility(View.GONE);
		}else{
			job_fair_media.loadDataWithBaseURL(null, jInfo.getMedia(), "text/html", "UTF-8", null);
		}
		if(jInfo.getPackages()==null||jInfo.getPackages().equals("")){
			ll_packages.setVisibility(View.GONE);
		}else{
			job_fair_packages.loadDataWithBaseURL(null, jInfo.getPackages(), "text/html", "UTF-8", null);
		}
		if(jInfo.getBooth()==null||jInfo.getBooth().equals("")){
			ll_booth.setVisibility(View.GONE);
		}else{
			job_fair_booth.loadDataWithBaseURL(null, jInfo.getBooth(), "text/html", "UTF-8", null);
		}
		if(jInfo.getParticipate()==null||jInfo.getParticipate().equals("")){
			ll_participate.setVisibility(View.GONE);
		}else{
			job_fair_participate.loadDataWithBaseURL(null, jInfo.getParticipate(), "text/html", "UTF-8", null);
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.title);
		title.setText("招聘会详情");
		personal = (ImageView) findViewById(R.id.personal);
		personal.setOnClickListener(instance);
		job_fair_status = (TextView) findViewById(R.id.job_fair_status);
		job_fair_title = (TextView) findViewById(R.id.job_fair_title);
		job_fair_time = (TextView) findViewById(R.id.job_fair_time);
		// setValue never fills this text view; onClick uses it as the link to the participating
		// companies.
		job_fair_company = (TextView) findViewById(R.id.job_fair_company);
		job_fair_company.setOnClickListener(instance);
		job_fair_organizers = (TextView) findViewById(R.id.job_fair_organizers);
		job_fair_address = (TextView) findViewById(R.id.job_fair_address);
		job_fair_phone = (TextView) findViewById(R.id.job_fair_phone);
		job_fair_user = (TextView) findViewById(R.id.job_fair_user);
		job_fair_traffic = (TextView) findViewById(R.id.job_fair_traffic);
		job_fair_body = (WebView) findViewById(R.id.job_fair_body);
		ll_media = (LinearLayout) findViewById(R.id.layout_media);
		job_fair_media = (WebView) findViewById(R.id.job_fair_media);
		ll_packages = (LinearLayout) findViewById(R.id.layout_packages);
		job_fair_packages = (WebView) findViewById(R.id.job_fair_packages);
		ll_booth = (LinearLayout) findViewById(R.id.layout_booth);
		job_fair_booth = (WebView) findViewById(R.id.job_fair_booth);
		ll_participate = (LinearLayout) findViewById(R.id.layout_participate);
		job_fair_participate = (WebView) findViewById(R.id.job_fair_participate);
	}

	// Loads the details of the selected job fair in the background
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JobFairContentResolve resolve = new JobFairContentResolve(
						instance);
				String id = getIntent().getStringExtra("id");
				Map<String, String> pMap = new HashMap<String, String>();
				String weburl = ActionContans.WEB_URL;
				String subUrl = ActionContans.RECRUITDETAIL;
				String cry = ActionContans.CRY;
				pMap.put("appKey", AsyncHttpUtil
						.md5(ActionContans.APPKEY + cry));
				// The request carries the fair id and appKey, the MD5 of APPKEY followed by CRY.
				pMap.put("id", id);
				String url = RestHttpClient.buildUrl(weburl+subUrl, pMap);
				Returnjob object = resolve.conUrl(url);
				// Only code 4 is treated as an error; every other code counts as success, and its
				// JobFairInfo is stored. Exceptions, including one from a null reply, post FAIL.
				if (object.getCode() == 4) {
					handler.sendEmptyMessage(PARAMERROR);
				} else {
					jInfo = object.getJobFairInfo();
					handler.sendEmptyMessage(SUCCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		SharedPreferences sp;
		String uid;
		int usertype;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.personal:
			sp = getSharedPreferences("loginstate", MODE_PRIVATE);
			uid = sp.getString("uid", "");
			usertype = sp.getInt("usertype", 0);
			// Preferences are read only when the personal icon is tapped: an empty uid opens
			// Login, usertype 1 opens PersonCenter, 2 opens ComCenter, and any other type does
			// nothing.
			if (uid == null || uid.equals("")) {
				intent = new Intent(instance, Login.class);
				startActivity(intent);
			} else {
				switch (usertype) {
				case 1:
					intent = new Intent(instance, PersonCenter.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(instance, ComCenter.class);
					startActivity(intent);
					break;
				}

			}
			break;
		case R.id.job_fair_company:
			// A tap before the details load, or after PARAMERROR or FAIL, finds jInfo null and
			// does nothing.
			if (jInfo == null) {
				break;
			}
			// JobFairCompany reads the id to request its list and uses the title and status label
			// to fill its header.
			intent = new Intent(instance, JobFairCompany.class);
			intent.putExtra("id", jInfo.getId());
			intent.putExtra("title", jInfo.getTitle());
			intent.putExtra("status", job_fair_status.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
