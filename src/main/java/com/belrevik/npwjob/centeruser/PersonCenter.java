/*
 * Shows the job seeker's personal center. It fetches resume data and an account summary from the
 * server on two background threads, then fills in the name, the notice, application and favourite
 * counts, and the resume photo. Tapping a row opens the matching sub-screen. Both fetches go
 * through ZTools with the shared handler, and its message code decides which views are filled on
 * the main thread. The handler reads personAttribute and userAttribute, which this class never
 * assigns. When the user returns to this screen, the login state is checked again: both fetches
 * rerun, or Login opens.
 */
package com.belrevik.npwjob.centeruser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.apply.ApplyPart;
import com.belrevik.npwjob.apply.ApplyPost;
import com.belrevik.npwjob.collect.CollectPart;
import com.belrevik.npwjob.collect.CollectPost;
import com.belrevik.npwjob.feedback.Feedback;
import com.belrevik.npwjob.interview.InterviewInvitation;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeCenter;
import com.belrevik.npwjob.util.BaseActivity;

/**
 * 我的电子简历中心模块，有关个人的信息展现
 */

public class PersonCenter extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate. Used as the Context for toasts and as the click listener for every row, so
	 * it always refers to the most recently created instance.
	 */
	private static PersonCenter instance = null;
	MyApplication app;
	PersonAttribute personAttribute;
	UserAttribute userAttribute;
	private LinearLayout ll_resume_center;
	private LinearLayout ll_resume_invited;
	private LinearLayout ll_resume_beviewed;
	private LinearLayout ll_view_post, ll_setting, ll_help_feedback;
	private LinearLayout ll_basic_info;
	private LinearLayout ll_apply;
	private LinearLayout ll_collect;
	private LinearLayout ll_post_apply;
	private LinearLayout ll_post_collect;
	private LinearLayout ll_part_apply;
	private LinearLayout ll_part_collect;
	private TextView userid_msg;// 通知条数
	private TextView apply_num;// 投递申请条数
	private TextView fav_num;// 收藏职位条数
	private TextView tv_username;// 用户名
	private ImageView img_back;
	private ImageView iv_photo;// 用户头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personserver);
		try {
			app = (MyApplication) getApplication();
			// Must be assigned before initView, which registers instance as the listener on each
			// row; if it were still null, the rows would get no listener.
			instance = this;
			// The threads start before the views are bound. This is still in order because handler
			// was created on the main thread: its messages wait until onCreate returns, so
			// initView has already run when handleMessage touches the views.
			new Thread(runnable).start();
			new Thread(userRunnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes the handler switches on. ZTools is handed this handler; any other code falls
	 * through the switch with no effect.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOUSER = 2;
	protected static final int INFO_SUCCESS = 3;
	// 更新ui线程
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:

				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:

				try {

					// Each count is set only when the server value is non-empty, so a null or
					// empty value keeps the text the layout already shows. An exception here is
					// printed and skips the remaining updates.
					tv_username.setText(userAttribute.getUsername());
					String notice = userAttribute.getUserid_msg();
					if (notice != null && !notice.equals("")) {
						userid_msg.setText(notice);
					}

					String sq_num = userAttribute.getSq_jobnum();
					if (sq_num != null && !sq_num.equals("")) {
						apply_num.setText(sq_num);
					}

					String fav_num2 = userAttribute.getFav_jobnum();
					if (fav_num2 != null && !fav_num2.equals("")) {
						fav_num.setText(fav_num2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case NOUSER:
				Toast.makeText(instance, "没有此用户", Toast.LENGTH_LONG).show();
				break;
			// 从服务器获取个人用户信息
			case INFO_SUCCESS:
				// The relative photo path is appended straight after the prefix's trailing slash;
				// for example, "photo/1.jpg" becomes the prefix followed by photo/1.jpg. A null or
				// empty path leaves iv_photo with its current image.
				String url = personAttribute.getResume_photo();
				if (url == null || url.equals("")) {

				} else {
					ImageLoader imageloader = ImageLoader.getInstance();
					String s = "http://www.jobsite.example/";
					imageloader.displayImage(s + url, iv_photo);
				}
				break;
			}
		}
	};

	/**
	 * 请求服务器，获取个人简历信息
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread; its result reaches the UI only through handler.
			String urlString = app.getServerPath() + "wap/index.php?c=resume&";
			new ZTools(PersonCenter.this, 0, handler).init_Info(urlString);
		}
	};
	
	/**
	 * 请求服务器，获取用户个人信息，如通知、收藏等数量
	 */
	Runnable userRunnable = new Runnable() {
		@Override
		public void run() {
			// Independent of runnable, so the two responses can arrive in either order. SUCCESS
			// and INFO_SUCCESS fill disjoint sets of views, so neither overwrites the other.
			String urlString = app.getServerPath()
					+ "wap/index.php?c=userInfo&";
			new ZTools(PersonCenter.this, 0, handler).init_userInfo(urlString);
		}
	};

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		// Every row shares this single listener, and onClick tells them apart by view id.
		img_back.setOnClickListener(instance);

		iv_photo = (ImageView) findViewById(R.id.iv_photo);// 加载用户图片

		ll_basic_info = (LinearLayout) findViewById(R.id.layout_basic_info);
		ll_basic_info.setOnClickListener(instance);

		tv_username = (TextView) findViewById(R.id.user_name);// 用户名

		ll_resume_center = (LinearLayout) findViewById(R.id.layout_resume_center);// 我的简历
		ll_resume_center.setOnClickListener(instance);

		userid_msg = (TextView) findViewById(R.id.notice_num);// 我的通知
		ll_apply = (LinearLayout) findViewById(R.id.layout_apply);
		ll_apply.setOnClickListener(instance);

		apply_num = (TextView) findViewById(R.id.apply_num);// 申请职位
		ll_collect = (LinearLayout) findViewById(R.id.layout_collect);
		ll_collect.setOnClickListener(instance);

		fav_num = (TextView) findViewById(R.id.fav_num);// 收藏职位
		ll_resume_invited = (LinearLayout) findViewById(R.id.layout_resume_invited);// 面试邀请
		ll_resume_invited.setOnClickListener(instance);
		ll_resume_beviewed = (LinearLayout) findViewById(R.id.layout_resume_beviewed);// 浏览记录
		ll_resume_beviewed.setOnClickListener(instance);

		ll_post_apply = (LinearLayout) findViewById(R.id.layout_apply_post);// 投递职位记录
		ll_post_apply.setOnClickListener(instance);
		ll_post_collect = (LinearLayout) findViewById(R.id.layout_collect_post);// 收藏职位记录
		ll_post_collect.setOnClickListener(instance);
		ll_part_apply = (LinearLayout) findViewById(R.id.layout_apply_part);// 投递兼职记录
		ll_part_apply.setOnClickListener(instance);
		ll_part_collect = (LinearLayout) findViewById(R.id.layout_collect_part);// 收藏兼职记录
		ll_part_collect.setOnClickListener(instance);

		ll_view_post = (LinearLayout) findViewById(R.id.layout_view_post);// 浏览过的职位
		ll_view_post.setOnClickListener(instance);

		ll_setting = (LinearLayout) findViewById(R.id.layout_setting);
		ll_setting.setOnClickListener(instance);

		ll_help_feedback = (LinearLayout) findViewById(R.id.layout_help_feedback);
		ll_help_feedback.setOnClickListener(instance);

	}

	@Override
	public void onClick(View v) {
		// Two pairs of rows lead to the same screen: layout_apply and layout_apply_post both open
		// ApplyPost, and layout_collect and layout_collect_post both open CollectPost.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.layout_resume_invited:
			this.startActivity(new Intent(this, InterviewInvitation.class));
			break;
		case R.id.layout_apply:
			this.startActivity(new Intent(this, ApplyPost.class));
			break;
		case R.id.layout_collect:
			this.startActivity(new Intent(this, CollectPost.class));
			break;
		case R.id.layout_resume_center:
			this.startActivity(new Intent(this, ResumeCenter.class));
			break;
		case R.id.layout_resume_beviewed:
			this.startActivity(new Intent(this, BeBrowseActivity.class));
			break;
		case R.id.layout_apply_post:
			this.startActivity(new Intent(this, ApplyPost.class));
			break;
		case R.id.layout_collect_post:
			this.startActivity(new Intent(this, CollectPost.class));
			break;
		case R.id.layout_apply_part:
			this.startActivity(new Intent(this, ApplyPart.class));
			break;
		case R.id.layout_collect_part:
			this.startActivity(new Intent(this, CollectPart.class));
			break;
		case R.id.layout_view_post:
			this.startActivity(new Intent(this, BrowseActivity.class));
			break;
		case R.id.layout_setting:
			this.startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.layout_help_feedback:
			this.startActivity(new Intent(instance, Feedback.class));
			break;
		case R.id.layout_basic_info:
			this.startActivity(new Intent(this, PersonInfo.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// An empty uid in the loginstate preferences, which includes a missing key through the ""
		// default, is treated as logged out: this screen closes and Login opens.
		SharedPreferences sp = getSharedPreferences("loginstate",
				MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		int usertype = sp.getInt("usertype", 0);
		if (uid == null || uid.equals("")) {
			finish();
			Intent it = new Intent(instance, Login.class);
			instance.startActivity(it);
		} else {
			// Still logged in: both fetches rerun, so the counts and photo reflect changes made on
			// the screens opened from here.
			new Thread(runnable).start();
			new Thread(userRunnable).start();
		}
	}

}
