/*
 * Shows the training-experience entries of one resume and lets the user edit or delete them.
 * onCreate and onRestart start runnable on a background thread, which hands the entries parsed
 * from the server's "training" array to handler. handler swaps them into trainList, which
 * SkillSimpleAdapter shows as names. Tapping an entry copies its fields into the train_* fields
 * and opens a dialog: editing passes them to TrainExp, while deleting runs deleteRunnable with
 * train_id. handler reads the delete result from the shared error field and answers by reloading
 * the list. The resume is named by the "eid" extra this activity was started with.
 */
package com.belrevik.npwjob.createresume;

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
import com.belrevik.npwjob.resume.ResumeTrainInfo;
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

public class TrainExpList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Values of Message.what that the worker threads send to handler; DELETESUCCESS only means the
	 * delete request got an HTTP 200, and the error field then decides what happened.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private static TrainExpList instance;
	protected static final int NOTFIND = 2;
	private ImageView back;
	private ListView trainListView;
	private TextView title, tv_add;
	/**
	 * Backing list for SkillSimpleAdapter, changed only on the main thread; the worker builds a
	 * separate list and hands it over in a message.
	 */
	List<ResumeTrainInfo> trainList = new ArrayList<ResumeTrainInfo>();
	MyApplication app;
	private CustomProgressDialog pro;
	protected String docBody;
	protected static final int PARAMERROR = 3;
	/**
	 * Fields of the entry last tapped in onItemClick, read later by the dialog's edit button and,
	 * for train_id, by deleteRunnable.
	 */
	private String train_id;
	private String train_name;
	private String train_sdate;
	private String train_edate;
	private String train_total;
	private String train_content;
	private LinearLayout add;
	/**
	 * Server result code from the latest fetch or delete, written on a worker thread and read by
	 * handler for DELETESUCCESS; after a delete, 1 means deleted, 2 failed and 3 bad parameters.
	 */
	private int error;
	protected static final int DELETESUCCESS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		
		try {
			// instance is set first because the progress dialog and initView use it as context and
			// listener.
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			// The fetch blocks on HTTP, so it runs off the main thread and reports back only
			// through handler.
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
			title.setText(getIntent().getStringExtra("title"));
			trainListView = (ListView) findViewById(R.id.optionList);
			add = (LinearLayout) findViewById(R.id.add);
			add.setOnClickListener(instance);
			tv_add = (TextView) findViewById(R.id.addtext);
			tv_add.setText("添加培训经历");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the list and tells the current adapter, if one is set yet, so the ListView shows no
	 * stale rows while a reload runs.
	 */
	private void clearTrainList() {
		trainList.clear();
		if (trainListView.getAdapter() != null) {
			((BaseAdapter) trainListView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			pro.setMessage("加载中，请稍候").show();
			clearTrainList();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the login values from the "loginstate" preferences plus uid and eid to the
	 * resume_add/train endpoint. A status other than 200 or any exception, including a missing or
	 * non-numeric "error", sends FAIL. Error 2 sends NOTFIND. Any other code requires a "training"
	 * array and sends SUCCESS with a new list of ResumeTrainInfo.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.index+"?c=resume_add&a=train";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences sp = getSharedPreferences("loginstate", 0);
				// uid falls back to an empty string when no login was stored.
				String uid = sp.getString("uid", "");
				String eid = getIntent().getStringExtra("eid");
				// safekey is made by DES2 from a fixed string, so it is identical on every
				// request.
				String safekey = DES2.encode("YOUR_SAFEKEY", "YOUR_SAFEKEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("eid", eid));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					docBody = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(docBody);
					String tempError = json.optString("error");
					error = Integer.parseInt(tempError);
					if (error != 2) {
						JSONArray array = json.getJSONArray("training");
						List<ResumeTrainInfo> list = new ArrayList<ResumeTrainInfo>();

						for (int i = 0; i < array.length(); i++) {
							// Each element must hold id, name, sdate, edate, title and content;
							// getString throws on a missing key, which ends the whole fetch as
							// FAIL.
							JSONObject temp = (JSONObject) array.opt(i);
							ResumeTrainInfo trainInfo = new ResumeTrainInfo();
							trainInfo.setId(temp.getString("id"));
							trainInfo.setName(temp.getString("name"));
							trainInfo.setSdate(temp.getString("sdate"));
							trainInfo.setEdate(temp.getString("edate"));
							trainInfo.setTitle(temp.getString("title"));
							trainInfo.setContent(temp.getString("content"));
							list.add(trainInfo);
						}
						// The list travels in msg.obj so trainList itself is only changed on the
						// main thread.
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
		}
	};
	/**
	 * Built during construction on the main thread, so its messages run there and it is the only
	 * place the UI reacts to the worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					trainList.clear();
					trainList.addAll((List<ResumeTrainInfo>) msg.obj);
					// A fresh adapter is set on each successful load, and the item listener is
					// attached only here, so taps work once a load has succeeded.
					trainListView.setAdapter(new SkillSimpleAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					trainListView.setOnItemClickListener(instance);
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOTFIND:
					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// After a delete, code 1 starts a new fetch while the progress dialog stays up;
				// that fetch's SUCCESS, FAIL or NOTFIND closes it.
				case DELETESUCCESS:
					switch (error) {
					case 1:
						clearTrainList();
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT)
								.show();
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
					default:
						break;
					}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Shows only each entry's name and reads trainList directly, so the list must change on the
	 * main thread followed by notifyDataSetChanged or a new adapter.
	 */
	public class SkillSimpleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return trainList.size();
		}

		@Override
		public Object getItem(int position) {
			return trainList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, because the list is replaced as a whole on each load.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder = null;
				// Rows are recycled: a new row inflates listnameinfo and keeps its name TextView
				// in a ViewHolder tag, a reused row takes it back from the tag, sparing a
				// findViewById per row.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo,
							null);
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.name);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setText(trainList.get(position).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped entry's fields are copied now because trainList can be cleared and refilled
		// before a dialog button is pressed.
		train_id = trainList.get(position).getId();
		train_name = trainList.get(position).getName();
		train_sdate = trainList.get(position).getSdate();
		train_edate = trainList.get(position).getEdate();
		// The entry's title is kept in train_total and sent to TrainExp as the "title" extra.
		train_total = trainList.get(position).getTitle();
		train_content = trainList.get(position).getContent();
		dialogShow();

	}

	/**
	 * Three buttons: edit opens TrainExp with the cached fields and the resume's eid, delete shows
	 * the progress dialog and starts deleteRunnable, cancel only closes the dialog.
	 */
	private void dialogShow() {
		SelectDialog.Builder dialog = new SelectDialog.Builder(
				TrainExpList.this);
		dialog.setPositiveButton("修改培训经历",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(instance,
								TrainExp.class);
						intent.putExtra("id", train_id);
						intent.putExtra("name", train_name);
						intent.putExtra("sdate", train_sdate);
						intent.putExtra("edate", train_edate);
						intent.putExtra("title", train_total);
						intent.putExtra("content", train_content);
						intent.putExtra("eid", getIntent().getStringExtra("eid"));
						startActivity(intent);
					};
				});
		dialog.setNegativeButton("删除培训经历",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						pro.setMessage("删除中，请稍候").show();
						new Thread(deleteRunnable).start();
					}
				});
		dialog.setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	/**
	 * Asks the del_resume endpoint to delete row train_id from the "training" table, with the same
	 * login values as the fetch. On HTTP 200 it stores the numeric "error" and sends
	 * DELETESUCCESS. Other statuses, or a body whose error is not a number, send FAIL.
	 */
	Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.index + "?c=del_resume";
				HttpPost post = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate", 0);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("id", train_id));
		        String table = "training";
		        params.add(new BasicNameValuePair("table", table));
		        String uid = sp.getString("uid", "");
		        params.add(new BasicNameValuePair("uid", uid));
		        String safekey = DES2.encode("YOUR_SAFEKEY", "YOUR_SAFEKEY");
		        params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String body = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(body);
					error = Integer.parseInt(json.optString("error"));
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

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.add:
				Intent intent = new Intent(instance, TrainExp.class);
				intent.putExtra("eid", getIntent().getStringExtra("eid"));
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
