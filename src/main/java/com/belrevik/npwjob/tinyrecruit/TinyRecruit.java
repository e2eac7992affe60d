/*
 * Shows a paged, pull-to-refresh list of part-time recruitment posts and routes taps to detail,
 * login, user-center, keyword-search and posting screens. Fetches run on short-lived threads built
 * by getRunnable, which post SUCCESS, FAIL or NOLIST messages to handler on the main thread;
 * handler is where fetched rows enter tinyList and the adapter is rebuilt. The field start holds
 * the last page requested: geneItems advances it for the first load and each load-more, while
 * onRefresh fetches page 0 in mode 1 without touching it and replaces the list.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class TinyRecruit extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView back;
	private ImageView personal;
	private EditText keyWord;
	private Button issue;
	private TextView title;
	private XListView listView;
	private RecruitListAdapter mAdapter;
	private CustomProgressDialog pro;
	/**
	 * Message codes sent from fetch threads to handler; getRunnable maps TinyRecruitHandler.FAIL
	 * and NOLIST onto these.
	 */
	protected static final int FAIL = 2;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 3;
	/**
	 * Static reference to the most recently created instance, set in onCreate and used as Context
	 * and listener throughout this class.
	 */
	private static TinyRecruit instance;
	private DBManager manager;
	MyApplication app;
	private Handler mHandler;
	protected static final String TAG = "TinyRecurit";
	/**
	 * Mutated only on the main thread (handler, onPause, onRestart) and shared with each adapter
	 * built in handler.
	 */
	List<TinyRecruitInfo> tinyList = new ArrayList<TinyRecruitInfo>();;
	/**
	 * Last page number requested by geneItems; 0 means nothing fetched yet, so the first fetch
	 * asks for page 1.
	 */
	private int start = 0;
	/**
	 * Page size passed to every list fetch, also used to scroll back after load-more.
	 */
	int prarm = 10;
	/**
	 * True after a pull refresh, false after load-more; handler only scrolls when it is false.
	 */
	private boolean isRefresh = true;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A new adapter over the same tinyList is built on every message, including FAIL
				// and NOLIST, but it is attached to the list only in the SUCCESS case.
				mAdapter = new RecruitListAdapter(tinyList, instance, manager);
				switch (msg.what) {
				case SUCCESS:
					// arg1 is 1 only for refresh fetches, so a refresh replaces the list;
					// otherwise the new page is inserted at the front of the existing rows.
					if (msg.arg1 == 1) {
						tinyList.clear();
					}
					tinyList.addAll(0, (List<TinyRecruitInfo>) msg.obj);
					listView.setAdapter(mAdapter);
					// Load-more is offered only while at least 10 rows are held: 7 rows disables
					// it, 10 enables it.
					if(tinyList.size()<10){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					
					// After load-more, selection jumps to size minus page size: with 20 rows it
					// goes to position 10.
					if(isRefresh==false)
						listView.setSelection(tinyList.size()-prarm);
					listView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG)
					.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
					
				case NOLIST:
					
					// start is 1 after the first geneItems call, so an empty first page closes the
					// screen, while an empty later page only turns off load-more.
					if (start < 2) {
						finish();
						Toast.makeText(instance, "没有兼职信息", Toast.LENGTH_LONG)
								.show();
					} else {
						listView.setPullLoadEnable(false);
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * instance and manager are assigned before findView registers instance as listener and before
	 * geneItems starts the first fetch, whose result handler wraps in an adapter using manager.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tinyresume);
		try {
			app = (MyApplication) getApplication();
			instance = this;
			manager = new DBManager(instance);
			mHandler = new Handler();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			findView();
			
			geneItems();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "resumeTinyRecurit");
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onpauseTinyRecurit");
		try {
			// The list is emptied on pause; onRestart refills it starting from page 1.
			tinyList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			tinyList.clear();
			listView.setAdapter(mAdapter);
			// Reset before geneItems so it increments start to 1 and requests page 1 again.
			start = 0;
			Log.i(TAG, "restartTinyRecurit");
			geneItems();
			listView.setPullLoadEnable(true);
			// Hiding and re-showing the list around notifyDataSetChanged forces a redraw of the
			// emptied list.
			listView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void geneItems() {
		
		// The loop body runs exactly once: start is pre-incremented so successive calls request
		// pages 1, 2, 3 and so on, and refresh is false so handler keeps existing rows; an
		// exception ends the loop.
		for (int i = 0; i != 1;) {
			try {

				
				new Thread(getRunnable(0, ++start,false)).start();
				i++;

				
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

	}

	private void findView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			personal = (ImageView) findViewById(R.id.personal);
			personal.setOnClickListener(instance);
			keyWord = (EditText) findViewById(R.id.keywords);
			keyWord.setOnClickListener(instance);
			issue = (Button) findViewById(R.id.issue_tiny);
			issue.setText("发布兼职招聘");
			issue.setOnClickListener(instance);
			title = (TextView) findViewById(R.id.title);
			title.setText("兼职信息");
			listView = (XListView) findViewById(R.id.tinylist);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(TinyRecruit.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fetch job for a worker thread: queries with an empty keyword, the given mode and
	 * page, and prarm rows; refresh travels in arg1 so handler knows whether to clear tinyList.
	 */
	private Runnable getRunnable(final int mode,final int page,final boolean refresh) {
		return new Runnable() {
			public void run() {
				TinyRecruitHandler tiny = new TinyRecruitHandler();
				List<TinyRecruitInfo> tList = tiny.getTinyRecruit("", mode,
						page, prarm);
				if (tList != null) {
					handler.obtainMessage(SUCCESS, refresh ? 1 : 0, 0, tList).sendToTarget();
				} else {
					// A null list is explained by the fetcher's state; states other than FAIL and
					// NOLIST send no message, leaving the progress dialog open.
					switch (tiny.getState()) {
					case TinyRecruitHandler.FAIL:
						handler.sendEmptyMessage(FAIL);
						break;

					case TinyRecruitHandler.NOLIST:
						handler.sendEmptyMessage(NOLIST);
						break;
					}

				}
			}
		};
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			Intent intent = new Intent(instance, TinyRecruitContent.class);
			System.err.println(arg2);
			// The position is shifted down by one before indexing tinyList; position 0 gives index
			// -1, which throws and is caught below.
			intent.putExtra("id", tinyList.get(arg2-1).getId());
			startActivity(intent);
		} catch (Exception e) {
			try {
				System.err.println("数组下标越界");
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		try {
			// Login state comes from the loginstate preferences: an empty uid sends the user to
			// login, usertype 2 opens the company center and any other value the personal center.
			SharedPreferences sp = instance.getSharedPreferences("loginstate",
					MODE_PRIVATE);
			String uid = sp.getString("uid", "");
			int userType = sp.getInt("usertype", 0);
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.personal:

				if (uid.equals("") || uid == null) {
					startActivity(new Intent(instance, Login.class));
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					if (userType == 2)
						startActivity(new Intent(instance, ComCenter.class));
					else
						startActivity(new Intent(instance, PersonCenter.class));
				}

				break;
			case R.id.keywords:
				Intent intent1 = new Intent(instance, KeyWord.class);
				startActivity(intent1);

				break;
			case R.id.issue_tiny:

				intent = new Intent(instance, IssueTinyRecruit.class);
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate and shared with each adapter.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops both pull indicators and sets the refresh label; callers invoke it right after
	 * starting a fetch, without waiting for that fetch to finish.
	 */
	private void onLoad() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {
		try {
			// Runs on the main thread after 2000 ms: fetches page 0 in mode 1 with refresh true so
			// handler replaces the list; start is left unchanged, so a following load-more
			// continues from the last page number.
			mHandler.postDelayed(new Runnable() {
				public void run() {

					isRefresh = true;
					
					new Thread(getRunnable(1, 0,isRefresh)).start();							
					listView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					if (tinyList != null) {
						
						System.err.println("start::"+start);
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			// After 2000 ms, marks the fetch as load-more so handler scrolls back by one page,
			// then geneItems requests page start+1.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					
					System.err.println("start::"+start);
					isRefresh = false;
					geneItems();
					listView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
