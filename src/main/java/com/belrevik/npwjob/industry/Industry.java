/*
 * Shows a list of industries fetched from the server and lets the user pick one. onCreate shows a
 * progress dialog and starts a worker thread that posts the request and parses two parts of the
 * JSON reply: "industry_index", an ordered array of ids, and "industry_name", a map from id to
 * name. The thread stores these in industries and name, then sends SUCCESS or FAIL to a Handler on
 * the UI thread. On SUCCESS the handler installs IndustryAdapter, which reads both fields. Tapping
 * a row saves the chosen id and name to the "job" preferences and closes the screen.
 */
package com.belrevik.npwjob.industry;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Industry extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Set in onCreate before anything else uses it, and used as the Context and listener by the
	 * handler, adapter and views; it always points to the most recently created instance.
	 */
	private static Industry instance;
	private MyApplication app;

	private ImageView img_back;
	private TextView title;
	private ListView listView;
	/**
	 * Industry ids as decimal strings, in server order; each is a key into name. The worker thread
	 * assigns it before it sends SUCCESS.
	 */
	private String[] industries;
	/**
	 * Maps an id string to its display name; filled from the keys of "industry_name".
	 */
	private Map<String, String> name;
	private CustomProgressDialog pro;

	private DBManager manager;

	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;

	private String selIndustry;

	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs there; the worker
	 * thread only ever posts FAIL or SUCCESS, and both branches close the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// The adapter is created only here, after industries and name are filled, and
					// the click listener is attached after it, so rows cannot be tapped before the
					// data exists.
					listView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					listView.setOnItemClickListener(instance);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("m", "public");
			paramMap.put("c", "industry");
			StringBuffer url = new StringBuffer("https://www.jobboard.example/api/app/index.php");
			if (paramMap != null) {
				url.append("?");
				Set<String> keys = paramMap.keySet();
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					try {
						String key = i.next();
						url.append(key).append("=")
								.append(URLEncoder.encode(paramMap.get(key), "UTF-8"))
								.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// 删除最后一个"&"
				url.deleteCharAt(url.length() - 1);
			}
			
			// The request itself is a POST to the fixed URL with m=public&c=industry in the query
			// and only safekey in the form body.
			try {
				HttpClient httpclient = app.getHttpClient();
				HttpPost request = new HttpPost("https://www.jobboard.example/api/app/index.php"
						+ "?m=public&c=industry");
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				String key = "SAFE_KEY";
				// safekey is DES2.encode with the same string used as both arguments.
				String skey = DES2.encode(key, key);
				paramList.add(new BasicNameValuePair("safekey", skey));
				request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpResponse response = httpclient.execute(request);
				// A status other than 200 gives FAIL. A missing "industry_index" or
				// "industry_name" makes getJSONArray/getJSONObject throw, which the catch block
				// also turns into FAIL.
				if (response.getStatusLine().getStatusCode() == 200) {
					String rows = EntityUtils
							.toString(response.getEntity());
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(rows));
					// Unicode escapes are undone before parsing, so names reach the list as
					// readable text.
					String result=PhpYunUtil.unescapeUnicode(rows);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("industry_index");
					int length = jsonArray.length();
					industries = new String[length];
					for (int i = 0; i < length; i++) {
						// Ids arrive as JSON ints and are stored as strings so they match the
						// string keys of industry_name; for example 35 becomes "35".
						industries[i] = String.valueOf(jsonArray.getInt(i));
						System.out.println(industries[i]);
					}
					JSONObject jsonObject2 = jsonObject.getJSONObject("industry_name");
					Iterator<?> it= jsonObject2.keys();
					name = new HashMap<String, String>();
					while(it.hasNext()){
						String key1 = it.next().toString();
						String value = jsonObject2.getString(key1);
						name.put(key1, value);
					}
					// Sent only after both industries and name are assigned, so the adapter never
					// sees them half-built.
					handler.sendEmptyMessage(SUCCESS);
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
		setContentView(R.layout.condition);
		try {
			// Must be assigned before createDialog and the thread start, because the dialog and
			// the handler both use instance.
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();
			manager = new DBManager(instance);
			// The thread starts before initView assigns listView. This still works because the
			// handler's messages run on the UI thread only after onCreate returns.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("从事行业");
		listView = (ListView) findViewById(R.id.listview);
	}

	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return industries.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the display name for the row's id, or null if "industry_name" has no entry
			// for that id.
			return name.get(industries[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndustryHolder ih = null;
			try {

				// Standard view-holder reuse: a new row is inflated and tagged only when the
				// ListView has no recycled view to pass in.
				if (convertView == null) {
					convertView = View.inflate(instance,
							R.layout.conditionselect, null);
					ih = new IndustryHolder();
					ih.tv_item = (TextView) convertView
							.findViewById(R.id.listview_item);
					convertView.setTag(ih);

				} else {

					ih = (IndustryHolder) convertView.getTag();
				}

				// If an id has no name, toString throws NullPointerException. The catch prints it
				// and returns the row with whatever text it had before.
				ih.tv_item.setText(name.get(industries[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class IndustryHolder {
			TextView tv_item;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The row position indexes industries, giving the id; name maps that id to the text
			// shown.
			selIndustry = name.get(industries[position]);
			SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("industryid", industries[position]);
			editor.putString("industry", selIndustry);
			// commit writes synchronously, so "industryid" and "industry" are stored before
			// finish() closes the screen.
			editor.commit();
			finish();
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

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager created in onCreate. If onCreate failed before creating it, the
			// resulting exception is caught and printed.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
