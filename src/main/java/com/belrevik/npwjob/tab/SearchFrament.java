/*
 * Shows a paged, filterable list of talent resumes and opens a resume's details when a row is
 * tapped. Each load runs on a new thread. The thread builds a filter map from the "city" and
 * "user" preferences, functionList and the keyword box, calls app.getResumeFlag, and posts
 * SUCCESS, FAIL or NOLIST to the main-thread handler, which fills talist and updates the list.
 * Filter buttons open other activities to choose a value; when the fragment resumes, setValue
 * rebuilds the labels from the preferences and page one is loaded again. The click, resume and
 * load-more paths share isRefresh and start, and each sets them before calling geneItems.
 */
package com.belrevik.npwjob.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.cityinfo.CitySearch;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.functioninfo.Function;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;
import com.belrevik.npwjob.talents.TalentsAdapter;
import com.belrevik.npwjob.talents.TalentsAttribute;
import com.belrevik.npwjob.userinfo.UserInfo;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.view.XListView;
import com.belrevik.npwjob.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFrament extends Fragment implements OnClickListener,
		IXListViewListener {
	/**
	 * The "more filters" popup; every popup option dismisses it and sets it back to null, and
	 * initPopupWindow builds a new one on the next tap of search_more.
	 */
	private PopupWindow mWindow;
	private TextView tv_hy, tv_salary, tv_edu, tv_sex, tv_report, tv_clear;
	EditText edit_talent_key;
	private TextView tv_talentkey_search;
	private TextView tv_address, tv_function, tv_exp, tv_more;
	private XListView listView;
	private TalentsAdapter mAdapter;
	/**
	 * Created in onActivityCreated and used only to delay the refresh and load-more work by 2000
	 * ms.
	 */
	private Handler mHandler;
	MyApplication app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		try {

			// 获取common对象
			app = (MyApplication) getActivity().getApplication();

			// progressdialog
			pro = CustomProgressDialog.createDialog(getActivity());
			pro.setMessage("加载中，请稍候").show();

			// db
			manager = new DBManager(getActivity());

			// The adapter must exist before geneItems, because the handler attaches it to the
			// list. The loader's result is handled on the main looper only after this method
			// returns, so initView has already bound listView by then.
			mAdapter = new TalentsAdapter(talist, getActivity(), manager);

			// The chosen function ids, read once here; getRunnable and setValue reuse them, and
			// the clear option empties the list in place.
			functionList = app.getList();

			// 加载数据
			geneItems();

			// 初始化控件
			initView();

			mHandler = new Handler();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void initView() {

		// 获取控件对象
		edit_talent_key = (EditText) getActivity().findViewById(
				R.id.edit_talent_key);

		// 关键字查询
		tv_talentkey_search = (TextView) getActivity().findViewById(
				R.id.tv_talentkey_search);

		tv_talentkey_search.setOnClickListener(this);

		// 地址
		tv_address = (TextView) getActivity().findViewById(R.id.search_address);
		tv_address.setOnClickListener(this);

		// 意向
		tv_function = (TextView) getActivity().findViewById(
				R.id.search_function);
		tv_function.setOnClickListener(this);

		// 经验
		tv_exp = (TextView) getActivity().findViewById(R.id.search_exp);

		tv_exp.setOnClickListener(this);

		// 更多筛选

		tv_more = (TextView) getActivity().findViewById(R.id.search_more);
		tv_more.setOnClickListener(this);

		// 遍历
		listView = (XListView) getActivity().findViewById(R.id.talents_list);
		// Pull-down refresh is off and pull-up load is on; handleMessage turns load-more off again
		// when a page comes back short or empty.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

	}

	// 全部查询
		List<TalentsAttribute> talist = new ArrayList<TalentsAttribute>();
		/**
		 * When true, the next SUCCESS or NOLIST replaces talist (which mAdapter displays); when
		 * false, as in load-more, the new page is appended.
		 */
		boolean isRefresh = true;
		/**
		 * Last page requested; geneItems increments it before each request, so resetting it to 0
		 * makes the next call fetch page 1.
		 */
		private int start = 0;
		private CustomProgressDialog pro;
		/**
		 * Page size sent to the server as "prarm"; handleMessage also uses it to scroll to the
		 * first appended row.
		 */
		int prarm = 10;
		/**
		 * Opened in onActivityCreated, shared with the adapter, used by setValue to look up
		 * function names, and closed in onDestroy.
		 */
		private DBManager manager;
		List<String> functionList = null;

	private void geneItems() {
		// The loop body runs exactly once (i goes from 0 to 1), so each call issues one request
		// for the next page; for example, start 0 becomes 1 and page 1 is fetched.
		for (int i = 0; i != 1; ++i) {
			try {
				start++;
				// 所有简历查询
				new Thread(getRunnable(0, start, false)).start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Message codes sent from the loader thread to handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOLIST = 2;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * TabActivity builds it on the main thread, so handleMessage may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				if (isRefresh) {
					talist.clear();
				}
				// msg.obj is the talistTemp list filled by getRunnable.
				talist.addAll((List<TalentsAttribute>) msg.obj);
				listView.setAdapter(mAdapter);
				// talist.size() counts all rows, not just the new page, so this mainly catches a
				// short first page after a refresh.
				if (talist.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				// For example, appending 10 rows to 10 gives 20 rows, and setSelection(20 - 10)
				// jumps to index 10, the first new row.
				if (!isRefresh) {
					listView.setSelection(talist.size() - prarm);
				}
				
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							
							// 启动详情activity
							Intent intent = new Intent(getActivity(),
									ResumeContent.class);
							// The click position is one ahead of the talist index, so position - 1
							// selects the row whose id and uid go to ResumeContent.
							intent.putExtra("id", talist.get(position - 1).getId());
							intent.putExtra("uid", talist.get(position - 1)
									.getUid());
							startActivity(intent);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});
				// The loading dialog shown in onActivityCreated is closed by the first result of
				// any kind.
				if (pro.isShowing()) {
					pro.cancel();

				}
				break;
			case FAIL:
				Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_LONG)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case NOLIST:
				if (pro.isShowing()) {
					pro.cancel();
				}
				if (isRefresh) {
					talist.clear();
				}
				mAdapter.notifyDataSetChanged();
				// start below 2 means page 1 itself was empty, so the user is told no such talent
				// exists; an empty later page only ends load-more.
				if (start < 2) {
					Toast.makeText(getActivity(), "没有该类型人才", Toast.LENGTH_LONG)
							.show();
				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			}
		}

	};

	// 关键字查询和清空条件后的查询
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			boolean flag = true;
			try {
				while (flag) {
					flag = app.getResumeFlag(talist, null);

					mAdapter.notifyDataSetChanged();

					msg.what = 2;// 开启一个处理
					handler.sendMessage(msg);
					flag = false;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	/*
	 * type: 查询类型, page: 页码
	 */
	private Runnable getRunnable(final int type, final int page,
			boolean refresh) {
		// Runs on a worker thread. It reads the current filters and asks app.getResumeFlag to fill
		// a fresh list for the given page, then reports exactly one message to handler.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// 回传结果的消息
				Message msg = new Message();
				try {
					// 实例化城市
					SharedPreferences sp = getActivity().getSharedPreferences(
							"city", Context.MODE_PRIVATE);

					String provinceCode = sp.getString("provinceid", "");// 省
					String cityCode = sp.getString("cityid", "");// 市
					String areaCode = sp.getString("three_cityid", "");// 区
					String function = "";
					// Joins the ids with commas and drops the trailing one; for example,
					// ["12","15"] gives "12,15,", which becomes "12,15".
					if (functionList != null && functionList.size() != 0) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < functionList.size(); i++) {
							sb.append(functionList.get(i) + ",");
						}
						function = sb.substring(0, sb.length() - 1);
					}
					SharedPreferences usp = getActivity().getSharedPreferences(
							"user", Context.MODE_PRIVATE);
					// exp, edu and sex read the "user" keys user_wordid, user_eduid and
					// user_sexid, which match the keyid values onClick passes to UserInfo, and
					// default to "0". pic1 to pic3 are the province, city and area codes and are
					// empty when none is stored.
					Map<String, String> datamap = new HashMap<String, String>();
					datamap.put("keyword", edit_talent_key.getText().toString().trim());
					datamap.put("max_salary", "0");
					datamap.put("min_salary", "0");
					datamap.put("pic3", areaCode);
					datamap.put("exp", usp.getString("user_wordid", "0"));
					datamap.put("type", "0");
					datamap.put("edu", usp.getString("user_eduid", "0"));
					datamap.put("sex", usp.getString("user_sexid", "0"));
					datamap.put("page", page + "");
					datamap.put("prarm", prarm + "");
					datamap.put("tid", function);
					datamap.put("pic1", provinceCode);
					datamap.put("pic2", cityCode);
					datamap.put("total", "1");
					List<TalentsAttribute> talistTemp = new ArrayList<TalentsAttribute>();
					// 返回说true，就是网络异常，否则就是获取到值了
					if (app.getResumeFlag(talistTemp, datamap)) {

						msg.what = FAIL;// 开启一个处理
						handler.sendMessage(msg);
					} else {

						msg.obj = talistTemp;
						// A non-empty list is sent as SUCCESS. An empty one becomes NOLIST, whose
						// handler ignores msg.obj.
						if (talistTemp != null && talistTemp.size() != 0) {
							msg.what = SUCCESS;// 开启一个处理
							handler.sendMessage(msg);

						} else {
							msg.what = NOLIST;// 开启一个处理
							handler.sendMessage(msg);
						}

					}

				} catch (Exception e) {

					// Any exception becomes FAIL, including a NullPointerException if
					// getActivity() returns null because the fragment is no longer attached.
					msg.what = FAIL;// 开启一个处理
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
		return runnable;

	}

	/**
	 * 提供所有点击的接口
	 */
	@Override
	public void onClick(View v) {

		// 跳转intent
		Intent intent = new Intent(getActivity(), UserInfo.class);

		// This UserInfo intent is used only by the exp, salary, edu, sex and report cases; the
		// other cases build their own intents.
		switch (v.getId()) {

		// 关键字查询
		case R.id.tv_talentkey_search:

			// A keyword search starts again from page 1 and replaces the list.
			isRefresh = true;
			// 查询
			start = 0;
			geneItems();
			break;

		// 地址
		case R.id.search_address:

			// 点击搜索城市的时候，就清空城市缓存

			SharedPreferences sp = getActivity().getSharedPreferences("city",
					Context.MODE_PRIVATE);

			// Clearing the "city" preferences first means that if nothing new is stored, setValue
			// shows "地区" and the next request carries empty area codes.
			Editor editor = sp.edit();
			editor.clear().commit();

			// 意图跳转
			Intent intent1 = new Intent(getActivity(), CitySearch.class);
			intent1.putExtra("title", "选择地区");
			startActivity(intent1);

			break;
		case R.id.search_function:
			Intent intent3 = new Intent(getActivity(), Function.class);
			intent3.putExtra("title", "选择职能");
			startActivity(intent3);
			break;

		// 经验
		case R.id.search_exp:

			// 跳转详情
			// 对应的查询关键字key
			String key3 = "user_word";
			intent.putExtra("key", key3);
			// 查询关键key的id
			String keyid3 = "user_word" + "id";
			intent.putExtra("keyid", keyid3);
			intent.putExtra("title", "工作经验");
			// 启动activity
			startActivity(intent);
			break;

		// 更多选项

		case R.id.search_more:
			initPopupWindow(v);
			break;

		// 过滤查询
			
			// 行业查询
			case R.id.hy:		
			Intent intentHy = new Intent(getActivity(), Industry.class);	
			intentHy.putExtra("title", "选择行业");
			// 启动activity
			startActivity(intentHy);	
			//选择完后隐藏
				if (mWindow != null && mWindow.isShowing()) {   
					// Each popup option closes the popup after starting its activity.
					mWindow.dismiss();
					mWindow = null;
				}
			break;
			
				// 薪资查询
			case R.id.salary:
			// 跳转详情
			// 对应的查询关键字key
			String key4 = "user_salary";
			intent.putExtra("key", key4);
			// 查询关键key的id
			String keyid4 = "user_salary" + "id";
			intent.putExtra("keyid", keyid4);
			// 启动activity
			intent.putExtra("title", "薪资待遇");
			startActivity(intent);
			
			//选择完后隐藏
			if (mWindow != null && mWindow.isShowing()) {   
					mWindow.dismiss();
					mWindow = null;
				}				
			break;

			// 教育背景
			case R.id.edu:
			// 跳转详情
			// 对应的查询关键字key
			String key5 = "user_edu";
			intent.putExtra("key", key5);
			// 查询关键key的id
			String keyid5 = "user_edu" + "id";
			// "user_eduid" and, in the sex case, "user_sexid" are the keys getRunnable reads for
			// edu and sex.
			intent.putExtra("keyid", keyid5);
			intent.putExtra("title", "学历要求");
			// 启动activity
			startActivity(intent);
			//选择完后隐藏
			if (mWindow != null && mWindow.isShowing()) {   
					mWindow.dismiss();
					mWindow = null;
				}					
			break;

			// 性别
			case R.id.sex:
			// 跳转详情
			// 对应的查询关键字key
			String key6 = "user_sex";
			intent.putExtra("key", key6);
			// 查询关键key的id
			String keyid6 = "user_sex" + "id";
			intent.putExtra("keyid", keyid6);
			intent.putExtra("title", "性别选择");
			// 启动activity
			startActivity(intent);
			//选择完后隐藏
			if (mWindow != null && mWindow.isShowing()) {   
					mWindow.dismiss();
					mWindow = null;
				}				
			break;

			// report
			case R.id.report:
			// 跳转详情
			// 对应的查询关键字key
			String key7 = "user_report";
			intent.putExtra("key", key7);
			// 查询关键key的id
			String keyid7 = "user_report" + "id";
			intent.putExtra("keyid", keyid7);

			// 启动activity
			intent.putExtra("title", "到岗时间");
			startActivity(intent);
			//选择完后隐藏
			if (mWindow != null && mWindow.isShowing()) {   
					mWindow.dismiss();
					mWindow = null;
				}				
			break;

			// clear
			case R.id.clear:
			// 清空城市缓存
			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences("city", Context.MODE_PRIVATE);
			// Wipes the "city", "user" and "job" preferences and functionList, resets the three
			// labels, then reloads page 1 with only the keyword still in edit_talent_key as a
			// filter.
			Editor editor2 = sharedPreferences.edit();
			editor2.clear().commit();

			tv_address.setText("地区");

			// 经验清空
			SharedPreferences sharedPreferences3 = getActivity()
					.getSharedPreferences("user", Context.MODE_PRIVATE);
			Editor editor4 = sharedPreferences3.edit();
			editor4.clear().commit();

			tv_exp.setText("经验");

			
			// set成空
			SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("job",
					Context.MODE_PRIVATE);
			Editor editor3 = sharedPreferences2.edit();
			editor3.clear().commit();
			
			// 清空list
			functionList.clear();

			tv_function.setText("意向");
			
			isRefresh = true;
			start = 0;
			geneItems();

			if (mWindow != null && mWindow.isShowing()) {		
				mWindow.dismiss();
				mWindow = null;
			}

			break;
		default:
			break;
		}
	}
	private void initPopupWindow(View v) {
		
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.more_popup_dialog_search, null);

		// The fourth argument makes the popup focusable, so it takes touches and key events while
		// shown.
		mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT,true);
       
        //点击空白的地方消失
        // 需要设置属性 里面点击事件才会调用
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setTouchable(true);
        
        //在v的下方弹出
        mWindow.showAsDropDown(v);
        
        // 提供各个控制
				
        // 获取控件
		tv_hy = (TextView) contentView.findViewById(R.id.hy);
		// The popup's option views send clicks to this fragment's onClick, which handles them in
		// the hy, salary, edu, sex, report and clear cases.
		tv_hy.setOnClickListener(this);

		// 薪资
		tv_salary = (TextView) contentView.findViewById(R.id.salary);
		tv_salary.setOnClickListener(this);

		// 学历
		tv_edu = (TextView) contentView.findViewById(R.id.edu);
		tv_edu.setOnClickListener(this);

		// 性别
		tv_sex = (TextView) contentView.findViewById(R.id.sex);
		tv_sex.setOnClickListener(this);

		// report
		tv_report = (TextView) contentView.findViewById(R.id.report);
		tv_report.setOnClickListener(this);

		// clear
		tv_clear = (TextView) contentView.findViewById(R.id.clear);
		tv_clear.setOnClickListener(this);

	}
	
	/**
	 * 回到页面时重新加载数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {

			// 样式
			setValue();

			// Every resume reloads page 1 after setValue has refreshed the labels, so choices
			// stored by the filter activities take effect on return.
			isRefresh = true;
			start = 0;
			// 加载数据
			geneItems();
			// Load-more is turned back on; handleMessage turns it off again if the new first page
			// is short.
			listView.setPullLoadEnable(true);
			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 设置值
	 */

	private void setValue() {
		try {

			// 赋值地址
			SharedPreferences sp = getActivity().getSharedPreferences("city",
					Context.MODE_PRIVATE);

			// Shows the most specific place stored: the area if present, else the city, else the
			// province, else "地区". For example, an empty area with a city set shows the city.
			String province = sp.getString("province", "");
			String city = sp.getString("city", "");
			String three_city = sp.getString("three_city", "");

			// 如果有区，就表示区
			if (three_city != null && !three_city.equals("")) {
				tv_address.setText(three_city);
			} else {
				// 判断是否有市
				if (city != null && !city.equals("")) {
					tv_address.setText(city);
				} else {
					// 判断是否有省
					if (province != null && !province.equals("")) {
						tv_address.setText(province);
					} else {
						tv_address.setText("地区");
					}
				}

			}

			// 赋值职能
			if (functionList.size() > 0) {
				StringBuffer sBuffer = new StringBuffer();
				for (int i = 0; i < functionList.size(); i++) {
					sBuffer = sBuffer.append(manager.query(functionList.get(i),
							"function")).append(",");
				}
				sBuffer.deleteCharAt(sBuffer.length() - 1);
				tv_function.setText(sBuffer.toString());

			}

			// 赋值工作经验
			SharedPreferences sp2 = getActivity().getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String user_word = sp2.getString("user_word", "");
			// The experience label is overwritten only when a value is stored; the clear option
			// resets it to "经验".
			if (!user_word.equals("") && user_word != null) {

				tv_exp.setText(user_word);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {

		try {
			// After 2 s this requests page 0 and replaces the list, leaving start unchanged.
			// onLoad runs at once, not when the result arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = true;
					new Thread(getRunnable(1, 0, isRefresh)).start();
					mAdapter.notifyDataSetChanged();
					if (talist != null) {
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
			// Stops both the header and footer loading indicators.
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 上拉加载新的数据
	 */

	@Override
	public void onLoadMore() {
		try {
			// 延时线程显示数据
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The result is appended, and geneItems advances start, e.g. from 1 to 2, so
					// the next page is fetched.
					isRefresh = false;
					geneItems();
					listView.setVisibility(View.GONE);
					// 通知数据更新
					mAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					// 停止刷新和加载
					onLoad();
				}
			}, 2000);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 销毁
	 */

	@Override
	public void onDestroy() {

		super.onDestroy();

		try {
			// 关闭数据库
			manager.close();

			// 获取sharedPreferences对象
			SharedPreferences sp = getActivity().getSharedPreferences("city",
					Context.MODE_PRIVATE);
			Editor editor2 = sp.edit();

			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences("user", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			
			// 清除缓存
			editor2.clear().commit();
			editor.clear().commit();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
