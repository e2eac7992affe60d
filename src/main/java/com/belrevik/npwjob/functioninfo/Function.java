/*
 * Shows the top-level job categories and records the one the user picks. onCreate shows a progress
 * dialog and starts a worker thread that POSTs to the server. The worker fills three structures:
 * function (ordered top-level IDs), functionName (ID to child IDs) and name (ID to display text).
 * It then posts SUCCESS or FALSE to the main-thread handler, which attaches the adapter and click
 * listener. A click saves the ID and name to the "job" preferences, then either closes this screen
 * or opens FunctionSon.
 */
package com.belrevik.npwjob.functioninfo;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.PhpYunUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/* 搜索条件 */
public class Function extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 全局 **/
	private ListView listView;
	private ImageView img_back;
	private TextView title;
	private String[] function; // 求职意向ID(用于提交)
	private Map<String, String> name; // 求职意向中文
	private MyApplication app;
	private DBManager manager;
	private String selectName; // 当前选择的求职意向值
	private CustomProgressDialog pro;
	/**
	 * Set in onCreate and used as context and listener here; FunctionPost's save button also calls
	 * Function.instance.finish() to close this screen.
	 */
	public static Function instance;
	/** 消息处理 **/
	protected static final int SUCCESS = 1;
	protected static final int FALSE = 0;
	/** 全国职位类别数据 **/
	private Map<String, String[]> functionName;

	/**
	 * Built on the main thread, so messages sent from the worker thread are handled on the UI
	 * thread, the only place views are touched after loading.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// The adapter reads function and name, so it is attached only once the worker
					// has filled them.
					listView.setAdapter(new FunctionAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					// The click listener is registered only after the data exists, so a click can
					// never index function before it is loaded.
					listView.setOnItemClickListener(instance);
					break;
				case FALSE:
					Toast.makeText(Function.instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		try {
			// Must be assigned before initView, which registers instance as the back button's
			// listener.
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();
			// The worker starts before initView, but its result arrives through the main looper,
			// which runs only after onCreate returns, so listView is already set.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// 后退
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		// 标题
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("职位类别");
		
		listView = (ListView) findViewById(R.id.listview);
	}

	/** 获取职位分类 **/
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Encodes each params entry as key=value joined by '&' in HashMap iteration order; sb
			// is not read afterwards.
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "job");
			StringBuffer sb = new StringBuffer("https://www.jobportal.example/api/app/index.php");
			if (params != null) {
				sb.append("?");
				Set<String> keys = params.keySet();
				for (Iterator i = keys.iterator(); i.hasNext();) {
					String key;
					try {
						key = (String) i.next();
						sb.append(key);
						sb.append("=");
						sb.append(URLEncoder.encode(params.get(key),
								"UTF-8"));
						sb.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
				// Drops the trailing '&', so "?c=job&m=public&" becomes "?c=job&m=public".
				sb.deleteCharAt(sb.length() - 1);

			}
			try {
				HttpClient client = app.getHttpClient();
				// The m and c selectors travel in the query string, and the form body carries only
				// safekey.
				String urlpath = "https://www.jobportal.example/api/app/index.php" + "?m=public&c=job";
				HttpPost request = new HttpPost(urlpath);
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				// safekey is produced by DES2.encode from constant arguments and sent as a UTF-8
				// form field.
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				postParams.add(new BasicNameValuePair("safekey", safekey));
				request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
				HttpResponse response = client.execute(request);
				// Any status other than 200 reports FALSE; so does any exception below, including
				// a missing JSON key.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					String json = PhpYunUtil.unescapeUnicode(result);
					JSONObject job = new JSONObject(json);

					// job_index fixes the list order; ints become strings so they match the JSON
					// object keys, e.g. 35 becomes "35" for name.get("35").
					JSONArray job_index = job.getJSONArray("job_index");
					int functionLength = job_index.length();
					function = new String[functionLength];
					for (int i = 0; i < functionLength; i++) {
						function[i] = String.valueOf(job_index.getInt(i));
					}
					// 职位分类的二级分类
					JSONObject job_type = job.getJSONObject("job_type");

					// Each job_type key maps to its child IDs; an ID absent here has no
					// subcategory, which onItemClick relies on.
					Iterator<?> interator_function = job_type.keys();
					functionName = new HashMap<String, String[]>();
					while (interator_function.hasNext()) {
						String functionKey = interator_function.next()
								.toString();
						JSONArray array = job_type.getJSONArray(functionKey);
						int length = array.length();
						String[] functionValue = new String[length];
						for (int i = 0; i < length; i++) {
							functionValue[i] = String.valueOf(array.getInt(i));
						}
						functionName.put(functionKey, functionValue);
					}

					// 中文名称
					JSONObject job_name = job.getJSONObject("job_name");
					int jobNameCount = job_name.length();
					Iterator<?> it = job_name.keys();
					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String keys = it.next().toString();
						String value = job_name.getString(keys);
						name.put(keys, value);
					}
					// SUCCESS is sent only after all three structures are built.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FALSE);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();
			}
		}
	};

	/** 职位分类适配器 **/
	public class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per top-level ID in job_index order.
			return function.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(function[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FunctionHolder fHolder;
			try {
				// Inflates a row only when no recycled view is offered, and caches its TextView in
				// the tag.
				if (convertView == null) {
					fHolder = new FunctionHolder();
					convertView = View.inflate(Function.instance,
							R.layout.conditionselect, null);
					// 职位类别名称
					fHolder.tv_functionItem = (TextView) convertView
							.findViewById(R.id.listview_item);
					convertView.setTag(fHolder);
				} else {
					fHolder = (FunctionHolder) convertView.getTag();
				}
				// An ID missing from name makes toString throw; the catch logs it and the row
				// keeps its previous text.
				fHolder.tv_functionItem.setText(name.get(function[position])
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class FunctionHolder {
			TextView tv_functionItem;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// 获取职位中文名称
			selectName = name.get(function[position]);
			// 将用户选择的求职意向存储到session中
			SharedPreferences preferences = getSharedPreferences("job",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("job1id", function[position]); // 意向ID
			edit.putString("job1", selectName); // 意向职位名称
			// commit writes synchronously, so the stored values exist before the next screen
			// opens.
			edit.commit();

			// 如果职位没有二级分类则直接返回上一级
			if (functionName.get(function[position]) == null) {
				Function.this.finish();
			} else {
				Intent intent = new Intent(instance, FunctionSon.class);
				intent.putExtra("title", selectName);
				intent.putExtra("functionkey", function[position]);
				startActivity(intent);
			}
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 管理资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases the DBManager opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
