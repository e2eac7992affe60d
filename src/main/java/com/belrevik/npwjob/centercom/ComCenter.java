/*
 * Company dashboard that shows the logo, company name, a greeting and counters, with rows that
 * open the company's other screens. onCreate starts userRunnable and accountRunnable on separate
 * background threads. Each one requests one JSON endpoint, fills its own model object and posts a
 * message code to handler. handler runs on the main thread and updates the views for SUCCESS
 * (logo, name, talent count) or INFO_SUCCESS (username, total jobs, saved count), so the two
 * results may arrive in either order. onClick maps each row to the activity it opens.
 */
package com.belrevik.npwjob.centercom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centeruser.SettingActivity;
import com.belrevik.npwjob.collect.TalentPoolList;
import com.belrevik.npwjob.compart.ComApplyPart;
import com.belrevik.npwjob.compart.PartList;
import com.belrevik.npwjob.cpostion.CompanyPosition;
import com.belrevik.npwjob.cpostion.IssuePosition;
import com.belrevik.npwjob.feedback.Feedback;
import com.belrevik.npwjob.findcompany.CompanyAttribute;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.talents.ComBeBroList;
import com.belrevik.npwjob.talents.ComBroResumeList;
import com.belrevik.npwjob.talents.ComHrList;
import com.belrevik.npwjob.talents.ComInviteList;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.Common;
import com.belrevik.npwjob.util.PhpToApp;

public class ComCenter extends BaseActivity implements View.OnClickListener{
	
	MyApplication app;
	/**
	 * Account data from accountRunnable: the username and the post counts per status. handler
	 * reads it on INFO_SUCCESS.
	 */
	ComAttribute ca;
	
	private static ComCenter instance;
	private ImageView img_back;
	private ImageView iv_logo; //企业LOGO
	private LinearLayout ll_basic_info; //基本信息
	private TextView tv_comusername; //企业用户名
	private TextView tv_companyname; //企业名称
	
	private LinearLayout ll_com_hrlist; //人才列表
	
	private TextView talents_num; //人才数量
	private LinearLayout ll_post_center; //职位中心
	private TextView job_num; //全部职位数
	private LinearLayout ll_collect_record; //收藏夹
	private TextView talent_num; //收藏夹人才数量
	private LinearLayout ll_post_manager; //职位管理
	private LinearLayout ll_issue_post; //发布职位
	private LinearLayout ll_hrlist_resume; //收藏夹简历
	private LinearLayout ll_invite_resume; //收到的简历
	private LinearLayout ll_view_resume; //浏览的简历
	private LinearLayout ll_part_manager; //兼职管理
	private LinearLayout ll_part_apply; //收到的兼职申请
	private LinearLayout ll_post_beviewed; //职位被浏览
	private LinearLayout ll_com_setting; //设置
	private LinearLayout ll_feedback; //意见反馈
	
	/**
	 * Built by userRunnable and read only when handler gets SUCCESS.
	 */
	CompanyAttribute cAttribute; //企业Logo、名称、 人才、职位
	
	/**
	 * Message codes for handler. Both runnables share FAIL and NO_USER, while SUCCESS and
	 * INFO_SUCCESS each belong to one runnable.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_USER = 2;
	protected static final int INFO_SUCCESS = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comserver);
		try {
		instance = this;
		app = (MyApplication) getApplication();
		
		//企业logo、名称、 人才、职位
		new Thread(userRunnable).start();
		// The two threads run independently, and nothing assumes an order between their results.
		new Thread(accountRunnable).start();
		
		// initView runs after the threads start. handler only processes their messages after
		// onCreate returns on the main thread, so the views are bound by then.
		initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		// Every row makes this activity its click listener. The logo and the text views only
		// display data.
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		
		ll_basic_info = (LinearLayout) findViewById(R.id.layout_com_basic);
		ll_basic_info.setOnClickListener(instance);
		
		tv_comusername = (TextView) findViewById(R.id.com_user_name);
		tv_companyname = (TextView) findViewById(R.id.company_name);
		
		ll_com_hrlist = (LinearLayout) findViewById(R.id.layout_com_hrlist);
		ll_com_hrlist.setOnClickListener(this);
		
		talents_num = (TextView) findViewById(R.id.talents_num);
		ll_post_center = (LinearLayout) findViewById(R.id.layout_post_center);
		ll_post_center.setOnClickListener(this);
		job_num = (TextView) findViewById(R.id.job_num);
		ll_collect_record = (LinearLayout) findViewById(R.id.layout_collect_record);
		ll_collect_record.setOnClickListener(this);
		talent_num = (TextView) findViewById(R.id.talent_num);
		ll_post_manager = (LinearLayout) findViewById(R.id.layout_post_manager);
		ll_post_manager.setOnClickListener(this);
		ll_issue_post = (LinearLayout) findViewById(R.id.layout_issue_post);
		ll_issue_post.setOnClickListener(this);
		ll_hrlist_resume = (LinearLayout) findViewById(R.id.layout_hrlist_resume);
		ll_hrlist_resume.setOnClickListener(this);
		ll_invite_resume = (LinearLayout) findViewById(R.id.layout_invite_resume);
		ll_invite_resume.setOnClickListener(this);
		ll_view_resume = (LinearLayout) findViewById(R.id.layout_view_resume);
		ll_view_resume.setOnClickListener(this);
		ll_part_manager = (LinearLayout) findViewById(R.id.layout_part_manager);
		ll_part_manager.setOnClickListener(this);
		ll_part_apply = (LinearLayout) findViewById(R.id.layout_part_apply);
		ll_part_apply.setOnClickListener(this);
		ll_post_beviewed = (LinearLayout) findViewById(R.id.layout_post_beviewed);
		ll_post_beviewed.setOnClickListener(this);
		ll_com_setting = (LinearLayout) findViewById(R.id.layout_com_setting);
		ll_com_setting.setOnClickListener(this);
		ll_feedback = (LinearLayout) findViewById(R.id.layout_feedback);
		ll_feedback.setOnClickListener(this);
		
	}
//企业logo、名称、 人才、职位
	Runnable userRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			try {
				// Sent as the app_type path segment. Here the path starts with a slash right after
				// domain.
				String code = "702";

				int usertype = Common.getInstance().getUserType(instance);
				String uid = Common.getInstance().getUserUid(instance);
				
				String url = app.domain +"/app_type/"+ code +"/uid/"+ uid 
						+"/usertype/"+ usertype +"/md5/"+ app.md5
						+"/m/"+ app.mVersion;
				
				String result = null;
				String json = PhpToApp.getRespond(url);
				
				JSONObject jObject = new JSONObject(json);
				result = jObject.getString("status");
				
				// Status "1" carries te, company and talentspooljob. "-1" posts NO_USER and any
				// other value posts FAIL.
				if (result.equals("1")) {
					cAttribute = new CompanyAttribute();
					
					// Interview and resume counts are parsed into cAttribute, but this screen does
					// not display them.
					String giveInterview = jObject.getString("te");
					JSONObject jObject_gi = new JSONObject(giveInterview);
					
					cAttribute.setNeedInterview(jObject_gi.getString("needInterview"));
					cAttribute.setHaveInterview(jObject_gi.getString("haveInterview"));
					cAttribute.setResume(jObject_gi.getString("resume"));
					
					String basicInfo = jObject.getString("company");
					JSONObject jObject_bi = new JSONObject(basicInfo);
					
					cAttribute.setLogo(jObject_bi.getString("logo"));
					cAttribute.setName(jObject_bi.getString("name"));
					
					// talentspooljob is a top-level field. It is stored as the userid_job property
					// and shown as the talent count.
					cAttribute.setUserid_job(jObject.getString("talentspooljob"));
					
					handler.sendEmptyMessage(SUCCESS);
				}else if(result.equals("-1")){
					handler.sendEmptyMessage(NO_USER);
				}else{
					handler.sendEmptyMessage(FAIL);
				}
				
			} catch (Exception e) {
				// Network and parsing errors are only logged. No message is posted, so the views
				// keep their layout defaults.
				e.printStackTrace();
			}
		}
	}; 
//用户名、全部职位数、收藏夹人才数量
	Runnable accountRunnable = new Runnable() {
	
	@Override
	public void run() {
		
		try {
			// A named code, not a number, selects the post-status action.
			String code = "status_post"; //职位状态数
			
			int usertype = Common.getInstance().getUserType(instance);
			String uid = Common.getInstance().getUserUid(instance);
			
			String url = app.domain +"/app_type/"+ code +"/uid/"+ uid 
					+"/usertype/"+ usertype +"/md5/"+ app.md5
					+"/m/"+ app.mVersion;
			
			String result = null;
			String json = PhpToApp.getRespond(url);
			
			JSONObject jObject = new JSONObject(json);
			result = jObject.getString("status");
			
			if (result.equals("1")) {
				
				ca = new ComAttribute();
				
				String basicInfo = jObject.getString("company");
				JSONObject jObject_bi = new JSONObject(basicInfo);
				
				ca.setUsername(jObject_bi.getString("username"));
				
				String statusposts = jObject.getString("statusPost");
				JSONObject jObject_job = new JSONObject(statusposts);
				
				// Counts of posts in four statuses, which handler adds up for the total job
				// figure.
				ca.setStatus0(jObject_job.getString("status0"));
				ca.setStatus1(jObject_job.getString("status1"));
				ca.setStatus2(jObject_job.getString("status2"));
				ca.setStatus3(jObject_job.getString("status3"));
				
				// The top-level job field is shown as the saved-talent count.
				ca.setTalent_num(jObject.getString("job"));
				
				handler.sendEmptyMessage(INFO_SUCCESS);
				
			}else if(result.equals("-1")){
				handler.sendEmptyMessage(NO_USER);
			}else{
				handler.sendEmptyMessage(FAIL);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}; 

/**
 * Created on the main thread, so handleMessage runs there and can update views directly.
 */
Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case FAIL:
			Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
			break;
		case SUCCESS:
			
			// The logo path is appended to a fixed site prefix and loaded by Universal Image
			// Loader. An empty path leaves the layout's default image.
			String logoUrl = cAttribute.getLogo();
			if (!logoUrl.equals("") && logoUrl != null) {
				ImageLoader.getInstance().displayImage("http://www.jobsite.example/" + logoUrl,
						iv_logo);
			}
			
			String name = cAttribute.getName();
			if (!name.equals("") && name != null) {
				tv_companyname.setText(name);
			}
			
			// Falls back to "0" when the talent-pool value is null.
			talents_num.setText((cAttribute.getUserid_job() != null ? cAttribute.getUserid_job() : "0"));
			
			break;
		case NO_USER:
			Toast.makeText(instance, "没有此用户", Toast.LENGTH_LONG).show();
			break;
		case INFO_SUCCESS:
			
			//用户名
			String userName = ca.getUsername().toString();
			if (userName != null && !userName.equals("")) {
				tv_comusername.setText("您好！" + userName);
			}
			
			// Total jobs is the sum of the four status counts; for example, 2, 5, 0 and 1 give 8.
			// Each count must parse as an integer.
			int sta0 = Integer.parseInt(ca.getStatus0());
			int sta1 = Integer.parseInt(ca.getStatus1());
			int sta2 = Integer.parseInt(ca.getStatus2());
			int sta3 = Integer.parseInt(ca.getStatus3());
			int num = sta0+sta1+sta2+sta3;
			
			job_num.setText(String.valueOf(num)); //全部职位
			talent_num.setText(ca.getTalent_num()); //收藏夹
			
			break;

		default:
			break;
		}
	}
};

	@Override
	public void onClick(View v) {
		// Some rows share a target: post center and post manager both open CompanyPosition, and
		// the talent list and saved-resume rows both open ComHrList.
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			
			break;
		case R.id.layout_com_basic: //基本信息
			startActivity(new Intent(instance, ComBasicInfo.class));
			
			break; 
		case R.id.layout_com_hrlist: //人才列表
			startActivity(new Intent(instance, ComHrList.class));
			
			break;
		case R.id.layout_post_center: //职位中心
			startActivity(new Intent(instance, CompanyPosition.class));
			
			break;
		case R.id.layout_collect_record: //收藏夹
			startActivity(new Intent(instance, TalentPoolList.class));
			
			break;
		case R.id.layout_post_manager: //职位管理
			startActivity(new Intent(instance, CompanyPosition.class));
			
			break;
		case R.id.layout_issue_post: //发布职位
			Intent intent = new Intent(instance, IssuePosition.class);
			// IssuePosition gets its screen title through this extra.
			intent.putExtra("title", "发布职位");
			startActivity(intent);
			
			break;
		case R.id.layout_hrlist_resume: //收藏夹简历
			startActivity(new Intent(instance, ComHrList.class));
			
			break;
		case R.id.layout_invite_resume: //收到的简历
			startActivity(new Intent(instance, ComInviteList.class));
			
			break;
		case R.id.layout_view_resume: //浏览的简历
			startActivity(new Intent(instance, ComBroResumeList.class));
			
			break;
		case R.id.layout_post_beviewed: //职位被浏览
			startActivity(new Intent(instance, ComBeBroList.class));
			
			break;
		case R.id.layout_part_manager: //兼职管理
			startActivity(new Intent(instance, PartList.class));
			
			break;
		case R.id.layout_part_apply: //收到的兼职申请
			startActivity(new Intent(instance, ComApplyPart.class));
			
			break;
			
		case R.id.layout_com_setting: //设置
			Intent intentS = new Intent(instance, SettingActivity.class);
			startActivity(intentS);
			
			break;
			
		case R.id.layout_feedback: //意见反馈
			Intent intentF = new Intent(instance, Feedback.class);
			startActivity(intentF);
			
			break;

		default:
			break;
		}
	}


}
