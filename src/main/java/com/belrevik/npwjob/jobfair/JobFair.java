/*
 * Shows the job fairs fetched from the server and opens a fair's detail screen when a row is
 * tapped. onCreate shows a progress dialog, starts the background runnable, then finds the views.
 * The runnable builds the request URL, parses the reply and posts FAIL, SUCCESS or NOLIST to the
 * handler on the main thread, which dismisses the dialog and either shows a toast or binds the
 * list. The runnable replaces jlist, which the handler and the item click then read.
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
* @Description:招聘会列表
*/
public class JobFair extends BaseActivity implements OnClickListener,OnItemClickListener{
	
	/**
	 * Set in onCreate and used as the Context and listener for toasts, the adapter, intents and
	 * click callbacks.
	 */
	public static JobFair instance;
	List<JobFairInfo> jlist = new ArrayList<JobFairInfo>();
	private ListView listView;
	private ImageView img_back,personal;
	private TextView tv_title;
	private JobFairAdapter mAdapter;
	private CustomProgressDialog pro;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST=2;
	/**
	 * A fresh adapter is built from the current jlist on every message, so after SUCCESS it wraps
	 * the list the runnable stored. The item listener is attached only on SUCCESS, so rows cannot
	 * be tapped before the list arrives.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			mAdapter = new JobFairAdapter(jlist, instance);
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:
				listView.setAdapter(mAdapter);
				if (pro.isShowing()) {
					pro.cancel();
				}
				listView.setOnItemClickListener(instance);
				break;
			case NOLIST:
				Toast.makeText(instance, "没有列表", Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.job_fair);
		try {
			instance =  this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			System.out.println("测试");
			// initView runs after the thread starts but still before any handler message is
			// handled, because messages are delivered on the main thread only after onCreate
			// returns.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	private void initView() {
		try {
			img_back = (ImageView) findViewById(R.id.back);
			img_back.setOnClickListener(instance);
			tv_title = (TextView) findViewById(R.id.title);
			tv_title.setText("招聘会");
			personal = (ImageView) findViewById(R.id.personal);
			personal.setOnClickListener(instance);
			listView = (ListView) findViewById(R.id.job_fair_list);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	// Loads the job fair list in the background and reports the result to the handler
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				Map<String, String> pMap = new HashMap<String, String>();
				JobFairResolve resolve = new JobFairResolve(instance);
				String weburl = ActionContans.WEB_URL;
				String subUrl = ActionContans.RECRUITLIST;
				String cry = ActionContans.CRY;
				// appKey is the MD5 of APPKEY followed by CRY; type and cry are sent as fixed
				// values.
				pMap.put("appKey", AsyncHttpUtil
						.md5(ActionContans.APPKEY + cry));
				pMap.put("type", "1");
				pMap.put("cry", "3");
				String url = RestHttpClient.buildUrl(weburl+subUrl, pMap);
				Returnjob object = resolve.conUrl(url);
				// A code of 100 means an empty result. Any other code counts as success, and its
				// list replaces jlist before SUCCESS is posted. Any exception, including one from
				// a null reply, posts FAIL.
				if (object.getCode() == 100) {
					handler.sendEmptyMessage(NOLIST);
				} else {
					jlist = object.getList();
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
		// The personal icon is routed by the saved "loginstate" preferences: an empty uid opens
		// Login, usertype 1 opens PersonCenter, 2 opens ComCenter, and any other type does
		// nothing.
		SharedPreferences sf = getSharedPreferences("loginstate", MODE_PRIVATE);
		String uid = sf.getString("uid", "");
		int usertype = sf.getInt("usertype", 0);
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.personal:
			if (uid.equals("") || uid == null) {
				intent = new Intent(instance, Login.class);
				startActivity(intent);
			} else {
				if (usertype == 1) {
					intent = new Intent(instance, PersonCenter.class);
					startActivity(intent);
				} else if (usertype == 2) {
					intent = new Intent(instance, ComCenter.class);
					startActivity(intent);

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
		Intent intent;
		try {
			intent = new Intent(instance, JobFairContent.class);
			// The tapped row's id goes into the "id" extra, which JobFairContent reads to request
			// that fair's details. The position indexes jlist, the list the adapter was built
			// from.
			intent.putExtra("id", jlist.get(position).getId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
