/*
 * Shows one company's profile and its list of open positions, fetched from the server on a
 * background thread. onCreate shows a progress dialog and starts runnable, which posts the uid
 * from the launching intent and fills company and jobList. It then sends SUCCESS, NOCOMPANY or
 * FAIL to handler. handler runs on the main thread, calls setValue only for SUCCESS, and closes
 * the progress dialog whatever the outcome. Tapping a job row opens its detail screen, and the
 * DBManager opened in onCreate is closed in onDestroy.
 */
package com.belrevik.npwjob.findcompany;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.FindJobAdapter;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业详情及其招聘职位
 */
public class CompanyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes that runnable sends to handler. FAIL covers both a non-200 status and any
	 * exception thrown while fetching or parsing.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOCOMPANY = 2;
	/**
	 * Set in onCreate before initView runs. It is the Context for toasts and the adapter, and the
	 * listener for the back button and the list.
	 */
	private static CompanyActivity instance;
	private ImageView back, com_logo;
	private TextView title, com_name, com_hy, com_pr, com_mun, com_city,
			com_address, com_linkman, com_linkphone, com_linkmail,
			com_website, com_nojob;
	private WebView com_content;
	private ListView com_joblist;
	private CustomProgressDialog pro;
	private DBManager manager;
	MyApplication app;
	/**
	 * Stays null until runnable parses a reply with error 1. setValue reads it, so it must only
	 * run from the SUCCESS message.
	 */
	CompanyAttribute company;
	/**
	 * The worker thread clears and refills this list; the main thread hands it to the adapter and
	 * indexes it in onItemClick. Row positions in com_joblist are indexes into this list.
	 */
	List<JobInfo> jobList = new ArrayList<JobInfo>();

	/**
	 * Created while the activity is being built on the main thread, so messages from the worker
	 * thread are handled there, where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				setValue();
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍候重试", Toast.LENGTH_LONG)
						.show();
				break;
			case NOCOMPANY:
				Toast.makeText(instance, "没有该企业信息", Toast.LENGTH_LONG).show();
				break;
			}
			// Runs after every message code, so the loading dialog closes on success and on each
			// kind of failure.
			if (pro.isShowing()) {
				pro.cancel();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_content);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			initView();
			// The dialog must exist before the thread starts, because handler calls
			// pro.isShowing() as soon as any reply arrives.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.title);
		title.setText("企业详情");
		com_logo = (ImageView) findViewById(R.id.com_logo);
		com_name = (TextView) findViewById(R.id.com_name);
		com_hy = (TextView) findViewById(R.id.com_hy);
		com_pr = (TextView) findViewById(R.id.com_pr);
		com_mun = (TextView) findViewById(R.id.com_mun);
		com_city = (TextView) findViewById(R.id.com_city);
		com_address = (TextView) findViewById(R.id.com_address);
		com_linkman = (TextView) findViewById(R.id.com_linkman);
		com_linkphone = (TextView) findViewById(R.id.com_linkphone);
		com_linkmail = (TextView) findViewById(R.id.com_linkmail);
		com_website = (TextView) findViewById(R.id.com_website);
		com_content = (WebView) findViewById(R.id.com_content);
		com_nojob = (TextView) findViewById(R.id.com_nojob);
		com_joblist = (ListView) findViewById(R.id.com_joblist);
	}

	// 企业信息和职位列表
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Uses the HttpClient held by the application rather than creating a new one.
				HttpClient httpClient = app.getHttpClient();
				HttpPost httpPost = new HttpPost(app.url + "?m=com&c=detail");
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				String mkey = "YOUR_KEY";
				// The safekey form field is the key passed to DES2.encode as both of its
				// arguments.
				param.add(new BasicNameValuePair("safekey", DES2.encode(mkey,
						mkey)));
				// Reads the "uid" extra set by the caller; PositionContent puts its comUid here.
				param.add(new BasicNameValuePair("uid", getIntent()
						.getStringExtra("uid")));
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject object = new JSONObject(result);
					// Any error value other than 1 counts as "no such company". That includes a
					// missing field, which optInt reads as 0, and also error 2.
					if (object.optInt("error") != 1) {
						handler.sendEmptyMessage(NOCOMPANY);
						return;
					}
					// getJSONObject throws when "info" is absent. The catch then reports it as
					// FAIL, not NOCOMPANY.
					JSONObject info = object.getJSONObject("info");
					company = new CompanyAttribute();
					company.setUid(info.optString("uid"));
					company.setName(info.optString("name"));
					company.setHy(info.optString("hy"));
					company.setPr(info.optString("pr"));
					company.setMun(info.optString("mun"));
					company.setProvinceid(info.optString("provinceid"));
					company.setCityid(info.optString("cityid"));
					company.setAddress(info.optString("address"));
					company.setLinkman(info.optString("linkman"));
					company.setLinkphone(info.optString("linkphone"));
					company.setLinkmail(info.optString("linkmail"));
					company.setWebsite(info.optString("website"));
					company.setLogo(info.optString("logo"));
					company.setContent(info.optString("content"));
					// Cleared before refilling so that running the request again does not
					// duplicate rows.
					jobList.clear();
					// optJSONArray gives null when "list" is missing or not an array. jobList then
					// stays empty and setValue shows the no-job label.
					JSONArray array = object.optJSONArray("list");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							JobInfo jobInfo = new JobInfo();
							jobInfo.setId(obj.optString("id"));
							jobInfo.setName(obj.optString("name"));
							// Job rows in the reply carry no company name, so each one copies the
							// name of the company just parsed.
							jobInfo.setComName(company.getName());
							jobInfo.setProvinceId(obj.optString("provinceid"));
							jobInfo.setCityId(obj.optString("cityid"));
							jobInfo.setSalary(obj.optString("salary"));
							jobInfo.setLastUpdate(obj.optString("lastupdate"));
							jobList.add(jobInfo);
						}
					}
					handler.sendEmptyMessage(SUCCESS);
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
	 * Fills the views from company. DBManager.query turns each stored id into display text using
	 * the named table. The location is shown as province and city joined by "-". Any exception is
	 * printed and leaves the remaining views unfilled.
	 */
	protected void setValue() {
		try {
			com_name.setText(company.getName());
			com_hy.setText(manager.query(company.getHy(), "industry"));
			com_pr.setText(manager.query(company.getPr(), "comscale"));
			com_mun.setText(manager.query(company.getMun(), "comscale"));
			com_city.setText(manager.query(company.getProvinceid(), "city")
					+ "-" + manager.query(company.getCityid(), "city"));
			com_address.setText(company.getAddress());
			com_linkman.setText(company.getLinkman());
			com_linkphone.setText(company.getLinkphone());
			com_linkmail.setText(company.getLinkmail());
			com_website.setText(company.getWebsite());
			// The company description is HTML, rendered in the WebView with no base URL.
			com_content.loadDataWithBaseURL(null, company.getContent(),
					"text/html", "UTF-8", null);
			String logo = company.getLogo();
			// The logo value is a relative path. Only a non-empty value is appended to the site
			// root and handed to the image loader, which loads it asynchronously into com_logo.
			if (logo != null && !logo.equals("")) {
				ImageLoader.getInstance().displayImage(
						"http://www.jobsite.example/" + logo, com_logo);
			}
			// With no jobs only the no-job label is shown. Otherwise the adapter and the row click
			// listener are attached, and the list keeps its layout visibility.
			if (jobList.size() == 0) {
				com_nojob.setVisibility(View.VISIBLE);
			} else {
				com_joblist.setAdapter(new FindJobAdapter(jobList, instance,
						manager));
				com_joblist.setOnItemClickListener(instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(instance, PositionContent.class);
			// position indexes jobList. The job id goes in the "id" extra, which PositionContent
			// reads as its jobId.
			intent.putExtra("id", jobList.get(position).getId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any error while closing the database is only printed, so the activity still
			// finishes.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
