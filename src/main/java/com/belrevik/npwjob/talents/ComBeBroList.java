/*
 * Shows a paged list of records fetched from the server, and lets the user open or delete an
 * entry. Background threads post the saved login values with a page number, parse the JSON array
 * into ComBeBroListInfo items and hand the results to myHandler on the main thread. myHandler
 * rebuilds the adapter and updates the list, the empty-list notice and the progress dialog. The
 * threads and myHandler share bList, start, isRefresh, delId, uid and error. Tapping an entry
 * opens a dialog: one button opens the resume, another sends a delete request, and a successful
 * delete clears the list and reloads from page 1.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 被浏览人才记录
 *
 */
public class ComBeBroList extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private ImageView back;
	private TextView title;
	private TextView notice;
	private XListView listView;
	private LinearLayout ll_notice;
	MyApplication app;
	private static ComBeBroList instance;
	private ComBeBroListAdapter mAdapter;
	/**
	 * Holds every loaded record; new items are appended through runnables posted to myHandler, and
	 * index positions from list taps are read from it.
	 */
	List<ComBeBroListInfo> bList = new ArrayList<ComBeBroListInfo>();
	private Handler mHandler;
	/**
	 * Page counter; geneItems increments it before each request, so the first request from 0 asks
	 * for page 1, and a later load-more from 1 asks for page 2.
	 */
	private int start = 0;
	private CustomProgressDialog pro;
	private DBManager manager;
	private boolean isRefresh = true;
	/**
	 * Page size sent as "param"; it matches the 10-item threshold the SUCCESS case uses to decide
	 * whether pull-up loading stays enabled.
	 */
	int prarm = 10;
	/**
	 * Set by onItemClick and read later by the dialog buttons and deleteRunnable.
	 */
	private String delId;
	private String uid;
	/**
	 * Message codes handled by myHandler; code 4 is not defined.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETE_SUCCESS = 5;

	/**
	 * instance is assigned first because the progress dialog, DBManager and initView all take it.
	 * The dialog is shown before the first request so that any result message can cancel it.
	 * mHandler is created after geneItems, which does not use it; only onRefresh and onLoadMore
	 * post to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_list);
		try {
			instance = this;
			app = (MyApplication) ComBeBroList.this.getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			manager = new DBManager(instance);
			initView();
			geneItems();
			mHandler = new Handler();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			title = (TextView) findViewById(R.id.title);
			title.setText("被浏览记录");
			listView = (XListView) findViewById(R.id.resume_list);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(instance);
			ll_notice = (LinearLayout) findViewById(R.id.ll_nolist);
			notice = (TextView) findViewById(R.id.notice);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 数据的加载
	 */
	private void geneItems() {
		// The loop body runs exactly once: it advances start and starts one type-0 request thread
		// for that page.
		int i = 0;
		try {
			do {
				start++;
				Thread show = new Thread(getRunnable(0, start, false));
				show.start();
				i++;
			} while (i != 1);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 网络请求线程
	 * 
	 * @param type
	 *            :0表示正常加载，1表示刷新
	 */
	private Runnable getRunnable(final int type, final int page, final boolean isRefresh) {

		Runnable show = new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = app.getHttpClient();
					String urlStr = "https://www.talentboard.example/api/app/index.php";
					String urlString = urlStr + "?m=com&c=bebrowse";
					HttpPost post = new HttpPost(urlString);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					SharedPreferences sharedPreferences = ComBeBroList.this
							.getSharedPreferences("loginstate", MODE_PRIVATE);
					// Login values come from the "loginstate" preferences; a missing key is sent
					// as an empty string.
					String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
					nvps.add(new BasicNameValuePair("safekey", safekey));
					String desname = sharedPreferences.getString("desname", "");
					nvps.add(new BasicNameValuePair("desname", desname));
					String username = sharedPreferences
							.getString("username", "");
					nvps.add(new BasicNameValuePair("username", username));
					String desword = sharedPreferences.getString("desword", "");
					nvps.add(new BasicNameValuePair("desword", desword));
					String uid = sharedPreferences.getString("uid", "");
					nvps.add(new BasicNameValuePair("uid", uid));
					String param = prarm + "";
					nvps.add(new BasicNameValuePair("param", param));
					String p = page + "";
					nvps.add(new BasicNameValuePair("p", p));
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse response = client.execute(post);
					// Any status other than 200 is reported as FAIL; a body that is not a JSON
					// array throws and also ends in FAIL.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						String result = EntityUtils.toString(entity, "utf8");
						System.err.println(result);
						JSONArray array = new JSONArray(result);
						final List<ComBeBroListInfo> items = new ArrayList<ComBeBroListInfo>();
						if (array != null) {
							if (type == 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									ComBeBroListInfo info = new ComBeBroListInfo();
									info.setId(object.optString("id"));
									info.setName(object.optString("name"));
									info.setSex(object.optString("sex"));
									info.setExp(object.optString("exp"));
									info.setEdu(object.optString("edu"));
									info.setJob_classid(object
											.optString("job_classid"));
									info.setDatetime(object
											.optString("datetime"));
									info.setJobname(object.optString("jobname"));
									info.setUid(object.optString("uid"));
									items.add(info);
								}
								// The append is posted before the status message is sent, and both
								// go to the same main-thread queue. So by the time handleMessage
								// runs, bList already holds the new items.
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										bList.addAll(items);
									}
								});
								// An empty page gives NO_LIST. The handler then uses start to tell
								// an empty first page, which shows the notice, from an exhausted
								// later page, which stops load-more.
								if (array.length() < 1) {
									myHandler.sendEmptyMessage(NO_LIST);
								} else {
									myHandler.sendEmptyMessage(SUCCESS);
								}
							} else {
								// Inserts each item at its own index and sends NO_LIST once per
								// item. The message is delayed 2000 ms while the activity's
								// isRefresh field is true; otherwise it is sent at once.
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									ComBeBroListInfo info = new ComBeBroListInfo();
									info.setId(object.optString("id"));
									info.setName(object.optString("name"));
									info.setSex(object.optString("sex"));
									info.setExp(object.optString("exp"));
									info.setEdu(object.optString("edu"));
									info.setJob_classid(object
											.optString("job_classid"));
									info.setDatetime(object
											.optString("datetime"));
									info.setJobname(object.optString("jobname"));
									info.setUid(object.optString("uid"));
									items.add(i, info);
									if (ComBeBroList.this.isRefresh) {
										myHandler.sendEmptyMessageDelayed(NO_LIST,
												2000);
									} else {
										myHandler.sendEmptyMessage(NO_LIST);
									}
								}
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										bList.addAll(items);
										listView.setAdapter(mAdapter);
									}
								});
							}
						} else {
							myHandler.sendEmptyMessage(NO_LIST);
						}
					} else {
						myHandler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(FAIL);
				}
			}
		};
		return show;
	}

	/**
	 * UI显示处理
	 */

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A fresh adapter over bList is built on every message, so later notifyDataSetChanged
			// calls in onRefresh and onLoadMore act on the newest one.
			mAdapter = new ComBeBroListAdapter(bList, instance, manager);
			switch (msg.what) {
			case SUCCESS:
				listView.setAdapter(mAdapter);
				// Checks the total list size, not the page size. For example, 7 records after page
				// 1 turns load-more off, while exactly 10 keeps it on.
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
				// start is 1 after the first page, so an empty first page shows the notice. An
				// empty page 3 (start 3) only disables pull-up loading.
				if (start < 2) {
					ll_notice.setVisibility(View.VISIBLE);
					notice.setText("您的职位暂时还没用被浏览");
				} else {
					listView.setPullLoadEnable(false);
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case PARAMERROR:
				Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case DELETE_SUCCESS:
				// error comes from the delete response. 1 clears the list and reloads page 1 on a
				// new thread; that reload's own message closes the progress dialog. 2 and 3 show a
				// failure toast. Any other value, including 0 when the field is absent, leaves the
				// dialog open.
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_SHORT).show();
					listView.setVisibility(View.GONE);
					bList.clear();
					listView.setAdapter(mAdapter);
					Thread de = new Thread(runnable);
					de.start();
					listView.setVisibility(View.VISIBLE);
					break;
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case 3:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Resets start to 0 so the geneItems call inside requests page 1 again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			bList.clear();
			start = 0;
			geneItems();
		}
	};

	/**
	 * 列表点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the list position to index bList, so position 1 maps to bList.get(0).
		delId = bList.get(position - 1).getId();
		uid = bList.get(position - 1).getUid();
		dialogShow();
	}

	/**
	 * Written by the delete thread just before DELETE_SUCCESS is sent, then read in handleMessage.
	 */
	private int error;
	/**
	 * 删除按钮弹窗
	 */
	private void dialogShow() {
		// The positive button opens ResumeContent with the chosen uid and id. The negative button
		// shows progress and deletes delId on a background thread. The neutral button only closes
		// the dialog.
		SelectDialog.Builder builder = new SelectDialog.Builder(instance);
		builder.setPositiveButton("查看简历",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(instance,
								ResumeContent.class);
						intent.putExtra("uid", uid);
						intent.putExtra("id", delId);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("删除简历",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						pro.setMessage("删除中，请稍候").show();
						Thread delete = new Thread(deleteRunnable);
						delete.start();
					}
				});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Posts the selected id as "ids". A 200 reply must be a JSON object whose "error" field drives
	 * the DELETE_SUCCESS case; other statuses and exceptions send FAIL.
	 */
	Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String urlStr = "https://www.talentboard.example/api/app/index.php";
				String urlString = urlStr + "?m=com&c=look_job_del";
				HttpPost post = new HttpPost(urlString);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				SharedPreferences sharedPreferences = ComBeBroList.this.getSharedPreferences("loginstate",MODE_PRIVATE);
				String safekey = DES2.encode("SAFE_KEY","SAFE_KEY");
				nvps.add(new BasicNameValuePair("safekey", safekey));
				String desname = sharedPreferences.getString("desname", "");
				nvps.add(new BasicNameValuePair("desname", desname));
				String username = sharedPreferences.getString("username", "");
				nvps.add(new BasicNameValuePair("username", username));
				String desword = sharedPreferences.getString("desword", "");
				nvps.add(new BasicNameValuePair("desword", desword));
				String uid = sharedPreferences.getString("uid", "");
				nvps.add(new BasicNameValuePair("uid", uid));
				nvps.add(new BasicNameValuePair("ids", delId));
				post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(result);
						error = object.optInt("error");
						myHandler.sendEmptyMessage(DELETE_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAIL);
			}

		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = true;
					bList.clear();
					listView.setAdapter(mAdapter);
					start = 1;
					Thread refresh = new Thread(getRunnable(0, start, isRefresh));
					refresh.start();
					mAdapter.notifyDataSetChanged();
					if (bList != null) {
						onLoad();
					}
				}
			}, 2000);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 下拉刷新处理
	 */
	protected void onLoad() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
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
}
