/*
 * Shows which employers viewed the user's resume and lets the user open or remove an entry.
 * onCreate shows a progress dialog and starts browseRunnable on a worker thread. That runnable
 * posts the saved login fields to the server and turns the JSON "list" array into
 * BeBrowseAttribute objects. The result reaches myHandler on the main thread as SUCCESS carrying
 * the new list, as NO_LIST, or as FAIL. Tapping a row stores its ids and opens a three-button
 * dialog that can start CompanyActivity or run deleteRunnable; after a successful delete,
 * myHandler reloads the list.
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
import com.belrevik.npwjob.findcompany.CompanyActivity;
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
 *简历被浏览
 * 
 * POST：safekey, desname, username, desword, uid
 */
public class BeBrowseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final static String TAG = "BeBrowseActivity";

	/**
	 * Set in onCreate and used as the Context and listener by the dialog, the handler and the
	 * click callbacks.
	 */
	private static BeBrowseActivity instance; // 自身的引用
	/**
	 * Message codes for myHandler: SUCCESS carries the parsed list in msg.obj, and every other
	 * code is sent as an empty message.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private CustomProgressDialog pro; // 加载框
	private ListView listView; // 主列表
	private BeBrowseAdapter mAdapter;
	/**
	 * Replaced wholesale by each SUCCESS message rather than filled in place, so browseRunnable
	 * never writes to it.
	 */
	List<BeBrowseAttribute> bList = new ArrayList<BeBrowseAttribute>();
	MyApplication app; // 全局变量

	// 标题栏
	private ImageView img_back;
	private TextView tv_title;

	/**
	 * Server code from the last delete, written by deleteRunnable on its worker thread just before
	 * it posts DELETE_SUCCESS: 1 means success, 2 failure, 3 bad parameters.
	 */
	private int error;
	protected static final int NO_LIST = 2;
	private LinearLayout ll_nolist;
	private TextView nolist_notice;
	/**
	 * Taken from the tapped row; delId is sent as ids by deleteRunnable.
	 */
	private String delId;
	/**
	 * Passed to CompanyActivity as its uid extra.
	 */
	private String comId; // 公司的ID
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
			// Results only come back through myHandler, which runs on the main thread after
			// onCreate returns, so initView below has already found the views before any result is
			// handled.
			new Thread(browseRunnable).start();

			initView();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance); // 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("简历被浏览"); // 文字

		listView = (ListView) findViewById(R.id.joblist); // 显示列表
		ll_nolist = (LinearLayout) findViewById(R.id.ll_nolist); // 暂时无数据显示
		// ll_nolist only becomes visible when a NO_LIST message arrives.
		nolist_notice = (TextView) findViewById(R.id.nolist_notice); // 暂时无数据显示
																	 // -------默认隐藏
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
	 * 条目单击侦听，弹出查看或删除的对话框
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Kept in fields because the dialog buttons and deleteRunnable read them later. delId
		// holds the entry's uid value and comId its jobid value, as parsed in browseRunnable.
		delId = bList.get(position).getId();
		comId = bList.get(position).getCom_id();

		dialogShow();

	}

	/**
	 * 出现对话框提醒
	 */
	private void dialogShow() {
		SelectDialog.Builder builder = new SelectDialog.Builder(instance); // 为了自定义弹窗
		builder.setPositiveButton("查看企业", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(instance, CompanyActivity.class);
				intent.putExtra("uid", comId);
				startActivity(intent); // 开启企业详情
			}
		});

		builder.setNegativeButton("删除企业", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The POST runs off the main thread, and its outcome returns as DELETE_SUCCESS or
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
			if (msg.what == SUCCESS) {
				// Only SUCCESS carries a list; for every other code, the adapter below is rebuilt
				// over the current bList.
				bList = (List<BeBrowseAttribute>) msg.obj;
			}
			mAdapter = new BeBrowseAdapter(bList, instance); // 更新适配器

			switch (msg.what) {
			case FAIL:
				// FAIL covers a non-200 status and any exception in either runnable, including
				// unparsable JSON, so a failed delete also shows this text.
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;

			case SUCCESS:
				listView.setAdapter(mAdapter);

				if (pro.isShowing()) {
					pro.cancel();
				}

				// The listener is attached only once a list is shown, so bList.get(position) in
				// onItemClick indexes the rows on screen.
				listView.setOnItemClickListener(instance); // 为ListView列表项设置监听器

				break;

			case NO_LIST:
				ll_nolist.setVisibility(View.VISIBLE);
				nolist_notice.setText("您的简历暂时还没用被浏览");
				if (pro.isShowing()) {
					pro.cancel();
				}

				break;

			case PARAMERROR:
				Toast.makeText(instance, "参数异常，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;

			case DELETE_SUCCESS:

				// optInt yields 0 when "error" is absent, which falls to default and shows
				// nothing.
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();

					listView.setVisibility(View.GONE);
					// bList is the list mAdapter was built on at the top of this method, so
					// clearing it and resetting the adapter empties the screen until the refetch
					// delivers a new SUCCESS.
					bList.clear();
					listView.setAdapter(mAdapter);
					new Thread(browseRunnable).start(); // 再一次重请求服务器
					listView.setVisibility(View.VISIBLE);

					break;
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(instance, "参数异常", Toast.LENGTH_SHORT).show();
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
	 * 请求简历被浏览的列表
	 */
	Runnable browseRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				HttpClient mHttpClient = app.getHttpClient();
				String url = "https://www.jobportal.example/api/app/index.php";
				// The c query parameter selects the server action: look_resume returns the list,
				// look_resume_del removes an entry.
				url = url + "?c=look_resume";
				HttpPost mHttpPost = new HttpPost(url);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				// Mode 0 is MODE_PRIVATE. Missing login values are sent as empty strings, and a
				// missing uid is sent as "0".
				SharedPreferences data = getSharedPreferences("loginstate", 0);
				// Recomputed by DES2.encode from the same two constant arguments on each request.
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
				// Any status other than 200 is reported as FAIL without reading the body.
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求成功
					HttpEntity entity = response.getEntity();
					String strResult = EntityUtils.toString(entity); // 返回的结果

					JSONObject jObject = new JSONObject(strResult);
					// optJSONArray returns null when "list" is absent or not an array, so a
					// missing key and an empty array both show the no-list notice.
					JSONArray array = jObject.optJSONArray("list");
					if (array == null || array.length() == 0) { // 没有列表
						myHandler.sendEmptyMessage(NO_LIST);
					} else { // 有列表
						List<BeBrowseAttribute> newList = new ArrayList<BeBrowseAttribute>();
						for (int i = 0; i < array.length(); i++) {
							// A non-object element gives null here, and the following optString
							// call throws; the catch below then reports FAIL.
							JSONObject job = array.optJSONObject(i);
							BeBrowseAttribute attri = new BeBrowseAttribute();

							attri.setId(job.optString("uid"));
							attri.setReceive_type(job.optString("r_type"));
							attri.setCom_name(job.optString("comname"));
							attri.setResume_name(job.optString("jobname"));
							attri.setDatetime(job.optString("datetime"));
							attri.setCom_id(job.optString("jobid"));

							newList.add(attri);
						}

						// The fresh list travels in the message, and the main thread swaps it into
						// bList.
						myHandler.obtainMessage(SUCCESS, newList).sendToTarget(); // 可以更新显示列表了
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
	 * 删除被浏览过的列表
	 */
	Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				HttpClient mHttpClient = app.getHttpClient();
				String url = "https://www.jobportal.example/api/app/index.php";

				url = url + "?c=look_resume_del"; // ids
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
				pairs.add(new BasicNameValuePair("ids", delId));

				mHttpPost
						.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8")); // 设置参数

				HttpResponse response = mHttpClient.execute(mHttpPost); // 得到请求的返回结果
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求成功
					HttpEntity entity = response.getEntity();
					String strResult = EntityUtils.toString(entity);

					JSONObject json = new JSONObject(strResult);
					// The code is read only from a 200 response and is left for myHandler to
					// interpret.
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
