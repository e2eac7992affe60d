/*
 * Builds a home screen with a search box, an auto-advancing banner pager with page dots, an
 * eight-entry shortcut grid, and two lists of the newest jobs and companies. onActivityCreated
 * shows a progress dialog, wires the views, then starts three background threads: two fetch and
 * parse the lists and one ticks the banner. Every background result reaches the UI only as a
 * message code posted to the handler, which rebinds adapters, resizes lists and cancels the
 * dialog. The fetched lists are fields that the worker threads replace and the handler reads.
 */
package com.belrevik.npwjob.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.findcompany.CompanyAttribute;
import com.belrevik.npwjob.findcompany.FindCompany;
import com.belrevik.npwjob.findcompany.FindCompanyAdapter;
import com.belrevik.npwjob.findjob.FindJob;
import com.belrevik.npwjob.findjob.FindJobAdapter;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.jobfair.JobFair;
import com.belrevik.npwjob.mapsearch.MapSearch;
import com.belrevik.npwjob.news.NewsList;
import com.belrevik.npwjob.parttime.PartTime;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.tinyrecruit.TinyRecruit;
import com.belrevik.npwjob.tinyresume.TinyResume;
import com.belrevik.npwjob.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "InflateParams", "HandlerLeak", "SdCardPath", "ShowToast" })
@SuppressWarnings("deprecation")
public class HomeFragment extends Fragment implements View.OnClickListener {

	private EditText et_keywords;
	private ImageView img_keywords;
	private TextView tvJobList, tvComList, tvDescription;
	private ViewPager newsViewPager;
	private List<ImageView> mImageList;
	private CustomProgressDialog pro;
	private FindJobAdapter mAdapter;
	private FindCompanyAdapter adapter;
	private LinearLayout llPointGroup;
	private DBManager manager;
	MyApplication app;
	// Banner captions, indexed by page position modulo its length. Its length of 4 must match the
	// number of banner images and page dots, because onPageSelected uses the same index for the
	// dots.
	private String[] imageDescriptionArray = { "banner1", "banner2", "banner3",
			"banner4" };
	private int previousPointEnable = 0;
	// Message codes for the handler. The banner tick uses the literal 11 rather than one of these.
	protected static final int SUCCESS = 1, FAIL = 0, NOLIST = 2, COMSUCCESS = 3;
	// Set in onDestroy so the banner loop ends after its current sleep.
	private boolean isStop = false;
	// Volatile so the banner thread sees when this field no longer points at it and leaves its
	// loop.
	private volatile Thread autoThread;
	private GridView mGridView;
	// Entries are matched to titles by index, so both arrays need the same length of 8.
	// ItemClickListener switches on the drawable at the clicked position, so reordering this array
	// changes which screen each cell opens.
	private int[] gridImages = { R.drawable.icon_findjob,
			R.drawable.icon_parttime, R.drawable.icon_famous,
			R.drawable.icon_nearpost, R.drawable.icon_tinyrecruit,
			R.drawable.icon_tinyresume, R.drawable.icon_jobfair,
			R.drawable.icon_wpinfo};
	private String[] titles = { "找工作", "店铺招聘", "找企业", "附近职位", "找兼职", "普工专区",
			"招聘会", "职场资讯" };

	private ListView JobListView, ComListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		return view;

	}

	// Replaced, not filled, by the worker threads, which is why the handler builds a fresh adapter
	// over the new list.
	List<JobInfo> JobList = new ArrayList<JobInfo>();
	List<CompanyAttribute> ComList = new ArrayList<CompanyAttribute>();

	/** 
	* 动态设置ListView的高度 
	* @param ComListView 
	*/
	protected void setListViewHeightBasedOnChildrenOne(ListView ComListView) {
		// 获取listview的adapter  
		FindCompanyAdapter adapter = (FindCompanyAdapter)ComListView.getAdapter();
		// Nothing to measure until an adapter is bound.
		if (adapter == null) {
			return;
		}
		
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each row is built fresh and measured with unspecified width and height, so it
			// reports its natural height.
			View listItem = adapter.getView(i, null, ComListView);
			// 计算子项View 的宽高  
			listItem.measure(0, 0);
			// 统计所有子项的总高度  
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = ComListView.getLayoutParams();
		// n rows have n-1 dividers between them. For example, 3 rows of 100 px with a 2 px divider
		// give 300 + 2*2 = 304 px, enough to show every row at once.
		params.height = totalHeight + (ComListView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度  
		// params.height最后得到整个ListView完整显示需要的高度  
		ComListView.setLayoutParams(params);
	}
	/** 
	* 动态设置ListView的高度 
	* @param JobListView 
	*/
	protected void setListViewHeightBasedOnChildren(ListView JobListView) {
		// 获取listview的adapter  
		FindJobAdapter mAdapter = (FindJobAdapter) JobListView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = mAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = mAdapter.getView(i, null, JobListView);
			// 计算子项View 的宽高  
			listItem.measure(0, 0);
			// 统计所有子项的总高度  
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = JobListView.getLayoutParams();
		params.height = totalHeight + (JobListView.getDividerHeight() * (mAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度  
		// params.height最后得到整个ListView完整显示需要的高度  
		JobListView.setLayoutParams(params);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The dialog is shown first and cancelled by whichever of the SUCCESS, FAIL or
			// COMSUCCESS messages arrives. If any step throws here, the trace is printed and the
			// remaining steps and threads do not start.
			app = (MyApplication) getActivity().getApplication();
			pro = CustomProgressDialog.createDialog(getActivity());
			pro.setMessage("加载中，请稍候").show();
			manager = new DBManager(getActivity());
			
			adapter = new FindCompanyAdapter(ComList, getActivity(), manager);
			mAdapter = new FindJobAdapter(JobList, getActivity(), manager);
			// Views must be wired before the threads start, since the handler touches the list
			// views and the pager as soon as messages arrive.
			initView();
			gridShow();
		
			new Thread(cRunnable).start();
			new Thread(runnable).start();
			autoThread = new Thread(autoRunnable);
			autoThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void gridShow() {
		
		 mGridView = (GridView) getActivity().findViewById(R.id.grid_view);  
	        // Each map's "itemImage" and "itemTitle" keys are bound by SimpleAdapter to the
	        // sorticon and sortname views of griditem.
	        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();  
	        for(int i = 0; i < gridImages.length; i++) {  
	            HashMap<String, Object> map = new HashMap<String, Object>();  
	            map.put("itemImage", gridImages[i]);
	            map.put("itemTitle", titles[i]);   
	            lstImageItem.add(map);
	        }
	        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
	        		lstImageItem, R.layout.griditem,
	        		new String[] { "itemImage", "itemTitle" },
	        		new int[] { R.id.sorticon, R.id.sortname });
	        mGridView.setAdapter(simpleAdapter);
	        mGridView.setOnItemClickListener(new ItemClickListener());
	}

	private void initView() {

		// Views are looked up through the activity, so the fragment layout must already be
		// attached. onActivityCreated guarantees this.
		et_keywords = (EditText) getActivity().findViewById(R.id.et_keywords);
		img_keywords = (ImageView) getActivity().findViewById(
				R.id.img_keywords);
		img_keywords.setOnClickListener(this);
		tvJobList = (TextView) getActivity().findViewById(R.id.tv_joblist);
		tvJobList.setOnClickListener(this);
		JobListView = (ListView) getActivity().findViewById(R.id.job_list);
		tvComList = (TextView) getActivity().findViewById(R.id.tv_comlist);
		tvComList.setOnClickListener(this);
		ComListView = (ListView) getActivity().findViewById(R.id.com_list);

		llPointGroup = (LinearLayout) getActivity().findViewById(
				R.id.ll_point_group);
		tvDescription = (TextView) getActivity().findViewById(
				R.id.tv_image_description);
		tvDescription.setVisibility(View.GONE);

	
		mImageList = new ArrayList<ImageView>();
		int[] imageIds = new int[] { R.drawable.banner1, R.drawable.banner2,
				R.drawable.banner3, R.drawable.banner4 };

		// One page image and one dot are added per banner. Each dot is 10x10 with a 20 left margin
		// and starts disabled, and the enabled dot marks the current page.
		for (int i = 0; i < imageIds.length; i++) {
			ImageView mImageView = new ImageView(getActivity());
			mImageView.setBackgroundResource(imageIds[i]);
			mImageList.add(mImageView);

			View pointView = new View(getActivity());
			pointView.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.leftMargin = 20;
			pointView.setLayoutParams(params);
			pointView.setEnabled(false);
			
			llPointGroup.addView(pointView);

		}
		newsViewPager = (ViewPager) getActivity().findViewById(
				R.id.newsViewPager);

		newsViewPager.setAdapter(new MyAdapter());
		newsViewPager.setOnPageChangeListener(new MyListener());
		// start in the middle of the endless pager, aligned to the first image
		int index = Integer.MAX_VALUE / 2;
		int item = index % mImageList.size();
		newsViewPager.setCurrentItem(index - item);
	}
	
	@Override
	public void onClick(View v) {
		// Read before the switch, so the search icon and the job-list title both forward the same
		// trimmed text. The company title ignores it.
		String keyword = et_keywords.getText().toString().trim();
		switch (v.getId()) {

		case R.id.img_keywords:

			Intent intent = new Intent(getActivity(), FindJob.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			break;

		case R.id.tv_joblist:
			Intent mIntent = new Intent(getActivity(), FindJob.class);
			mIntent.putExtra("keyword", keyword);
			startActivity(mIntent);
			break;

		case R.id.tv_comlist:
			startActivity(new Intent(getActivity(), FindCompany.class));
			break;

		default:
			break;
		}
	}
	
	boolean b = true;
	// A Handler built without a Looper binds to the thread that creates the fragment, so
	// handleMessage runs there and may update views that the worker threads must not touch.
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			try {
				switch (msg.what) {
				case SUCCESS:
					
					// A new adapter is needed because the worker thread replaced the JobList
					// field. The adapter made in onActivityCreated still holds the old empty list.
					JobListView.setAdapter(mAdapter = new FindJobAdapter(JobList, getActivity(), manager));
					setListViewHeightBasedOnChildren(JobListView);
					JobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								Intent mIntent = new Intent(getActivity(),PositionContent.class);
								// Position indexes the same JobList the adapter was built from,
								// and the job's id is passed as the "id" extra.
								mIntent.putExtra("id", JobList.get(position).getId());
								startActivity(mIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					});
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case FAIL:
					Toast.makeText(getActivity(), "网络异常，请稍候重试", Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case COMSUCCESS:
					
					ComListView.setAdapter(adapter = new FindCompanyAdapter(ComList, getActivity(), manager));
					setListViewHeightBasedOnChildrenOne(ComListView);
					ComListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(getActivity(),
									CompanyActivity.class);
							// The company's uid is passed as the "uid" extra, indexed in the
							// ComList the adapter was just built over.
							intent.putExtra("uid",ComList.get(position).getUid());
							startActivity(intent);
						}
					});
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// The banner tick moves one page right. Since the pager's count is
				// Integer.MAX_VALUE, the modulo mapping wraps back to the first image.
				case 11:
					newsViewPager.setCurrentItem(newsViewPager
							.getCurrentItem() + 1);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	Runnable autoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The loop exits once isStop is set, or once autoThread points to a different
				// thread, so a replaced ticker stops on its own. It posts a tick every 4000 ms.
				while (!isStop && Thread.currentThread() == autoThread) {
					handler.sendEmptyMessage(11);
					SystemClock.sleep(4000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The call runs off the UI thread. A null result posts FAIL, and an exception only
				// prints its trace without posting any message.
				JobList = FindJob.jsonJob(FindJob.getJsonContent1(
						com.belrevik.npwjob.config.HttpUrl.JOB_HOSTNEWEST_URL, 1));
				if (JobList != null) {
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Runnable cRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The call mirrors the job fetch. Both threads post FAIL on a null result, so one
				// toast appears for each failed fetch.
				ComList = FindCompany.jsonCompany(FindCompany.getJsonContent1(
						com.belrevik.npwjob.config.HttpUrl.COM_HOSTNEWEST_URL, 1));
				if (ComList != null) {
					handler.sendEmptyMessage(COMSUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The flag is set before closing the database manager, so the ticker stops even if
			// close throws.
			isStop = true;
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// This pager adapter is endless: it reports Integer.MAX_VALUE pages and maps each position
	// onto one of the four shared ImageViews by position modulo list size. Page 7, for example,
	// shows image 3.
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// The object returned by instantiateItem is the view itself, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int newPosition = position % mImageList.size();
			// The removal uses the same modulo mapping as instantiateItem, so the ImageView
			// removed is the one that was added for that position.
			container.removeView(mImageList.get(newPosition));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			int newPosition = position % mImageList.size();
			container.addView(mImageList.get(newPosition));
			return mImageList.get(newPosition);
		}

	}

	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Converts the endless pager position into the 0..3 caption and dot index.
			int newPosition = position % imageDescriptionArray.length;

			tvDescription.setText(imageDescriptionArray[newPosition]);

			// Clears the old dot before lighting the new one. previousPointEnable starts at 0,
			// matching the first image.
			llPointGroup.getChildAt(previousPointEnable).setEnabled(false);

			llPointGroup.getChildAt(newPosition).setEnabled(true);

			previousPointEnable = newPosition;
		}

	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent,// The AdapterView where the click happened
                                View view,// The view within the AdapterView that was clicked
                                int position,// The position of the view in the adapter
                                long id// The row id of the item that was clicked
        ) {
            //在本例中position=id
            @SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent
                    .getItemAtPosition(position);
            String title = (String) item.get("itemText");
            int imageResource = (Integer) item.get("itemImage");
            
            // Reads the saved login state before dispatching. Only the find-job cell uses other
            // input, the search box text.
            SharedPreferences preferences = getActivity().getSharedPreferences("loginstate", Context.MODE_PRIVATE);
    		String uid = preferences.getString("uid", "");
    		int usertype = preferences.getInt("usertype",0);
   
            // The case is chosen by the drawable at the clicked position, not by the title.
            // Position 0 holds icon_findjob and opens FindJob with the keyword, and position 7
            // holds icon_wpinfo and opens NewsList.
            switch (gridImages[position]) {
	            case R.drawable.icon_findjob:
	    			String keyword = et_keywords.getText().toString().trim();

	    			Intent intent = new Intent(getActivity(), FindJob.class);
	    			intent.putExtra("keyword", keyword);
	    			startActivity(intent);
	    			break;
	            case R.drawable.icon_parttime:
	                startActivity(new Intent(getActivity(), PartTime.class));
	                break;
	            case R.drawable.icon_famous:
	                startActivity(new Intent(getActivity(), FindCompany.class));
	                break;
	            case R.drawable.icon_nearpost:
	                startActivity(new Intent(getActivity(), MapSearch.class));
	                break;
	            case R.drawable.icon_tinyrecruit:
	                startActivity(new Intent(getActivity(), TinyRecruit.class));
	                break;
	            case R.drawable.icon_tinyresume:
					startActivity(new Intent(getActivity(), TinyResume.class));
					break;
	            case R.drawable.icon_jobfair:
	                startActivity(new Intent(getActivity(), JobFair.class));
	                break;
	            case R.drawable.icon_wpinfo:
	                startActivity(new Intent(getActivity(), NewsList.class));
	                break;
	            default:
	                break;
            }
        }

    }

	
}
