/*
 * Shows one part-time job's details, marks its coordinates on a Baidu map, and lets a logged-in
 * personal user apply for or save the job. onCreate reads the intent extras, builds the views,
 * starts a background thread that posts the job id to the detail endpoint, then sets up the map.
 * Each of the three worker runnables talks to the server over the application's shared HttpClient
 * and reports back only through a message code sent to the handler. The handler runs on the UI
 * thread, fills the views from the shared partInfo, or shows a toast for the result code that the
 * worker stored.
 */
package com.belrevik.npwjob.parttime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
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
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.sql.Date;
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
import org.json.JSONObject;

public class PartContent extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes sent from the worker threads to the handler. APPLYSUCCESS and COLLECTSUCCESS
	 * only mean a reply was parsed; the server's own result is read from applyError or
	 * collectError.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOPART = 2;
	protected static final int PARAMERROR = 3;
	protected static final int APPLYSUCCESS = 4;
	protected static final int COLLECTSUCCESS = 5;
	private TextView part_name, part_city, part_hits, part_update, part_salary,
			part_type, part_issuer, part_num, part_sex, part_sdate, part_stime,
			part_cycle, part_address, part_apply_, part_apply, part_collect,
			title;
	private WebView part_content;
	/**
	 * Set in onCreate and used as the Context for toasts, dialogs, intents and click listeners,
	 * including inside the handler.
	 */
	private static PartContent instance;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * it is bound to that thread's looper. Every view change prompted by the worker threads
	 * therefore happens here and not on the thread that sent the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				setValue();
				// The progress dialog is shown once in onCreate, and each detail-load outcome
				// closes it here. The isShowing check keeps a second close from failing if more
				// than one message arrives.
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍候重试", Toast.LENGTH_LONG)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case NOPART:
				Toast.makeText(instance, "没有兼职列表", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case PARAMERROR:
				Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case APPLYSUCCESS:
				// applyError holds the apply endpoint's "error" value. Only 1 means the
				// application was accepted, so only that case relabels both apply buttons. Any
				// value outside 1 to 6 shows nothing.
				switch (applyError) {
				case 1:
					Toast.makeText(instance, "申请成功", Toast.LENGTH_LONG).show();
					part_apply.setText("已报名");
					part_apply_.setText("已报名");
					break;
				case 2:
					Toast.makeText(instance, "申请失败，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				case 3:
					Toast.makeText(instance, "拥有一份简历才可以申请", Toast.LENGTH_LONG)
							.show();
					break;
				case 4:
					Toast.makeText(instance, "对不起，兼职申请已经截止", Toast.LENGTH_LONG)
							.show();
					break;
				case 5:
					Toast.makeText(instance, "您已经申请过该兼职", Toast.LENGTH_LONG)
							.show();
					break;
				case 6:
					Toast.makeText(instance, "您不是个人用户", Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case COLLECTSUCCESS:
				// collectError comes from the fav endpoint. Values 1 to 4 each map to one toast,
				// and only 1 changes the collect button's label.
				switch (collectError) {
				case 1:
					Toast.makeText(instance, "收藏成功", Toast.LENGTH_LONG).show();
					part_collect.setText("已收藏");
					break;
				case 2:
					Toast.makeText(instance, "收藏失败，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				case 3:
					Toast.makeText(instance, "您已经收藏过该兼职", Toast.LENGTH_LONG)
							.show();
					break;
				case 4:
					Toast.makeText(instance, "您不是个人用户", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	};
	public LocationClient locationClient = null;
	BitmapDescriptor mCurrentMarker = null;
	boolean isFirstLoc = true;
	private DBManager manager;
	private Intent intent;
	MyApplication app;
	/**
	 * Written by applyRunnable or collectRunnable on a worker thread just before the matching
	 * message is sent, then read by the handler on the UI thread.
	 */
	private int applyError, collectError;
	private ImageView personal, back;
	private LinearLayout ll_sex;
	private CustomProgressDialog pro;
	PartInfo partInfo;
	/**
	 * Both come from the "x" and "y" intent strings, parsed as float and widened to double. x is
	 * used as latitude and y as longitude everywhere on the map.
	 */
	private double latX, latY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK has to be initialised before setContentView inflates a layout that
		// holds a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.part_content);
		try {
			// instance must be assigned before the dialog, DBManager and listeners that use it are
			// created. Any exception in this block, such as a missing "x" extra, is only printed,
			// and the steps after it are skipped.
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			manager = new DBManager(instance);
			intent = getIntent();
			// Float.parseFloat throws on a null or non-numeric extra. That throw happens before
			// initView, so the screen would then stay unbound and no load thread would start.
			latX = Float.parseFloat(intent.getStringExtra("x"));
			latY = Float.parseFloat(intent.getStringExtra("y"));
			initView();
			// The network load starts before the map is set up, and the two do not wait for each
			// other. setValue only runs once the handler later receives SUCCESS.
			new Thread(runnable).start();
			initMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a marker with the icon_marka drawable at the job's coordinates. It also adds a text
	 * overlay at the same point with an empty label.
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 定位初始化
		initLocation();

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setTrafficEnabled(true);
		// The same latX and latY feed the marker here, the text overlay below, and the location
		// and camera in initLocation.
		LatLng point = new LatLng(latX, latY);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		LatLng llText = new LatLng(latX, latY);
		OverlayOptions ooText = new TextOptions().bgColor(0xAAFFFF00)
				.fontSize(28).fontColor(0xFFFF00FF).text("").rotate(0)
				.position(llText);
		mBaiduMap.addOverlay(ooText);
	}

	/**
	 * Puts the map's "my location" dot at the job's coordinates, not at the device's position. It
	 * then animates the camera there.
	 */
	private void initLocation() {
		mBaiduMap.setMyLocationEnabled(true);

		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder().accuracy(100)
				.direction(90).latitude(latX).longitude(latY).build();
		float zoom = mBaiduMap.getMaxZoomLevel();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		mBaiduMap.setMyLocationEnabled(true);
		LatLng ll = new LatLng(latX, latY);
		// The zoom is 7 levels below the map's maximum. If getMaxZoomLevel returned 21, the camera
		// would animate to level 14.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, zoom - 7);
		mBaiduMap.animateMapStatus(u);
	}

	private void initView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			title = (TextView) findViewById(R.id.title);
			title.setText("兼职");
			personal = (ImageView) findViewById(R.id.personal);
			personal.setOnClickListener(instance);
			part_name = (TextView) findViewById(R.id.part_name);
			part_city = (TextView) findViewById(R.id.part_city);
			part_hits = (TextView) findViewById(R.id.part_hits);
			part_update = (TextView) findViewById(R.id.part_update);
			part_salary = (TextView) findViewById(R.id.part_salary);
			part_type = (TextView) findViewById(R.id.part_type);
			part_issuer = (TextView) findViewById(R.id.part_issuer);
			part_num = (TextView) findViewById(R.id.part_num);
			ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
			part_sex = (TextView) findViewById(R.id.part_sex);
			part_sdate = (TextView) findViewById(R.id.part_date);
			part_stime = (TextView) findViewById(R.id.part_time);
			part_cycle = (TextView) findViewById(R.id.part_cycle);
			part_address = (TextView) findViewById(R.id.part_address);
			part_content = (WebView) findViewById(R.id.part_desc);
			part_apply_ = (TextView) findViewById(R.id.part_apply_);
			part_apply_.setOnClickListener(instance);
			part_apply = (TextView) findViewById(R.id.part_apply);
			part_apply.setOnClickListener(instance);
			part_collect = (TextView) findViewById(R.id.part_collect);
			part_collect.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the job details on a worker thread. The job id comes from the "id" intent extra, and a
	 * safekey is derived by DES2.encode from the constant key. On a 200 reply with error 1, it
	 * fills partInfo from the "jobs" object. A non-200 status or any exception sends FAIL.
	 */
	Runnable runnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php"
						+ "?m=part&c=detail";
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				Intent intent = getIntent();
				String id = intent.getStringExtra("id");
				param.add(new BasicNameValuePair("id", id));
				String mkey = "YOUR_SAFE_KEY";
				// The same key is passed as both arguments. The apply and fav runnables compute
				// the safekey the same way.
				param.add(new BasicNameValuePair("safekey", DES2.encode(mkey,
						mkey)));
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					String info = EntityUtils.toString(entity); // 兼职详细信息
					System.out.println("兼职内容：" + info);
					JSONObject object = new JSONObject(info);
					// optInt returns 0 when "error" is missing or not numeric, and no case below
					// handles 0.
					int error = object.optInt("error");
					switch (error) {
					case 1:
						JSONObject json = object.optJSONObject("jobs");
						partInfo = new PartInfo();
						// opt returns null for an absent key, so calling toString on it throws.
						// That exception is caught at the end of run and reported as FAIL. The
						// same happens if "jobs" itself is missing.
						partInfo.setId(json.opt("id").toString());
						partInfo.setCom_name(json.opt("com_name").toString());
						partInfo.setName(json.opt("name").toString());
						partInfo.setSdate(json.opt("sdate").toString());
						partInfo.setEdate(json.opt("edate").toString());
						partInfo.setSalary(json.opt("salary").toString());
						partInfo.setSalary_type(json.opt("salary_type")
								.toString());
						partInfo.setNumber(json.opt("number").toString());
						partInfo
								.setBilling_cycle(json.opt("billing_cycle")
										.toString());
						partInfo.setWorktime(json.opt("worktime").toString());
						partInfo.setProvinceid(json.opt("provinceid")
								.toString());
						partInfo.setCityid(json.opt("cityid").toString());
						partInfo.setThree_cityid(json.opt("three_cityid")
								.toString());
						partInfo.setType(json.opt("type").toString());
						partInfo.setSex(json.opt("sex").toString());
						partInfo.setHits(json.opt("hits").toString());
						partInfo.setLastupdate(json.opt("lastupdate")
								.toString());
						partInfo.setAddress(json.opt("address").toString());
						partInfo.setContent(json.opt("content").toString());
						partInfo.setIsauth(json.opt("isauth").toString());
						partInfo.setIsvip(json.opt("isvip").toString());
						partInfo.setApply(json.opt("apply").toString());
						partInfo.setCollect(json.opt("collect").toString());
						break;
					case 2:
						handler.sendEmptyMessage(NOPART);
						break;
					case 3:
						handler.sendEmptyMessage(PARAMERROR);
						break;
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	/**
	 * The MapView has to be paused and resumed together with the activity, so these lifecycle
	 * calls are forwarded to it.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Runs on the UI thread when SUCCESS arrives. It turns the string fields of partInfo into
	 * display text, and the coded fields are looked up through manager.query in the "partclass"
	 * table. If partInfo is still null, the first line throws, the exception is printed, and the
	 * views keep their layout text.
	 */
	@SuppressWarnings("deprecation")
	protected void setValue() {
		try {
			part_name.setText(partInfo.getName());
			String province = partInfo.getProvinceid();
			String city = partInfo.getCityid();
			String three_city = partInfo.getThree_cityid();
			if (three_city.equals("") || three_city == null) {
				if (city == null || city.equals("")) {
					part_city.setText(province);
				} else {
					part_city.setText(province + "-" + city);
				}
			} else {
				part_city.setText(city + "-" + three_city);
			}
			part_city.setText(partInfo.getCityid() + "-"
					+ partInfo.getThree_cityid());
			part_hits.setText(partInfo.getHits() + "次");
			// lastupdate is taken as seconds, so it is multiplied by 1000 to get the milliseconds
			// java.sql.Date expects. For example, 86400 becomes 86400000 ms. A non-numeric value
			// throws NumberFormatException, which skips the rest of this method.
			Date date = new Date(
					Long.valueOf(partInfo.getLastupdate()) * 1000);
			part_update.setText(date.toString());
			String salary = partInfo.getSalary();
			String salary_type = manager.query(partInfo.getSalary_type(),
					"partclass");
			// The salary amount is shown next to the label that the salary_type code maps to in
			// the partclass table.
			part_salary.setText(salary + salary_type);
			part_type.setText(manager.query(partInfo.getType(), "partclass"));
			part_issuer.setText(partInfo.getCom_name());
			part_num.setText(partInfo.getNumber() + "人");
			// If the sex code has no label, the whole sex row is hidden rather than showing an
			// empty value.
			String sex = manager.query(partInfo.getSex(), "partclass"); // 性别要求
			if (sex == null || sex.equals("")) {
				ll_sex.setVisibility(LinearLayout.GONE);
			} else {
				part_sex.setText(manager.query(partInfo.getSex(), "partclass"));
			}
			Date sdate = new Date(Long.valueOf(partInfo.getSdate()) * 1000);
			Date edate = new Date(Long.valueOf(partInfo.getEdate()) * 1000);
			// An edate of "0" means the job has no end date, so the range ends in the open-ended
			// label instead. Both dates are still parsed first, so a bad sdate or edate throws
			// before this check.
			if (partInfo.getEdate().equals("0")) {
				part_sdate
						.setText(sdate.toString() + "  →  " + "至今");
			} else {
				part_sdate.setText(sdate.toString() + "  →  "
						+ edate.toString());
			}
			part_stime.setText(partInfo.getWorktime());
			part_cycle.setText(manager.query(partInfo.getBilling_cycle(),
					"partclass"));
			part_address.setText(partInfo.getAddress());
			// The job description is HTML and is loaded with a null base URL.
			part_content.loadDataWithBaseURL(null, partInfo.getContent(),
					"text/html", "UTF-8", null);
			// apply and collect arrive as "1" or "0". Any other value leaves the button in its
			// current state. Setting clickable to false stops the button from sending a second
			// request.
			if (partInfo.getApply().equals("1")) {
				// 已申请
				part_apply.setText("已申请");
				part_apply.setClickable(false);
				part_apply_.setText("已申请");
				part_apply_.setClickable(false);
			} else if (partInfo.getApply().equals("0")) {
				part_apply.setText("申请报名");
				part_apply.setClickable(true);
				part_apply_.setText("申请报名");
				part_apply_.setClickable(true);
			}
			if (partInfo.getCollect().equals("1")) {
				// 已收藏
				part_collect.setText("已收藏");
				part_collect.setClickable(false);
			} else if (partInfo.getCollect().equals("0")) {
				part_collect.setText("收藏");
				part_collect.setClickable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the login state from the "loginstate" preferences on every click. With no stored uid
	 * the value is "", and an unknown usertype becomes 0.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		int usertype = sp.getInt("usertype", 0);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.personal:
			// With no uid stored, the user is sent to Login. Otherwise usertype 1 opens
			// PersonCenter and 2 opens ComCenter, and any other type does nothing.
			if (uid.equals("") || uid == null) {
				startActivity(new Intent(instance, Login.class));
			} else {
				switch (usertype) {
				case 1:
					startActivity(new Intent(instance, PersonCenter.class));
					break;
				case 2:
					startActivity(new Intent(instance, ComCenter.class));
					break;
				}
			}
			break;
		case R.id.part_apply_:
			// Only usertype 1 starts the apply request, and type 2 gets a toast. The part_apply
			// case below does exactly the same, so both buttons behave alike.
			if (uid.equals("") || uid == null) {
				startActivity(new Intent(instance, Login.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				// 申请报名，按当前登录的用户类型区分
				switch (usertype) {
				case 1:
					new Thread(applyRunnable).start();
					break;
				case 2:
					Toast.makeText(instance, "只有个人用户才能申请报名",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			break;
		case R.id.part_apply:
			if (uid.equals("") || uid == null) {
				startActivity(new Intent(instance, Login.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				switch (usertype) {
				case 1:
					new Thread(applyRunnable).start();
					break;
				case 2:
					Toast.makeText(instance, "只有个人用户才能申请报名",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			break;
		case R.id.part_collect:
			// Collecting follows the same rules: login is required, and only usertype 1 starts
			// collectRunnable.
			if (uid.equals("") || uid == null) {
				startActivity(new Intent(instance, Login.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				switch (usertype) {
				case 1:
					new Thread(collectRunnable).start();
					break;
				case 2:
					Toast.makeText(instance, "只有个人用户才能收藏",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			break;
		}
	}

	// 开辟一个兼职申请的线程
	Runnable applyRunnable = new Runnable() {
		// Posts the user's stored credentials, the safekey and the job id to the apply endpoint.
		// It stores the reply's "error" in applyError and then sends APPLYSUCCESS, or it sends
		// FAIL.
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php"
						+ "?m=part&c=apply";
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				SharedPreferences loginState = getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				String mkey = "YOUR_SAFE_KEY";
				String safekey = DES2.encode(mkey, mkey);
				param.add(new BasicNameValuePair("safekey", safekey));
				param.add(new BasicNameValuePair("desname", loginState
						.getString("desname", "")));
				param.add(new BasicNameValuePair("username", loginState
						.getString("username", "")));
				param.add(new BasicNameValuePair("desword", loginState
						.getString("desword", "")));
				param.add(new BasicNameValuePair("uid", loginState.getString(
						"uid", "")));
				// partInfo is only set after a successful detail load, so a tap before that throws
				// a NullPointerException here. That exception is caught below and reported as
				// FAIL.
				String jobid = partInfo.getId();
				param.add(new BasicNameValuePair("jobid", jobid));
				System.out.println("兼职报名传递参数：" + jobid);
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					String baoming = EntityUtils.toString(entity);
					System.out.println("报名兼职：" + baoming);
					JSONObject object = new JSONObject(baoming);
					// This field must be written before the message is sent, because the handler
					// reads it as soon as APPLYSUCCESS is handled.
					applyError = object.optInt("error");
					handler.sendEmptyMessage(APPLYSUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	// 收藏兼职的线程
	Runnable collectRunnable = new Runnable() {
		// Works like applyRunnable but calls the fav endpoint and also sends the user type. The
		// reply's "error" goes into collectError, which the handler reads on COLLECTSUCCESS.
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php"
						+ "?m=part&c=fav";
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				SharedPreferences loginState = getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				String mkey = "YOUR_SAFE_KEY";
				String safekey = DES2.encode(mkey, mkey);
				param.add(new BasicNameValuePair("safekey", safekey));
				param.add(new BasicNameValuePair("desname", loginState
						.getString("desname", "")));
				param.add(new BasicNameValuePair("username", loginState
						.getString("username", "")));
				param.add(new BasicNameValuePair("desword", loginState
						.getString("desword", "")));
				param.add(new BasicNameValuePair("uid", loginState.getString(
						"uid", "")));
				// Here the default when no usertype is stored is 1. In onClick the default is 0,
				// although this runnable is only started there when usertype is 1.
				int usertype = loginState.getInt("usertype", 1);
				System.out.println("用户数据类型：" + usertype + "oooooooo:"
						+ String.valueOf(usertype));
				String type = String.valueOf(usertype);
				param.add(new BasicNameValuePair("usertype", type));
				String jobid = partInfo.getId();
				param.add(new BasicNameValuePair("jobid", jobid));
				System.out.println("收藏兼职传递数据：" + jobid);
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					String baoming = EntityUtils.toString(entity);
					System.out.println("收藏兼职：" + baoming);
					JSONObject object = new JSONObject(baoming);
					collectError = object.optInt("error");
					handler.sendEmptyMessage(COLLECTSUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	// 不要忘记销毁百度地图 SDK
	@Override
	protected void onDestroy() {
		// Forwards destruction to the MapView and clears the reference. It then closes the
		// DBManager that setValue uses for its lookups. Any exception during this teardown is only
		// printed.
		super.onDestroy();
		try {
			// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
			mMapView.onDestroy();
			mMapView = null;
			super.onDestroy();
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
