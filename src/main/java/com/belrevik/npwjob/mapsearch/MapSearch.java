/*
 * Shows a Baidu map with the device location and lists jobs near it. onCreate shows a progress
 * dialog and sets up the views and a LocationClient, and onStart starts location updates. The
 * first fix recenters the map and starts a background thread that posts the coordinates to the
 * server. That thread fills the jobList and points lists and signals SUCCESS, NOJOB or FAIL to the
 * handler. The handler runs on the main thread, binds the list, draws markers, shows toasts and
 * closes the dialog.
 */
package com.belrevik.npwjob.mapsearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.FindJobAdapter;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近职位：地图上显示当前位置附近的职位
 */
public class MapSearch extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and used as the Context and listener by the handler, views and dialogs. It
	 * always points at the most recently created MapSearch.
	 */
	private static MapSearch instance;
	/**
	 * Message codes sent from the fetch thread and switched on in handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOJOB = 2;
	MyApplication app;
	private ImageView img_back;
	private TextView tv_title, map_shake;
	private ListView nearbyListView;
	private CustomProgressDialog pro;
	private DBManager manager;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	private LocationClient mLocationClient;
	/**
	 * Only the first location fix recenters the map and starts a search; later fixes, arriving
	 * every 1000 ms, only move the location dot. The flag is never reset, so stopping and
	 * restarting the activity does not search again.
	 */
	private boolean isFirstLoc = true;
	private double mLatitude, mLongitude;
	/**
	 * jobList and points are index-aligned: points.get(i) is where jobList.get(i) is drawn.
	 * addMarkers and onItemClick both rely on that pairing.
	 */
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	List<LatLng> points = new ArrayList<LatLng>();

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the UI
	 * thread. This is the only place views are touched after the background fetch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					nearbyListView.setAdapter(new FindJobAdapter(jobList,
							instance, manager));
					nearbyListView.setOnItemClickListener(instance);
					addMarkers();
					break;
				case NOJOB:
					Toast.makeText(instance, "附近暂无职位", Toast.LENGTH_LONG)
							.show();
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					break;
				}
				// The progress dialog is closed after any of the three outcomes, so it never stays
				// up once a result arrives.
				if (pro.isShowing()) {
					pro.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialized before the layout containing the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map_search);
		try {
			// Assigned first because initView and initMap register instance as a listener and
			// context.
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("正在定位，请稍候").show();
			initView();
			initMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("附近职位");
		map_shake = (TextView) findViewById(R.id.map_shake);
		map_shake.setOnClickListener(instance);
		nearbyListView = (ListView) findViewById(R.id.nearby_list);
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));

		mLocationClient = new LocationClient(instance);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		// bd09ll requests coordinates in Baidu's own system, the one the map draws in. The scan
		// span asks for a new fix every 1000 ms until the client is stopped.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			try {
				MyLocationData data = new MyLocationData.Builder()
						.accuracy(bdLocation.getRadius())
						.latitude(bdLocation.getLatitude())
						.longitude(bdLocation.getLongitude()).build();
				mBaiduMap.setMyLocationData(data);
				if (isFirstLoc) {
					isFirstLoc = false;
					mLatitude = bdLocation.getLatitude();
					mLongitude = bdLocation.getLongitude();
					LatLng latLng = new LatLng(mLatitude, mLongitude);
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
					mBaiduMap.animateMapStatus(msu);
					// The network request runs on a new thread, since it blocks.
					new Thread(runnable).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 附近的职位，x 经度，y 纬度
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				HttpPost httpPost = new HttpPost(app.url + "?m=job&c=nearby");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String safekey = DES2.encode("CHANGEME", "CHANGEME");
				params.add(new BasicNameValuePair("safekey", safekey));
				params.add(new BasicNameValuePair("x", String.valueOf(mLongitude)));
				params.add(new BasicNameValuePair("y", String.valueOf(mLatitude)));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject object = new JSONObject(result);
					// Any "error" value other than "0" counts as no jobs, including a missing key,
					// which optString returns as an empty string.
					if (!object.optString("error").equals("0")) {
						handler.sendEmptyMessage(NOJOB);
						return;
					}
					// getJSONArray throws when "list" is absent; the catch below reports that as
					// FAIL.
					JSONArray array = object.getJSONArray("list");
					// Fresh lists are assigned rather than cleared, so the adapter and markers
					// from an earlier result keep their own lists.
					jobList = new ArrayList<JobInfo>();
					points = new ArrayList<LatLng>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						JobInfo jobInfo = new JobInfo();
						jobInfo.setId(obj.optString("id"));
						jobInfo.setName(obj.optString("name"));
						jobInfo.setComName(obj.optString("com_name"));
						jobInfo.setProvinceId(obj.optString("provinceid"));
						jobInfo.setCityId(obj.optString("cityid"));
						jobInfo.setSalary(obj.optString("salary"));
						jobInfo.setLastUpdate(obj.optString("lastupdate"));
						jobList.add(jobInfo);
						// LatLng takes latitude first, so the server's y comes before x. A missing
						// coordinate becomes NaN through optDouble.
						points.add(new LatLng(obj.optDouble("y"), obj
								.optDouble("x")));
					}
					// An error of "0" with an empty list is still reported as no jobs.
					if (jobList.size() == 0) {
						handler.sendEmptyMessage(NOJOB);
					} else {
						handler.sendEmptyMessage(SUCCESS);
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

	// 在地图上标出职位
	private void addMarkers() {
		// Removes earlier overlays so repeated results do not stack markers.
		mBaiduMap.clear();
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		for (int i = 0; i < points.size(); i++) {
			OverlayOptions option = new MarkerOptions().position(points.get(i))
					.icon(bitmap);
			mBaiduMap.addOverlay(option);
			// Each job gets a marker and a text label at the same point, labelled with the job
			// name from the same index.
			OverlayOptions ooText = new TextOptions().bgColor(0xAAFFFF00)
					.fontSize(24).fontColor(0xFFFF00FF)
					.text(jobList.get(i).getName()).rotate(0)
					.position(points.get(i));
			mBaiduMap.addOverlay(ooText);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(instance, PositionContent.class);
			// The clicked position indexes jobList directly, which matches because the adapter was
			// built from that list.
			intent.putExtra("id", jobList.get(position).getId());
			startActivity(intent);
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
		case R.id.map_shake:
			startActivity(new Intent(instance, ShakeActivity.class));
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			mBaiduMap.setMyLocationEnabled(true);
			// The start is skipped if the client is already running.
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Location updates stop while the activity is not visible and resume in onStart.
			mBaiduMap.setMyLocationEnabled(false);
			mLocationClient.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// MapView needs its lifecycle calls forwarded; the database manager opened in onCreate
			// is closed here.
			mMapView.onDestroy();
			mMapView = null;
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
