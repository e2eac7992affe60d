/*
 * Lets a company user send an interview invitation to a person. onCreate shows a progress dialog
 * and starts runnable, which fetches the company's contact data into cAttribute so that
 * setPreValue can prefill the contact, phone and address fields. Tapping the position row runs
 * jobRunnable, which fills jobList and opens a selection dialog, and picking an entry there sets
 * jobid and the shown name. Tapping invite runs saveRunnable, which posts the form together with
 * the eid and uid extras and jobid, stores the server's code in error and posts INVITI_SUCCESS.
 * Network work runs on new threads, and results reach the views through handler on the main
 * thread.
 */
package com.belrevik.npwjob.invite;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.findcompany.CompanyAttribute;
import com.belrevik.npwjob.findjob.JobInfo;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements  View.OnClickListener, AdapterView.OnItemClickListener{
	MyApplication app;
	private CustomProgressDialog pro;
	/**
	 * Static reference to the current activity, used as the Context and as the listener for both
	 * the form and the selection dialog.
	 */
	private static InviteActivity instance;
	/**
	 * Filled by runnable before it posts SUCCESS. setPreValue runs only on that message, so
	 * cAttribute is set by then.
	 */
	CompanyAttribute cAttribute;
	/**
	 * Cleared and refilled on the jobRunnable thread. The selection dialog and onItemClick read it
	 * after GET_JOB_SUCCESS.
	 */
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	private ImageView back;
	private TextView title;
	/**
	 * The selection dialog currently shown, replaced each time selectJobDialog runs. It stays null
	 * until the first job list loads, which is why onItemClick checks it.
	 */
	private static Dialog jobDialog;
	private EditText linkman;
	private EditText linktel;
	private EditText ivTime;
	private EditText ivAddress;
	private EditText ivMark;
	private Button invite;
	private TextView jobName;
	/**
	 * Id of the chosen position. It stays null until a job is picked, and saveRunnable sends it as
	 * it stands.
	 */
	private String jobid;
	private String jobname;
	private Button cancel;
	/**
	 * Result code of the last invite request, written by saveRunnable before it posts
	 * INVITI_SUCCESS and read only in that handler case.
	 */
	private int error;
	private LinearLayout ll_position;
	/**
	 * Message codes shared between the worker runnables and handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOUSER = 2;
	protected static final int GET_JOB_SUCCESS = 3;
	protected static final int NOLIST = 4;
	protected static final int INVITI_SUCCESS = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			// The fetch starts before initView runs. setPreValue touches the fields only through
			// handler, which cannot run until onCreate has returned.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化控件及设置监听
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.title);
		title.setText("面试邀请");
		ll_position = (LinearLayout) findViewById(R.id.ll_position);
		// Tapping the position row loads the company's positions and then offers them for
		// selection.
		ll_position.setOnClickListener(instance);
		jobName = (TextView) findViewById(R.id.position_name);
		linkman = (EditText) findViewById(R.id.linkman);
		linktel = (EditText) findViewById(R.id.linktel);
		ivTime = (EditText) findViewById(R.id.interview_time);
		ivAddress = (EditText) findViewById(R.id.interview_address);
		ivMark = (EditText) findViewById(R.id.interview_mark);
		invite = (Button) findViewById(R.id.invite);
		invite.setOnClickListener(instance);	
	}



	// 获取企业的联系信息，用于预填邀请表单
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// 请求的URL
				HttpClient client = app.getHttpClient();
				String url = app.url;
				url += "?m=member&c=resume&a=getattr";
				HttpPost hPost = new HttpPost(url);

				// 请求的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The login fields are read from the loginstate preferences, and missing strings
				// default to empty.
				SharedPreferences preference = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				String key = preference.getString("key", "CHANGEME");
				// 密钥
				String pa = DES2.encode(key, key);
				params.add(new BasicNameValuePair("safekey", pa));
				// 用户名
				String desname = preference.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				// 用户名
				String uname = preference.getString("username", "");
				params.add(new BasicNameValuePair("username", uname));
				// 密码
				String pwd = preference.getString("desword", "");
				params.add(new BasicNameValuePair("desword", pwd));
				// 用户id
				String uid = preference.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));

				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse response = client.execute(hPost);

				int httpcode = response.getStatusLine().getStatusCode();

				if (httpcode == 200) {
					HttpEntity entity = response.getEntity();

					String jsonStr = EntityUtils.toString(entity);

					JSONObject jsonObject = new JSONObject(jsonStr);

					// 获取提示信息
					String cname = jsonObject.optString("uname");
					// A uname of 未登录 (not logged in) is reported as NOUSER, and no contact data is
					// read.
					if (cname.equals("未登录")) {
						handler.sendEmptyMessage(NOUSER);
					} else {
						// cAttribute is fully built before SUCCESS is sent, so setPreValue never
						// sees a half-filled object.
						cAttribute = new CompanyAttribute();
						String contact = jsonObject.optString("contact");
						String telephone = jsonObject.optString("telephone");
						String email = jsonObject.optString("email");
						String address = jsonObject.optString("address");
						cAttribute.setName(cname);
						cAttribute.setEmail(email);
						cAttribute.setLinkman(contact);
						cAttribute.setLinktel(telephone);
						cAttribute.setAddress(address);
						handler.sendEmptyMessage(SUCCESS);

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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case NOUSER:
				Toast.makeText(instance, "没有此用户", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			// An empty list shows a toast instead of an empty dialog. Otherwise the dialog is
			// built from the jobList that jobRunnable just filled.
			case GET_JOB_SUCCESS:
				if (jobList.size() == 0) {
					Toast.makeText(instance, "您还没有招聘职位", Toast.LENGTH_LONG).show();
				}else{
					selectJobDialog();
				}
				break;
			case SUCCESS:
				setPreValue();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case NOLIST:
				Toast.makeText(instance, "您还没有招聘职位", Toast.LENGTH_LONG).show();
				break;
			case INVITI_SUCCESS:
				// Each known code from 1 through 6 shows its toast and finishes the activity,
				// failures included, so the form is closed. Any other code, such as 0 from optInt
				// when error is missing, shows nothing and leaves the form open.
				switch (error) {
				case 1:
					Toast.makeText(instance, "邀请成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 2:
					Toast.makeText(instance, "邀请失败", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 3:
					Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 4:
					Toast.makeText(instance, "您不是企业用户", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 5:
					Toast.makeText(instance, "积分不足", Toast.LENGTH_LONG).show();
					finish();
					break;
				case 6:
					Toast.makeText(instance, "已邀请，不能重复邀请", Toast.LENGTH_LONG)
							.show();
					finish();
					break;
				}
				break;
			}
		};

	};

	/**
	 * A field is overwritten only when the fetched value is non-null and non-empty, so empty
	 * server values keep the layout's own text. For example, an empty telephone leaves linktel
	 * untouched.
	 */
	protected void setPreValue() {
		if(cAttribute.getLinkman()!=null&&!cAttribute.getLinkman().equals("")){
			linkman.setText(cAttribute.getLinkman());
		}
		if(cAttribute.getLinktel()!=null&&!cAttribute.getLinktel().equals("")){
			linktel.setText(cAttribute.getLinktel());
		}
		if(cAttribute.getAddress()!=null&&!cAttribute.getAddress().equals("")){
			ivAddress.setText(cAttribute.getAddress());
		}
	}

	// 选择对话框
	protected void selectJobDialog() {
		LayoutInflater inflater = getLayoutInflater();
		// 获取对话框布局
		View mView = inflater.inflate(R.layout.job_select, null);
		jobDialog = new Dialog(instance, R.style.ResumeDialog);
		ListView listView = (ListView) mView
				.findViewById(R.id.job_select_listview);
		cancel = (Button) mView.findViewById(R.id.cancel);
		cancel.setOnClickListener(instance);
		listView.setAdapter(new JobSelectAdapter(jobList, instance));
		listView.setOnItemClickListener(instance);
		jobDialog.setContentView(mView, new LinearLayout.LayoutParams(

				-201,

				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		jobDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.ll_position:
			// Each tap starts a new fetch, and the dialog opens only when that fetch returns a
			// non-empty list.
			new Thread(jobRunnable).start();
			break;
		case R.id.invite:
			// The invite is sent with whatever the fields hold, since no field is checked here.
			new Thread(saveRunnable).start();
			break;
		// The cancel button belongs to the selection dialog, so this case only runs after
		// selectJobDialog has set jobDialog.
		case R.id.cancel:
			jobDialog.cancel();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The activity is also the item listener for the dialog's list, so a pick is taken only
		// while that dialog is showing. position indexes jobList, the list the dialog's adapter
		// was built on.
		if (jobDialog != null) {
			if (jobDialog.isShowing()) {
				jobid = jobList.get(position).getId();
				jobname = jobList.get(position).getName();
				jobName.setText(jobname);
				jobDialog.cancel();
			}
		}
	}

	// 获取招聘职位列表
	Runnable jobRunnable = new Runnable() {

		public void run() {
			try {
				// 请求URL
				HttpClient client = app.getHttpClient();
				String url = app.url;
				url += "?m=resume&c=post";
				HttpPost hPost = new HttpPost(url);

				// 请求的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences preference = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				// 密钥
				String key = preference.getString("key", "CHANGEME");
				String pa = DES2.encode(key, key);
				params.add(new BasicNameValuePair("safekey", pa));
				// 用户名
				String desname = preference.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				// 密码
				String pwd = preference.getString("desword", "");
				params.add(new BasicNameValuePair("desword", pwd));
				// 用户名
				String uname = preference.getString("username", "");
				params.add(new BasicNameValuePair("username", uname));
				// 企业id
				String eid = preference.getString("uid", "");
				// The stored uid is sent here under the name eid.
				params.add(new BasicNameValuePair("eid", eid));

				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(hPost);
				int httpcode = response.getStatusLine().getStatusCode();
				if (httpcode == 200) {
					// JSON字符串
					HttpEntity entity = response.getEntity();
					String jsonStr = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(jsonStr);
					// 获取对提示信息
					String error = jsonObject.optString("error");
					// An error of -1 means the company has no positions. jobList is then left as
					// it was, and a toast is shown.
					if (error.equals("-1")) {
						handler.sendEmptyMessage(NOLIST);
					} else {
						// 岗位信息列表
						JSONArray jsonArray = jsonObject.optJSONArray("job");
						JobInfo info;
						int jsonLen = jsonArray.length();
						// jobList is cleared right before refilling, so each fetch replaces
						// entries rather than appending them. If the job array is missing, the
						// length call throws and FAIL follows.
						jobList.clear();
						for (int i = 0; i < jsonLen; i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String id = object.optString("id");
							// 岗位名称
							String jname = object.optString("name");
							info = new JobInfo();
							info.setId(id);
							info.setName(jname);
							jobList.add(info);
						}

						handler.sendEmptyMessage(GET_JOB_SUCCESS);
					}

				} else {
					handler.sendEmptyMessage(FAIL);
					pro.cancel();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				pro.cancel();
				e.printStackTrace();
			}
		}
	};

	// 发送面试邀请
	Runnable saveRunnable = new Runnable() {
		public void run() {
			try {
				// 请求URL
				HttpClient client = app.getHttpClient();
				String url = app.url;
				url += "?m=resume&c=invite";
				HttpPost hPost = new HttpPost(url);

				// 请求的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences preference = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				// 密钥
				String key = "CHANGEME";
				String pa = DES2.encode(key, key);
				params.add(new BasicNameValuePair("safekey", pa));
				// 用户名
				String desname = preference.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				// 密码
				String pwd = preference.getString("desword", "");
				params.add(new BasicNameValuePair("desword", pwd));
				// 用户名
				String uname = preference.getString("username", "");
				params.add(new BasicNameValuePair("username", uname));
				// 企业id
				String eid = getIntent().getStringExtra("eid");
				params.add(new BasicNameValuePair("eid", eid));
				// 企业uid 
				String uid = preference.getString("uid", "");
				params.add(new BasicNameValuePair("uid",uid));
				// 被邀请人的 id
				String userid = getIntent().getStringExtra("uid");
				params.add(new BasicNameValuePair("userid",userid));
				// 邀请面试备注 
				String content = ivMark.getText().toString().trim();
				params.add(new BasicNameValuePair("content", content));
				// 邀请面试时间 
				String interviewTime = ivTime.getText().toString();
				params.add(new BasicNameValuePair("interviewTime", interviewTime));
				// 邀请面试地点 
				String interviewAddress = ivAddress.getText().toString();
				params.add(new BasicNameValuePair("interviewAddress", interviewAddress));
				// 面试联系人
				String linkman = InviteActivity.this.linkman.getText().toString().trim();
				params.add(new BasicNameValuePair("linkman", linkman));
				// 面试联系电话 
				String linktel  = InviteActivity.this.linktel .getText().toString().trim();
				params.add(new BasicNameValuePair("linktel", linktel));
				// 面试职位id
				params.add(new BasicNameValuePair("jobid", jobid));
				
				
				
				// jobid goes out as null when no position has been picked.
				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(hPost);
				int httpcode = response.getStatusLine().getStatusCode();
				if(httpcode == 200){
					//Json字符串
					HttpEntity entity = response.getEntity();
					String jsonStr = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(jsonStr);
					// optInt gives 0 when error is missing or not numeric. error is set before the
					// message is posted, so the handler reads this request's code.
					error = jsonObject.optInt("error");
					handler.sendEmptyMessage(INVITI_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
}
