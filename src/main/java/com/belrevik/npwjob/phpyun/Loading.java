/*
 * Shows a three-page swipe guide while six lookup dictionaries are fetched from the server and
 * stored in the local database. On creation it reads saved preferences: if all six were stored on
 * an earlier run it opens TabActivity at once, otherwise it starts one background thread per
 * dictionary. Each thread posts a result code to the handler. On the main thread the handler
 * writes the map through DBManager, sets that dictionary's flag in memory and in preferences, and
 * enables the last page's button after any failure or once all six are stored. The button either
 * retries only the missing dictionaries or opens TabActivity.
 */
package com.belrevik.npwjob.phpyun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.tab.TabActivity;
import com.belrevik.npwjob.util.ExitApplication;
import com.belrevik.npwjob.util.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Loading extends Activity {
	
	private ViewPager mPager;//页卡内容   
	/**
	 * Pages in swipe order; the adapter indexes this list by position, so its order is the
	 * on-screen order.
	 */
	private List<View> mViews = new ArrayList<View>();
	/**
	 * One indicator dot per page at the same index, recoloured by the page listener.
	 */
	private List<ImageView> imageList = new ArrayList<ImageView>();
	private View mPage1;
	private View mPage2;
	private View mPage3;
	private ImageView image0;
	private ImageView image1;
	private ImageView image2;
	private Button mButton;

	private String path;
	/**
	 * Last selected page index; static, so it is shared by every instance.
	 */
	static int newsCurrIndex = 0;
	int navCurrIndex = 0;


	/**
	 * Parsed results written by the loader threads and read by the handler when that loader's
	 * success code arrives; each stays null until its loader returns a map.
	 */
	HashMap<String,String> userName;
	Map<String,String> comName;
	Map<String,String> industryName;
	Map<String,String> functionName;
	Map<String,String> cityName;
	Map<String,String> partName;
	MyApplication app;
	private static Loading instance;
	private DBManager manager;
	
	/**
	 * Display size in pixels, set in init; public and static, so it can be read without an
	 * instance.
	 */
	public static float ScreenW=0;
	public static float ScreenH=0;
	// 返回结果常量
	protected static final int FAIL = 0;
	/**
	 * Codes sent by the loader runnables; each success code maps to one dictionary, one table name
	 * and one preference key in handleMessage.
	 */
	protected static final int USER_SUCCESS = 1;
	protected static final int COM_SUCCESS = 2;
	protected static final int INDUSTRY_SUCCESS = 3;
	protected static final int FUNCTION_SUCCESS = 4;
	protected static final int CITY_SUCCESS = 5;
	protected static final int PART_SUCCESS = 6;
	private boolean dbExist;//数据库是否存在
	// 开始加载状态
	private boolean bUser = false;
	/**
	 * Like bUser above, each flag is set only in handleMessage after its map is saved, and the
	 * preference key of the same name keeps it across launches.
	 */
	private boolean bCom = false;
	private boolean bIndustry = false;
	private boolean bFunction = false;
	private boolean bCity = false;
	private boolean bPart = false;
	/**
	 * Set by any FAIL message and cleared when the button starts a retry; while set, the button
	 * stays enabled.
	 */
	private boolean bFail = false;

	/** Whether all six dictionaries are in the database. */
	private boolean allLoaded() {
		return bUser && bCom && bIndustry && bFunction && bCity && bPart;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		try {
			
			
			// instance must be set before DBManager is built with it, and init reads it again for
			// FileUtil.getPath.
			instance = this;
			app=(MyApplication)getApplication();
			manager = new DBManager(instance);
			// isSkip may start loaders, but their messages run on the main thread only after
			// onCreate returns, so init has already set mButton when handleMessage uses it.
			isSkip();//是否跳过引导页
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}


	

	private void init() {
		try {
			path = FileUtil.getPath(instance);
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			ScreenH = dm.heightPixels;
			ScreenW = dm.widthPixels;
			LayoutInflater inflater = LayoutInflater.from(this);
			mPage1 = inflater.inflate(R.layout.loading1, null);
			mPage2 = inflater.inflate(R.layout.loading2, null);
			mPage3 = inflater.inflate(R.layout.loading3, null);
			
			// Must follow inflation, because the button is looked up inside mPage3, and must
			// precede setListener, which wires that button.
			findViewById();
			setListener();
			mViews.add(mPage1);
			mViews.add(mPage2);
			mViews.add(mPage3);
			
			ViewPagerAdapter vpAdapter = new ViewPagerAdapter();
			mPager.setAdapter(vpAdapter);
			mPager.setOnPageChangeListener(new MyOnNavPageChangeListener());
			vpAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	// 通过文件路径，设置图片背景
		@SuppressLint("NewApi")
		private void setBackground(View view,String fileName){
			try {
				// Reads the image from the app file directory joined with fileName; a missing file
				// only prints a stack trace and leaves the background unchanged.
				FileInputStream fis = new FileInputStream(path+fileName);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				BitmapDrawable bd= new BitmapDrawable(bitmap);
				view.setBackground(bd);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	// 根据数据库是否存在发送消息
			private void getData() {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Posts code 100 or 101 from a new thread; the handler's switch has no
							// case for either, so they reach default and only refresh the button
							// state.
							if (dbExist) {
								handler.sendEmptyMessage(100);
							} else {
								handler.sendEmptyMessage(101);
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}


		private void isSkip(){
			try {
				// Preference file isskip holds one boolean per dictionary, written by
				// handleMessage after each table is saved.
				SharedPreferences sp = getSharedPreferences("isskip", 0);
				System.err.println("结果:" + "bUser:"+sp.getBoolean("bUser", false)+",bCom:"+sp.getBoolean("bCom", false)
						+",bIndustry:"+sp.getBoolean("bIndustry", false)+",bFunction:"+sp.getBoolean("bFunction", false)
						+",bCity:"+sp.getBoolean("bCity", false)+",bPart:"+sp.getBoolean("bPart", false));
				System.err.println("是否跳过:"+(sp.getBoolean("bUser", false)
						&&sp.getBoolean("bCom", false)
						&&sp.getBoolean("bIndustry", false)
						&&sp.getBoolean("bFunction", false)
						&&sp.getBoolean("bCity", false)
						&&sp.getBoolean("bPart", false)));
				// Skips the guide only if all six flags were stored earlier; a missing key counts
				// as false.
				if (sp.getBoolean("bUser", false)&&sp.getBoolean("bCom", false)&&sp.getBoolean("bIndustry", false)&&sp.getBoolean("bFunction", false)&&sp.getBoolean("bCity", false)&&sp.getBoolean("bPart", false)) {
					ExitApplication.getInstance().addActivity(Loading.this);
					Intent intent = new Intent(Loading.this,TabActivity.class);
					startActivity(intent);
					this.finish();
				} else {
					// All six loaders run at once, each on its own thread, and report back only
					// through handler messages.
					new Thread(userRunnable).start();
					new Thread(comRunnable).start();
					new Thread(industryRunnable).start();
					new Thread(functionRunnable).start();
					new Thread(cityRunnable).start();
					new Thread(partRunnable).start();
					System.err.println("bUser:" + bUser + ",bCom:" + bCom
							+ ",bIndustry:" + bIndustry + ",bFunction:"
							+ bFunction + ",bCity:" + bCity + ",bPart:" + bPart);
					sp.edit().putBoolean("isskip", allLoaded())
							.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	private void findViewById() {
		try {
			mPager = (ViewPager) findViewById(R.id.guide_activity_viewpager);
			// The button lives in the inflated third page, not in the activity layout, so it is
			// looked up on mPage3.
			mButton = (Button)mPage3.findViewById(R.id.guide_activity_btn);
			
			image0 = (ImageView) findViewById(R.id.page0);
			image1 = (ImageView) findViewById(R.id.page1);
			image2 = (ImageView) findViewById(R.id.page2);
			// Added in page order so imageList.get(i) is the dot for page i.
			imageList.add(image0);
			imageList.add(image1);
			imageList.add(image2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// 初始化小圆点
	private void pointInit(){
		try {
			// Resets all three dots to white so onPageSelected can then mark a single one blue.
			image0.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
			image1.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
			image2.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void setListener() {
		// Starts disabled; handleMessage enables it after any failure or once all six dictionaries
		// are stored.
		mButton.setEnabled(false);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Retry path: clears bFail, disables the button and restarts only loaders whose
				// flag is still false, so stored dictionaries are not fetched again. Example: with
				// bUser and bCity already true, four threads start.
				if (!allLoaded()) {
					bFail = false;
					mButton.setEnabled(false);
					if (!bUser) new Thread(userRunnable).start();
					if (!bCom) new Thread(comRunnable).start();
					if (!bIndustry) new Thread(industryRunnable).start();
					if (!bFunction) new Thread(functionRunnable).start();
					if (!bCity) new Thread(cityRunnable).start();
					if (!bPart) new Thread(partRunnable).start();
					return;
				}
				// All six are stored, so the main screen opens and this activity finishes.
				ExitApplication.getInstance().addActivity(Loading.this);
				Intent intent = new Intent(Loading.this, TabActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	
	
	
	// 设置监听
		public class MyOnNavPageChangeListener implements
				ViewPager.OnPageChangeListener {
	
			@Override
			public void onPageSelected(int i) {
				try {
					// Example: swiping to the second page gives i = 1, so all dots turn white and
					// then image1 turns blue.
					newsCurrIndex = i; 
					pointInit();
					imageList.get(i).setImageDrawable(
							getResources().getDrawable(R.drawable.bluepoint));
					navCurrIndex = i;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onPageScrolled(int paramInt1, float paramFloat,
					int paramInt2) {}
			@Override
			public void onPageScrollStateChanged(int paramInt) {}
		}
	
		/**
		 * Serves the fixed mViews list; each page's view is also the key object returned by
		 * instantiateItem, which is why isViewFromObject compares by identity.
		 */
		private class ViewPagerAdapter extends PagerAdapter{

				
			/**
			 * Removes the view at this position from the pager; the view stays in mViews for later
			 * reuse.
			 */
			@Override
			public void destroyItem(View paramView, int paramInt,
					Object paramObject) {
				((ViewPager)paramView).removeView(mViews.get(paramInt));
			}

			@Override
			public void finishUpdate(View paramView) {}

			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public Object instantiateItem(View paramView, int paramInt) {
				((ViewPager)paramView).addView(mViews.get(paramInt));
				return mViews.get(paramInt);
			}

			@Override
			public boolean isViewFromObject(View paramView, Object paramObject) {
				return paramView == (paramObject);
			}

			@Override
			public void restoreState(Parcelable paramParcelable,
					ClassLoader paramClassLoader) {}

			/**
			 * No state is saved and restoreState ignores its input, so pages always come from
			 * mViews.
			 */
			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View paramView) {}

		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			try {
				// Closes the DBManager opened in onCreate; a failure only prints a stack trace.
				manager.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	// 网络加载
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Runs on the main thread that built this activity, so database writes, flag
				// updates and button changes all happen one message at a time here.
				SharedPreferences sp = getSharedPreferences("isskip", 0);
				switch (msg.what) {
				// Each failed loader sends its own FAIL, so several failures show several toasts.
				case FAIL:
					bFail = true;
					Toast.makeText(Loading.this, "数据加载失败，请点击按钮重试", Toast.LENGTH_SHORT).show();
					break;
				case USER_SUCCESS:
					// The map is saved before the flag is set; if addData throws, the catch skips
					// the flag and that dictionary is fetched again on retry.
					manager.addData(userName, "user");
					bUser = true;
					sp.edit().putBoolean("bUser", bUser).commit();
					break;
				case COM_SUCCESS:
					manager.addData(comName, "comscale");
					bCom = true;
					sp.edit().putBoolean("bCom", bCom).commit();
					break;
				case INDUSTRY_SUCCESS:
					manager.addData(industryName, "industry");
					bIndustry = true;
					sp.edit().putBoolean("bIndustry", bIndustry).commit();
					break;
				case FUNCTION_SUCCESS:
					manager.addData(functionName, "function");
					bFunction=true;
					sp.edit().putBoolean("bFunction", bFunction).commit();
					break;
				case CITY_SUCCESS:
					manager.addData(cityName, "city");
					bCity=true;
					sp.edit().putBoolean("bCity", bCity).commit();
					break;
				case PART_SUCCESS:
					manager.addData(partName, "partclass");
					bPart=true;
					sp.edit().putBoolean("bPart", bPart).commit();
					break;
				default:
					break;
				}
				// Example: five successes and no failure leave the button disabled; the sixth
				// success or any failure enables it.
				mButton.setEnabled(bFail || allLoaded());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Every loader follows one path: build a URL from app.HOST and app.key, run a blocking GET,
	 * read the whole body as a string, parse it with app.getData and a type name, then send its
	 * success code for a non-null map or FAIL; any exception also sends FAIL.
	 */
	Runnable cityRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String url = app.HOST + "sub_station/index.php"
						+ "?m=allcity_json&key=" + app.key + "";
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.err.println("cityurl_str:" + strResult);
				// Type name city; handleMessage stores this map in the city table under key bCity.
				cityName = app.getData(strResult, "city");
				if (cityName != null) {
					handler.sendEmptyMessage(CITY_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

	Runnable functionRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String url = app.HOST + "sub_station/index.php"
						+ "?m=browsetype_json&w=0&key=" + app.key + "";
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.err.println("functionurl_str:" + strResult);
				// Type name job_post pairs with the function table and key bFunction.
				functionName = app.getData(strResult, "job_post");
				if (functionName != null) {
					handler.sendEmptyMessage(FUNCTION_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

	Runnable partRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String url = app.HOST + "sub_station/index.php"
						+ "?m=jobtype_json&w=0&key=" + app.key + "";
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.err.println("url_str:" + strResult);
				// Type name partclass pairs with the partclass table and key bPart.
				partName = app.getData(strResult, "partclass");
				if (partName != null) {
					handler.sendEmptyMessage(PART_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

	Runnable industryRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String url = app.HOST + "sub_station/index.php"
						+ "?m=Industry_json&w=0&key=" + app.key + "";
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.err.println("industryurl_str:" + strResult);
				// Type name trade pairs with the industry table and key bIndustry.
				industryName = app.getData(strResult, "trade");
				if (industryName != null) {
					handler.sendEmptyMessage(INDUSTRY_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

	Runnable comRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String url = app.HOST + "sub_station/index.php"
						+ "?m=comscale_get_json&w=0&key=" + app.key + "";
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.err.println("classstr:" + strResult);
				// Type name com pairs with the comscale table and key bCom.
				comName = app.getData(strResult, "com");
				if (comName != null) {
					handler.sendEmptyMessage(COM_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

	Runnable userRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The user parameter is sent empty.
				String usernameurl = app.HOST + "sub_station/index.php"
						+ "?m=login_type_json&user=&key=" + app.key + "";
				HttpGet httpGet = new HttpGet(usernameurl);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// Unlike the other loaders, this body is parsed without being logged first.
				userName = app.getData(strResult, "user");
				if (userName != null) {
					handler.sendEmptyMessage(USER_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

}
