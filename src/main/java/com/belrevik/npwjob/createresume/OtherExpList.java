/*
 * Lists the "other information" entries of one resume and lets the user add, edit or delete them.
 * The resume ID arrives as the "eid" extra. runnable fetches the entries on a background thread
 * and posts them to the main-thread handler, which refills otherList and sets a new adapter.
 * Tapping an entry copies its id, name and content into fields and opens a three-button dialog:
 * edit forwards these values to OtherExp, and delete runs deleteRunnable, whose result code comes
 * back through the error field. After a successful delete, and on every return to the screen
 * through onRestart, the list is cleared and fetched again, with the progress dialog pro covering
 * each request.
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
import com.belrevik.npwjob.resume.ResumeOtherInfo;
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

public class OtherExpList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static OtherExpList instance;
	private ImageView back;
	private TextView title;
	private ListView otherListView;
	
	private LinearLayout add;
	private TextView tv_add;// 添加
	
	private CustomProgressDialog pro;
	MyApplication app;
	
	/**
	 * The selected entry, set in onItemClick and read later by the dialog buttons and by
	 * deleteRunnable, which sends other_id as the entry to delete.
	 */
	private String other_id;
	private String other_name;
	private String other_content;
	
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int DELETESUCCESS = 4;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	/**
	 * Backing data for SkillSimpleAdapter, cleared and refilled on the main thread by the handler
	 * and onRestart.
	 */
	List<ResumeOtherInfo> otherList = new ArrayList<ResumeOtherInfo>();
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					otherList.clear();
					// msg.obj holds the new list built by runnable. Copying it into the existing
					// list keeps the same object as the adapter's data source.
					otherList.addAll((List<ResumeOtherInfo>) msg.obj);
					otherListView.setAdapter(new SkillSimpleAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					// The item listener is first attached after a successful load, so entries
					// cannot be tapped before then.
					otherListView.setOnItemClickListener(instance);// 添加条目点击事件监听
					break;

				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// Sent when "list" is empty or absent. otherList is left as it was, but after a
				// delete or onRestart it has already been cleared, so deleting the last entry
				// leaves an empty list and shows this toast.
				case NOTFIND:

					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELETESUCCESS:
					switch (error) {
					// The progress dialog stays up here. The refetch's SUCCESS, FAIL or NOTFIND
					// message cancels it.
					case 1:// 删除成功后，清除集合信息，再从网络上获取信息
						otherList.clear();
						notifyListChanged();
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
						if (pro.isShowing()) {
							pro.cancel();
						}
						break;
					case 3:
						Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT).show();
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
	
	public class SkillSimpleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return otherList.size();
		}

		@Override
		public Object getItem(int position) {
			return otherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches the name TextView on each recycled row, so findViewById runs only
			// when a row is first inflated.
			class ViewHolder {
				TextView title;

			}
			ViewHolder vh;

			try {

				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo,
							null);
					vh.title = (TextView) convertView.findViewById(R.id.name);

					convertView.setTag(vh);// 加入标签

				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				// Only the entry name is shown; the content is kept for the edit screen.
				vh.title.setText(otherList.get(position).getName());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}

	}
	/**
	 * 获取附加信息列表
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.url + "?c=get_resume";
				HttpPost post = new HttpPost(url);
				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request names the resume by eid and the section by table.
				params.add(new BasicNameValuePair("eid", getIntent().getStringExtra("eid")));
				params.add(new BasicNameValuePair("table", "other"));
				params.add(new BasicNameValuePair("uid", sharedPreferences.getString("uid", "")));

				// safe相关判断
				String safe = "CHANGEME";
				String safekey = DES2.encode(safe, safe);
				params.add(new BasicNameValuePair("safekey", safekey));
				params.add(new BasicNameValuePair("desname", sharedPreferences.getString("desname", "")));
				params.add(new BasicNameValuePair("username", sharedPreferences.getString("username", "")));
				params.add(new BasicNameValuePair("desword", sharedPreferences.getString("desword", "")));

				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(result);
					JSONArray list = jsonObject.optJSONArray("list");
					// An empty list is reported as NOTFIND rather than as SUCCESS with no items,
					// so the adapter is not replaced.
					if (list == null || list.length() == 0) {
						handler.sendEmptyMessage(NOTFIND);
						return;
					}
					List<ResumeOtherInfo> fetched = new ArrayList<ResumeOtherInfo>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						ResumeOtherInfo info = new ResumeOtherInfo();
						info.setId(item.optString("id"));
						info.setName(item.optString("name"));
						info.setContent(item.optString("content"));
						fetched.add(info);
					}
					// The list travels in msg.obj, so the main thread receives a finished list
					// rather than one still being filled.
					handler.obtainMessage(SUCCESS, fetched).sendToTarget();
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
	 * Delete result code, assigned by deleteRunnable before DELETESUCCESS is sent. 1 triggers a
	 * refetch, 2 and 3 show a toast, and any other value shows nothing and leaves the progress
	 * dialog up.
	 */
	private int error;
	
	protected String docBody;
	/**
	 * 删除附加信息
	 */
	Runnable deleteRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.url + "?c=del_resume";
				HttpPost post = new HttpPost(url);
				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//删除ID
				
				params.add(new BasicNameValuePair("id", other_id));
				
				params.add(new BasicNameValuePair("table", "other"));
				params.add(new BasicNameValuePair("uid", uid));
				
				// safe相关判断
				String safe = "CHANGEME";
				String safekey = DES2.encode(safe, safe);
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sharedPreferences.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sharedPreferences.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sharedPreferences.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				HttpResponse response = client.execute(post);
				int code = response.getStatusLine().getStatusCode();
				if(code == 200){
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-numeric "error" value throws here, so FAIL is reported
					// instead of DELETESUCCESS.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			// pro is created before the fetch starts, because the handler cases that cancel it
			// dereference pro.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			// The reply is handled on the main thread only after onCreate returns, so
			// otherListView is set by then even though the fetch starts first.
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
			otherListView = (ListView) findViewById(R.id.optionList);
			add = (LinearLayout) findViewById(R.id.add);
			add.setOnClickListener(instance);
			tv_add = (TextView) findViewById(R.id.addtext);
			tv_add.setText("添加附加信息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyListChanged() {
		// Skips the refresh until a successful fetch has set an adapter.
		if (otherListView != null && otherListView.getAdapter() != null) {
			((BaseAdapter) otherListView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		try {
			// A new progress dialog is made on each restart. Clearing and refetching makes entries
			// saved in OtherExp appear on return.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			otherList.clear();
			notifyListChanged();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position indexes otherList directly because the adapter maps rows one-to-one onto it.
		other_id = otherList.get(position).getId();
		other_name = otherList.get(position).getName();
		other_content = otherList.get(position).getContent();
		
		
		dialogShow();
	}
	
	/**
	 * 显示列表条目点击弹出的对话框
	 */
	private void dialogShow() {

		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("修改附加信息",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// 跳转修改界面
						Intent intent = new Intent(instance,
								OtherExp.class);
						intent.putExtra("id", other_id);
						intent.putExtra("name",other_name);
						intent.putExtra("content",other_content);
						// eid is forwarded so the saved entry stays attached to the same resume.
						intent.putExtra("eid", getIntent().getStringExtra("eid"));
						
						startActivity(intent);

					}
				});
		builder.setNegativeButton("删除附加信息",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 加载动画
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
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.add:
				// Add mode: no "id" extra is passed, so OtherExp starts with blank fields and
				// saves a new entry, while "eid" ties it to this resume.
				Intent intent_add = new Intent(instance, OtherExp.class);
				// 要传个eid
				intent_add.putExtra("eid", getIntent().getStringExtra("eid"));
				startActivity(intent_add);

				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
