/*
 * Shows the child regions under one parent region and records the user's choice. onCreate shows a
 * progress dialog and starts a background thread. The thread posts the region request, parses the
 * JSON into two lookups and signals the handler, which either attaches CityAdapter or shows an
 * error toast. cityName maps a parent id to its child ids and name maps an id to its display name;
 * the adapter and the click handler reach both through cityKey, which comes from the launching
 * intent. A tap saves the id and name in the "city" preferences, then either closes this screen
 * and CitySearch or opens City3Search one level down.
 */
package com.belrevik.npwjob.cityinfo;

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

public class City2Search extends BaseActivity implements AdapterView.OnItemClickListener ,
		View.OnClickListener {
	private ListView cityListView;
	private String[] city;
	private String[] cityValues = null;
	private ImageView img_back;
	private TextView title, tv_cue;
	/**
	 * Parent id to its child ids as strings, built from city_type; null until the background load
	 * succeeds.
	 */
	private Map<String, String[]> cityName;
	/**
	 * Region id to display name, built from city_name; also null until the load succeeds.
	 */
	private Map<String, String> name;
	private String selectIndustry;
	/**
	 * Parent id whose children this screen lists, taken from the citykey extra.
	 */
	private String cityKey;
	private MyApplication app;
	/**
	 * Public and static so City3Search can finish this screen once a final choice is made; it
	 * holds the most recently created instance.
	 */
	public static City2Search instance;
	private LinearLayout all;
	protected static final int SUCCESS = 1;
	protected static final int FALSE = 0;
	private CustomProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		try {
			app = (MyApplication) getApplication();
			instance = City2Search.this;
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();
			// The thread starts before initView, but the handler only processes its result on the
			// main thread after onCreate returns, so the list view and cityKey are already set by
			// then.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		Intent intent = getIntent();
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(intent.getStringExtra("title"));
		tv_cue = (TextView) findViewById(R.id.tv_cue);
		tv_cue.setVisibility(View.GONE);
		all = (LinearLayout) findViewById(R.id.selectall);
		all.setOnClickListener(instance);
		// Once loaded, this must be a key of cityName, because the adapter reads the length of
		// that key's array directly.
		cityKey = intent.getStringExtra("citykey");
		cityListView = (ListView) findViewById(R.id.citylistview);
	}
	/**
	 * Runs off the main thread and does the blocking HTTP call and the parsing; it reports back
	 * only through handler messages and never touches views.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 拼接请求的地址
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("m", "public");
			map1.put("c", "city");
			StringBuffer buf1 = new StringBuffer("https://www.jobsite.example/api/app/index.php");
			if (map1 != null) {
				buf1.append("?");
				Set<String> keys = map1.keySet();
				for (Iterator<String> it = keys.iterator(); it.hasNext();) {
					try {
						String key = it.next();
						buf1.append(key);
						buf1.append("=");
						buf1.append(URLEncoder.encode(map1.get(key), "UTF-8"));
						buf1.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				buf1.deleteCharAt(buf1.length() - 1);
			}
			try {
				// 请求对象
				HttpClient client = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php";
				String cityUrl = url + "?m=public&c=city";
				HttpPost post = new HttpPost(cityUrl);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String safeKey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				list.add(new BasicNameValuePair("safekey", safeKey));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
						"UTF-8");
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String json = EntityUtils.toString(response.getEntity());
					json = PhpYunUtil.unescapeUnicode(json);
					JSONObject obj = new JSONObject(json);
					JSONArray index = obj.getJSONArray("city_index");
					int length = index.length();
					city = new String[length];
					for (int i = 0; i < length; i++) {
						// Numeric ids are turned into strings, e.g. 12 -> "12", so they can be
						// looked up against the string keys of city_name and city_type.
						int j = index.getInt(i);
						city[i] = j + "";
					}
					// 对应的索引查表
					JSONObject cityType = obj.getJSONObject("city_type");
					Iterator<?> types = cityType.keys();
					cityName = new HashMap<String, String[]>();
					while (types.hasNext()) {
						String type = types.next().toString();
						JSONArray typeArray = cityType.getJSONArray(type);
						int typeLength = typeArray.length();
						// Each parent gets a fresh array, so each map entry keeps its own
						// children; e.g. city_type {"5":[12,13]} gives cityName "5" ->
						// {"12","13"}.
						cityValues = new String[typeLength];
						for (int i = 0; i < typeLength; i++) {
							int j = typeArray.getInt(i);
							cityValues[i] = j + "";
						}
						cityName.put(type, cityValues);
					}
					// 城市编号与名称对应
					JSONObject cityObject = obj.getJSONObject("city_name");
					cityObject.length();
					Iterator<?> keys = cityObject.keys();
					name = new HashMap<String, String>();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						String value = cityObject.getString(key);
						name.put(key, value);
					}
					// Sent only after both maps are fully built, so the adapter never reads a
					// half-filled lookup.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					// Any status other than 200, like any exception in the request or the parsing,
					// ends in FALSE.
					handler.sendEmptyMessage(FALSE);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages are handled on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				try {
					// The adapter and the click listener are attached only on success, so taps
					// cannot index the maps while they are still null.
					cityListView.setAdapter(new CityAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					cityListView.setOnItemClickListener(instance);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FALSE:
				try {
					// The toast says the network failed and to try later; the dialog is closed on
					// both outcomes.
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads both maps on every call instead of copying them; a position is an index into
	 * cityName.get(cityKey).
	 */
	public class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityName.get(cityKey).length;
		}

		@Override
		public Object getItem(int position) {
			// Turns a position into a child id and then into its name; e.g. children {"12","13"}
			// at position 1 give name.get("13").
			return name.get(cityName.get(cityKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			IndustryHolder holder = null;
			try {
				// A recycled row reuses the holder stored in its tag; a new row is inflated only
				// when convertView is null.
				if (view == null) {
					holder = new IndustryHolder();
					view = View.inflate(instance, R.layout.conditionselect, null);
					holder.textView = (TextView) view.findViewById(R.id.listview_item);
					view.setTag(holder);
				} else {
					holder = (IndustryHolder) view.getTag();
				}
				holder.textView.setText(name.get(cityName.get(cityKey)[position])
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		class IndustryHolder {
			TextView textView;
			ImageView imageView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The selected child's id is cityName.get(cityKey)[position], the same index the adapter
		// used to display that row.
		selectIndustry = name.get(cityName.get(cityKey)[position]);
		try {
			// 选中后，存储再外面的Sharepreferences中
			SharedPreferences sp = getSharedPreferences("city", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("cityid", cityName.get(cityKey)[position]);
			editor.putString("city", selectIndustry);
			// commit writes synchronously, so the choice is already stored before this screen or
			// CitySearch closes.
			editor.commit();
			// A child with no entry of its own in cityName has no lower level, so the choice is
			// final; otherwise its id becomes the next screen's citykey and its name that screen's
			// title.
			if (cityName.get(cityName.get(cityKey)[position]) == null) {
				// 选择到第二级城市,直接退出该activity
				City2Search.this.finish();
				CitySearch.instance.finish();
			} else {
				// 跳转到下一级目录
				Intent intent = new Intent(instance, City3Search.class);
				intent.putExtra("citykey", cityName.get(cityKey)[position]);
				intent.putExtra("title", selectIndustry);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Select-all closes this screen and CitySearch without writing anything to the
		// preferences.
		case R.id.selectall:
			City2Search.this.finish();
			CitySearch.instance.finish();
		default:
			break;
		}
	}

}
