/*
 * Shows the resumes the signed-in company has viewed, fetched page by page from the server's
 * look_resume action, and lets the user open or delete an entry. Background threads post a form
 * carrying the stored login fields and send result codes to the main-thread handler. The handler
 * appends rows to bList, builds a new adapter and turns pull-to-load on or off. The page counter
 * start is shared by the first load, load-more, refresh and the reload after a delete, and is
 * incremented before each paged request. delId and resumeId carry the tapped row into the dialog's
 * actions.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click and XListView refresh/load listener, so every UI
 * callback arrives on this instance.
 */
public class ComBroResumeList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener {
	private ImageView back;
	private TextView title;
	/**
	 * Set in onCreate and used as the Context and listener for views, dialogs, adapters and
	 * Toasts, including inside the handler.
	 */
	private static ComBroResumeList instance;
	MyApplication app;
	private XListView listView;// 列表
	private Handler mHandler;
	private CustomProgressDialog pro;
	private LinearLayout ll_notice;
	private TextView  notice;
	private DBManager manager;
	/**
	 * Copied from the tapped row in onItemClick: delId is sent to the delete action as ids, and
	 * resumeId is passed to ResumeContent.
	 */
	private String delId,resumeId;
	/**
	 * Last server code parsed from any reply; worker threads write it, and the handler reads it
	 * when processing DELETE_SUCCESS.
	 */
	private int error;
	private ComBroResumeAadpter mAdapter;
	/**
	 * Backing list for every adapter the handler creates; rows are appended or cleared only on the
	 * main thread.
	 */
	List<ComBroResumeInfo> bList = new ArrayList<ComBroResumeInfo>();
	/**
	 * Last page requested; geneItems pre-increments it, so from 0 the first request asks for page
	 * 1.
	 */
	private int start = 0;
	private boolean isRefresh = true;
	int prarm = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_list);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			// The dialog is only configured here, not shown, so on the first load the handler's
			// isShowing checks find it closed.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候");
			manager = new DBManager(instance);

			initView();
			// The first page is requested before mHandler exists; mHandler is needed only later,
			// by the refresh and load-more callbacks.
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
			title.setText("我浏览过的简历");

			listView = (XListView) findViewById(R.id.resume_list);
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
	 * Starts one background request for the next page. The loop body runs once, because i reaches
	 * 1 after the first thread starts, and an exception from the thread start ends it early.
	 */
	private void geneItems() {
		int i = 0;
		while (i != 1) {
			try {
				// Pre-increment: start 0 gives page 1 and start 1 gives page 2, and the new value
				// stays in start for the handler's NO_LIST check.
				new Thread(getRunnable(0, ++start, false)).start();
				++i;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

	}

	/**
	 * Builds a worker that posts one page request to look_resume. It reports SUCCESS with the
	 * parsed rows, NO_LIST or PARAMERROR for server codes 2 and 3, and FAIL for a non-200 status
	 * or any exception.
	 */
	private Runnable getRunnable(final int type, final int page,
			final boolean refresh) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient hc = app.getHttpClient();
					String url = app.path
							+ "?m=com&c=look_resume";
					HttpPost post = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Login fields come from the loginstate preferences; a missing key is sent as
					// an empty string.
					SharedPreferences sp = getSharedPreferences("loginstate",0);
					String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
					params.add(new BasicNameValuePair("safekey", safekey));
					String desname = sp.getString("desname", "");
					params.add(new BasicNameValuePair("desname", desname));
					String username = sp.getString("username", "");
					params.add(new BasicNameValuePair("username", username));
					String desword = sp.getString("desword", "");
					params.add(new BasicNameValuePair("desword", desword));
					String uid = sp.getString("uid", "");
					params.add(new BasicNameValuePair("uid", uid));
					String m = type + "";
					params.add(new BasicNameValuePair("m", m));
					
					params.add(new BasicNameValuePair("d", "1"));
					params.add(new BasicNameValuePair("p", page + ""));
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse response = hc.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						String content = EntityUtils.toString(entity);
						JSONObject jo = new JSONObject(content);
						// optInt yields 0 when the key is absent, and any code other than 1, 2 or
						// 3 sends no message at all.
						error = jo.optInt("error");
						switch (error) {
						case 1:
							JSONArray listA = jo.optJSONArray("list");
							// A code-1 reply without a list array sends nothing, so the list and
							// progress dialog stay as they were.
							if(listA!=null){
								List<ComBroResumeInfo> items = new ArrayList<ComBroResumeInfo>();
								for (int i = 0; i < listA.length(); i++) {
									JSONObject listO = listA.optJSONObject(i);
									String resume_id = listO.optString("resume_id");
									String resumeUid = listO.optString("uid");
									String name = listO.optString("name");
									String sex = listO.optString("sex");
									String experience = listO.optString("experience");
									String degree = listO.optString("degree");
									String edate = listO.optString("edate");
									String id = listO.optString("id");
									// The entry's url value is stored through setEid.
									String resumeUrl = listO.optString("url");
									ComBroResumeInfo rList = new ComBroResumeInfo();
									rList.setResume_id(resume_id);
									rList.setId(id);
									rList.setSex(sex);
									rList.setEdate(edate);
									rList.setExperience(experience);
									rList.setUid(resumeUid);
									rList.setDegree(degree);
									rList.setEid(resumeUrl);
									rList.setName(name);
									rList.setJobname(listO.optString("jobname"));
									items.add(rList);
								}
								// The rows travel in msg.obj and are appended to bList on the main
								// thread, not on this worker thread.
								handler.obtainMessage(SUCCESS, items).sendToTarget();

							}
							break;
						case 2:
							handler.sendEmptyMessage(NO_LIST);
							break;
						case 3:
							handler.sendEmptyMessage(PARAMERROR);
							break;
						default:
							break;
						}

					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		};
		return runnable;
	}
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETE_SUCCESS = 5;

	/**
	 * Created during construction on the main thread, so it handles messages there, and all list
	 * and view changes happen inside it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A new adapter over bList is made for every message, so mAdapter stays null until the
			// first reply arrives and afterwards points at the newest adapter.
			mAdapter = new ComBroResumeAadpter(bList, instance,
					manager);
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:
				if (msg.obj != null) {
					bList.addAll((List<ComBroResumeInfo>) msg.obj);
				}
				listView.setAdapter(mAdapter);
				// Checks the accumulated total, not the page size: after one page of 7 rows
				// load-more is turned off, and after a full page of 10 it stays on.
				if (bList.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
				listView.setOnItemClickListener(instance);
				break;
				
			case NO_LIST:
			// start below 2 means page 1 came back empty, so the empty notice is shown; on later
			// pages an empty reply only stops further load-more.
			if (start < 2) {
				ll_notice.setVisibility(View.VISIBLE);
				notice.setText("您还没有浏览过的人才");
			} else {
				listView.setPullLoadEnable(false);
			}
			if (pro.isShowing()) {
				pro.cancel();
			}
			break;
			case PARAMERROR:
				Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case DELETE_SUCCESS:
				// The delete outcome comes from the error field that deleteRunnable set just
				// before sending DELETE_SUCCESS.
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();
					listView.setVisibility(View.GONE);
					// Clearing the list and setting the adapter again empties the view before the
					// reload. start becomes 1 because runnable fetches page 1, so the next
					// load-more asks for page 2.
					bList.clear();
					listView.setAdapter(mAdapter);
					start = 1;
					// The progress dialog shown for the delete stays up until the reload's reply
					// reaches a branch that cancels it.
					new Thread(runnable).start();
					listView.setVisibility(View.VISIBLE);
					break;
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case 3:
					Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
	
				default:
					break;
				}
			
			break;
			default:
				break;
			}

		}

	};
	/**
	 * Fetches page 1 with m set to 0 and no d field. It is started only after a successful delete.
	 */
	Runnable runnable = new Runnable(){
		public void run() {
			try {
				HttpClient hc = app.getHttpClient();
				String url = app.path
						+ "?m=com&c=look_resume";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences sp = getSharedPreferences("loginstate",0);
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				String uid = sp.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("m", "0"));
				params.add(new BasicNameValuePair("p", "1"));
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = hc.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					JSONObject jo = new JSONObject(content);
					error = jo.optInt("error");
					switch (error) {
					case 1:
						JSONArray listA = jo.optJSONArray("list");
						if(listA!=null){
							List<ComBroResumeInfo> items = new ArrayList<ComBroResumeInfo>();
							for (int i = 0; i < listA.length(); i++) {
								JSONObject listO = listA.optJSONObject(i);
								String resume_id = listO.optString("resume_id");
								String resumeUid = listO.optString("uid");
								String name = listO.optString("name");
								String sex = listO.optString("sex");
								String experience = listO.optString("experience");
								String degree = listO.optString("degree");
								String edate = listO.optString("edate");
								String id = listO.optString("id");
								String resumeUrl = listO.optString("url");
								ComBroResumeInfo rList = new ComBroResumeInfo();
								rList.setResume_id(resume_id);
								rList.setId(id);
								rList.setSex(sex);
								rList.setEdate(edate);
								rList.setExperience(experience);
								rList.setUid(resumeUid);
								rList.setDegree(degree);
								rList.setEid(resumeUrl);
								rList.setName(name);
								rList.setJobname(listO.optString("jobname"));
								items.add(rList);
							}
							handler.obtainMessage(SUCCESS, items).sendToTarget();

						}
						break;
					case 2:
						handler.sendEmptyMessage(NO_LIST);
						break;
					case 3:
						handler.sendEmptyMessage(PARAMERROR);
						break;
					default:
						break;
					}

				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};
	
	/**
	 * Posts delId as ids to look_resume_del. Once a 200 reply parses as JSON it sends
	 * DELETE_SUCCESS and leaves the success or failure decision to the code stored in error.
	 */
	Runnable deleteRunnable  = new Runnable(){
		public void run() {
			try{
				HttpClient hc = app.getHttpClient();
				String url = app.path+
						"?m=com&c=look_resume_del";		
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sp = getSharedPreferences("loginstate",0);
			String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
			params.add(new BasicNameValuePair("safekey", safekey));
			String desname = sp.getString("desname", "");
			params.add(new BasicNameValuePair("desname", desname));
			String username = sp.getString("username", "");
			params.add(new BasicNameValuePair("username", username));
			String desword = sp.getString("desword", "");
			params.add(new BasicNameValuePair("desword", desword));
			String uid = sp.getString("uid", "");
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("ids", delId));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = hc.execute(post);
			if(response.getStatusLine().getStatusCode() == 200){
			    HttpEntity entity = response.getEntity();
				String content = EntityUtils.toString(entity);
			
				JSONObject jo = new JSONObject(content);
				error = jo.optInt("error");
				handler.sendEmptyMessage(DELETE_SUCCESS);
				
			} else {
				handler.sendEmptyMessage(FAIL);
			}
			}catch(Exception e){
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is offset by one from bList: position 1 selects bList index 0.
		delId = bList.get(position-1).getId();
		resumeId = bList.get(position-1).getResume_id();
		dialogShow();		
	}

	/**
	 * Offers three choices for the tapped entry: view opens ResumeContent with resumeId, delete
	 * shows the progress dialog and starts deleteRunnable, and cancel only closes the dialog.
	 */
	private void dialogShow(){
		 SelectDialog.Builder builder = new SelectDialog.Builder(instance);
		 builder.setPositiveButton("查看简历",new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(instance, ResumeContent.class);
					intent.putExtra("id", resumeId);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("删除简历",new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					pro.setMessage("删除中，请稍候").show();
					new Thread( deleteRunnable).start();
				}
			});
			builder.setNeutralButton("取消",new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}
	
	@Override
	public void onRefresh() {
		try {
			// After a 2000 ms delay on mHandler, this empties the list, resets start to 0 and
			// pre-increments it, so page 1 is fetched again.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isRefresh = true;
					bList.clear();
					listView.setAdapter(mAdapter);
					start = 0;
					new Thread(getRunnable(0, ++start, isRefresh)).start();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					if (bList != null) {
						System.err.println("start刷新" + start);
						// onLoad stops the indicators right after the request thread starts, not
						// when its reply arrives.
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ends both the pull-refresh and the load-more indicators and sets the refresh time label;
	 * refresh and load-more both call it.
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
		// After the same 2000 ms delay, the next page is requested through geneItems; the handler
		// appends its rows later, when the reply arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				System.err.println("start加载" + start);
				isRefresh = false;
				geneItems();
				mAdapter.notifyDataSetChanged();

				onLoad();
			}
		}, 2000);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
