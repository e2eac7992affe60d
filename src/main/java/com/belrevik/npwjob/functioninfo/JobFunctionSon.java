/*
 * Shows the sub-categories of the parent id passed in the intent and records the user's pick. Like
 * JobFunction, it fetches and parses the whole category tree on a background thread, then hands
 * off to a main-thread handler that attaches the adapter. The adapter lists only the children
 * stored under the parent key "functionkey". A click stores the child under job1_sonid and
 * job1_son, then either closes this screen and the parent picker or opens JobFuctionPost for the
 * next level.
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobFunctionSon extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Set in onCreate; the handler and the adapter use it as the context and the click listener.
	 */
	public static JobFunctionSon instance;
	private Map<String, String> name;
	private Map<String, String[]> functionName;
	private String selectName;
	private ListView listView;
	/**
	 * Parent id from the intent; it picks which child array of functionName this screen shows.
	 */
	private String functionKey;
	private TextView title;
	private ImageView img_back;
	private String[] function;
	private MyApplication app;
	private DBManager manager;
	private CustomProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);

			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();
			new Thread(runnable).start();
			initView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scratch array for parsing; each job_type key gets a fresh array, so map entries never share
	 * one.
	 */
	private String functionValues[] = null;

	/**
	 * Reads the "title" and "functionkey" extras that JobFunction puts on the intent.
	 */
	private void initView() {
		Intent intent = getIntent();
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(intent.getStringExtra("title"));
		functionKey = intent.getStringExtra("functionkey");
		listView = (ListView) findViewById(R.id.listview);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		try {

			// A position maps to a child id through the parent's array; for example, with
			// functionKey "3" and children {"31", "32"}, position 1 gives "32".
			selectName = name.get(functionName.get(functionKey)[position]);
			SharedPreferences userinfo = getSharedPreferences("job", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = userinfo.edit();

			et.putString("job1_sonid", functionName.get(functionKey)[position]);
			et.putString("job1_son", selectName);
			et.commit();

			// A child with no job_type entry of its own is final: this screen and the top-level
			// picker close together through JobFunction's static instance. Otherwise the child id
			// and its name go to the next screen.
			if (functionName.get(functionName.get(functionKey)[position]) == null) {
				finish();
				JobFunction.instance.finish();
			} else {
				Intent intent = new Intent(instance, JobFuctionPost.class);
				intent.putExtra("functionkey", functionName.get(functionKey)[position]);
				intent.putExtra("title", selectName);
				startActivity(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected final static int SUCCESS = 1;
	protected final static int FALSE = 0;

	/**
	 * Runs on the UI thread; on SUCCESS the adapter is attached only after the maps are parsed,
	 * and the click listener is attached with it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					FunctionAdapter adapter = new FunctionAdapter();
					listView.setAdapter(adapter);
					if (pro.isShowing()) {
						pro.cancel();
					}
					listView.setOnItemClickListener(instance);
					break;

				case FALSE:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Sends the same POST as JobFunction and gets back the whole tree, not just this parent's
	 * branch; filtering by functionKey happens in the adapter.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "job");
			StringBuffer sb = new StringBuffer();
			sb.append(app.BASEPATH);
			if (params != null) {
				sb.append("?");
				Set<String> set = params.keySet();
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					try {
						String key = it.next();
						sb.append(key);
						sb.append("=");
						sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
						sb.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			HttpClient client;
			try {
				client = app.getHttpClient();
				String url = app.BASEPATH + "?m=public&c=job";

				HttpPost post = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				String safeKey = DES2.encode("SAFEKEY_PLACEHOLDER", "SAFEKEY_PLACEHOLDER");

				parameters.add(new BasicNameValuePair("safekey", safeKey));

				post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

				HttpResponse response = client.execute(post);
				// A status other than 200, or any exception while reading or parsing the reply,
				// sends FALSE and shows the network toast.
				if (response.getStatusLine().getStatusCode() == 200) {
					// 获取上传回来的数据
					String strResult = EntityUtils.toString(response.getEntity());
					String temp = PhpYunUtil.unescapeUnicode(strResult);
					JSONObject json = new JSONObject(temp);
					JSONArray array = json.getJSONArray("job_index");
					function = new String[array.length()];
					for (int i = 0; i < function.length; i++) {
						function[i] = String.valueOf(array.getInt(i));
					}
					JSONObject object = json.getJSONObject("job_type");
					Iterator<?> iterator = object.keys();
					functionName = new HashMap<String, String[]>();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						JSONArray array2 = object.getJSONArray(key);
						functionValues = new String[array2.length()];
						for (int i = 0; i < functionValues.length; i++) {
							functionValues[i] = String.valueOf(array2.getInt(i));
						}
						functionName.put(key, functionValues);
					}
					// Names cover both levels, so this map also labels the child ids shown here.
					object = json.getJSONObject("job_name");
					object.length();
					iterator = object.keys();
					name = new HashMap<String, String>();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = object.getString(key);

						name.put(key, value);
					}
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

	/**
	 * Rows come from functionName.get(functionKey), so its count and labels need the parent id to
	 * have a job_type entry.
	 */
	public class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count equals the number of children; for the example children {"31", "32"},
			// that is 2.
			return functionName.get(functionKey).length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(functionName.get(functionKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class FunctionHolder {
			TextView tv_functionItem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FunctionHolder fHolder;
			try {
				if (convertView == null) {
					fHolder = new FunctionHolder();
					convertView = View.inflate(instance, R.layout.conditionselect, null);

					fHolder.tv_functionItem = (TextView) convertView.findViewById(R.id.listview_item);
					convertView.setTag(fHolder);
				} else {
					fHolder = (FunctionHolder) convertView.getTag();
				}

				// Each row shows the child id's name from job_name, looked up through the parent's
				// child array.
				fHolder.tv_functionItem.setText(name.get(functionName.get(functionKey)[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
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

	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager that onCreate opened.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
