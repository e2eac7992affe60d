/*
 * Lists the child regions of the region passed in as "citykey" and saves the one the user picks.
 * onCreate shows a progress dialog and starts runnable. runnable downloads the full region data
 * from the server, parses it into cityName and name, and sends SUCCESS or FAIL to handler.
 * handler, on the main thread, binds CityAdapter, which reads only cityName.get(cityKey) and its
 * names. A tap stores the child under the "three_city" keys, and if that child has no children of
 * its own, it closes this screen and the Province and City screens.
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

public class Town extends BaseActivity implements OnItemClickListener,
		OnClickListener {
	private LinearLayout selectall;
	/**
	 * Filled from city_index by the loader but not read by this screen's list.
	 */
	private String[] city;
	private MyApplication app;
	/**
	 * Maps a region id to its child ids. cityName.get(cityKey) supplies this screen's rows.
	 */
	private Map<String, String[]> cityName;
	/**
	 * Parent region id from the launching Intent's "citykey" extra, set in initView.
	 */
	private String cityKey;
	/**
	 * Maps a region id to its display name.
	 */
	private Map<String, String> name;
	private String selectIndustry;
	private TextView title;
	private CustomProgressDialog pro;
	private DBManager manager;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private static Town instance;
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
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();
			// The worker is started before initView. Its messages are handled on the main thread
			// only after onCreate returns, so cityKey and cityListView are set by then.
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
		// Read here and used by the adapter only after SUCCESS.
		cityKey = intent.getStringExtra("citykey");
		cityListView = (ListView) findViewById(R.id.citylistview);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				try {
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUCCESS:
				try {
					// Bound only after the loader has filled cityName and name.
					cityListView.setAdapter(new CityAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					cityListView.setOnItemClickListener(instance);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("m", "public");
			hashMap.put("c", "city");
			StringBuffer mStringBuffer = new StringBuffer(app.URL);
			if (hashMap != null) {
				mStringBuffer.append("?");
				Set<String> mSet = hashMap.keySet();
				Iterator<String> mIterator = mSet.iterator();
				while (mIterator.hasNext()) {
					try {
						String mKey = mIterator.next();
						mStringBuffer.append(mKey).append("=").append(URLEncoder.encode(hashMap.get(mKey), "UTF-8")).append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				mStringBuffer.deleteCharAt(mStringBuffer.length() - 1);
			}

			try {
				HttpClient hp = app.getHttpClient();
				String path = app.URL + "?m=public&c=city";
				HttpPost httpPost = new HttpPost(path);

				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				// safekey is DES2's encoding of a fixed string pair and is the only form field in
				// the POST body.
				String mResult = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				mList.add(new BasicNameValuePair("safekey", mResult));
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
						mList, HTTP.UTF_8);
				httpPost.setEntity(urlEntity);
				HttpResponse response = hp.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String mResponseData = EntityUtils.toString(response
							.getEntity());

					// The raw body passes through PhpYunUtil.unescapeUnicode before it is parsed
					// as JSON.
					String resultResponse = PhpYunUtil
							.unescapeUnicode(mResponseData);

					JSONObject jsonObject = new JSONObject(resultResponse);

					JSONArray mCity = jsonObject.getJSONArray("city_index");
					int length = mCity.length();
					city = new String[length];
					for (int i = 0; i < length; i++) {
						city[i] = String.valueOf((mCity.getInt(i)));
					}

					JSONObject mCityName = jsonObject
							.getJSONObject("city_type");
					Iterator it = mCityName.keys();
					cityName = new HashMap<String, String[]>();
					while (it.hasNext()) {
						String key = it.next().toString();
						JSONArray mArray = mCityName.getJSONArray(key);
						int Length = mArray.length();
						// cityValues is the field below, reused as a temporary. Each key still
						// gets its own array because a new one is allocated on every pass.
						cityValues = new String[Length];
						for (int j = 0; j < Length; j++) {
							cityValues[j] = String.valueOf((mArray.getInt(j)));
						}
						cityName.put(key, cityValues);
					}

					JSONObject mNameMapping = jsonObject
							.getJSONObject("city_name");
					int Length = mNameMapping.length();

					Iterator iterator = mNameMapping.keys();
					name = new HashMap<String, String>();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = mNameMapping.getString(key);
						name.put(key, value);
					}
					// SUCCESS is sent only after all three fields are assigned.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				// A network error, a parse error or a missing key all report FAIL.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Scratch array for the parsing loop. After loading it refers to the last child-id array
	 * built.
	 */
	private String[] cityValues = null;
	public class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count is the number of children of cityKey. For example, with cityKey "12"
			// and city_type "12":[120,121], there are 2 rows.
			return (cityName.get(cityKey).length);
		}

		@Override
		public Object getItem(int position) {
			// For example, position 1 with the data above returns name.get("121").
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
				// A new row is inflated only when the ListView has no view to recycle. Otherwise
				// the holder stored in the tag is reused.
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
				// A child id with no entry in name throws here. The exception is caught and the
				// row keeps its previous text.
				cHolder.tv_cityItem.setText(name.get(
						cityName.get(cityKey)[position]).toString());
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
			selectIndustry = name.get(cityName.get(cityKey)[position]);

			SharedPreferences preferences = getSharedPreferences("city",
					MODE_PRIVATE);
			Editor edit = preferences.edit();
			// Saved as "three_cityid" and "three_city" in the private "city" preferences and
			// committed synchronously.
			edit.putString("three_cityid", cityName.get(cityKey)[position]);
			edit.putString("three_city", selectIndustry);
			edit.commit();

			// If the chosen child has no children of its own, selection is complete. This screen
			// closes, along with Province and City through their static instance fields. Any
			// exception from these calls is caught and printed below.
			if (cityName.get(cityName.get(cityKey)[position]) == null) {
				finish();
				Province.instance.finish();
				City.instance.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back closes only this screen, and Province and City stay open.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager created in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
