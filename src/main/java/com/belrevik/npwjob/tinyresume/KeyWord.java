/*
 * Searches short resumes by keyword and shows the results in a list; tapping a row opens
 * `TinyResumContent` with that item. Each search runs `runnable` on a worker thread, which posts
 * the result to `handler` tagged in `arg1` with the `searchSeq` value it started with.
 * `afterTextChanged` increments `searchSeq` on every edit, and the handler ignores any message
 * whose tag no longer matches, so only the newest search updates `tinyList`. One search with the
 * current, usually empty, keyword runs from `onCreate`.
 */
package com.belrevik.npwjob.tinyresume;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索微招聘页面
 * 
 * @see Activity
 */
public class KeyWord extends BaseActivity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener {
	private static KeyWord instance;
	private ImageView back;
	private ImageView cancel;
	EditText keyword;
	private ListView searchList;
	private CharSequence temp;
	MyApplication app;
	private static final String TAG = "KeyWord";
	protected static final int NO_JOB = 0;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NOLIST = 3;
	List<TinyResumListItem> tinyList = new ArrayList<TinyResumListItem>();
	private ResumeListAdapter adapter;
	private DBManager manager;
	/** 当前搜索的序号，只显示最新一次搜索的结果 */
	private volatile int searchSeq;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops stale replies. For example, typing "a" then "b" quickly sets the sequence to 1
			// and then 2, so a reply tagged 1 that arrives later is ignored.
			if (msg.arg1 != searchSeq) {
				return;
			}
			try {
				// A fresh adapter wraps the shared `tinyList` on every accepted message, so
				// `tinyList` is changed only on the main thread.
				adapter = new ResumeListAdapter(tinyList, instance, manager);
				searchList.setAdapter(adapter);
				searchList.setOnItemClickListener(instance);
				switch (msg.what) {
				case NO_JOB: {
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "很抱歉，没有找到满足条件的职位",
							Toast.LENGTH_LONG).show();
				}
					break;
				case SUCCESS: {
					tinyList.clear();
					// The worker builds its own list and sends it as `msg.obj`; it is copied into
					// `tinyList` only here.
					tinyList.addAll((List<TinyResumListItem>) msg.obj);
					adapter.notifyDataSetChanged();

				}
					break;
				case FAIL: {
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG)
							.show();
				}
					break;
				case NOLIST: {
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "没有微简历列表", Toast.LENGTH_LONG)
							.show();
				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/** 搜索微招聘信息 */
	Runnable runnable = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// The sequence is captured once at the start, so a newer edit made during the request
			// marks this run's reply as stale.
			final int seq = searchSeq;
			try {
				List<TinyResumListItem> result = new ArrayList<TinyResumListItem>();
				HttpClient client = app.getHttpClient();
				String COM_URL = "https://api.sample.example/api/app/index.php"+"?m=tiny&c=index&";
				// The one-argument `URLEncoder.encode` uses the platform default charset, which is
				// why the deprecation warning is suppressed. An empty keyword gives "keyword=&".
				String url = COM_URL + "keyword="
						+ URLEncoder.encode(keyword.getText().toString().trim())
						+ "&";
				HttpPost httpPost = new HttpPost(url);
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					JSONObject j = new JSONObject(content);
					// If "list" is missing, `optString` returns "", the `JSONArray` constructor
					// throws, and the catch posts FAIL.
					JSONArray ja = new JSONArray(j.optString("list"));
					for (int i = 0; i < ja.length(); i++) {
						JSONObject job = (JSONObject) ja.opt(i);
						TinyResumListItem trli = new TinyResumListItem(job
								.optInt("id"), job.optString("name"), job
								.optString("sex"), job.optString("time"), job
								.optString("exp"), job.optString("job"), job
								.optString("production"), job
								.optString("mobile"), job.optString("state"));
						result.add(trli);
					}
					// An empty result posts NO_JOB, which clears the list and shows the not-found
					// toast, and then SUCCESS with the same empty list.
					if (result.isEmpty()) {
						handler.obtainMessage(NO_JOB, seq, 0).sendToTarget();
					}
					handler.obtainMessage(SUCCESS, seq, 0, result).sendToTarget();
				} else {
					handler.obtainMessage(FAIL, seq, 0).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(FAIL, seq, 0).sendToTarget();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword);
		try {
			instance = this;
			manager=new DBManager(instance);
			app = (MyApplication) getApplication();
			findView();
			// Starts a search before any typing, with the keyword field as it is at creation.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The database helper opened in `onCreate` is closed when the screen is destroyed.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取页面的值 */
	private void findView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			cancel = (ImageView) findViewById(R.id.cancel);
			cancel.setOnClickListener(instance);
			keyword = (EditText) findViewById(R.id.keywords);
			keyword.addTextChangedListener(instance);
			searchList = (ListView) findViewById(R.id.searchlist);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.cancel:
				// Clearing the text also fires `afterTextChanged`, which increments `searchSeq`
				// and so makes any reply still in flight stale.
				cancel.setVisibility(View.GONE);
				keyword.setText(null);
				tinyList.clear();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		try {
			// The sequence is incremented before the length check, so emptying the field also
			// cancels the display of pending results.
			searchSeq++;
			if (keyword.getText().toString().length() > 0) {
				cancel.setVisibility(View.VISIBLE);
				tinyList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new Thread(runnable).start();
				System.out.println(keyword.getText().toString());
			} else {
				cancel.setVisibility(View.GONE);
				tinyList.clear();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			temp = s;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			Intent i = new Intent(instance, TinyResumContent.class);
			// The whole item is passed under "t", so `TinyResumListItem` must be Serializable or
			// Parcelable for this `putExtra` call.
			i.putExtra("t", tinyList.get(position));
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
