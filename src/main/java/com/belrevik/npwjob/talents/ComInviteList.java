/*
 * Shows a paged, pull-to-refresh list of the invitations the logged-in account has sent, and lets
 * the user open an invited resume or delete an invitation. Each fetch runs on a new background
 * thread. It posts form fields read from the "loginstate" preferences, parses the "invite" JSON
 * array into InviteAttribute rows, and hands the result to the main thread through handler.
 * handler then appends rows, toggles load-more and closes the progress dialog. Paging state lives
 * in start, which geneItems advances and onRefresh and a successful delete reset. A delete runs
 * through delRunnable, stores the server code in error, and on success reloads the list through
 * runnable.
 */
package com.belrevik.npwjob.talents;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;
import com.belrevik.npwjob.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener: initView registers instance for the back button and the pull
 * gestures, and handler registers it for item clicks once a page has arrived.
 */
public class ComInviteList extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener,AdapterView.OnItemClickListener{
	/** 成功，有简历信息 */
	protected static final int SUCCESS = 1;
	/** 失败，连接出错 */
	protected static final int FAIL = 0;
	/** 成功,无简历信息 */
	protected static final int NOLIST = 2;
	/** 删除请求返回结果 */
	protected static final int DELSUCCESS = 3;
	
	/**
	 * Backing list shared with mAdapter; it is only added to or cleared on the main thread
	 * (showRows, onRefresh, DELSUCCESS), while worker threads build separate lists.
	 */
	List<InviteAttribute> resumeList = new ArrayList<InviteAttribute>();
	/**
	 * Set in onCreate and used by the background runnables as the Context for preferences, and by
	 * dialogs and toasts.
	 */
	private static ComInviteList instance;
	MyApplication app;
	/** 返回 */
	private ImageView back;
	/** 标题 */
	private TextView title;
	/** 简历列表适配器 */
	private ComInviteListAdapter mAdapter;
	/** 当前页码,用于加载简历  */
	private int start=0;
	/** 加载简历 progressDialog */
	private CustomProgressDialog pro;
	
	/** 简历列表 */
	private XListView listView;
	/** 没有简历提示 */
	private LinearLayout ll_notice;
	private TextView notice;
	private DBManager manager;
	private Handler mHandler;
	/** refreshing = true 重新开始加载数据，否则上拉加载更多数据  */
	private boolean refreshing = true;
	/**
	 * eid, uid and delId hold the row last tapped in onItemClick; the dialog buttons and
	 * delRunnable read them later.
	 */
	String eid;
	String uid;
	String delId;
	/**
	 * Result code of the last delete, written by delRunnable on its worker thread before
	 * DELSUCCESS is sent, then read by handler.
	 */
	private int error;
	/**
	 * Page size sent as pagenum; the SUCCESS branch separately hard-codes 10 as its threshold for
	 * keeping load-more on.
	 */
	int prarm = 10;//每页数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_list);
		try {
			// instance must be set first, because the dialog, adapter, listeners and the fetch
			// thread started by geneItems all use it.
			instance = this;
			app = (MyApplication) getApplication();
			pro=CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			manager = new DBManager(instance);
			mAdapter = new ComInviteListAdapter(resumeList, instance, manager);
			initView();
			// Starts the first page fetch; mHandler is created afterwards and is only needed by
			// onRefresh and onLoadMore.
			geneItems();
			mHandler = new Handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			title = (TextView) findViewById(R.id.title);
			title.setText("已邀请人才");
			listView = (XListView) findViewById(R.id.resume_list);
			// Load-more starts enabled; handler turns it off when fewer than 10 rows are held or a
			// later page comes back empty.
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(instance);
			ll_notice = (LinearLayout) findViewById(R.id.ll_nolist);
			notice = (TextView) findViewById(R.id.notice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取简历数据
	 */
	private void geneItems(){
		try {
			// The loop body runs exactly once: it passes the current start to the fetch and then
			// advances it, so the first call requests page 1 and leaves start at 1.
			for (int i = 0; i != 1; ++i) {
				Thread thread = new Thread(getRunnable(0,start++,false));
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Adds a page of invitations to the list on the main thread, then sends SUCCESS. */
	private void showRows(final List<InviteAttribute> items) {
		// Called from a worker thread, so the list is not touched here; the append and the SUCCESS
		// message are both queued to the main thread, in that order.
		handler.post(new Runnable() {
			@Override
			public void run() {
				resumeList.addAll(items);
				handler.sendEmptyMessage(SUCCESS);
			}
		});
	}

	/**
	 * Builds a page fetch for the zero-based index start; the server receives page = start + 1, so
	 * start 0 asks for page 1 and start 2 for page 3.
	 */
	private Runnable getRunnable(final int method, final int start, final boolean refresh){
		return new Runnable(){
			@Override
			public void run() {
				try {
					ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
					
					SharedPreferences sharedPreferences = ComInviteList.instance
							.getSharedPreferences("loginstate", 0);
					// The safekey field is the fixed string spe encoded with itself by DES2, so it
					// is the same on every request.
					String spe = "YOUR_KEY";
					String safaStr = DES2.encode(spe, spe);
					param.add(new BasicNameValuePair("safekey", safaStr));
					String str = sharedPreferences.getString("username", "");
					param.add(new BasicNameValuePair("username", str));
					str = sharedPreferences.getString("desname", "");
					param.add(new BasicNameValuePair("desname", str));
					str = sharedPreferences.getString("desword", "");
					param.add(new BasicNameValuePair("desword", str));
					str = sharedPreferences.getString("uid", "");
					param.add(new BasicNameValuePair("uid", str));
					// usertype falls back to 2 when nothing is stored.
					str = sharedPreferences.getInt("usertype", 2) + "";
					param.add(new BasicNameValuePair("usertype", str));
					param.add(new BasicNameValuePair("page", (start + 1) + ""));
					param.add(new BasicNameValuePair("pagenum", prarm+ ""));
					StringBuffer urlBuffer = new StringBuffer();
					urlBuffer.append("https://www.recruit.example/api/app/index.php").append("?m=resume&c=invitelist");
					HttpPost httpPost = new HttpPost(urlBuffer.toString());
					UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
							param, "UTF-8");
					httpPost.setEntity(encodedFormEntity);

					// 发送请求
					HttpResponse response = app.getHttpClient().execute(
							httpPost);
					// Only HTTP 200 is parsed; any other status produces the network-error toast
					// via FAIL.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						String json = EntityUtils.toString(entity);
						JSONObject object = new JSONObject(json);
						int error = object.optInt("error");
						// error 0 carries rows, 1 means there are no records for this page, and
						// any other value is reported as FAIL.
						switch (error) {
						case 0:
							// If "invite" is absent, optJSONArray returns null and the length call
							// throws, which the catch reports as FAIL; getString likewise throws
							// JSONException for any missing row field, so one incomplete row
							// discards the whole page.
							JSONArray array = object.optJSONArray("invite");
							System.err.println(array.length());
							List<InviteAttribute> items = new ArrayList<InviteAttribute>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								String id = obj.getString("id");
								String name = obj.getString("nid");
								String is_browse = obj.getString("is_browse");
								String sex = obj.getString("sex");
								String exp = obj.getString("exp");
								String edu = obj.getString("edu");
								String job_classid = obj.getString("job_classid");//意向职位
								String jobname = obj.getString("jobname");//面试职位
								String datetime = obj.getString("datetime");
								String uid = obj.getString("uid");
								String eid = obj.getString("eid");
								InviteAttribute attribute = new InviteAttribute(
										id, name, is_browse, sex, exp, edu,
										job_classid, jobname, datetime, uid, eid);
								items.add(attribute);
							}
							showRows(items);
							break;
						case 1:
							handler.sendEmptyMessage(NOLIST);
							break;
						default:
							handler.sendEmptyMessage(FAIL);
							break;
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
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	/**
	 * Runs on the main thread and applies every fetch result to the views; the FAIL, SUCCESS and
	 * NOLIST branches each close the progress dialog if it is still showing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:
				// The adapter is set again on each SUCCESS so the list shows the current
				// resumeList contents.
				listView.setAdapter(mAdapter);
				// Compares the total rows held, not the size of the last page: after one page of 7
				// rows load-more is turned off, and after a full page of 10 it stays on.
				if(resumeList.size()<10){
					listView.setPullLoadEnable(false);
				}else{	
					listView.setPullLoadEnable(true);
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
				// Item clicks are only wired once data has arrived.
				listView.setOnItemClickListener(instance);
				break;
			case NOLIST:
				// start is already 1 when the first page's reply arrives, because geneItems and
				// onRefresh both leave it at 1. start < 2 therefore means the very first page was
				// empty, so the notice is shown; an empty later page only disables load-more.
				if(start<2){
					ll_notice.setVisibility(View.VISIBLE);
					notice.setText("您还没有邀请记录");
				}else{
					listView.setPullLoadEnable(false);
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case DELSUCCESS:
				// error was set by delRunnable: 1 means deleted, 2 failed, 3 bad parameters; any
				// other code shows nothing.
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();
					listView.setVisibility(View.GONE);
					resumeList.clear();
					mAdapter.notifyDataSetChanged();
					// Resetting start to 1 makes the next load-more pass start 1 and so request
					// page 2.
					start = 1;
					// The reload uses runnable, which sends no page fields; its rows arrive later
					// through showRows, so hiding and re-showing the list here both happen before
					// they appear.
					Thread thread = new Thread(runnable);
					thread.start();
					listView.setVisibility(View.VISIBLE);
					break;
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG).show();
					break;
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reload used after a delete. It sends the same fields and parses replies like getRunnable,
	 * but without page and pagenum and with an init field carrying the usertype value. Only error
	 * 0 posts anything, so other codes leave the cleared list empty.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				
				SharedPreferences sharedPreferences = ComInviteList.instance
						.getSharedPreferences("loginstate", 0);
				String spe = "YOUR_KEY";
				String safaStr = DES2.encode(spe, spe);
				param.add(new BasicNameValuePair("safekey", safaStr));
				String str = sharedPreferences.getString("username", "");
				param.add(new BasicNameValuePair("username", str));
				str = sharedPreferences.getString("desname", "");
				param.add(new BasicNameValuePair("desname", str));
				str = sharedPreferences.getString("desword", "");
				param.add(new BasicNameValuePair("desword", str));
				str = sharedPreferences.getString("uid", "");
				param.add(new BasicNameValuePair("uid", str));
				str = sharedPreferences.getInt("usertype", 2) + "";
				param.add(new BasicNameValuePair("usertype", str));
				param.add(new BasicNameValuePair("init", str));
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append("https://www.recruit.example/api/app/index.php").append("?m=resume&c=invitelist");
				HttpPost httpPost = new HttpPost(urlBuffer.toString());
				UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
						param, "UTF-8");
				httpPost.setEntity(encodedFormEntity);

				// 发送请求
				HttpResponse response = app.getHttpClient().execute(
						httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(json);
					
					int error = object.optInt("error");
					switch (error) {
					case 0:
						JSONArray array = object.optJSONArray("invite");
						System.err.println(array.length());
						List<InviteAttribute> items = new ArrayList<InviteAttribute>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							String id = obj.getString("id");
							String name = obj.getString("nid");
							String is_browse = obj.getString("is_browse");
							String sex = obj.getString("sex");
							String exp = obj.getString("exp");
							String edu = obj.getString("edu");
							String job_classid = obj.getString("job_classid");//意向职位
							String jobname = obj.getString("jobname");//面试职位
							String datetime = obj.getString("datetime");
							String uid = obj.getString("uid");
							String eid = obj.getString("eid");
							InviteAttribute attribute = new InviteAttribute(
									id, name, is_browse, sex, exp, edu,
									job_classid, jobname, datetime, uid, eid);
							items.add(attribute);
						}
						showRows(items);
						break;
					default:
						break;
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

	/**
	 * After a 2 s delay, clears the rows, resets start to 1 and fetches page 1 by passing a start
	 * argument of 0.
	 */
	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshing = true;
					resumeList.clear();
					start = 1;
					Thread thread = new Thread(getRunnable(1,0,refreshing));
					thread.start();
					// Notifying right after the clear shows an empty list until the fetch's
					// SUCCESS sets the adapter again.
					mAdapter.notifyDataSetChanged();
					if (resumeList != null) {
						System.err.println("start刷新"+start);
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Ends both pull indicators and stamps the refresh time. onRefresh and onLoadMore call it
	 * right after starting a fetch, not when the fetch finishes.
	 */
	protected void onLoad() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onLoadMore() {
		// After a 2 s delay, geneItems fetches the page for the current start and advances it:
		// with start 1 it requests page 2 and leaves start at 2.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.err.println("start加载"+start);
				refreshing = false;
				geneItems();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The index is position minus one, so a tap at position 1 maps to the first entry in
		// resumeList.
		eid = resumeList.get(position-1).getEid();
		uid = resumeList.get(position-1).getUid();
		delId = resumeList.get(position-1).getId();
		dialogShow();
	}
	/**
	 * Offers view, delete or cancel for the row stored by onItemClick.
	 */
	private void dialogShow() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("查看简历",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							Intent intent= new Intent(instance,ResumeContent.class);
							// ResumeContent receives the row's eid as "id" and its uid as "uid".
							intent.putExtra("id", eid);
							intent.putExtra("uid", uid);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("删除邀请",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The delete's network work runs off the main thread; its result comes
						// back to handler as DELSUCCESS or FAIL.
						Thread dialThread = new Thread(delRunnable);
						dialThread.start();
					}
				});
		builder.setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Posts the same login fields as the list fetches, plus id = delId, to the delinvite action.
	 */
	Runnable delRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				StringBuffer urlString = new StringBuffer("https://www.recruit.example/api/app/index.php");
				urlString.append("?m=resume&c=delinvite");
				HttpPost post = new HttpPost(urlString.toString());
				SharedPreferences sharedPreferences = getSharedPreferences("loginstate", 0);
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				String spe = "YOUR_KEY";
				String safaStr = DES2.encode(spe, spe);
				param.add(new BasicNameValuePair("safekey", safaStr));
				String str = sharedPreferences.getString("username", "");
				param.add(new BasicNameValuePair("username", str));
				str = sharedPreferences.getString("desname", "");
				param.add(new BasicNameValuePair("desname", str));
				str = sharedPreferences.getString("desword", "");
				param.add(new BasicNameValuePair("desword", str));
				str = sharedPreferences.getString("uid", "");
				param.add(new BasicNameValuePair("uid", str));
				// Unlike the list fetches, usertype falls back to 0 here.
				str = sharedPreferences.getInt("usertype", 0) + "";
				param.add(new BasicNameValuePair("usertype", str));
				str = delId;
				param.add(new BasicNameValuePair("id", str));
				post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONObject obj = new JSONObject(json);
					// Any 200 reply becomes DELSUCCESS with its code stored in the field, and
					// handler decides what the code means.
					error = obj.optInt("error");
					handler.sendEmptyMessage(DELSUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
}
