/*
 * Shows a paged, filterable list of hiring companies. Region, industry, company-type and
 * company-size choices are stored in the "city" and "job" SharedPreferences by other screens, and
 * the keyword comes from the search box. A worker thread posts those filters to the server, turns
 * the JSON reply into CompanyAttribute rows, then hands the rows to the main thread, which appends
 * them to companylist and notifies the shared adapter. The handler then updates the dialog, the
 * pull-to-load state and the scroll position. Both preference files are wiped in onDestroy, so
 * filters last only while this screen is alive.
 */
package com.belrevik.npwjob.findcompany;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.cityinfo.CitySearch;
import com.belrevik.npwjob.config.HttpUrl;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.FindJob;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.MyHttpUtil;
import com.belrevik.npwjob.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 寻找招聘企业主界面
 */
@SuppressLint("HandlerLeak")
public class FindCompany extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static FindCompany instance;
	MyApplication app;
	private CustomProgressDialog pro;
	private FindCompanyAdapter mAdapter;
	List<CompanyAttribute> companylist = new ArrayList<CompanyAttribute>();
	private XListView listView;
	CompanyAttribute cAttribute;
	/**
	 * Number of the last page requested: geneItems adds one before each fetch, and the filter
	 * reload sets it back to 1.
	 */
	private int start = 0;
	/**
	 * Message codes sent to handler; SUCCESS also carries the size of the fetched page in arg1.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOLIST = 2;
	private Handler mHandler;

	private DBManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_company);
		try {
			// The static instance is used as the Context and the click listener everywhere in this
			// class.
			instance = this;
			app = (MyApplication) this.getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			manager = new DBManager(instance);
			mAdapter = new FindCompanyAdapter(companylist, instance,
					manager);
			initView();
			// Sends the first request: start moves from 0 to 1, so page 1 is fetched while the
			// dialog shown above stays up until the handler cancels it.
			geneItems();
			mHandler = new Handler();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ImageView back, personal,iv_keywords;
	private TextView address, hy, pr, mun;
	EditText et_keywords;

	private void initView() {
		try{
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		et_keywords=(EditText)findViewById(R.id.edit_keywords);
		iv_keywords=(ImageView)findViewById(R.id.img_keywords);
		iv_keywords.setOnClickListener(instance);
		personal = (ImageView) findViewById(R.id.personal);
		personal.setOnClickListener(instance);
		
		address = (TextView) findViewById(R.id.find_com_address);
		address.setOnClickListener(instance);

		hy = (TextView) findViewById(R.id.find_com_hy);
		hy.setOnClickListener(instance);

		pr = (TextView) findViewById(R.id.find_com_pr);
		pr.setOnClickListener(instance);

		mun = (TextView) findViewById(R.id.find_com_mun);
		mun.setOnClickListener(instance);
		listView = (XListView) findViewById(R.id.companylist);

		listView.setPullLoadEnable(true);// 设置可以上拉
		listView.setPullRefreshEnable(false);// 设置下拉不可用
		listView.setXListViewListener(instance);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void geneItems() {
		// The loop body runs only once, so each call fetches exactly one more page.
		for (int i = 0; i != 1; i++) {
			start = start + 1;
			new Thread(getRunnable(0, start, false)).start();
		}
	}
	boolean isRefresh = true;
	/**
	 * Builds the fetch job for one page. A type of 1 replaces the list and any other type appends
	 * to it. The handler reads the isRefresh field, not this parameter.
	 */
	private Runnable getRunnable(final int type,final int page,final boolean isRefresh) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					SharedPreferences city_sp = getSharedPreferences("city", 0);
					SharedPreferences sp = getSharedPreferences("job", 0);
					Map<String, String> params = new HashMap<String, String>();
					params.put("keyword", et_keywords.getText().toString().trim());
					params.put("page", String.valueOf(page));
					params.put("limit", String.valueOf(prarm));
					params.put("provinceid", city_sp.getString("provinceid", ""));
					params.put("cityid", city_sp.getString("cityid", ""));
					params.put("hy", sp.getString("industryid", ""));
					// The preference key is app.job_pr plus "id", the same keyid that onClick
					// passes to the comscale picker, so the picker's saved id ends up here.
					params.put("pr", sp.getString(app.job_pr + "id", ""));
					params.put("mun", sp.getString(app.job_mun + "id", ""));
					final List<CompanyAttribute> list = jsonCompany(MyHttpUtil.to_post(HttpUrl.COM_HOSTNEWEST_URL, params));
					// jsonCompany returns null only when the reply could not be parsed; an empty
					// list still goes on to the main thread.
					if (list == null) {
						handler.sendEmptyMessage(FAIL);
						return;
					}
					// 列表只在主线程中修改
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (type == 1) {
								companylist.clear();
							}
							companylist.addAll(list);
							mAdapter.notifyDataSetChanged();
							// 将列表状态通知界面
							if (companylist.isEmpty()) {
								handler.sendEmptyMessage(NOLIST);
								return;
							}
							handler.obtainMessage(SUCCESS, list.size(), 0).sendToTarget();
						}
					});
				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
				}
			}
		};
		return runnable;

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:

					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();

					}

					break;
				case SUCCESS:
					// Re-setting the adapter on every success resets the list position, which is
					// why the selection below is restored for appends.
					listView.setAdapter(mAdapter);
					// A page shorter than prarm (10) is taken as the last one, so pulling up to
					// load more is turned off; for example, 7 rows disables it and 10 rows keeps
					// it on.
					if(msg.arg1<prarm){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					
					if(!isRefresh){
						// After an append, this scrolls to the first new row: with 20 rows after a
						// second page of 10, the selection is 10.
						listView.setSelection(companylist.size()-msg.arg1);
					}
					if (pro.isShowing()) {
						pro.cancel();

					}
					// Row clicks are enabled only after a first successful load.
					listView.setOnItemClickListener(instance);
					break;
				case NOLIST:
					// start below 2 means page 1 was empty, so the filters matched nothing and the
					// user is told; on later pages, loading more is just turned off.
					if(start<2){
						Toast.makeText(instance, "没有该类型的企业列表", Toast.LENGTH_LONG).show();
						
					}else{
						listView.setPullLoadEnable(false);
					}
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

	@Override
	public void onClick(View v) {
		// Login state decides where the personal button leads.
		SharedPreferences sharedPreferences = FindCompany.this
				.getSharedPreferences("loginstate", 0);

		String uid = sharedPreferences.getString("uid", "");

		int usertype = sharedPreferences.getInt("usertype", 0);

		Intent mIntent = new Intent(this, comscale.class);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.personal:
			if (uid != null && !uid.equals("")) {
				// Usertype 1 opens the person center and 2 the company center; any other value
				// does nothing.
				switch (usertype) {
				case 1:
					startActivity(new Intent(instance,
							PersonCenter.class));
					break;
				case 2:
					startActivity(new Intent(instance,
							ComCenter.class));
					break;
				}

			} else {
				startActivity(new Intent(instance, Login.class));
			}

			break;

		case R.id.find_com_address:// 区域
			// 存储的sp
			SharedPreferences city_sp = getSharedPreferences("city", 0);
			SharedPreferences.Editor editor = city_sp.edit();
			// The old region is cleared before a new one is picked, so the city search starts with
			// no province, city or town saved.
			editor.clear().commit();
			// 到城市列表
			Intent cityIntent = new Intent(FindCompany.this, CitySearch.class);
			cityIntent.putExtra("title", "区域选择");
			startActivity(cityIntent);

			break;
		case R.id.find_com_hy:// 行业
			Intent intent =new Intent(instance,Industry.class);
			intent.putExtra("title", "行业选择");
			startActivity(intent);
			break;
		case R.id.find_com_pr:// 企业性质
			mIntent.putExtra("title", "企业性质");
			mIntent.putExtra("key", app.job_pr);
			mIntent.putExtra("keyid", app.job_pr + "id");
			startActivity(mIntent);
			break;
		case R.id.find_com_mun:// 企业规模
			mIntent.putExtra("title", "企业规模");
			mIntent.putExtra("key", app.job_mun);
			mIntent.putExtra("keyid", app.job_mun + "id");
			startActivity(mIntent);
			break;
		
		case R.id.img_keywords:
			isRefresh=true;
			// A keyword search reloads from page 1 through runnable, replacing the current rows.
			handler.post(runnable);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Returning from a picker or a detail screen restarts this activity, so the labels are
			// refreshed from the preferences and the list is reloaded with the new filters.
			setValue();
			isRefresh=true;
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Resets paging so later load-more calls continue from page 2.
			start = 1;
			new Thread(getRunnable(1,start, isRefresh)).start();
			listView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);

		}
	};

	private void setValue() {
		try {
			SharedPreferences city_sp = getSharedPreferences("city", 0);
			String province = city_sp.getString("province", "");
			String city = city_sp.getString("city", "");
			String town = city_sp.getString("three_city", "");

			// Shows the most specific region saved: town first, then city, then province; if none
			// is saved, the label is left unchanged.
			if (town != null && !town.equals("")) {
				address.setText(town);
			} else {
				if (city != null && !city.equals("")) {
					address.setText(city);
				} else {
					if (province != null && !province.equals("")) {
						address.setText(province);
					}
				}
			}

			SharedPreferences sp = getSharedPreferences("job", 0);
			String industry = sp.getString("industry", "");// 行业

			if (industry != null && !industry.equals("")) {
				hy.setText(industry);
			}
			String compr = sp.getString(app.job_pr, "");// 企业性质

			if (compr != null && !compr.equals("")) {
				pr.setText(compr);
			}

			String commun = sp.getString(app.job_mun, "");// 企业规模

			if (commun != null && !commun.equals("")) {
				mun.setText(commun);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// position is shifted down by one before indexing companylist, so list position 1 opens
		// the first company.
		String comId = companylist.get(position - 1).getUid();
		Intent intent = new Intent(instance, CompanyActivity.class);
		intent.putExtra("uid", comId);
		startActivity(intent);

	}
	/**
	 * Page size sent as "limit" and compared with each page's row count to detect the last page.
	 */
	int prarm=10;
	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = true;
					// Requests page 0 with type 1 so the rows are replaced; start is not reset
					// here.
					new Thread(getRunnable(1,0, isRefresh)).start();
					listView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					if(companylist!=null){
						// Stops the list's refresh and load indicators right after the fetch
						// starts, not when the data arrives.
						onLoad();
					}
					
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onLoad() {
		try {
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoadMore() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = false;
					// After a 2-second delay, this appends the next page (start plus one);
					// isRefresh is false, so the handler scrolls to the new rows.
					geneItems();
					mAdapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the database used by the adapter and wipes both filter files, so the next
			// visit starts with no filters.
			manager.close();
			SharedPreferences sp = getSharedPreferences("job", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear().commit();

			SharedPreferences citysp = getSharedPreferences("city", 0);
			SharedPreferences.Editor cEditor = citysp.edit();
			cEditor.clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getJsonContent1(String url, int page) {
		// Delegates unchanged to FindJob.getJsonContent1.
		return FindJob.getJsonContent1(url, page);
	}

	/**
	 * Parses a reply object whose "list" array holds one object per company. A missing "list"
	 * gives an empty list, missing fields become empty strings through optString, and any parse
	 * error returns null, which the caller reports as FAIL.
	 */
	public static List<CompanyAttribute> jsonCompany(String json) {
		try {
			JSONArray array = new JSONObject(json).optJSONArray("list");
			List<CompanyAttribute> list = new ArrayList<CompanyAttribute>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CompanyAttribute com = new CompanyAttribute();
				com.setUid(obj.optString("uid"));
				com.setName(obj.optString("name"));
				com.setRec(obj.optString("rec"));
				com.setLastupdate(obj.optString("lastupdate"));
				com.setProvinceid(obj.optString("provinceid"));
				com.setCityid(obj.optString("cityid"));
				com.setHy(obj.optString("hy"));
				list.add(com);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
