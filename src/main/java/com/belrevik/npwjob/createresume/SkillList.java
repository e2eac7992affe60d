/*
 * Shows the skill entries of one resume, picked by the "eid" intent extra, and lets the user add,
 * edit or delete them. A worker thread posts eid to the skillinfo endpoint, parses the JSON array
 * into ResumeSkillInfo objects and passes the list to the main-thread handler, which replaces
 * skillList and rebinds the list view. Tapping a row copies its id, name and longtime into fields
 * that the select dialog then uses, either to open Skill with those values or to run
 * deleteRunnable. A delete answered with code 1 reloads the list, and onRestart reloads it as
 * well. The progress dialog is shown before each request and cancelled by the handler.
 */
package com.belrevik.npwjob.createresume;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.belrevik.npwjob.resume.ResumeSkillInfo;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;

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

public class SkillList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back;
	private TextView title;
	private ListView skillListView;
	/**
	 * Message codes the handler switches on; the runnables in this class send SUCCESS, FAIL and
	 * DELETESUCCESS.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETESUCCESS = 4;
	private LinearLayout add;
	private TextView tv_add;
	/**
	 * Snapshot of the tapped row, set in onItemClick and read later by the dialog's edit button
	 * and by deleteRunnable on its own thread.
	 */
	private String skill_id;
	private String skill_name;
	private String skill_longtime;
	/**
	 * Created again in onCreate and onRestart; each request shows it and the handler cancels it
	 * when the result arrives.
	 */
	private CustomProgressDialog pro;
	protected String docBody;
	/**
	 * Points at the most recently created SkillList and is used as the Context and click listener
	 * throughout.
	 */
	private static SkillList instance;
	MyApplication app;
	/**
	 * Backing data for SkillSimpleAdapter; it is changed only inside the handler on the main
	 * thread.
	 */
	List<ResumeSkillInfo> skillList = new ArrayList<ResumeSkillInfo>();
	/**
	 * Result code of the last delete, written by deleteRunnable before it posts DELETESUCCESS: 1
	 * reloads the list, 2 and 3 show a toast, and any other value matches no case.
	 */
	private int error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			// The request can start before initView because its result is delivered through the
			// main-thread handler, which cannot run until onCreate has returned and skillListView
			// is set.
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
			title.setText(getIntent().getStringExtra("title"));// 从上个页面传过来的标题内容

			skillListView = (ListView) findViewById(R.id.optionList);
			add = (LinearLayout) findViewById(R.id.add);
			add.setOnClickListener(instance);
			tv_add = (TextView) findViewById(R.id.addtext);
			tv_add.setText("添加技能");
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
			case R.id.add:
				// Opens Skill with only eid and no id, unlike the edit path in dialogShow, which
				// also passes the entry's id and values.
				Intent it_add = new Intent(instance, Skill.class);
				it_add.putExtra("eid", getIntent().getStringExtra("eid"));
				startActivity(it_add);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs when the activity comes back from being stopped, for example on return from Skill, so
	 * added or edited entries are fetched again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try{
			switch (msg.what) {
			case SUCCESS:
				// The list is cleared before adding so that a reload replaces the entries instead
				// of appending duplicates. A fresh adapter is bound each time, and rows become
				// clickable only after the first successful load.
				skillList.clear();
				skillList.addAll((List<ResumeSkillInfo>) msg.obj);
				skillListView.setAdapter(new SkillSimpleAdapter());
				if(pro.isShowing()){
					pro.cancel();
				}
				skillListView.setOnItemClickListener(instance);
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case PARAMERROR:
				Toast.makeText(instance, "ID参数出错", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case NOTFIND:
				Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case DELETESUCCESS:
				switch (error) {
				case 1:
					// The progress dialog shown by the delete button stays up during the reload,
					// and the SUCCESS branch cancels it.
					new Thread(runnable).start();
					break;

				case 2:
					Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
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
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				// The c query parameter selects the endpoint; eid goes in the form-encoded body.
				String httpurl = app.appDir + "?c=skillinfo";
				HttpPost post = new HttpPost(httpurl);

				SharedPreferences sp = getSharedPreferences("resumeid", 0);
				String id = getIntent().getStringExtra("eid");

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("eid", id));
				System.out.println("技能URL:"+httpurl+"===="+"技能提交信息" + pairs.toString());
				post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				HttpResponse response = client.execute(post);
				// A non-200 status sends FAIL. A body that is not a JSON array throws, and the
				// catch block sends FAIL as well.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONArray jsonArray = new JSONArray(json);
					List<ResumeSkillInfo> list = new ArrayList<ResumeSkillInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// optJSONObject yields null for an element that is not an object; the next
						// line then throws, and the whole load ends in FAIL.
						JSONObject subObject = jsonArray.optJSONObject(i);
						ResumeSkillInfo rei = new ResumeSkillInfo();
						// optString returns an empty string for a missing key, so absent fields
						// become "" instead of failing the parse.
						rei.setId(subObject.optString("id"));
						rei.setName(subObject.optString("name"));
						rei.setLongtime(subObject.optString("longtime"));
						list.add(rei);
					}
					handler.obtainMessage(SUCCESS, list).sendToTarget();
				} else if (response.getStatusLine().getStatusCode() != 200) {
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes skillList directly, because the adapter shows that list in order.
		skill_id = skillList.get(position).getId().toString().trim();
		skill_name = skillList.get(position).getName().toString().trim();
		skill_longtime = skillList.get(position).getLongtime().toString()
				.trim();
		dialogShow();
	}
	/**
	 * Offers three buttons for the row stored in skill_id, skill_name and skill_longtime: edit,
	 * delete and cancel.
	 */
	private void dialogShow() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("修改技能",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(instance, Skill.class);
						intent.putExtra("id", skill_id);
						intent.putExtra("eid", getIntent()
								.getStringExtra("eid"));
						intent.putExtra("name", skill_name);
						intent.putExtra("longtime", skill_longtime);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("删除技能",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reuses the dialog made in onCreate or onRestart; the handler closes it
						// after the delete result, or after the reload when the delete succeeds.
						pro.setMessage("删除中，请稍候").show();
						new Thread(deleteRunnable).start();
					}
				});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Posts the row id with table "skill" to the del_resume endpoint, together with uid and the
	 * desname, username and desword values from the "loginstate" preferences. Missing preferences
	 * are sent as empty strings.
	 */
	Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String httpUrl = app.appDir + "?c=del_resume";
				HttpPost post = new HttpPost(httpUrl);
				SharedPreferences sp = getSharedPreferences("loginstate", 0);
				String uid = sp.getString("uid", "");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("id", skill_id));
				pairs.add(new BasicNameValuePair("table", "skill"));
				pairs.add(new BasicNameValuePair("uid", uid));
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				pairs.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				pairs.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				pairs.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				pairs.add(new BasicNameValuePair("desword", desword));
				// credentials are not logged
				System.out.println("删除简历提交信息：" + skill_id);
				post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					Log.i("删除结果", json);
					JSONObject jsonObject = new JSONObject(json);
					// If "error" is missing, optString gives "" and parseInt throws
					// NumberFormatException, so the catch sends FAIL instead of DELETESUCCESS.
					error = Integer.parseInt(jsonObject.optString("error"));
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

	/**
	 * Shows one TextView per entry, filled with the entry's name.
	 */
	public class SkillSimpleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return skillList.size();
		}

		@Override
		public Object getItem(int position) {
			return skillList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, which matches the index onItemClick uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a
				// row is first inflated.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo,
							null);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.name.setText(skillList.get(position).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}

	}

}
