/*
 * Lists the education entries of one resume, picked by the "eid" extra, and lets the user add,
 * edit or delete them. runnable fetches the entries on a worker thread at creation and on every
 * restart, such as coming back from EduExp; handler then moves them into eduList on the main
 * thread. Tapping a row copies its fields into the edu_* fields and opens a dialog. Editing
 * launches EduExp with those fields as extras. Deleting runs deleteRunnable, and on success
 * handler starts runnable again to reload. The progress dialog pro is shown before each request
 * and cancelled by handler.
 */
package com.belrevik.npwjob.createresume;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeEduInfo;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class EduExpList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and used as the Context, click listener and item listener.
	 */
	private static EduExpList instance;
	private ImageView back;
	private TextView title;
	private LinearLayout add;
	private TextView tv_add;
	MyApplication app;
	/**
	 * Backing list of the adapter; only handler changes it, on the main thread, refilling it whole
	 * after each successful load.
	 */
	List<ResumeEduInfo> eduList = new ArrayList<ResumeEduInfo>();
	private ListView eduListView;
	private SkillSimpleAdapter myAdapter;
	protected String docBody;
	private CustomProgressDialog pro;
	/**
	 * Delete result code. deleteRunnable writes it before posting DELETESUCCESS, and handler acts
	 * on 1, 2 and 3.
	 */
	private int error;
	/**
	 * Message codes for handler; DELETESUCCESS carries its result through error rather than inside
	 * the message.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETESUCCESS = 4;
	/**
	 * Fields of the row last tapped. The dialog buttons and deleteRunnable read them after
	 * onItemClick returns.
	 */
	private String edu_id;
	private String edu_name;
	private String edu_sdate;
	private String edu_edate;
	private String edu_specialty;
	private String edu_duty;
	private String edu_education;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			// The load starts before initView, but handler runs on the main thread only after
			// onCreate returns, so the list view already exists when results arrive.
			pro.setMessage("加载中，请稍后").show();
			new Thread(runnable).start();
			initView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			title = (TextView) findViewById(R.id.tv_title);
			// The header text comes from the caller's "title" extra.
			title.setText(getIntent().getStringExtra("title"));

			eduListView = (ListView) findViewById(R.id.optionList);

			add = (LinearLayout) findViewById(R.id.add);
			add.setOnClickListener(instance);
			tv_add = (TextView) findViewById(R.id.addtext);
			tv_add.setText("添加教育经历");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Runs when the activity returns to the front, e.g. after EduExp finishes, so the list
			// is fetched again under a new progress dialog.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes eduList directly, because the adapter presents eduList in order.
		edu_id = eduList.get(position).getId();
		edu_name = eduList.get(position).getName();
		edu_sdate = eduList.get(position).getSdate();
		edu_edate = eduList.get(position).getEdate();
		edu_specialty = eduList.get(position).getSpecialty();
		edu_duty = eduList.get(position).getTitle();
		edu_education = eduList.get(position).getEducation();
		dialogShow();
	}

	private void dialogShow() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		// Edit passes every field of the tapped row plus this screen's eid; the non-empty id makes
		// EduExp prefill its form.
		builder.setPositiveButton("修改教育经历",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(instance, EduExp.class);
						intent.putExtra("id", edu_id);
						intent.putExtra("name", edu_name);
						intent.putExtra("sdate", edu_sdate);
						intent.putExtra("edate", edu_edate);
						intent.putExtra("specialty", edu_specialty);
						intent.putExtra("title", edu_duty);
						intent.putExtra("education", edu_education);
						intent.putExtra("eid", getIntent().getStringExtra("eid"));
						startActivity(intent);
					}
				});
		builder.setNegativeButton("删除教育经历",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reuses pro for the delete; after a successful delete it stays up until
						// the reload that follows closes it.
						pro.setMessage("删除中，请稍候").show();
						new Thread(deleteRunnable).start();
					}
				});
		builder.setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Adapter over eduList that shows only each entry's name in the listnameinfo layout.
	 */
	public class SkillSimpleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eduList.size();
		}

		@Override
		public Object getItem(int position) {
			return eduList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder vh;
				// A recycled row already holds its ViewHolder in its tag, so the name view is
				// looked up only once per inflated row.
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo, null);
					vh.title = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				vh.title.setText(eduList.get(position).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A new adapter is made for every message, but only the SUCCESS branch attaches it
				// to the list view.
				myAdapter = new SkillSimpleAdapter();
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// eduList is cleared and refilled in place, because the adapter reads this
					// field for every call.
					eduList.clear();
					eduList.addAll((List<ResumeEduInfo>) msg.obj);
					eduListView.setAdapter(myAdapter);
					if (pro.isShowing()) {
						pro.cancel();
					}
					// The item listener is attached only after a successful load, so rows can't be
					// tapped before data exists.
					eduListView.setOnItemClickListener(instance);
					break;
				case NOTFIND:
					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELETESUCCESS:
					// Code 1 means the entry was deleted; runnable reloads the list, and its
					// SUCCESS closes the dialog. Codes 2 and 3 show a toast and close the dialog
					// here.
					switch (error) {
					case 1:
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "删除失败，请重试",
								Toast.LENGTH_SHORT).show();
						if (pro.isShowing()) {
							pro.cancel();
						}
						break;
					case 3:
						Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT)
								.show();
						if (pro.isShowing()) {
							pro.cancel();
						}
						break;
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://jobs.example/api/app/index.php" + "?c=del_resume";
				HttpPost httpPost = new HttpPost(url);

				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Sends the tapped row's id with table "edu" and the login values from
				// "loginstate"; missing values are sent as empty strings.
				nameValuePairs.add(new BasicNameValuePair("id", edu_id));
				String table = "edu";
				nameValuePairs.add(new BasicNameValuePair("table", table));
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				String safeKey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				nameValuePairs.add(new BasicNameValuePair("safekey", safeKey));
				String desname = sharedPreferences.getString("desname", "");
				nameValuePairs.add(new BasicNameValuePair("desname", desname));
				String username = sharedPreferences.getString("username", "");
				nameValuePairs.add(new BasicNameValuePair("username", username));
				String desword = sharedPreferences.getString("desword", "");
				nameValuePairs.add(new BasicNameValuePair("desword", desword));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = response.getEntity();
					String doc = EntityUtils.toString(httpEntity);
					JSONObject object = new JSONObject(doc);
					// optString yields "" for a missing "error", and parseInt of that throws, so
					// such a reply ends in FAIL.
					error = Integer.parseInt(object.optString("error"));
					handler.sendEmptyMessage(DELETESUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://jobs.example/api/app/index.php" + "?c=eduexp";
				HttpPost httpPost = new HttpPost(url);

				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				String safeKey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				nameValuePairs.add(new BasicNameValuePair("safekey", safeKey));
				String desname = sharedPreferences.getString("desname", "");
				nameValuePairs.add(new BasicNameValuePair("desname", desname));
				String username = sharedPreferences.getString("username", "");
				nameValuePairs.add(new BasicNameValuePair("username", username));
				String desword = sharedPreferences.getString("desword", "");
				nameValuePairs.add(new BasicNameValuePair("desword", desword));

				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				// The eid from the launching intent selects which resume's entries come back.
				nameValuePairs.add(new BasicNameValuePair("eid", getIntent().getStringExtra("eid")));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = response.getEntity();
					docBody = EntityUtils.toString(httpEntity);
					JSONObject jb = new JSONObject(docBody);
					// Code 1 carries the "edu" array; any other code is reported as NOTFIND.
					int error = Integer.parseInt(jb.optString("error"));
					if (error == 1) {
						JSONArray array = jb.optJSONArray("edu");
						List<ResumeEduInfo> list = new ArrayList<ResumeEduInfo>();
						// If "edu" is absent, optJSONArray returns null, array.length() throws,
						// and the catch sends FAIL. An empty array gives an empty list and
						// SUCCESS.
						for (int i = 0; i < array.length(); i++) {
							// optString returns "" for any missing key, so an entry is built even
							// from a partial object.
							JSONObject job = array.optJSONObject(i);
							ResumeEduInfo eduInfo = new ResumeEduInfo();
							eduInfo.setId(job.optString("id"));
							eduInfo.setName(job.optString("name"));
							eduInfo.setSdate(job.optString("sdate"));
							eduInfo.setEdate(job.optString("edate"));
							eduInfo.setSpecialty(job.optString("specialty"));
							eduInfo.setTitle(job.optString("title"));
							eduInfo.setEducation(job.optString("education"));
							list.add(eduInfo);
						}
						// The parsed list travels as msg.obj, so eduList itself is touched only on
						// the main thread.
						handler.obtainMessage(SUCCESS, list).sendToTarget();
					} else {
						handler.sendEmptyMessage(NOTFIND);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.add:
				// Add opens EduExp with only the eid, so its form starts blank.
				Intent intent = new Intent(instance, EduExp.class);
				intent.putExtra("eid", getIntent().getStringExtra("eid"));
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
