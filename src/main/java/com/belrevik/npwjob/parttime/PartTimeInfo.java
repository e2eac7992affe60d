/*
 * Lets the user pick one value of a part-time filter. A background thread posts safekey to the
 * parts endpoint, reads the id array named by the "key" extra from partdata and the id-to-name map
 * partclass_name, then signals handler. On SUCCESS the handler attaches PartAdapter, which lists
 * the names in id order. A tap stores the chosen name and id in the "part" preferences under the
 * key names passed in the Intent, then finishes, so PartTime's onResume picks them up. comScale
 * and name stay null until the fetch succeeds, so the adapter and click listener are attached only
 * then.
 */
package com.belrevik.npwjob.parttime;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class PartTimeInfo extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private ListView listView;
	/**
	 * Option ids as decimal strings in server order; row positions index this array directly.
	 */
	private String[] comScale;
	private DBManager manager;
	/**
	 * Maps each option id to its display name; built from partclass_name and used for row text and
	 * the stored name.
	 */
	private Map<String, String> name;
	private String selectName;
	private static PartTimeInfo instance;
	private CustomProgressDialog pro;
	protected static final int SUCCESS = 1;// 成功
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		try {
			instance = PartTimeInfo.this;
			app = (MyApplication)getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍候").show();

			
			// Started before initView, but the thread touches the views only through handler, so
			// the order does not matter.
			new Thread(runnable).start();
			initView();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			listView = (ListView)findViewById(R.id.listview);
			img_back = (ImageView)findViewById(R.id.back);
			img_back.setOnClickListener(instance);
			tv_title = (TextView)findViewById(R.id.tv_title);
			tv_title.setText(getIntent().getStringExtra("title"));			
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
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// For key part_type, if pos 2 holds id "15", this stores "15" under part_typeid and
			// name.get("15") under part_type; it also writes under the keys named by the sp and
			// spid extras.
			selectName = name.get(comScale[pos]);
			SharedPreferences sp = getSharedPreferences("part", Activity.MODE_PRIVATE);
			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putString(getIntent().getStringExtra("key"), selectName);
			sp_editor.putString(getIntent().getStringExtra("keyid"), comScale[pos]);
			sp_editor.putString(getIntent().getStringExtra("sp"), selectName);
			sp_editor.putString(getIntent().getStringExtra("spid"), comScale[pos]);
			sp_editor.commit();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * adapter
	 *
	 */
	public class PartAdapter extends BaseAdapter {

		/**
		 * Row count equals the number of ids; getItem returns the display name, not the id.
		 */
		@Override
		public int getCount() {
			return comScale.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(comScale[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse inflated views through PartHolder stored as the view tag, so findViewById
		 * runs once per created view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				PartHolder ph = null;
				if(convertView == null) {
					ph = new PartHolder();
					convertView = View.inflate(instance, R.layout.conditionselect, null);
					ph.textView = (TextView)convertView.findViewById(R.id.listview_item);
					convertView.setTag(ph);
				} else {
					ph = (PartHolder) convertView.getTag();
				}
				ph.textView.setText(name.get(comScale[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
		class PartHolder {
			TextView textView;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			//请求
			HashMap<String, String> params = new HashMap<String,String>();
			params.put("m", "public");
			params.put("c", "parts");
			//拼接请求地址
			StringBuffer buffer = new StringBuffer("https://www.jobs-portal.example/api/app/index.php");
			if (params != null) {
				buffer.append("?");
				Set<String> keys = params.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					try {
						String key = iterator.next();
						buffer.append(key);
						buffer.append("=");
						buffer.append(URLEncoder.encode(params.get(key), "UTF-8"));
						buffer.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Removes the trailing "&" left by the loop; the assembled URL is only printed.
				buffer.deleteCharAt(buffer.length() - 1);
				System.out.println("路径：" + buffer.toString());
			}
			try {
				HttpClient client = app.getHttpClient();
				HttpPost post = new HttpPost("https://www.jobs-portal.example/api/app/index.php" + "?m=public&c=parts");
				List<NameValuePair> paList = new ArrayList<NameValuePair>();
				//加密
				String newPas = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				paList.add(new BasicNameValuePair("safekey",newPas));
				post.setEntity(new UrlEncodedFormEntity(paList, "UTF-8"));
				HttpResponse response = client.execute(post);
				// A non-200 status falls through to FAIL, and a missing partdata object or missing
				// key array throws, which also gives FAIL.
				if(response.getStatusLine().getStatusCode() == 200) {
					String json = EntityUtils.toString(response.getEntity());
					System.out.println("兼职管理：" + PhpYunUtil.unescapeUnicode(json));
					String jsonData = PhpYunUtil.unescapeUnicode(json);
					JSONObject jsonObject = new JSONObject(jsonData);
					
					JSONObject comScaleObject = jsonObject.getJSONObject("partdata");
					JSONArray array =  comScaleObject.getJSONArray(getIntent().getStringExtra("key"));
					int len = array.length();
					comScale = new String[len];
					for (int i = 0; i < len; i++) {
						// Each id is read as an integer and kept as its decimal string so it can
						// be looked up among partclass_name's string keys.
						comScale[i] = String.valueOf(array.getInt(i));
						 
					}
					
					JSONObject nameObject = jsonObject.getJSONObject("partclass_name");
					int leng = nameObject.length();
					Iterator<?> it = nameObject.keys();
					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String key = it.next().toString();
						String value = nameObject.getString(key);
						name.put(key, value);
					}
					
					System.out.println(name.size());
					
					handler.sendEmptyMessage(SUCCESS);
					return;
				}
				handler.sendEmptyMessage(FAIL);
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Main-thread handler: SUCCESS attaches the adapter and then the click listener, so taps can
	 * only index data that is already loaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL://错误
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS://成功
					listView.setAdapter(new PartAdapter());
					if(pro.isShowing()) {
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
		};
	};
	/**
	 * FAIL and SUCCESS are the only codes this screen sends.
	 */
	protected static final int FAIL = 0;
}
