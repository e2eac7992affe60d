/*
 * Shows a paged list of jobs and a filtered job search, with the filters kept in the "city" and
 * "job" SharedPreferences files that the picker screens started from here fill in. Worker threads
 * fetch a page through Job.getJobList, or a search through Job.getSearchJobData. They copy each
 * result into a new JobInfo, and showJobs hands the list to the main thread. The handler then
 * sends SUCCESS, NOLIST or FAIL, which decide whether pull-to-load stays on and close the progress
 * dialog. The field start counts the paged requests, and a failed paged request falls back to
 * DBManager.query(3). onDestroy wipes both preference files, so filters chosen here are gone the
 * next time the screen opens.
 */
package com.belrevik.npwjob.findjob;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.cityinfo.CitySearch;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.functioninfo.JobFunction;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.view.XListView;

import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click, item-click and XListView pull listener, so onClick, onItemClick,
 * onRefresh and onLoadMore all run on the main thread.
 */
public class FindJob extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,XListView.IXListViewListener{
	
	/**
	 * Set in onCreate to the activity being created, and used as the Context and listener for
	 * views, dialogs and toasts.
	 */
	private static FindJob instance;
	private ImageView back,imgKeywords,personal;
	private TextView tv_address,tv_function,tv_salary,
					tv_more,tv_hy,tv_sex,tv_report,
						tv_exp,tv_edu,tv_clear;
	private XListView jobListView;
	private PopupWindow mWindow;
	private FindJobAdapter mAdapter;
	private DBManager manager;
	/**
	 * Values of Message.what that the worker runnables send to handler.
	 */
	protected static final int FAIL=0,SUCCESS=1,NOLIST=2;
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	/**
	 * Page counter that geneItems increments before each request, so the first request asks for
	 * page 1; onRestart resets it to 0.
	 */
	private int start=0;
	private Handler mHandler;
	MyApplication app;
	private CustomProgressDialog pro;
	/**
	 * False during load-more, so the SUCCESS branch scrolls to the first newly added row instead
	 * of staying at the top.
	 */
	boolean isRefresh = true;
	EditText keywords;
	/**
	 * Created in a field initializer, so it is bound to the main looper. Every message re-sets the
	 * adapter and item listener before acting on its code.
	 */
	Handler handler = new Handler(){

		public void handleMessage(final Message msg) {
			try {
				jobListView.setAdapter(mAdapter);
				jobListView.setOnItemClickListener(instance);
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:

					// prarm is the page size of 10. A page of 7 items means there are no more
					// pages, so pull-to-load is turned off; a full page of 10 leaves it on.
					if (msg.arg1 < prarm) {
						jobListView.setPullLoadEnable(false);
					} else {
						jobListView.setPullLoadEnable(true);
					}

					// Example: after the second page of 10, jobList has 20 items and arg1 is 10,
					// so selection 10 is the first item of the new page.
					if (!isRefresh) {
						jobListView
								.setSelection(jobList.size() - msg.arg1);
					}

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOLIST:
					// start is 1 after the first request, so an empty first page shows a toast. An
					// empty later page only turns pull-to-load off.
					if (start < 2) {
						Toast.makeText(instance, "没有工作列表",
								Toast.LENGTH_LONG).show();
					} else {
						jobListView.setPullLoadEnable(false);
					}

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * The dialog is shown before any loading starts, and the handler closes it for each result
	 * code.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_job);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			manager = new DBManager(instance);
			mHandler = new Handler();
			mAdapter = new FindJobAdapter(jobList, instance, manager);
			initView();
			// initView must run first, because it fills keywords from the "keyword" intent extra.
			// If that is present, a filtered search runs; otherwise the first plain page loads.
			if (keywords.length() > 0) {
				new Thread(runnable).start();
			} else {
				geneItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * Pull-to-refresh is turned off and pull-to-load is on, so onLoadMore is the usual paging
	 * path.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);

		keywords = (EditText)findViewById(R.id.keywords);
		
		String key = getIntent().getStringExtra("keyword");
		if (key != null && !key.equals("")) {
			keywords.setText(key);
		} else {
			keywords.getText().toString().trim();
		}
	
		imgKeywords = (ImageView) findViewById(R.id.imgKeywords);
		imgKeywords.setOnClickListener(instance);
		
		personal = (ImageView) findViewById(R.id.personal);
		personal.setOnClickListener(instance);

		tv_address = (TextView) findViewById(R.id.search_address);
		tv_address.setOnClickListener(instance);

		tv_function = (TextView) findViewById(R.id.search_function);
		tv_function.setOnClickListener(instance);

		tv_salary = (TextView) findViewById(R.id.search_salary);
		tv_salary.setOnClickListener(instance);

		tv_more = (TextView) findViewById(R.id.search_more);
		tv_more.setOnClickListener(instance);

		jobListView = (XListView) findViewById(R.id.joblist);
		jobListView.setPullLoadEnable(true);
		jobListView.setPullRefreshEnable(false);
		jobListView.setXListViewListener(instance);
	}
	
	/**
	 * The loop body runs once. It starts one worker for the next page with type 0 and refresh
	 * false, so results are added after the current list.
	 */
	private void geneItems() {
		for (int i = 0; i != 1; ++i) {
			try {
				   
				new Thread(getRunnable(0,++start,false)).start();
				  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must match the limit of 10 passed to getJobList and to the search, or the last-page test in
	 * SUCCESS would be wrong.
	 */
	int prarm = 10; 

	/** Puts a page of jobs in the list on the main thread, then sends SUCCESS with the page's size. */
	private void showJobs(final List<JobInfo> items, final boolean clear) {
		// The list is changed only on the main thread. This Runnable is queued before the SUCCESS
		// message on the same looper, so the list already holds the new items when SUCCESS scrolls
		// or checks the size.
		handler.post(new Runnable() {
			public void run() {
				if (clear) {
					jobList.clear();
				}
				jobList.addAll(items);
				mAdapter.notifyDataSetChanged();
			}
		});
		handler.sendMessage(handler.obtainMessage(SUCCESS, items.size(), 0));
	}

	/**
	 * Builds a worker that asks Job.getJobList for one page of 10. refresh true replaces jobList
	 * and false adds to it. A null result, null info or zero items sends NOLIST.
	 */
	private Runnable getRunnable(final int type,final int page,final boolean refresh) {
		return new Runnable() {
			public void run() {
				Message msg;
				try {
					List<JobInfo> items = new ArrayList<JobInfo>();
					Job j = Job.getJobList(type, page,10);
					if(j != null){ 
					if (j.getInfo() != null) {
						int size = j.getInfo().size();
						if (size > 0) {  
							for (int i = 0; i < size; i++) {
								JobInfo job = new JobInfo();
								job.setCityId(j.getInfo().get(i).getCityId());
								job.setId(j.getInfo().get(i).getId());
								job.setCommend(j.getInfo().get(i).getCommend());
								job.setProvinceId(j.getInfo().get(i)
										.getProvinceId());
								job.setLastUpdate(j.getInfo().get(i)
										.getLastUpdate());
								job.setComName(j.getInfo().get(i).getComName());
								job.setName(j.getInfo().get(i).getName());
								job.setSalary(j.getInfo().get(i).getSalary());
								items.add(job);
							}
							showJobs(items, refresh);
						} else {
							msg = handler.obtainMessage(NOLIST);
							handler.sendMessage(msg);
						}
					} else {
						msg = handler.obtainMessage(NOLIST);
						handler.sendMessage(msg);
					}
						
				}else {
						msg = handler.obtainMessage(NOLIST);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Any exception during the fetch falls back to the cached jobs. These always
					// replace the list, and their count becomes arg1. An empty cache sends FAIL
					// instead.
					List<JobInfo> cached = manager.query(3);
					if (cached.size() <= 0) {
						msg = handler.obtainMessage(FAIL);
						handler.sendMessage(msg);
					} else {
						showJobs(cached, true);
					}

				}
			}
		};
	}
	/**
	 * Filtered search. It copies the chosen filters from the preference files into MyApplication's
	 * static fields, then asks for 10 results, which always replace the list.
	 */
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			Message msg;
			SharedPreferences citySp = getSharedPreferences("city", Context.MODE_PRIVATE);
			SharedPreferences sp = getSharedPreferences("job", Context.MODE_PRIVATE);
			// Picks the most specific area chosen. If only a province was picked, three_cityid and
			// cityid are missing and provinceid is used. If nothing was picked, the value is "".
			MyApplication.address = citySp.getString("three_cityid", citySp.getString("cityid", citySp.getString("provinceid", "")));
			MyApplication.jobfunction = sp.getString("job_postid", sp.getString("job1_sonid", sp.getString("job1id", "")));
			// The salary, experience, education, sex and report-time ids are stored under the
			// app's key name plus "id", the same keyid that onClick passes to the comscale picker.
			MyApplication.comsale = sp.getString(app.job_salary + "id", "");
			MyApplication.jobexp = sp.getString(app.job_exp + "id", "");
			MyApplication.jobegucation = sp.getString(app.job_edu + "id", "");
			MyApplication.jobsex = sp.getString(app.job_sex + "id", "");
			MyApplication.jobtime = sp.getString(app.job_report + "id", "");
			MyApplication.jobcon = sp.getString("industryid", "");
			List<JobInfo> items = new ArrayList<JobInfo>();
			Job j = Job.getSearchJobData(keywords.getText().toString().trim(),"10",
					MyApplication.jobfunction,MyApplication.address,MyApplication.comsale,
					MyApplication.jobexp,MyApplication.jobegucation,MyApplication.jobsex,
					MyApplication.jobtime,MyApplication.jobcon);
			if (j != null) {
				if (j.getInfo() != null) {
					int size = j.getInfo().size();
					
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							JobInfo job = new JobInfo();
							job.setCityId(j.getInfo().get(i).getCityId());
							job.setId(j.getInfo().get(i).getId());
							job.setCommend(j.getInfo().get(i).getCommend());
							job.setProvinceId(j.getInfo().get(i)
									.getProvinceId());
							job.setLastUpdate(j.getInfo().get(i)
									.getLastUpdate());
							job.setComName(j.getInfo().get(i)
									.getComName());
							job.setName(j.getInfo().get(i).getName());
							job.setSalary(j.getInfo().get(i)
									.getSalary());
							items.add(job);
						}
						showJobs(items, true);
					} else {
						msg = handler
								.obtainMessage(NOLIST);
						handler.sendMessage(msg);
					}
				} else {
					msg = handler.obtainMessage(NOLIST);
					handler.sendMessage(msg);
				}
			} else {
					msg = handler.obtainMessage(NOLIST);
					handler.sendMessage(msg);
				}
		}
	};
	/**
	 * The login state is read on every click. mIntent is built in advance and shared by the
	 * salary, education, experience, sex and report-time choices, which differ only in key, keyid
	 * and title.
	 */
	@Override
	public void onClick(View v) {
		try{
			SharedPreferences login = getSharedPreferences("loginstate",
					Context.MODE_PRIVATE);
			String uid = login.getString("uid", "");
			int usertype = login.getInt("usertype", 0);
			Intent mIntent = new Intent(this, comscale.class);
			switch (v.getId()) {
			case R.id.back: 
				this.finish();
				break;
			case R.id.hy:
				Intent intent = new Intent(instance, Industry.class);
				intent.putExtra("title", "选择行业");
				startActivity(intent);
				
				// The popup is dismissed and set to null after starting the picker, so the next
				// "more" tap inflates a fresh one.
				if (mWindow != null && mWindow.isShowing()) {
					mWindow.dismiss();
					mWindow = null;
				}
				break;
			case R.id.personal:
				if (uid.equals("") || uid == null) {
					startActivity(new Intent(instance, Login.class));
				} else {
					// Usertype 1 opens PersonCenter and 2 opens ComCenter; any other value with a
					// uid does nothing.
					if (usertype == 1) {
						startActivity(new Intent(instance,
								PersonCenter.class));
					} else if (usertype == 2) {
						startActivity(new Intent(instance,
								ComCenter.class));
					}
				}
				break;
			case R.id.imgKeywords:
					// Empties the visible list right away, then runs the filtered search with the
					// current keyword and saved filters.
					isRefresh = true;
					jobList.clear();
					mAdapter.notifyDataSetChanged();
					new Thread(runnable).start();
				break;
			case R.id.search_function:
				Intent intentFunction = new Intent(this,
						JobFunction.class);
				intentFunction.putExtra("title", "选择职能");
				startActivity(intentFunction);
				break; 

			case R.id.search_address:
				SharedPreferences citySp=getSharedPreferences("city",
						Context.MODE_PRIVATE); 
				Editor cityEditor=citySp.edit();
				// Wipes the old province, city and town keys before a new area is picked.
				// Otherwise a leftover three_cityid would still win the fallback in runnable and
				// setValue.
				cityEditor.clear().commit();
				
				Intent addressIntent = new Intent(this,
						CitySearch.class);
				addressIntent.putExtra("title", "选择地区");
				startActivity(addressIntent);
				break;
			case R.id.search_salary:
					// setValue reads the label back under key, and runnable reads the id under
					// keyid, both from the "job" preferences.
					mIntent.putExtra("key", app.job_salary);
					mIntent.putExtra("keyid", app.job_salary + "id"); 
					mIntent.putExtra("title", "月薪选择");
					startActivity(mIntent);
				break;
			case R.id.search_more:
				initPopupWindow(v);
				break;
			case R.id.edu:
					mIntent.putExtra("key", app.job_edu);
					mIntent.putExtra("keyid", app.job_edu + "id"); 
					mIntent.putExtra("title", "学历要求");
					startActivity(mIntent);
					if (mWindow != null && mWindow.isShowing()) {
						mWindow.dismiss(); 
						mWindow = null;
					}
				break;

			case R.id.exp:
					mIntent.putExtra("key", app.job_exp);
					mIntent.putExtra("keyid", app.job_exp + "id"); 
					mIntent.putExtra("title", "工作经验");
					startActivity(mIntent);
					if (mWindow != null && mWindow.isShowing()) {
						mWindow.dismiss(); 
						mWindow = null;
					}
				break;
			case R.id.sex:
					mIntent.putExtra("key", app.job_sex);
					mIntent.putExtra("keyid", app.job_sex + "id");
					mIntent.putExtra("title", "性别选择");
					startActivity(mIntent);
					if (mWindow != null && mWindow.isShowing()) {
						mWindow.dismiss();
						mWindow = null;
					}
				break; 
			case R.id.report:
					mIntent.putExtra("key", app.job_report);
					mIntent.putExtra("keyid", app.job_report + "id"); 
					mIntent.putExtra("title", "报到时间");
					startActivity(mIntent); 
					if (mWindow != null && mWindow.isShowing()) {
						mWindow.dismiss();
						mWindow = null;
					}
				break;
			// Resets every filter. It clears both preference files, restores the default labels
			// and reruns the search with no filters.
			case R.id.clear:
					SharedPreferences sp = getSharedPreferences("job",
							Context.MODE_PRIVATE); 
					Editor editor = sp.edit();
					editor.clear().commit();
					
					tv_function.setText("职能");
					tv_salary.setText("薪资");
					
					SharedPreferences csp=getSharedPreferences("city",
							Context.MODE_PRIVATE);
					Editor cEditor=csp.edit();
					cEditor.clear().commit();
					tv_address.setText("地区");
					
					jobList.clear();
					mAdapter.notifyDataSetChanged();
					new Thread(runnable).start();
					
					if (mWindow != null && mWindow.isShowing()) {
						mWindow.dismiss();
						mWindow = null;
					}
				break;
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the "more filters" popup below the tapped view. The fourth constructor argument makes
	 * it focusable, and the tv_* fields are rebound to the new popup's views each time it opens.
	 */
	private void initPopupWindow(View v) {
			View contentView = LayoutInflater.from(instance).inflate(
					R.layout.more_popup_dialog_find, null);
			mWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true); 
			mWindow.setBackgroundDrawable(new ColorDrawable(0));
			mWindow.setTouchable(true); 
			mWindow.showAsDropDown(v);
			tv_hy = (TextView) contentView.findViewById(R.id.hy);
			tv_hy.setOnClickListener(instance);
			
			tv_sex = (TextView) contentView.findViewById(R.id.sex);
			tv_sex.setOnClickListener(instance);
			
			tv_report = (TextView) contentView.findViewById(R.id.report);
			tv_report.setOnClickListener(instance);
			
			tv_exp = (TextView) contentView.findViewById(R.id.exp);
			tv_exp.setOnClickListener(instance);
			
			tv_edu = (TextView) contentView.findViewById(R.id.edu);
			tv_edu.setOnClickListener(instance);
			
			tv_clear = (TextView) contentView.findViewById(R.id.clear);
			tv_clear.setOnClickListener(instance); 
			
	} 

	@Override
	protected void onResume() {
		// Refreshes the filter labels when returning from a picker screen, since the pickers write
		// to the preference files.
		super.onResume();
		try{
			setValue();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the most specific saved choice. Town wins over city, and city wins over province; the
	 * default label is used when all are empty.
	 */
	private void setValue() {
		SharedPreferences citySp=getSharedPreferences("city", Context.MODE_PRIVATE);
		
		String province=citySp.getString("province","");
		String city=citySp.getString("city","");
		String town=citySp.getString("three_city", "");
		
		if(town!=null&&!town.equals("")){
			tv_address.setText(town);
		}else if(city!=null&&!city.equals("")){
			tv_address.setText(city);
		}else if(province!=null&&!province.equals("")){
			tv_address.setText (province);
		}else{
			tv_address.setText("地区");
		}
		
		SharedPreferences sp=getSharedPreferences("job", Context.MODE_PRIVATE);
		String job1=sp.getString("job1", "");
		String job1_son=sp.getString("job1_son", "");
		String job_post=sp.getString("job_post", "");
		
		if(job_post!=null&&!job_post.equals("")){
			tv_function.setText(job_post);
		}else if(!job1_son.equals("")&&job1_son!=null){
			tv_function.setText(job1_son);
		}else if(job1!=null&&!job1.equals("")){
			tv_function.setText(job1);
		}else{
			tv_function.setText("职能");
		}
		
		// The salary label is stored under the bare key, without the "id" suffix used for the
		// search value.
		String salary=sp.getString(app.job_salary, "");
		if(!salary.equals("")&&salary!=null){
			tv_salary.setText(salary);
		}else{
			tv_salary.setText("薪资");
		} 
		
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(instance,
					PositionContent.class);
			// The list index is position - 1, so position 1 opens jobList.get(0). Position 0 would
			// give index -1, and the resulting exception is caught.
			intent.putExtra("id", jobList.get(position-1).getId());
			startActivity(intent);
			
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	/**
	 * Reloads from page 1 after coming back to this screen. The list is emptied first, so the
	 * added page is the only one shown.
	 */
	protected void onRestart() { 
		super.onRestart();
		try {
		    jobList.clear();
			start=0;
			geneItems();
			jobListView.setPullLoadEnable(true);
			jobListView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			jobListView.setVisibility(View.VISIBLE);
		} catch (Exception e) {

			e.printStackTrace();
		}
	};
	
	@Override
	public void onRefresh() { 
		try {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isRefresh=true;
					int start=0;
					// This local start shadows the field, so page 0 with type 1 is requested and
					// the paging counter is left as it was.
					new Thread(getRunnable(1,start,isRefresh)).start();
					jobListView.setVisibility(View.GONE); 
					mAdapter.notifyDataSetChanged();
					jobListView.setVisibility(View.VISIBLE);

					if (jobList != null) {
						
						// Stops the refresh indicator right after the worker starts, without
						// waiting for its result.
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}
	
	/**
	 * Closes both the header and footer loading indicators and sets the refresh time text.
	 */
	private void onLoad() {
		try {
			jobListView.stopRefresh();
			jobListView.stopLoadMore();
			jobListView
					.setRefreshTime("刚刚");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoadMore() {
		try {
			// The 2000 ms delay runs before the next page is requested. isRefresh is set false so
			// the SUCCESS branch scrolls to the new rows.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isRefresh=false;
					geneItems();
					jobListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					jobListView.setVisibility(View.VISIBLE);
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
		try{
			// Closes the database and erases both filter files, so the next visit starts with no
			// filters.
			manager.close();
			SharedPreferences sp=getSharedPreferences("job", Context.MODE_PRIVATE);
			Editor editor=sp.edit();
			editor.clear().commit();
			
			SharedPreferences citySp=getSharedPreferences("city", Context.MODE_PRIVATE);
			Editor cityEditor=citySp.edit();
			cityEditor.clear().commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * POSTs page and limit to a list url (newest jobs / companies), returns the answer or null
	 */
	public static String getJsonContent1(String url, int page) {
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", String.valueOf(page)));
			params.add(new BasicNameValuePair("limit", "10"));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the "list" array into JobInfo objects. A missing array gives an empty list, missing
	 * fields become "" through optString, and invalid JSON gives null.
	 */
	public static List<JobInfo> jsonJob(String json) {
		try {
			JSONArray array = new JSONObject(json).optJSONArray("list");
			List<JobInfo> list = new ArrayList<JobInfo>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				JobInfo job = new JobInfo();
				job.setId(obj.optString("id"));
				job.setName(obj.optString("name"));
				job.setComName(obj.optString("com_name"));
				job.setProvinceId(obj.optString("provinceid"));
				job.setCityId(obj.optString("cityid"));
				job.setSalary(obj.optString("salary"));
				job.setLastUpdate(obj.optString("lastupdate"));
				job.setCommend(obj.optString("commend"));
				list.add(job);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
