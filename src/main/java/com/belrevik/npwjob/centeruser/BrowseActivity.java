/*
 * Lists the job postings the user has viewed and lets the user open or remove one. onCreate shows
 * a progress dialog and starts runnable on a worker thread. That runnable posts the saved login
 * fields to the server and appends one BrowseAttribute per JSON "list" element directly into
 * bList, then signals SUCCESS, NO_LIST or FAIL to myHandler on the main thread. Tapping a row
 * records its ids and opens a dialog that either starts PositionContent or runs deleteRunnable. On
 * a successful delete, myHandler clears bList and reruns runnable to reload the list.
 */
package com.belrevik.npwjob.centeruser;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;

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
 * 我浏览过的职位
 */
public class BrowseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and used as the Context and listener by the dialog, the handler and the
	 * click callbacks.
	 */
	private static BrowseActivity instance; // 自身的引用
	/**
	 * Message codes for myHandler; unlike BeBrowseActivity, SUCCESS carries no object, because the
	 * data is already in bList.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private CustomProgressDialog pro; // 加载框
	private ListView joblistView; // 主列表
	private BrowseAdapter mAdapter;
	/**
	 * Filled in place by runnable on its worker thread, and cleared on the main thread before each
	 * reload.
	 */
	List<BrowseAttribute> bList = new ArrayList<BrowseAttribute>();
	MyApplication app; // 全局变量

	// 标题栏
	private ImageView img_back;
	private TextView tv_title;

	/**
	 * Server code from the last delete, set by deleteRunnable before it posts DELETE_SUCCESS: 1
	 * means success, 2 failure, 3 bad parameters.
	 */
	private int error;
	protected static final int NO_LIST = 2;
	private LinearLayout ll_nolist;
	private TextView notice;
	/**
	 * Sent as ids by deleteRunnable.
	 */
	private String delId; // 删除的ID
	/**
	 * Passed to PositionContent as its id extra.
	 */
	private String jobId; // 职位的ID
	protected static final int PARAMERROR = 3;
	protected final static int DELETE_SUCCESS = 4;

	/**
	 * 初始化控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_post); // 公用一个布局

		try {
			instance = this; // 自身的引用
			app = (MyApplication) getApplication(); // 全局变量
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			// myHandler runs on the main thread only after onCreate returns, so the views found in
			// initView exist before any result is handled.
			new Thread(runnable).start();

			initView();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		try {
			img_back = (ImageView) findViewById(R.id.back);
			img_back.setOnClickListener(instance); // 标题
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText("我浏览过的职位"); // 文字

			joblistView = (ListView) findViewById(R.id.joblist); // 显示列表
			ll_nolist = (LinearLayout) findViewById(R.id.ll_nolist); // 暂时无数据显示
			notice = (TextView) findViewById(R.id.nolist_notice); // 暂时无数据显示
																	// -------默认隐藏
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理侦听
	 */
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

	/**
	 * 条目单击侦听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Kept in fields because the dialog buttons and deleteRunnable read them later; delId is
		// the entry's id value and jobId its jobid value.
		delId = bList.get(position).getId();
		jobId = bList.get(position).getJobid();

		dialogShowDel();
	}

	/**
	 * 出现提示对话框
	 */
	private void dialogShowDel() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this); // 为了自定义弹窗
		builder.setPositiveButton("查看职位", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(instance, PositionContent.class);
				intent.putExtra("id", jobId);
				startActivity(intent); // 开启工作详情
			}
		});

		builder.setNegativeButton("删除职位", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The POST runs off the main thread, and its result returns as DELETE_SUCCESS or
				// FAIL.
				new Thread(deleteRunnable).start();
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
	 *  刷新列表的匿名内部类
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Wraps whatever runnable has appended to bList so far; a new adapter is created for
			// every message.
			mAdapter = new BrowseAdapter(bList, instance); // 更新适配器

			switch (msg.what) {
			case FAIL:
				// Sent for a non-200 status or any exception in either runnable, so a failed
				// delete also shows this text.
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;

			case SUCCESS:
				// The list is made visible here because the delete path hides and reshows it
				// around each reload.
				joblistView.setVisibility(View.VISIBLE);
				joblistView.setAdapter(mAdapter);

				if (pro.isShowing()) {
					pro.cancel();
				}

				// Attached only after rows exist, so bList.get(position) in onItemClick matches
				// the displayed row.
				joblistView.setOnItemClickListener(instance); // 为ListView列表项设置监听器

				break;

			case NO_LIST:
				ll_nolist.setVisibility(View.VISIBLE);
				notice.setText("您暂时还没有浏览职位");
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

				// optInt gives 0 when "error" is missing, which reaches default and shows nothing.
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_SHORT).show();

					joblistView.setVisibility(View.GONE); // 隐藏列表后重新请求数据
					// Detaches the old adapter before its backing list is emptied and refilled by
					// the new request.
					joblistView.setAdapter(null);
					// runnable appends rather than replaces, so without this clear a reload would
					// show every old entry a second time.
					bList.clear(); // 清除原来积聚的数据
					new Thread(runnable).start();
					joblistView.setVisibility(View.VISIBLE);

					break;
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(instance, "参数错误", Toast.LENGTH_SHORT).show();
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
	 * 请求浏览过的职位列表
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {

				HttpClient mHttpClient = app.getHttpClient();
				String url = "https://www.jobportal.example/api/app/index.php";

				// The c parameter selects the server action: look_job returns the list,
				// look_job_del removes an entry.
				url = url + "?c=look_job";
				HttpPost mHttpPost = new HttpPost(url);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				// Mode 0 is MODE_PRIVATE. Absent login values are sent as empty strings, and an
				// absent uid is sent as "0".
				SharedPreferences data = getSharedPreferences("loginstate", 0);
				// Recomputed by DES2.encode from the same two constant arguments on every request.
				String safe_str = DES2.encode("SAFE_KEY_PLACEHOLDER", "SAFE_KEY_PLACEHOLDER"); // 应用安全的字符串
				pairs.add(new BasicNameValuePair("safekey", safe_str));
				String desname = data.getString("desname", ""); // 用户的名称
				pairs.add(new BasicNameValuePair("desname", desname));

				String username = data.getString("username", "");
				pairs.add(new BasicNameValuePair("username", username)); // 用户名称

				String desword = data.getString("desword", "");
				pairs.add(new BasicNameValuePair("desword", desword));

				String uid = data.getString("uid", "0"); // 用户的身份
				pairs.add(new BasicNameValuePair("uid", uid));

				mHttpPost
						.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8")); // 设置参数

				HttpResponse response = mHttpClient.execute(mHttpPost); // 得到请求的返回结果
				// A status other than 200 goes straight to FAIL.
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求成功
					HttpEntity entity = response.getEntity();

					String strResult = EntityUtils.toString(entity);

					JSONObject jObject = new JSONObject(strResult);

					// optJSONArray returns null when "list" is absent or not an array, so both
					// that case and an empty array lead to NO_LIST.
					JSONArray array = jObject.optJSONArray("list");
					if (array == null || array.length() == 0) { // 没有列表
						myHandler.sendEmptyMessage(NO_LIST);
					} else { // 有列表
						for (int i = 0; i < array.length(); i++) {

							// A non-object element yields null here, and the next optString call
							// throws; the catch turns that into FAIL, after earlier elements have
							// already been appended.
							JSONObject job = array.optJSONObject(i);
							BrowseAttribute browseAttribute = new BrowseAttribute();

							browseAttribute.setId(job.optString("id"));
							// The entry's uid value is stored as the company id, and its id value
							// as the row id used for deletion.
							browseAttribute.setComid(job.optString("uid"));
							browseAttribute.setState(job.optString("r_status"));
							browseAttribute.setJobid(job.optString("jobid"));
							browseAttribute.setJobname(job.optString("jobname"));
							browseAttribute.setCom_name(job.optString("comname"));
							browseAttribute.setDatetime((job
									.optString("datetime")));
							browseAttribute.setReceive_type(job
									.optString("r_type"));

							browseAttribute.setProvinceid(job
									.optString("provinceid"));
							browseAttribute.setCityid(job.optString("cityid"));
							browseAttribute.setThree_cityid(job
									.optString("three_cityid"));

							browseAttribute.setSalary(job
									.optString("salary"));
							browseAttribute.setStime(job.optString("stime"));

							bList.add(browseAttribute);
						}

						// Sent once, after the whole array is appended, so the handler builds its
						// adapter over the complete list.
						myHandler.sendEmptyMessage(SUCCESS); // 可以更新显示列表了
					}

				} else {
					myHandler.sendEmptyMessage(FAIL); // 服务器异常
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAIL); // 服务器异常
			}
		}
	};

	/**
	 * 删除浏览过的职位
	 */
	Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				HttpClient mHttpClient = app.getHttpClient();
				String url = "https://www.jobportal.example/api/app/index.php";

				url = url + "?c=look_job_del"; // ids
				HttpPost mHttpPost = new HttpPost(url);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				SharedPreferences data = getSharedPreferences("loginstate", 0);
				String safe_str = DES2.encode("SAFE_KEY_PLACEHOLDER", "SAFE_KEY_PLACEHOLDER"); // 应用安全的字符串
				pairs.add(new BasicNameValuePair("safekey", safe_str));
				String desname = data.getString("desname", ""); // 用户的名称
				pairs.add(new BasicNameValuePair("desname", desname));

				String username = data.getString("username", "");
				pairs.add(new BasicNameValuePair("username", username)); // 用户名称

				String desword = data.getString("desword", "");
				pairs.add(new BasicNameValuePair("desword", desword));

				String uid = data.getString("uid", "0"); // 用户的身份
				pairs.add(new BasicNameValuePair("uid", uid));

				// The row id recorded by the last onItemClick.
				pairs.add(new BasicNameValuePair("ids", delId)); // 删除的id

				mHttpPost
						.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8")); // 设置参数

				HttpResponse response = mHttpClient.execute(mHttpPost); // 得到请求的返回结果
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求成功
					HttpEntity entity = response.getEntity();

					String strResult = EntityUtils.toString(entity);

					JSONObject json = new JSONObject(strResult);
					// Read only from a 200 response; myHandler decides what each value means.
					error = json.optInt("error");

					myHandler.sendEmptyMessage(DELETE_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(FAIL); // 服务器异常
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAIL); // 服务器异常
			}
		}
	};
}
