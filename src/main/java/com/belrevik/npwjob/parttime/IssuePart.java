/*
 * Lets the user publish a new part-time job or edit an existing one, using a form and a map. With
 * no "id" extra it runs in publish mode; with one it loads the record on a background thread, and
 * the handler fills the form on the UI thread. The type, sex, salary type, billing and city rows
 * open picker activities. Their choices come back through the "part" and "city" SharedPreferences,
 * which onRestart reads and onDestroy clears. A map tap sets the submitted coordinates and
 * reverse-geocodes the address. Submit maps display text back to stored keys, posts on a worker
 * thread and reports the server status through the same handler.
 */
package com.belrevik.npwjob.parttime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.mapsearch.MyOrientationListener;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.MyException;
import com.belrevik.npwjob.util.MyHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself is the click listener for every clickable row, the back icon and the submit
 * button, so onClick dispatches on the view id.
 */
public class IssuePart extends BaseActivity implements View.OnClickListener{

    private ImageView back;
    TextView sdate, edate, deadline;
    private TextView title, type, sex, salary_type, billing, pcity;
    MyApplication app;
    EditText name, number, worktime, salary, address, require, linkman, linkphone;
    private LinearLayout ll_type, ll_sdate, ll_edate, ll_sex, ll_salarytype, ll_billing, ll_city, ll_endapply;
    /**
     * Shared by the date and time pickers: each pick writes into this Calendar, so the next picker
     * opens at the last chosen value, not at today.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Snapshot of today's date, taken once when the activity is constructed; the deadline picker
     * compares against it.
     */
    int c_year = cal.get(Calendar.YEAR);
    /**
     * Stored 1-based (January is 1), so comparisons add 1 to the picker's 0-based month and the
     * deadline dialog subtracts 1 again.
     */
    int c_month = cal.get(Calendar.MONTH) + 1;
    int c_day = cal.get(Calendar.DAY_OF_MONTH);
    /**
     * Assigned in onCreate and used as Context and click listener everywhere; it is null until
     * onCreate runs.
     */
    public static IssuePart instance = null;
    private Button issue;
    private DBManager manager;
    /**
     * True in publish mode (no "id" extra or an empty one); it selects the insert or update server
     * command and the button label.
     */
    boolean isFabu;
    /**
     * Filled by the load thread and read by setPreValue once the SUCCESS message arrives.
     */
    PartInfo partInfo;
    private CustomProgressDialog pro;
    /**
     * Holds the raw "status" from the submit response for the handler: 1 and 4 finish the
     * activity, while 2 and 3 show an error toast.
     */
    int submitError;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.issue_part);
        try {
            // instance must be set before initView and initMap, which register it as listener and
            // pass it as Context, and before DBManager is built from it.
            instance = this;
            app = (MyApplication) getApplication();
            manager = new DBManager(instance);
            initView();
            // Runs after initView, because the map tap callback writes into the address field that
            // initView looks up.
            initMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            // Kept in a field because the load runnable reads the "id" extra from it on its own
            // thread.
            intent = getIntent();
            back = (ImageView) findViewById(R.id.back);
            back.setOnClickListener(instance);
            title = (TextView) findViewById(R.id.title);
            String mtitle = intent.getStringExtra("title");
            if (mtitle != null && !mtitle.equals("")) {
                title.setText(mtitle);
            }
            name = (EditText) findViewById(R.id.et_name);
            ll_type = (LinearLayout) findViewById(R.id.ll_type);
            ll_type.setOnClickListener(instance);
            type = (TextView) findViewById(R.id.tv_type);
            number = (EditText) findViewById(R.id.et_number);
            worktime = (EditText) findViewById(R.id.worktime);
            ll_sdate = (LinearLayout) findViewById(R.id.ll_sdate);
            ll_sdate.setOnClickListener(instance);
            sdate = (TextView) findViewById(R.id.sdate);
            ll_edate = (LinearLayout) findViewById(R.id.ll_edate);
            ll_edate.setOnClickListener(instance);
            edate = (TextView) findViewById(R.id.edate);
            ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
            ll_sex.setOnClickListener(instance);
            sex = (TextView) findViewById(R.id.tv_sex);
            ll_salarytype = (LinearLayout) findViewById(R.id.ll_salarytype);
            ll_salarytype.setOnClickListener(instance);
            salary_type = (TextView) findViewById(R.id.salaryType);
            salary = (EditText) findViewById(R.id.et_salary);
            ll_billing = (LinearLayout) findViewById(R.id.ll_billing);
            ll_billing.setOnClickListener(instance);
            billing = (TextView) findViewById(R.id.tv_billing);
            ll_city = (LinearLayout) findViewById(R.id.ll_city);
            ll_city.setOnClickListener(instance);
            pcity = (TextView) findViewById(R.id.tv_city);
            address = (EditText) findViewById(R.id.et_address);
            require = (EditText) findViewById(R.id.et_require);
            ll_endapply = (LinearLayout) findViewById(R.id.ll_end_apply);
            ll_endapply.setOnClickListener(instance);
            deadline = (TextView) findViewById(R.id.tv_endapply);
            linkman = (EditText) findViewById(R.id.et_linkman);
            linkphone = (EditText) findViewById(R.id.et_linkphone);
            issue = (Button) findViewById(R.id.issue);
            // An absent or empty "id" means a new posting; any other value means editing that
            // record.
            isFabu = getIntent().getStringExtra("id") == null || getIntent().getStringExtra("id").equals("");
            if (isFabu) {
                issue.setText("发布");
            } else {
                // Edit mode: the progress dialog is shown before the load thread starts, and the
                // handler closes it when the result message comes back.
                pro = CustomProgressDialog.createDialog(instance);
                pro.setMessage("载入中，请稍候").show();
                new Thread(runnable).start();
                issue.setText("提交操作");
            }
            issue.setOnClickListener(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread even
     * for messages posted by the worker runnables.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The load thread has filled partInfo; copy it into the widgets, then dismiss the
                // loading dialog.
                case SUCCESS:
                    setPreValue();
                    if (pro.isShowing()){
                        pro.cancel();
                    }
                    break;
                case PRARMERROR:
                    Toast.makeText(instance, "参数出错", Toast.LENGTH_LONG).show();
                    if (pro.isShowing()){
                        pro.cancel();
                    }
                    break;
                case FAIL:
                    if (pro != null && pro.isShowing()){
                        pro.cancel();
                    }
                    break;
                // Sent when uid or id is missing; the screen cannot edit anything, so it closes.
                case NOPART:
                    Toast.makeText(instance, "很抱歉，未找到兼职", Toast.LENGTH_LONG).show();
                    finish();
                    if (pro.isShowing()){
                        pro.cancel();
                    }
                    break;
                // Both submit outcomes share one branch and the toast is chosen from submitError.
                // Example: status 4 shows the awaiting-review toast and finishes. A status outside
                // 1–4 shows nothing and leaves the form open.
                case REFRESH_SUCCESS:
                case SUBMIT_SUCCESS:
                    switch (submitError) {
                        case 1:
                            Toast.makeText(instance, "发布成功", Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case 2:
                            Toast.makeText(instance, "发布失败", Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            Toast.makeText(instance, "参数错误", Toast.LENGTH_LONG).show();
                            break;
                        case 4:
                            Toast.makeText(instance, "发布成功，请等待审核", Toast.LENGTH_LONG).show();
                            finish();
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Message codes FAIL 0 through REFRESH_SUCCESS 6 are distinct, so each what value maps to
     * exactly one case. The submit statuses in submitError are a separate numbering.
     */
    protected static final int SUCCESS = 1;
    protected static final int NOPART = 2;
    protected static final int PRARMERROR = 3;
    /**
     * Loads the posting being edited; started from initView only in edit mode.
     */
    Runnable runnable = new Runnable() {
        Message msg = new Message();
        @Override
        public void run() {
            Map<String, String> param = new HashMap<>();
            String uid = ((MyApplication) getApplication()).getUid();
            String id = intent.getStringExtra("id");
            // Without a logged-in uid or a record id there is nothing to fetch, so no request is
            // made.
            if (uid==null || uid.equals("") || id==null || id.equals("")) {
                msg.what = NOPART;
            } else {
                param.put("uid", uid);
                param.put("id", id);
                // The "m" and "c" pair selects the server action; this one fetches a posting for
                // editing.
                param.put("m", "resume");
                param.put("c", "postman_partEdit");
                try {
                    // Expected shape: an array whose first object has a "data" array, and its
                    // first record is the posting. Any missing key makes getString throw
                    // JSONException, which is reported as FAIL.
                    JSONArray partToEdit = MyHttpClient.myhttpClient(param);
                    JSONObject dataObject = partToEdit.getJSONObject(0);
                    JSONArray data = dataObject.getJSONArray("data");
                    JSONObject o = data.getJSONObject(0);
                    String uid1 = o.getString("uid");
                    String jobsid = o.getString("jobsid");
                    String name = o.getString("name");
                    String five_type = o.getString("five_type");
                    String number = o.getString("number");
                    String worktime = o.getString("worktime");
                    String sdate = o.getString("sdate");
                    String edate = o.getString("edate");
                    String sex = o.getString("sex");
                    String salary = o.getString("salary");
                    String is_use = o.getString("is_use");
                    String provinceid = o.getString("provinceid");
                    String cityid = o.getString("cityid");
                    String three_cityid = o.getString("three_cityid");
                    String address = o.getString("address");
                    String click = o.getString("click");
                    String deadline = o.getString("deadline");
                    String xc_deadline = o.getString("xc_deadline");
                    String content = o.getString("content");
                    String linkman = o.getString("linkman");
                    String linktel = o.getString("linktel");
                    String longitude = o.getString("longitude");
                    String latitude = o.getString("latitude");
                    String billing_cycle = o.getString("billing_cycle");
                    String salary_type = o.getString("salary_type");
                    String first_price_date = o.getString("first_price_date");
                    String first_price_time = o.getString("first_price_time");
                    // Built completely before SUCCESS is sent, so setPreValue never sees a
                    // half-filled object.
                    partInfo = new PartInfo();
                    partInfo.setUid(uid1);
                    partInfo.setJobsid(jobsid);
                    partInfo.setName(name);
                    partInfo.setType(five_type);
                    partInfo.setNumber(number);
                    partInfo.setWorktime(worktime);
                    partInfo.setSdate(sdate);
                    partInfo.setEdate(edate);
                    partInfo.setSex(sex);
                    partInfo.setSalary(salary);
                    partInfo.setIs_use(is_use);
                    partInfo.setProvinceid(provinceid);
                    partInfo.setCityid(cityid);
                    partInfo.setThree_cityid(three_cityid);
                    partInfo.setAddress(address);
                    partInfo.setClick(click);
                    partInfo.setDeadline(deadline);
                    partInfo.setXc_deadline(xc_deadline);
                    partInfo.setContent(content);
                    partInfo.setLinkman(linkman);
                    partInfo.setLinktel(linktel);
                    partInfo.setLongitude(longitude);
                    partInfo.setLatitude(latitude);
                    partInfo.setBilling_cycle(billing_cycle);
                    partInfo.setSalary_type(salary_type);
                    partInfo.setFirst_price_date(first_price_date);
                    partInfo.setFirst_price_time(first_price_time);
                    msg.what = SUCCESS;
                } catch (MyException e) {
                    e.printStackTrace();
                    msg.what = PRARMERROR;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = FAIL;
                }
            }
            // Exactly one message is sent per run, whichever branch set msg.what.
            handler.sendMessage(msg);
        }
    };
    /**
     * Converts stored values to display form. Class and city ids become labels via manager.query,
     * and second-based timestamps become dates. Example: "86400" becomes 86400000 ms before
     * building the Date.
     */
    protected void setPreValue() {
        name.setText(partInfo.getName());
        type.setText(manager.query(partInfo.getType(), "partclass"));
        number.setText(partInfo.getNumber());
        worktime.setText(partInfo.getWorktime());
        Date s_Date = new Date(Long.parseLong(partInfo.getSdate())*1000);
        // java.sql.Date.toString yields yyyy-mm-dd, the same pattern saveRunnable parses back when
        // submitting.
        sdate.setText(s_Date.toString());
        // An end date of "0" means open-ended and is shown as fixed text instead of a date.
        if (partInfo.getEdate().equals("0")) {
            edate.setText("至今");
        } else {
            Date e_Date = new Date(Long.parseLong(partInfo.getEdate())*1000);
            edate.setText(e_Date.toString());
        }
        sex.setText(manager.query(partInfo.getSex(), "partclass"));
        salary.setText(partInfo.getSalary());
        salary_type.setText(manager.query(partInfo.getSalary_type(), "partclass"));
        billing.setText(manager.query(partInfo.getBilling_cycle(), "partclass"));
        String province = manager.query(partInfo.getProvinceid(), "city");
        String city = manager.query(partInfo.getCityid(), "city");
        String town = manager.query(partInfo.getThree_cityid(), "city");
        // Joined with "-" because saveRunnable splits the label on "-" to look up the three ids
        // again.
        pcity.setText(province+"-"+city+"-"+town);
        address.setText(partInfo.getAddress());
        require.setText(partInfo.getContent());
        Date enDate = new Date(Long.parseLong(partInfo.getDeadline())*1000);
        deadline.setText(enDate.toString());
        linkman.setText(partInfo.getLinkman());
        linkphone.setText(partInfo.getLinktel());
        // Restores the saved coordinates, so resubmitting without tapping the map sends the
        // original point.
        latitude = Double.parseDouble(partInfo.getLatitude());
        longitude = Double.parseDouble(partInfo.getLongitude());
    }
    protected static final int FAIL = 0;
    protected static final int SUBMIT_SUCCESS = 4;
    protected static final int DELETE_SUCCESS = 5;
    /**
     * Collects the whole form and sends it as an insert (publish mode) or an update (edit mode),
     * then reports the status through the handler.
     */
    Runnable saveRunnable = new Runnable() {
        Message msg = new Message();

        @Override
        public void run() {
            Map<String, String> param = new HashMap<String, String>();
            String uid = app.getUid();
            String company_name = app.getUsername();
            param.put("uid", uid);
            param.put("company_name", company_name);
            param.put("name", name.getText().toString());
            // Null in publish mode, where no record exists yet.
            param.put("id", getIntent().getStringExtra("id"));
            // queryKey is the reverse of the query calls in setPreValue: it maps the shown label
            // back to the stored key of the "partclass" table.
            param.put("five_type", manager.queryKey(type.getText().toString(), "partclass"));
            param.put("number", number.getText().toString());
            param.put("worktime", worktime.getText().toString());
            // Dates are read back with the pattern "yyyy-MM-dd", which matches updateDate and the
            // Date.toString output used when loading.
            param.put("sdate", String.valueOf(Date2TimeStamp(sdate.getText().toString(), "yyyy-MM-dd")));
            param.put("edate", String.valueOf(Date2TimeStamp(edate.getText().toString(), "yyyy-MM-dd")));
            param.put("sex", manager.queryKey(sex.getText().toString(), "partclass"));
            param.put("salary", salary.getText().toString());
            param.put("salary_type", manager.queryKey(salary_type.getText().toString(), "partclass"));
            param.put("billing_cycle", manager.queryKey(billing.getText().toString(), "partclass"));
            // The label "A-B-C" gives three parts. If it has fewer, the missing city and district
            // ids are sent as empty strings; for example, "A" alone sends only provinceid.
            String[] citys = pcity.getText().toString().split("-");
            String provinceid = manager.queryKey(citys[0], "city");
            String cityid = citys.length > 1 ? manager.queryKey(citys[1], "city") : "";
            String three_cityid = citys.length > 2 ? manager.queryKey(citys[2], "city") : "";
            param.put("provinceid", provinceid);
            param.put("cityid", cityid);
            param.put("three_cityid", three_cityid);
            param.put("address", address.getText().toString());
            // Comes from the last map tap or from setPreValue; if neither happened, the field
            // default 0.0 is sent.
            param.put("longitude", String.valueOf(longitude));
            param.put("latitude", String.valueOf(latitude));
            param.put("content", require.getText().toString());
            param.put("deadline", String.valueOf(Date2TimeStamp(deadline.getText().toString(), "yyyy-MM-dd")));
            param.put("linkman", linkman.getText().toString());
            param.put("linktel", linkphone.getText().toString());

            JSONArray postmanPartInsert;
            // Defaults chosen so that an exception in either branch still reaches the handler as
            // SUBMIT_SUCCESS with status 2, which shows the failure toast.
            submitError = 2;
            msg.what = SUBMIT_SUCCESS;
            if (isFabu) {
                param.put("m", "resume");
                param.put("c", "postman_partInsert");
                try {
                    postmanPartInsert = MyHttpClient.myhttpClient(param);
                    JSONObject obj = postmanPartInsert.getJSONObject(0);
                    int status = obj.getInt("status");
                    // The server status is passed through as-is; the handler interprets it.
                    submitError = status;
                    msg.what = SUBMIT_SUCCESS;
                } catch (MyException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                param.put("m", "resume");
                param.put("c", "postman_partUpDate");
                try {
                    postmanPartInsert = MyHttpClient.myhttpClient(param);
                    JSONObject obj = postmanPartInsert.getJSONObject(0);
                    int status = obj.getInt("status");
                    submitError = status;
                    // An update with status 1 or 4 is tagged REFRESH_SUCCESS; the handler treats
                    // it exactly like SUBMIT_SUCCESS.
                    if ((status == 1) || (status == 4)) {
                        msg.what = REFRESH_SUCCESS;
                    } else {
                        msg.what = SUBMIT_SUCCESS;
                    }
                } catch (MyException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only the what code is needed, because the outcome detail travels in the submitError
            // field.
            handler.sendEmptyMessage(msg.what);
        }
    };
    protected static final int REFRESH_SUCCESS = 6;
    /**
     * Icon for the device's own position dot, applied in each location callback.
     */
    private BitmapDescriptor mIconLocation;
    /**
     * Device position from the location client, kept apart from latitude/longitude, which hold the
     * user's chosen point.
     */
    private double mLatitude;
    private double mLongtitude;
    private MyOrientationListener myOrientationListener;
    /**
     * Latest heading from the orientation sensor, used as the direction of the location dot.
     */
    private float mCurrentX;
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    /**
     * Makes the map centre on the device only for the first fix, so later fixes do not pull the
     * map away from the user.
     */
    private boolean isFirstIn = true;
    BaiduMap mBaiduMap;
    private MapView mMapView;
    private BitmapDescriptor bitmap;
    /**
     * The point actually submitted: set by a map tap or restored by setPreValue.
     */
    double latitude;
    double longitude;
    /**
     * Sets up the map at zoom 15, a location client for the device position, the orientation
     * sensor for heading, and a tap handler that picks the job location.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(msu);

        mLocationClient = new LocationClient(instance);
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        // bd09ll asks the location client for coordinates in the map SDK's own system, so fixes
        // can be placed on the map directly.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Requests a new fix every 1000 ms, so the listener keeps getting called while the client
        // runs.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);

        // 初始化图标
        mIconLocation = BitmapDescriptorFactory
                .fromResource(R.drawable.navi_map_gps_locked);
        //方向传感器
        myOrientationListener = new MyOrientationListener(instance);
        // The sensor only records the heading here; it shows on the map at the next location
        // callback.
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mCurrentX = x;
                    }
                });
        //自定义点标志
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.maker);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            //当用户点击地图POI点时候回调此方法
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves taps on points of interest unhandled by this code.
                return false;
            }

            //当用户点击地图时候回调此方法
            @Override
            public void onMapClick(LatLng latLng) {
                // The tapped point becomes the job location that saveRunnable submits.
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                System.out.println("latitude = " + latitude + ",longitude = " + longitude);
                // Clears the previous marker so only the latest choice is shown.
                mBaiduMap.clear();
                LatLng point = new LatLng(latitude, longitude);
                MarkerOptions options = new MarkerOptions().position(point).icon(bitmap);
                mBaiduMap.addOverlay(options);

                //获取地址信息
                GeoCoder geoCoder = GeoCoder.newInstance();
                ReverseGeoCodeOption op = new ReverseGeoCodeOption();
                op.location(latLng);
                geoCoder.reverseGeoCode(op);
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        address.setText(result.getAddress());
                    }

                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult result) {
                    }
                });
            }
        });
    }

    /**
     * Receives each periodic fix: it updates the location dot with accuracy and heading, records
     * the device position and centres the map once.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            MyLocationData data = new MyLocationData.Builder().direction(mCurrentX)
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(data);
            // 设置自定义图标
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mIconLocation);
            mBaiduMap.setMyLocationConfigeration(config);
            // 更新经纬度
            mLatitude = bdLocation.getLatitude();
            mLongtitude = bdLocation.getLongitude();

            // Only the first fix moves the camera; isFirstIn stays false for the rest of the
            // activity's life.
            if (isFirstIn) {
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(msu);
                isFirstIn = false;
            }
        }
    }
    /**
     * Opens a 24-hour time picker preset from the shared Calendar and writes the choice into the
     * given TextView.
     */
    private void showTime(final TextView textView) {
        try {
            new TimePickerDialog(instance, getTimeSetListener(textView),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                    true).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TimePickerDialog.OnTimeSetListener getTimeSetListener(final TextView textView) {
        TimePickerDialog.OnTimeSetListener tiemListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Writes into the shared Calendar, so the date fields stay as last picked and only
                // hour and minute change.
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                updateTime(textView);
            }
        };
        return tiemListener;
    }
    protected void updateTime(TextView textView) {
        try {
            // "hh" is the 12-hour field, so a choice of 14:05 is shown as "02:05".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
            textView.setText(simpleDateFormat.format(cal.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker at the Calendar's current value; after one pick, both sdate and edate
     * pickers open at that date.
     */
    private void showDate(TextView textView) {
        try {
            new DatePickerDialog(instance, getDateSetListener(textView),
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DatePickerDialog.OnDateSetListener getDateSetListener(final TextView textView) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                try {
                    // Mutates the shared Calendar before formatting, so updateDate reads the
                    // chosen date.
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateDate(textView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return dateListener;
    }
    protected void updateDate(TextView textView) {
        try {
            // Zero-padded yyyy-MM-dd, the pattern saveRunnable parses back with.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            textView.setText(simpleDateFormat.format(cal.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Intent intent;
    @Override
    public void onClick(View v) {
        // Prepared for the PartTimeInfo picker; the back, date, city and submit branches do not
        // use it.
        Intent intent = new Intent(instance, PartTimeInfo.class);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_type:
                intent.putExtra("title", "工作类型");
                // The picker gets the application's key name and that name plus "id". setValue
                // later reads the "part" preferences under the same app field names.
                intent.putExtra("key", app.part_type);
                intent.putExtra("keyid", app.part_type+"id");
                startActivity(intent);
                break;
            case R.id.ll_sdate:
                showDate(sdate);
                break;
            case R.id.ll_edate:
                showDate(edate);
                break;
            case R.id.ll_sex:
                intent.putExtra("title", "性别选择");
                intent.putExtra("key", app.part_sex);
                intent.putExtra("keyid", app.part_sex+"id");
                startActivity(intent);
                break;
            case R.id.ll_salarytype:
                intent.putExtra("title", "薪水类型");
                intent.putExtra("key", app.part_salary_type);
                intent.putExtra("keyid", app.part_salary_type+"id");
                startActivity(intent);
                break;
            case R.id.ll_billing:
                intent.putExtra("title", "结算周期");
                intent.putExtra("key", app.part_billing_cycle);
                intent.putExtra("keyid", app.part_billing_cycle+"id");
                startActivity(intent);
                break;
            case R.id.ll_city:
                // Clears any earlier city choice before opening the province picker, so setValue
                // sees only the values picked in this round.
                SharedPreferences sp = getSharedPreferences("city", Context.MODE_PRIVATE);
                sp.edit().clear().commit();
                startActivity(new Intent(instance, Province.class));
                break;
            case R.id.ll_end_apply:
                // Opens at today; c_month-1 turns the stored 1-based month back into the picker's
                // 0-based month.
                DatePickerDialog dialog = new DatePickerDialog(instance, dateListener, c_year, c_month-1, c_day);
                dialog.show();
                break;
            case R.id.issue:
                // Network work runs on a worker thread; the handler shows the result.
                new Thread(saveRunnable).start();
                break;
        }
    }
    /**
     * Accepts only deadlines strictly after today. Example with c_month 5 and c_day 10: month
     * index 4 (month 5), day 10 is refused, while day 11 is accepted. The text is unpadded
     * year-month-day.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {
            if (year > c_year) {
                deadline.setText(year + "-"
                        + (monthOfYear + 1) + "-" + dayOfMonth);
            } else if (year == c_year) {
                if (monthOfYear + 1 > c_month) {
                    deadline.setText(year + "-"
                            + (monthOfYear + 1) + "-" + dayOfMonth);
                } else if (monthOfYear + 1 == c_month) {
                    if (dayOfMonth > c_day) {
                        deadline.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);
                    } else {
                        Toast.makeText(instance, "报名截止日期不能小于当前日期", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(instance, "报名截止日期不能小于当前日期", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(instance, "报名截止日期不能小于当前日期", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Called when returning from a picker activity; pulls the picked values out of
     * SharedPreferences into the form.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            setValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each picker's stored label into its TextView only when it is non-empty, so rows the
     * user did not pick keep their earlier text.
     */
    private void setValue() {
        try {
            SharedPreferences sp = getSharedPreferences("part", Context.MODE_PRIVATE);
            String s_type = sp.getString(app.part_type, "");
            if (!s_type.equals("") && s_type!=null) {
                type.setText(s_type);
            }
            String s_sex = sp.getString(app.part_sex, "");
            if (!s_sex.equals("") && s_sex!=null) {
                sex.setText(s_sex);
            }
            String s_saty = sp.getString(app.part_salary_type, "");
            if (!(s_saty==null) && !s_saty.equals("")) {
                salary_type.setText(s_saty);
            }
            String s_billing = sp.getString(app.part_billing_cycle, "");
            if (!s_billing.equals("") && s_billing!=null) {
                billing.setText(s_billing);
            }
            SharedPreferences cityPs = getSharedPreferences("city", Context.MODE_PRIVATE);
            String province = cityPs.getString("province", "");
            String city = cityPs.getString("city", "");
            String three_city = cityPs.getString("three_city", "");
            // The city label changes only when province, city and district are all set; both
            // branches build the same "a-b-c" text.
            if (!province.equals("") && !city.equals("") && !three_city.equals("")) {
                if (province.equals(city)) {
                    pcity.setText(province+"-"+city+"-"+three_city);
                } else {
                    pcity.setText(province+"-"+city+"-"+three_city);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on the location layer and starts the location client and sensor each time the screen
     * becomes visible; onStop undoes all three.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        // 开启方向传感器
        myOrientationListener.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //地图暂停
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView .onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();
        // 关闭方向传感器
        myOrientationListener.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        try {
            SharedPreferences sp = getSharedPreferences("city", Context.MODE_PRIVATE);
            sp.edit().clear().commit();
            sp = getSharedPreferences("part", Context.MODE_PRIVATE);
            sp.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
