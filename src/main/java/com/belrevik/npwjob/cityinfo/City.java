/*
 * Shows one level of a place hierarchy as a list. A background thread posts a form to the server,
 * parses the reply into two maps, and sends SUCCESS to a main-thread handler, which attaches
 * CityAdapter to list the children of the "citykey" extra. cityName maps a parent id to its child
 * ids and name maps an id to its display text; both are filled before SUCCESS is sent and only
 * read afterwards. Tapping a row saves the id and name to the "city" preferences, then either
 * closes this screen and Province or opens Town one level down.
 */
package com.belrevik.npwjob.cityinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市选择页面（省份 → 城市 → 区县）
 */
public class City extends BaseActivity implements OnItemClickListener,
		OnClickListener {
	private LinearLayout selectall;
	private MyApplication app;
	/**
	 * Parent id to child ids, built from the reply's city_type object; an id with no key here has
	 * no further level.
	 */
	private Map<String, String[]> cityName;
	/**
	 * Parent id whose children are listed, read from the launching intent in initView.
	 */
	private String cityKey;
	/**
	 * Id to display name, built from the reply's city_name object.
	 */
	private Map<String, String> name;
	private String selectName;
	private TextView title;
	private CustomProgressDialog pro;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	/**
	 * Set in onCreate to the running screen and used as context and listener throughout.
	 */
	public static City instance;
	private ImageView img_back;
	private ListView cityListView;
	private TextView tv_cue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();
			// The thread starts before initView, yet cityKey is set in time: handler runs on the
			// main thread, which finishes onCreate before it processes any message.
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
		selectall = (LinearLayout) findViewById(R.id.selectall);
		selectall.setVisibility(View.GONE);
		cityKey = intent.getStringExtra("citykey");
		cityListView = (ListView) findViewById(R.id.citylistview);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; both outcomes
	 * close the loading dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					break;
				case SUCCESS:
					cityListView.setAdapter(new CityAdapter());
					cityListView.setOnItemClickListener(instance);
					break;
				default:
					break;
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 获取城市列表
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient hp = app.getHttpClient();
				String path = app.URL + "?m=public&c=city";
				HttpPost httpPost = new HttpPost(path);

				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				// The only form field is safekey, carrying what DES2.encode returns for a fixed
				// value.
				String mResult = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				mList.add(new BasicNameValuePair("safekey", mResult));
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
						mList, HTTP.UTF_8);
				httpPost.setEntity(urlEntity);
				HttpResponse response = hp.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String mResponseData = EntityUtils.toString(response
							.getEntity());
					String resultResponse = PhpYunUtil
							.unescapeUnicode(mResponseData);
					JSONObject jsonObject = new JSONObject(resultResponse);

					JSONObject mCityName = jsonObject
							.getJSONObject("city_type");
					Iterator<?> it = mCityName.keys();
					cityName = new HashMap<String, String[]>();
					while (it.hasNext()) {
						String key = it.next().toString();
						JSONArray mArray = mCityName.getJSONArray(key);
						int length = mArray.length();
						String[] cityValues = new String[length];
						for (int j = 0; j < length; j++) {
							// Ids arrive as JSON numbers but are stored as strings to match the
							// string keys of city_type and city_name; e.g. {"12":[101,102]} yields
							// cityName "12" to {"101","102"}.
							cityValues[j] = String.valueOf(mArray.getInt(j));
						}
						cityName.put(key, cityValues);
					}

					JSONObject mNameMapping = jsonObject
							.getJSONObject("city_name");
					Iterator<?> iterator = mNameMapping.keys();
					name = new HashMap<String, String>();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						name.put(key, mNameMapping.getString(key));
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// A non-200 status and any exception during the request or parsing both end as
				// FAIL, so the user sees the network toast and no list.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	public class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With the example above and cityKey "12" this returns 2, and row 1 shows
			// name.get("102").
			return cityName.get(cityKey).length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(cityName.get(cityKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				CityHolder cHolder;
				// Rows are recycled: a new view gets a CityHolder in its tag, a reused view reads
				// it back, and only the text is rebound.
				if (view == null) {
					cHolder = new CityHolder();
					view = View.inflate(instance, R.layout.conditionselect,
							null);
					cHolder.tv_cityItem = (TextView) view
							.findViewById(R.id.listview_item);
					view.setTag(cHolder);
				} else {
					cHolder = (CityHolder) view.getTag();
				}
				cHolder.tv_cityItem.setText(name.get(cityName.get(cityKey)[position]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		class CityHolder {
			TextView tv_cityItem;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			String cityId = cityName.get(cityKey)[position];
			selectName = name.get(cityId);
			// Saved before the branch below, so every tap records the id and name, even when
			// another level follows.
			SharedPreferences preferences = getSharedPreferences("city",
					MODE_PRIVATE);
			Editor edit = preferences.edit();
			edit.putString("cityid", cityId);
			edit.putString("city", selectName);
			edit.commit();
			// An id with no entry in cityName is a leaf, so this screen and Province both close;
			// otherwise Town opens with that id as citykey and the name as title.
			if (cityName.get(cityId) == null) {
				// 没有下一级，直接结束选择
				finish();
				Province.instance.finish();
			} else {
				Intent intent = new Intent(instance, Town.class);
				intent.putExtra("title", selectName);
				intent.putExtra("citykey", cityId);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes only this screen, whereas a leaf selection also closes Province.
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
