/*
 * Shows one job's details and lets a logged-in personal user apply with a chosen resume, save the
 * job, or send the company a question. Each network call runs on its own thread and reports back
 * with a message code to handler on the main thread. handler updates the views, shows a toast and
 * closes the progress dialog. The detail request sets jobInfo together with comUid, threeCityId,
 * isApply and isFav, and the action buttons do nothing until jobInfo is set. Applying takes two
 * steps: resumeRunnable loads resumeList, handler opens a resume picker, and picking a row stores
 * eid and starts applyRunnable.
 */
package com.belrevik.npwjob.job;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.consult.ConsultList;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeListInfo;
import com.belrevik.npwjob.util.AppConfig;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位详情：收藏、申请（选择简历）、咨询企业
 */
public class PositionContent extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The three action codes APPLYSUCCESS, COLLECTSUCCESS and ASKSUCCESS only mean the server
	 * answered with status 200. handler then reads applyError, collectError or askError to choose
	 * what to show.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOJOB = 2;
	protected static final int PARAMERROR = 3;
	protected static final int APPLYSUCCESS = 4;
	protected static final int COLLECTSUCCESS = 5;
	protected static final int RESUMESUCCESS = 6;
	protected static final int ASKSUCCESS = 7;
	private PositionContent instance;
	private ImageView back, personal;
	private TextView title, job_name, job_comname, job_city, job_salary,
			job_update, job_hits, job_number, job_exp, job_edu, job_report,
			job_type, job_apply, job_collect, job_ask;
	private WebView job_desc;
	private Dialog resumeDialog, askDialog;
	private EditText ask_content;
	private CustomProgressDialog pro;
	private DBManager manager;
	MyApplication app;
	JobInfo jobInfo;
	/**
	 * Filled alongside jobInfo by the detail request and null before it. isApply and isFav are
	 * compared to "1" to mark the buttons as done.
	 */
	private String jobId, comUid, threeCityId, isApply, isFav;
	/**
	 * eid is set from the picked row just before applyRunnable starts. askText is the trimmed
	 * question, read on the main thread before askRunnable starts.
	 */
	private String eid, askText;
	/**
	 * Each is written by its worker thread before the matching message is sent. handler has cases
	 * only for 1–4 (apply) and 1–3 (collect and ask); any other value shows nothing.
	 */
	private int applyError, collectError, askError;
	/**
	 * Refilled by resumeRunnable. Row positions in the resume picker are indexes into this list.
	 */
	List<ResumeListInfo> resumeList = new ArrayList<ResumeListInfo>();

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				setValue();
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍候重试", Toast.LENGTH_LONG)
						.show();
				break;
			case NOJOB:
				Toast.makeText(instance, "该职位不存在", Toast.LENGTH_LONG).show();
				break;
			case PARAMERROR:
				Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_LONG).show();
				break;
			case RESUMESUCCESS:
				// A successful fetch with no resumes shows a toast instead of an empty picker.
				if (resumeList.size() == 0) {
					Toast.makeText(instance, "您还没有简历，请先创建简历",
							Toast.LENGTH_LONG).show();
				} else {
					selectResumeDialog();
				}
				break;
			case APPLYSUCCESS:
				// Codes 1 and 4 both disable the apply button and mark it as applied, so it cannot
				// be pressed again.
				switch (applyError) {
				case 1:
					Toast.makeText(instance, "申请成功", Toast.LENGTH_LONG).show();
					job_apply.setText("已申请");
					job_apply.setClickable(false);
					break;
				case 2:
					Toast.makeText(instance, "申请失败，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				case 3:
					Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				case 4:
					Toast.makeText(instance, "您已经申请过该职位", Toast.LENGTH_LONG)
							.show();
					job_apply.setText("已申请");
					job_apply.setClickable(false);
					break;
				}
				break;
			case COLLECTSUCCESS:
				switch (collectError) {
				case 1:
					Toast.makeText(instance, "收藏成功", Toast.LENGTH_LONG).show();
					job_collect.setText("已收藏");
					job_collect.setClickable(false);
					break;
				case 2:
					Toast.makeText(instance, "收藏失败，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				case 3:
					Toast.makeText(instance, "您已经收藏过该职位", Toast.LENGTH_LONG)
							.show();
					job_collect.setText("已收藏");
					job_collect.setClickable(false);
					break;
				}
				break;
			case ASKSUCCESS:
				switch (askError) {
				case 1:
					Toast.makeText(instance, "咨询成功，请等待企业回复",
							Toast.LENGTH_LONG).show();
					// Only a successful question closes the ask dialog. On failure the typed text
					// stays so the user can retry.
					askDialog.cancel();
					break;
				case 2:
					Toast.makeText(instance, "咨询失败，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				case 3:
					Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG)
							.show();
					break;
				}
				break;
			}
			// Runs after every code. Collect and ask never open this dialog, so for them it only
			// closes a dialog that is already showing.
			if (pro.isShowing()) {
				pro.cancel();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_content);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			// The job id comes from the "id" extra, which CompanyActivity sets. It must be read
			// before runnable starts, since the request sends it.
			jobId = getIntent().getStringExtra("id");
			initView();
			// Created before the thread starts, because handler calls pro.isShowing() on every
			// reply.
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
		title.setText("职位详情");
		personal = (ImageView) findViewById(R.id.personal);
		personal.setOnClickListener(instance);
		job_name = (TextView) findViewById(R.id.job_name);
		job_comname = (TextView) findViewById(R.id.job_comname);
		job_comname.setOnClickListener(instance);
		job_city = (TextView) findViewById(R.id.job_city);
		job_salary = (TextView) findViewById(R.id.job_salary);
		job_update = (TextView) findViewById(R.id.job_update);
		job_hits = (TextView) findViewById(R.id.job_hits);
		job_number = (TextView) findViewById(R.id.job_number);
		job_exp = (TextView) findViewById(R.id.job_exp);
		job_edu = (TextView) findViewById(R.id.job_edu);
		job_report = (TextView) findViewById(R.id.job_report);
		job_type = (TextView) findViewById(R.id.job_type);
		job_desc = (WebView) findViewById(R.id.job_desc);
		job_apply = (TextView) findViewById(R.id.job_apply);
		job_apply.setOnClickListener(instance);
		job_collect = (TextView) findViewById(R.id.job_collect);
		job_collect.setOnClickListener(instance);
		job_ask = (TextView) findViewById(R.id.job_ask);
		job_ask.setOnClickListener(instance);
	}

	// 职位详情
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = app.url + "?m=job&c=detail";
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				SharedPreferences loginState = getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				String mkey = "YOUR_SAFE_KEY";
				param.add(new BasicNameValuePair("safekey", DES2.encode(mkey,
						mkey)));
				param.add(new BasicNameValuePair("id", jobId));
				// The stored uid is an empty string when nobody is logged in; it is still sent.
				param.add(new BasicNameValuePair("uid", loginState.getString(
						"uid", "")));
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					String info = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(info);
					// error 1 parses "info" and sends SUCCESS, and 2 sends NOJOB. Any other value,
					// including a missing field read as 0, sends PARAMERROR.
					int error = object.optInt("error");
					switch (error) {
					case 1:
						JSONObject json = object.getJSONObject("info");
						jobInfo = new JobInfo();
						jobInfo.setId(json.optString("id"));
						jobInfo.setName(json.optString("name"));
						jobInfo.setComName(json.optString("com_name"));
						jobInfo.setProvinceId(json.optString("provinceid"));
						jobInfo.setCityId(json.optString("cityid"));
						jobInfo.setSalary(json.optString("salary"));
						jobInfo.setNumber(json.optString("number"));
						jobInfo.setExp(json.optString("exp"));
						jobInfo.setEdu(json.optString("edu"));
						jobInfo.setReport(json.optString("report"));
						jobInfo.setType(json.optString("type"));
						jobInfo.setJobHits(json.optString("hits"));
						jobInfo.setLastUpdate(json.optString("lastupdate"));
						jobInfo.setDescription(json.optString("description"));
						comUid = json.optString("uid");
						threeCityId = json.optString("three_cityid");
						isApply = json.optString("apply");
						isFav = json.optString("fav");
						handler.sendEmptyMessage(SUCCESS);
						break;
					case 2:
						handler.sendEmptyMessage(NOJOB);
						break;
					default:
						handler.sendEmptyMessage(PARAMERROR);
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
	 * Fills the views from jobInfo. Salary, headcount, experience, education, report and type ids
	 * are all resolved through the "comscale" table, and place ids through "city". Any exception
	 * is printed and leaves the later views unfilled.
	 */
	protected void setValue() {
		try {
			job_name.setText(jobInfo.getName());
			job_comname.setText(jobInfo.getComName());
			String province = manager.query(jobInfo.getProvinceId(), "city");
			String city = manager.query(jobInfo.getCityId(), "city");
			String three_city = manager.query(threeCityId, "city");
			// The third place name is appended only when its lookup returns text. Otherwise the
			// location is just "province-city".
			if (three_city.equals("")) {
				job_city.setText(province + "-" + city);
			} else {
				job_city.setText(province + "-" + city + "-" + three_city);
			}
			String sal = manager.query(jobInfo.getSalary(), "comscale");
			// When the salary id is "46", the looked-up text is shown without the "¥ " prefix.
			if (jobInfo.getSalary().equals("46")) {
				job_salary.setText(sal);
			} else {
				job_salary.setText("¥ " + sal);
			}
			job_number.setText(manager.query(jobInfo.getNumber(), "comscale"));
			job_exp.setText(manager.query(jobInfo.getExp(), "comscale"));
			job_edu.setText(manager.query(jobInfo.getEdu(), "comscale"));
			job_report.setText(manager.query(jobInfo.getReport(), "comscale"));
			job_type.setText(manager.query(jobInfo.getType(), "comscale"));
			job_hits.setText(jobInfo.getJobHits() + "次");
			// lastupdate is in seconds, so it is multiplied by 1000 to get milliseconds.
			// java.sql.Date prints only the yyyy-mm-dd part in the device time zone. A non-numeric
			// value throws here, which also skips the description and the apply and save state.
			Date date = new Date(Long.valueOf(jobInfo.getLastUpdate()) * 1000);
			job_update.setText(date.toString());
			job_desc.loadDataWithBaseURL(null, jobInfo.getDescription(),
					"text/html", "UTF-8", null);
			// If the user already applied or saved, the matching button is disabled when the page
			// opens.
			if (isApply.equals("1")) {
				job_apply.setText("已申请");
				job_apply.setClickable(false);
			}
			if (isFav.equals("1")) {
				job_collect.setText("已收藏");
				job_collect.setClickable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Login state is read on each click. An empty uid means not logged in, and a missing
		// usertype defaults to 0.
		SharedPreferences sp = getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		int usertype = sp.getInt("usertype", 0);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.personal:
			if (uid.equals("")) {
				startActivity(new Intent(instance, Login.class));
			} else {
				// A usertype other than 1 or 2 opens nothing.
				switch (usertype) {
				case 1:
					startActivity(new Intent(instance, PersonCenter.class));
					break;
				case 2:
					startActivity(new Intent(instance, ComCenter.class));
					break;
				}
			}
			break;
		case R.id.job_comname:
			// comUid is null until the detail loads, so an earlier tap on the company name does
			// nothing.
			if (comUid != null) {
				Intent intent = new Intent(instance, CompanyActivity.class);
				intent.putExtra("uid", comUid);
				startActivity(intent);
			}
			break;
		case R.id.job_apply:
			if (uid.equals("")) {
				startActivity(new Intent(instance, Login.class));
			} else if (usertype == 1) {
				// Ignored until the detail has loaded, because the apply request needs
				// jobInfo.getId().
				if (jobInfo != null) {
					// Only applying shows the progress dialog. handler closes it on RESUMESUCCESS
					// or FAIL.
					pro.setMessage("加载中，请稍候").show();
					new Thread(resumeRunnable).start();
				}
			} else {
				Toast.makeText(instance, "只有个人用户才能申请职位", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.job_collect:
			if (uid.equals("")) {
				startActivity(new Intent(instance, Login.class));
			} else if (usertype == 1) {
				if (jobInfo != null) {
					new Thread(collectRunnable).start();
				}
			} else {
				Toast.makeText(instance, "只有个人用户才能收藏职位", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.job_ask:
			if (uid.equals("")) {
				startActivity(new Intent(instance, Login.class));
			} else if (usertype == 1) {
				if (jobInfo != null) {
					askDialog();
				}
			} else {
				// Logged-in users whose usertype is not 1 are sent to the consultation list
				// instead of the question dialog.
				startActivity(new Intent(instance, ConsultList.class));
			}
			break;
		// sure and cancel belong to the dialogs built below, which register this activity as their
		// click listener.
		case R.id.sure:
			askText = ask_content.getText().toString().trim();
			if (askText.equals("")) {
				Toast.makeText(instance, "请输入咨询内容", Toast.LENGTH_LONG).show();
			} else {
				new Thread(askRunnable).start();
			}
			break;
		case R.id.cancel:
			// Both dialogs share the cancel id, so this closes whichever of them is currently
			// showing.
			if (resumeDialog != null && resumeDialog.isShowing()) {
				resumeDialog.cancel();
			}
			if (askDialog != null && askDialog.isShowing()) {
				askDialog.cancel();
			}
			break;
		}
	}

	// 选择简历
	private void selectResumeDialog() {
		try {
			// A fresh dialog is built each time the resume list arrives; resumeDialog always
			// refers to the latest one.
			View view = View.inflate(instance, R.layout.resume_select, null);
			resumeDialog = new Dialog(instance, R.style.ResumeDialog);
			ListView listView = (ListView) view
					.findViewById(R.id.resume_select_listview);
			Button cancelButton = (Button) view.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(instance);
			listView.setAdapter(new ResumeSelectAdapter(resumeList, instance));
			listView.setOnItemClickListener(instance);
			resumeDialog.setContentView(view);
			resumeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered only on the resume picker list, so position is always a row of resumeList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			eid = resumeList.get(position).getId();
			// The picker is closed before the apply thread starts. The outcome then arrives
			// through APPLYSUCCESS or FAIL.
			resumeDialog.cancel();
			new Thread(applyRunnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 向企业咨询
	private void askDialog() {
		try {
			View view = View.inflate(instance, R.layout.position_ask, null);
			askDialog = new Dialog(instance, R.style.ResumeDialog);
			ask_content = (EditText) view.findViewById(R.id.ask_content);
			Button sureButton = (Button) view.findViewById(R.id.sure);
			sureButton.setOnClickListener(instance);
			Button cancelButton = (Button) view.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(instance);
			askDialog.setContentView(view);
			askDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the form fields that the action requests share. safekey is DES2.encode with mkey as
	 * both arguments. desname, username, desword and uid come from "loginstate", with "" for any
	 * value not stored. Callers append their own fields to the returned list.
	 */
	private List<NameValuePair> loginParams(String mkey) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		SharedPreferences loginState = getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		param.add(new BasicNameValuePair("safekey", DES2.encode(mkey, mkey)));
		param.add(new BasicNameValuePair("desname", loginState.getString(
				"desname", "")));
		param.add(new BasicNameValuePair("username", loginState.getString(
				"username", "")));
		param.add(new BasicNameValuePair("desword", loginState.getString(
				"desword", "")));
		param.add(new BasicNameValuePair("uid", loginState.getString("uid",
				"")));
		return param;
	}

	// 我的简历列表
	Runnable resumeRunnable = new Runnable() {
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				HttpPost httpPost = new HttpPost(app.url + AppConfig.RES_LIST);
				List<NameValuePair> param = loginParams("YOUR_KEY");
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String info = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject json = new JSONObject(info);
					// getJSONArray throws when the list key is missing. That is reported as FAIL,
					// not as "no resumes".
					JSONArray array = json.getJSONArray(AppConfig.LIST);
					// Cleared before refilling so that tapping apply again does not duplicate
					// resumes in the picker.
					resumeList.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						ResumeListInfo resumeListInfo = new ResumeListInfo();
						resumeListInfo.setId(obj.optString(AppConfig.ROWID));
						resumeListInfo.setName(obj.optString(AppConfig.NAME));
						resumeListInfo.setDef_job(obj
								.optString(AppConfig.DEF_JOBS));
						resumeList.add(resumeListInfo);
					}
					handler.sendEmptyMessage(RESUMESUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	// 申请职位
	Runnable applyRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				List<NameValuePair> param = loginParams("YOUR_SAFE_KEY");
				param.add(new BasicNameValuePair("job_id", jobInfo.getId()));
				param.add(new BasicNameValuePair("eid", eid));
				// postError throws on a non-200 status. The catch then sends FAIL, so APPLYSUCCESS
				// is sent only after the server answered.
				applyError = postError("?m=job&c=apply", param);
				handler.sendEmptyMessage(APPLYSUCCESS);
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	// 收藏职位
	Runnable collectRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				List<NameValuePair> param = loginParams("YOUR_SAFE_KEY");
				param.add(new BasicNameValuePair("id", jobInfo.getId()));
				collectError = postError("?m=job&c=fav", param);
				handler.sendEmptyMessage(COLLECTSUCCESS);
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	// 咨询
	Runnable askRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				List<NameValuePair> param = loginParams("YOUR_KEY");
				param.add(new BasicNameValuePair("jobid", jobInfo.getId()));
				// askText was trimmed and checked to be non-empty on the main thread before this
				// thread was started.
				param.add(new BasicNameValuePair("content", askText));
				askError = postError("?m=job&c=ask", param);
				handler.sendEmptyMessage(ASKSUCCESS);
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	// 发送表单，返回结果中的error；非200时抛出异常
	private int postError(String query, List<NameValuePair> param) throws Exception {
		// Posts the form and returns the reply's "error" as an int. For example, a 500 status
		// throws "HTTP 500", and a 200 body of {"error":3} returns 3. A reply without the field
		// returns 0, which none of handler's inner switches handle.
		HttpPost httpPost = new HttpPost(app.url + query);
		httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
		HttpResponse httpResponse = app.getHttpClient().execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			throw new Exception("HTTP " + httpResponse.getStatusLine().getStatusCode());
		}
		return new JSONObject(EntityUtils.toString(httpResponse.getEntity())).optInt("error");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the database opened in onCreate; errors are only printed.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
