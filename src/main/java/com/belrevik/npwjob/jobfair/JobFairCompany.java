/*
 * Lists the companies registered for one job fair and opens a company's page when a row is tapped.
 * The fair's id, title and status arrive as intent extras: the title and status fill the header,
 * and the id goes into the background request. The runnable appends the parsed companies to cList,
 * which the adapter built in onCreate already wraps. It then posts a message to the handler on the
 * main thread, which dismisses the progress dialog and shows the list, an empty-state text or a
 * toast.
 */
package com.belrevik.npwjob.jobfair;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.beans.Returnjob;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.ActionContans;
import com.belrevik.npwjob.util.AsyncHttpUtil;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.RestHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:招聘会参与企业
 */
public class JobFairCompany extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Set in onCreate and used as the Context and listener for toasts, the adapter, intents and
	 * clicks.
	 */
	private static JobFairCompany instance;
	private ImageView back;
	private TextView title,jobfair_status,jobfair_title;
	private ImageView personal;
	List<JobFairCompanyInfo> cList = new ArrayList<JobFairCompanyInfo>();
	private JobFairComAdapter mAdapter;
	private ListView listView;
	private CustomProgressDialog pro;
	private DBManager manager;
	private TextView tv_findJob;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 2;
	protected static final int PARAMERROR = 3;
	/**
	 * SUCCESS and NOLIST switch which of the list and the empty-state text is visible, so only one
	 * of them shows. FAIL and PARAMERROR leave the visibility as laid out and show a toast. Each
	 * case cancels the progress dialog if it is still showing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍候重试", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:
				tv_findJob.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(mAdapter);
				if (pro.isShowing()) {
					pro.cancel();
				}
				listView.setOnItemClickListener(instance);
				break;
			case NOLIST:
				listView.setVisibility(View.GONE);
				tv_findJob.setVisibility(View.VISIBLE);
				tv_findJob.setText("暂无公司报名！");
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case PARAMERROR:
				Toast.makeText(instance, "参数异常，请稍候重试", Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.job_fair_company);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			// The adapter is built before the thread starts and holds the same cList object, so
			// the companies the runnable adds appear once SUCCESS sets the adapter.
			mAdapter = new JobFairComAdapter(cList, instance, manager);
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		personal = (ImageView) findViewById(R.id.personal);
		personal.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.title);
		title.setText("参会企业");
		jobfair_status = (TextView) findViewById(R.id.job_fair_status);
		// Status and title are the strings JobFairContent puts into the intent when its company
		// link is tapped.
		jobfair_status.setText(getIntent().getStringExtra("status"));
		jobfair_title = (TextView) findViewById(R.id.job_fair_title);
		jobfair_title.setText(getIntent().getStringExtra("title"));
		listView = (ListView) findViewById(R.id.jobfiar_com_list);
		tv_findJob = (TextView) findViewById(R.id.tv_findjob);
	}

	// Loads the companies taking part in the job fair in the background
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JobFairComResolve resolve = new JobFairComResolve(instance);
				Map<String, String> pMap = new HashMap<String, String>();
				String weburl = ActionContans.WEB_URL;
				String subUrl = ActionContans.RECRUITCOMLIST;
				String cry = ActionContans.CRY;
				pMap.put("appKey", AsyncHttpUtil
						.md5(ActionContans.APPKEY + cry));
				// Besides appKey, the MD5 of APPKEY followed by CRY, the only query value is the
				// fair id from the intent.
				pMap.put("id",getIntent().getStringExtra("id"));
				String url = RestHttpClient.buildUrl(weburl+subUrl, pMap);
				Returnjob object = resolve.conUrl(url);
				// Code 100 means no company has registered, and code 4 means a parameter problem.
				// Any other code counts as success, and its company list is appended. Exceptions,
				// including one from a null reply, post FAIL.
				if(object.getCode()==100){
					handler.sendEmptyMessage(NOLIST);
				}else if(object.getCode()==4){
					handler.sendEmptyMessage(PARAMERROR);
				}else{
					cList.addAll(object.getComlist());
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
		// The personal icon is routed by saved login state: an empty uid opens Login, usertype 1
		// opens PersonCenter, 2 opens ComCenter, and anything else does nothing.
		SharedPreferences sf = getSharedPreferences("loginstate", MODE_PRIVATE);
		String uid = sf.getString("uid", "");
		int usertype = sf.getInt("usertype", 0);
		Intent i = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.personal:
			if (uid.equals("") || uid == null) {
				i = new Intent(instance, Login.class);
				startActivity(i);
			} else {
				if (usertype == 1) {
					i = new Intent(instance, PersonCenter.class);
					startActivity(i);
				} else if (usertype == 2) {
					i = new Intent(instance, ComCenter.class);
					startActivity(i);

				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped company's uid is handed to CompanyActivity as the "uid" extra.
		String uid = cList.get(position).getUid();
		Intent cIntent = new Intent(instance, CompanyActivity.class);
		cIntent.putExtra("uid", uid);
		startActivity(cIntent);
	}
}
