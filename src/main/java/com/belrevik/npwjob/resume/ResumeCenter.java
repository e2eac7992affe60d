/*
 * Shows the signed-in user's resumes as swipeable pages and offers to start a new one. onCreate
 * shows a progress dialog and starts a background thread that posts the stored login fields to the
 * resume-list endpoint. That thread fills resumeList and reports back through handler with
 * SUCCESS, FAIL or NO_RESUME. On SUCCESS, refreshResume moves the default resume to the front and
 * builds one ResumeFragment per entry for the ViewPager adapter. On NO_RESUME, a dialog offers to
 * open Purpose or close the screen, and onRestart repeats the fetch whenever the activity returns
 * to the foreground.
 */
package com.belrevik.npwjob.resume;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.createresume.Purpose;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.AppConfig;
import com.belrevik.npwjob.util.CustomDialog;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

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
 * 简历中心
 */
public class ResumeCenter extends FragmentActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private ViewPager viewPager;

	private ImageView img_back;
	private TextView tv_title;
	private Button create;
	/**
	 * Cleared and refilled by refreshResume and handed to each new adapter, so it holds one page
	 * per resume in resumeList's order.
	 */
	private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
	private MyFragmentPagerAdapter adapter;
	/**
	 * Written by the background runnable and read on the main thread by refreshResume once SUCCESS
	 * is delivered; cleared at the start of every fetch.
	 */
	List<ResumeListInfo> resumeList = new ArrayList<ResumeListInfo>();
	/**
	 * Values of Message.what passed from the fetch thread to handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOLIST = 2;
	protected static final int NO_RESUME = 3;
	private CustomProgressDialog pro;
	/**
	 * Set in onCreate and used as the Context for toasts, dialogs and intents and as the click
	 * listener, so it must be assigned before initView runs.
	 */
	private static ResumeCenter instance;
	MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumecenter);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			// The dialog is shown before the fetch thread starts and is cancelled by whichever
			// handler branch the thread's result reaches.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后").show();
			// The thread starts before initView, but its result is applied only through handler on
			// the main thread, which cannot run until onCreate returns, so viewPager is already
			// found when refreshResume uses it.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread and is the only place the fetch result touches views; each branch
	 * cancels the progress dialog if it is still showing.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					refreshResume();// 刷新
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// A 200 response with an empty list lands here, and the prompt dialog is shown
				// instead of an empty pager.
				case NO_RESUME:
					if (pro.isShowing()) {
						pro.cancel();
					}
					try {
						dialogShow();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable runnable = new Runnable() {// 获取简历列表

		public void run() {

			try {
				// Cleared first so a repeated fetch from onRestart does not append to the previous
				// result.
				resumeList.clear();
				HttpClient mHttpClient = app.getHttpClient();
				String mUrl = "https://www.jobsite.example/api/app/index.php" + AppConfig.RES_LIST; // 获取URL地址
				HttpPost mPost = new HttpPost(mUrl); // 创建Httppost对象
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Login fields come from the loginstate preferences; a missing key is sent as an
				// empty string.
				SharedPreferences settings = getSharedPreferences(
						"loginstate", 0);

				String secretString = DES2.encode("YOUR_KEY",
						"YOUR_KEY");
				params.add(new BasicNameValuePair("safekey",
						secretString));// 安全验证字符串

				String desname = settings
						.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));

				String username = settings
						.getString("username", "");
				params.add(new BasicNameValuePair("username", username));

				String desword = settings.getString("desword",
						"");
				params.add(new BasicNameValuePair("desword", desword));

				mPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = mHttpClient.execute(mPost);

				// Any status other than 200 is reported as FAIL without reading the body.
				if (response.getStatusLine().getStatusCode() == 200) { // 表示请求和响应成功
					HttpEntity entity = response.getEntity();
					String info = EntityUtils.toString(entity); // 将HttpEntity转换成String
					JSONObject json = new JSONObject(info); // 再将String转换成JSONObject
					// If the response has no array under AppConfig.LIST, optJSONArray returns null
					// and toString throws, so the catch below reports FAIL.
					JSONArray array = new JSONArray(json
							.optJSONArray(AppConfig.LIST).toString());

					for (int i = 0; i < array.length(); i++) {
						ResumeListInfo resumeListInfo = new ResumeListInfo();
						JSONObject obj = array.getJSONObject(i);
						// Every field is read with optString, so a missing key becomes an empty
						// string rather than an error.
						resumeListInfo.setId(obj.optString(AppConfig.ROWID));
						resumeListInfo.setPhoto(obj.optString(AppConfig.PHOTO));
						resumeListInfo.setEname(obj.optString(AppConfig.ENAME));
						resumeListInfo.setName(obj.optString(AppConfig.NAME));
						resumeListInfo.setSex(obj.optString(AppConfig.SEX));
						resumeListInfo.setSex_cn(obj
								.optString(AppConfig.SEX_CN));
						resumeListInfo.setDef_job(obj
								.optString(AppConfig.DEF_JOBS));
						resumeListInfo.setDef_job_cn(obj
								.optString(AppConfig.DEF_JOBS_CN));
						resumeListInfo.setStatus(obj.optString(AppConfig.STATUS));
						resumeListInfo.setHide(obj.optString(AppConfig.HIDE));
						resumeListInfo.setMtel(obj.optString(AppConfig.MTEL));
						resumeListInfo.setAge(obj.optString(AppConfig.AGE));
						resumeListInfo.setWorkyear(obj.optString(AppConfig.WORKYEAR));
						resumeListInfo.setEducation(obj.optString(AppConfig.EDUCATION));
						resumeListInfo.setEducation_cn(obj.optString(AppConfig.EDUCATION_CN));
						resumeListInfo.setHonesty(obj.optString(AppConfig.HONESTY));
						resumeListInfo.setHits(obj.optString(AppConfig.HITS));
						resumeListInfo.setDoc(obj.optString(AppConfig.DOC));
						resumeListInfo.setDocurl(obj.optString(AppConfig.DOCURL));
						resumeListInfo.setRefreshtime(obj.optString(AppConfig.REFRESHTIME));
						resumeListInfo.setLastUpdate(obj.optString(AppConfig.LASTUPDATE));

						resumeList.add(resumeListInfo);
					}
					// This size check decides between the NO_RESUME prompt and building pages.
					if (resumeList != null && resumeList.size() == 0) {// 没有简历添加
						handler.sendEmptyMessage(NO_RESUME);
					} else {
						handler.sendEmptyMessage(SUCCESS);// 请求成功
					}
				} else {
					handler.sendEmptyMessage(FAIL);// 请求失败
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);// 请求失败
				e.printStackTrace();
			}
		}
	};

	protected void dialogShow() {

		// The positive button opens Purpose with the same title extra as the create button; the
		// negative button closes this activity, since there are no pages to show.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("您还没有简历，请创建");
		builder.setTitle("信息提示");

		builder.setPositiveButton("立即创建",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(instance, Purpose.class);
						intent.putExtra("title", "求职意向");
						startActivity(intent);
					}
				});

		builder.setNegativeButton("取消创建",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ResumeCenter.this.finish();
					}
				});
		builder.create().show();
	}

	private void initView() {

		// ***********************以下是Title***************************
		img_back = (ImageView) findViewById(R.id.back);
		// instance is this activity, so onClick below receives taps on back and create.
		img_back.setOnClickListener(instance);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("简历中心");

		create = (Button) findViewById(R.id.create);
		create.setOnClickListener(instance);

		// ***********************以下是内容区***************************

		viewPager = (ViewPager) findViewById(R.id.nav_viewpager);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			new Thread(runnable).start();
			// adapter is set only by refreshResume, so this call depends on an earlier SUCCESS,
			// and otherwise the exception is caught here; the pages are rebuilt with a new adapter
			// when the started fetch delivers SUCCESS.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.back:
				this.finish();
				break;

			case R.id.create:
				Intent intent = new Intent(instance, Purpose.class);
				intent.putExtra("title", "求职意向");
				startActivity(intent);
				break;

			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds every page from resumeList, giving each ResumeFragment its display strings through
	 * setters before it is attached. A def_job of "1" gets the default label and "0" the
	 * non-default label; any other value leaves the label unset.
	 */
	private void refreshResume() {
		try {
			fragmentsList.clear();
			// getSortLits reorders resumeList in place and returns the same list, so from the
			// first check on, resumeList.get(i) reads in sorted order with the default resume at
			// index 0.
			for (int i = 0; i < getSortLits(resumeList).size(); i++) {

				ResumeFragment rf = new ResumeFragment();

				rf.setPhotoString(resumeList.get(i).getPhoto());
				rf.setnameString(resumeList.get(i).getName());
				rf.setUpdateTimeString(resumeList.get(i).getLastUpdate());
				if (resumeList.get(i).getDef_job().equals("1")) {
					rf.setIsDefReString("是否默认：默认");
				} else if (resumeList.get(i).getDef_job().equals("0")) {
					rf.setIsDefReString("是否默认：非默认");
				}

				// The label is prefixed here, so the fragment shows the string as given.
				rf.setHitsString("浏览次数：" + resumeList.get(i).getHits());
				rf.setId(resumeList.get(i).getId());
				fragmentsList.add(rf);

			}

			fragmentManager = getSupportFragmentManager();
			// A new adapter is created on every refresh rather than updating the old one's list.
			adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
					fragmentsList);
			viewPager.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps each entry whose def_job is "1" into index 0, in place, and returns the same list.
	 * Example: def_job values 0,0,1 lead at i=2 to swapping positions 0 and 2, giving 1,0,0. A
	 * null list is returned as is.
	 */
	private List<ResumeListInfo> getSortLits(List<ResumeListInfo> list) {
		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getDef_job().equals("1")) {
						ResumeListInfo temp = list.get(0);
						list.set(0, list.get(i));
						list.set(i, temp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
