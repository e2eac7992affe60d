/*
 * Shows the work-experience entries of one resume, identified by the intent extra "eid", and lets
 * the user add, edit or delete them. A background thread runs the load runnable, which posts the
 * request and passes the parsed entries to the handler. The handler runs on the UI thread: it
 * copies the entries into workList, sets a fresh adapter and dismisses the progress dialog.
 * Tapping an entry copies its fields into the work_* fields and opens a dialog whose buttons
 * either start WorkExp for editing or run deleteRunnable. The delete result returns through the
 * shared error field and a DELETESUCCESS message, and onRestart reloads so the list reflects
 * changes made in WorkExp.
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
import com.belrevik.npwjob.resume.ResumeWorkInfo;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkExpList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Static reference set in onCreate and used as the Context and listener in callbacks and inner
	 * classes; it points at the most recently created instance.
	 */
	private static WorkExpList instance;
	private ImageView back;
	private TextView title, tv_add;
	private ListView workListView;
	private LinearLayout add;
	/**
	 * Written only by the handler on the UI thread; the adapter and onItemClick index into it by
	 * list position.
	 */
	List<ResumeWorkInfo> workList = new ArrayList<ResumeWorkInfo>();
	/**
	 * SUCCESS, NOTFIND and PARAMERROR correspond to the server's error values 1, 2 and 3 in the
	 * load request. FAIL covers any other value, non-200 responses and exceptions.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	/**
	 * Sent after any HTTP 200 delete response, whatever the server reported; the handler reads the
	 * actual outcome from the error field.
	 */
	protected static final int DELETESUCCESS = 4;
	MyApplication app;
	private CustomProgressDialog pro;
	protected String docBody;
	/**
	 * Hold the fields of the last tapped entry, set by onItemClick and read later by the dialog
	 * buttons and by deleteRunnable on its worker thread.
	 */
	private String work_id, work_name, work_sdate, work_edate, work_post,
			work_content ,work_belongin;
	/**
	 * Server result code of the last delete request, written on the delete thread before
	 * DELETESUCCESS is sent, so the handler reads the new value.
	 */
	private int error;

	/**
	 * Starting the load thread before initView works because handler messages are processed on the
	 * UI thread only after onCreate returns, and by then workListView has been assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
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
			// The screen title comes from the caller through the "title" extra.
			title.setText(getIntent().getStringExtra("title"));
			workListView = (ListView) findViewById(R.id.optionList);
			add = (LinearLayout) findViewById(R.id.add);
			add.setOnClickListener(instance);
			tv_add = (TextView) findViewById(R.id.addtext);
			tv_add.setText("添加工作经历");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.add:
				Intent intent = new Intent(instance, WorkExp.class);
				// Only eid is passed here, while the edit path in dialogShow also passes the
				// entry's id and fields.
				intent.putExtra("eid", getIntent().getStringExtra("eid"));
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts eid, uid and the stored login values from the "loginstate" preferences as a UTF-8
	 * form. It parses the JSON "error" string as an int and maps it to a message code. A missing
	 * or non-numeric "error" makes optString return "" or text, parseInt throws, and the catch
	 * sends FAIL.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			HttpClient client;
			HttpPost request;
			HttpResponse response;
			HttpEntity entity;
			try {
				client = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php" + "?c=master&m=resume&a=get_work";
				request = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("eid", getIntent()
						.getStringExtra("eid")));
				parameters.add(new BasicNameValuePair("uid", uid));
				String safekey = DES2.encode("CHANGEME", "CHANGEME");
				parameters.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				parameters.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				parameters.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				parameters.add(new BasicNameValuePair("desword", desword));
				request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();
					docBody = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(docBody);
					// This local shadows the error field, so a load never changes what the
					// DELETESUCCESS branch reads.
					int error = Integer.parseInt(json.optString("error"));
					switch (error) {
					case 1:
						List<ResumeWorkInfo> list = new ArrayList<ResumeWorkInfo>();
						// Each array element becomes one ResumeWorkInfo. optString turns a missing
						// key into "" rather than throwing, but a missing "work_list" array throws
						// and ends as FAIL.
						JSONArray jarray = json.getJSONArray("work_list");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject work = jarray.getJSONObject(i);
							ResumeWorkInfo workInfo = new ResumeWorkInfo();
							workInfo.setId(work.optString("id"));
							workInfo.setName(work.optString("name"));
							workInfo.setTitle(work.optString("title"));
							workInfo.setSdate(work.optString("sdate"));
							workInfo.setEdate(work.optString("edate"));
							workInfo.setContent(work.optString("content"));
							list.add(workInfo);
						}
						// The new list travels as msg.obj, so the worker thread never touches
						// workList itself.
						handler.obtainMessage(SUCCESS, list).sendToTarget();
						break;
					case 2:
						handler.sendEmptyMessage(NOTFIND);
						break;
					case 3:
						handler.sendEmptyMessage(PARAMERROR);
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
	 * Every branch that ends an operation cancels the progress dialog, except a successful delete.
	 * That branch starts a reload instead, and the dialog is cancelled when the reload's own
	 * message arrives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// Clears and refills the existing list rather than replacing it, because the
					// adapter reads the workList field directly.
					workList.clear();
					workList.addAll((List<ResumeWorkInfo>) msg.obj);
					workListView.setAdapter(new SkillSimpleAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					// Item clicks are enabled only after a successful load, so onItemClick always
					// indexes a populated list.
					workListView.setOnItemClickListener(instance);
					break;
				case NOTFIND:
					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case PARAMERROR:
					Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELETESUCCESS:
					// Example: the server answers a delete with "error":"1", so this case reloads
					// the list; an answer of "2" shows the delete-failed toast.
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
						Toast.makeText(instance, "参数错误，请重试",
								Toast.LENGTH_SHORT).show();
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
		}
	};

	/**
	 * Sends the id of the tapped entry with table "work" plus the same login values as the load
	 * request. Any HTTP 200 reply whose "error" parses as an int leads to DELETESUCCESS.
	 */
	Runnable deleteRunnable = new Runnable() {
		public void run() {
			HttpClient client;
			HttpPost request;
			HttpResponse response;
			HttpEntity entity;
			try {
				client = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php" + "?c=del_resume";
				request = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				parameters.add(new BasicNameValuePair("id", work_id));
				parameters.add(new BasicNameValuePair("table", "work"));
				parameters.add(new BasicNameValuePair("uid", uid));
				String safekey = DES2.encode("CHANGEME", "CHANGEME");
				parameters.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				parameters.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				parameters.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				parameters.add(new BasicNameValuePair("desword", desword));
				request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();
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

	/**
	 * One row per entry, showing only its name; getItemId returns the position itself.
	 */
	public class SkillSimpleAdapter extends BaseAdapter {
		class ViewHolder {
			TextView title;
		}

		public int getCount() {
			return workList.size();
		}

		public Object getItem(int position) {
			return workList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Inflates a row only when no recycled view is offered. The ViewHolder kept in the
				// tag avoids repeating findViewById on reused rows.
				if (view == null) {
					holder = new ViewHolder();
					view = View.inflate(instance, R.layout.listnameinfo, null);
					holder.title = (TextView) view.findViewById(R.id.name);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				holder.title.setText(workList.get(position).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Runs when the user comes back, for example from WorkExp after adding or editing, so the list
	 * is fetched again. A new progress dialog is created because the old one may already have been
	 * cancelled.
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

	/**
	 * Copies the entry's fields now, because the dialog callbacks and deleteRunnable read them
	 * later, after this method has returned.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		work_id = workList.get(position).getId();
		work_name = workList.get(position).getName();
		work_sdate = workList.get(position).getSdate();
		work_edate = workList.get(position).getEdate();
		work_post = workList.get(position).getTitle();
		work_content = workList.get(position).getContent();
		dialogShow();
	}

	/**
	 * The positive button edits, the negative button deletes and the neutral button only closes
	 * the dialog.
	 */
	private void dialogShow() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("修改工作经历",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(instance, WorkExp.class);
						intent.putExtra("id", work_id);
						intent.putExtra("name", work_name);
						intent.putExtra("sdate", work_sdate);
						intent.putExtra("edate", work_edate);
						intent.putExtra("title", work_post);
						intent.putExtra("content", work_content);
						intent.putExtra("eid", getIntent().getStringExtra("eid"));
						startActivity(intent);
					}
				});

		builder.setNegativeButton("删除工作经历",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reuses the progress dialog created in onCreate or onRestart; the handler
						// cancels it when the delete or the follow-up reload finishes.
						pro.setMessage("删除中，请稍候").show();
						new Thread(deleteRunnable).start();
					}
				});
		builder.setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
