/*
 * Loads one resume from the server and shows it section by section, with buttons to call the
 * candidate, add the resume to a collection or send an interview invite. onCreate shows a progress
 * dialog and starts `runnable` on a worker thread. That thread posts the stored login values plus
 * the resume ids from the intent, then parses the JSON reply into `rpi` and six entry lists. The
 * worker then queues messages to `handler`, which does all view work on the UI thread: it binds
 * views, wires the section toggles, hides empty sections and fills in values. The worker writes
 * `rpi`, the lists, `docBody`, `fav`, `yqms` and `collectError`, and the UI thread reads them only
 * after the matching message arrives.
 */
package com.belrevik.npwjob.resume;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.invite.InviteActivity;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resumeadapter.EduexpAdapter;
import com.belrevik.npwjob.resumeadapter.OtherAdapter;
import com.belrevik.npwjob.resumeadapter.ProjectExpAdapter;
import com.belrevik.npwjob.resumeadapter.SkillAdapter;
import com.belrevik.npwjob.resumeadapter.TrainAdapter;
import com.belrevik.npwjob.resumeadapter.WorkExpAdapter;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.NoScrollListView;

import java.sql.Date;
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
 * 
 * 预览简历页面 
 * 
 */
public class PreviewResume extends BaseActivity implements View.OnClickListener{
	
	
	/**
	 * Message codes for `handler`. FAIL covers non-200 replies and any exception. NOTFIND and
	 * PARAMERROR mirror server error values 2 and 3. COLLECT_SUCCESS is sent after any 200 reply
	 * to the collect request, whatever its error value. YQMS and FAV refresh the invite and
	 * collect buttons.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOTFIND = 2;   //未找到简历
	protected static final int PARAMERROR = 3;    //请将信息填写完整
	protected static final int COLLECT_SUCCESS = 4;
	protected static final int YQMS = 5;
	protected static final int FAV = 6;
	
	
	/**
	 * Set in onCreate to the activity being created. Used as the Context for toasts, the dialog
	 * and the adapters, and as the click listener.
	 */
	private static PreviewResume instance;
	
	/**
	 * Image options for the resume photo. Built in onRestart and passed to ImageLoader in setOwn.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Shown in onCreate. The handler cancels it on FAIL, SUCCESS, NOTFIND and PARAMERROR.
	 */
	private CustomProgressDialog pro;
	MyApplication app ;
	
	private ImageView ivBasic,ivPurpose,ivEvaluate,ivWork,ivEdu,ivTrain,ivSkill,ivProject,ivLink,ivOther,iv_paste;
	
	private ImageView headIcon;    
	       //基本信息
	private TextView name,sex,age,exp,edu,height,weight,marriage,nation,living,type,classid,report,city,invite,
	       salary,hy,status,telphone,email,address,idcard,idcard_status,description,update,collect;
	       
	private LinearLayout ll_basic_content,ll_purpose_content,ll_edu,ll_height,ll_marriage,ll_nation,ll_living,ll_weight,ll_update,
	       ll_telphone,ll_email,ll_address,ll_idcard,re_evaluation,ll_basic,ll_purpose,ll_evaluation,ll_work,ll_eduexp,
	       ll_train,ll_skill,ll_project,ll_link,ll_other,ll_link_content,ll_eva_content,ll_call,ll_collect,ll_invite;
	private LinearLayout re_work,re_eduexp,re_skill,re_project,re_other,re_paste,re_train;
	       
	       //listview
	private NoScrollListView workListView,eduListView,skillListView,projectListView,otherListView, trainListView;
	    private LinearLayout pasteLayout;
	       
	        private WebView pasteWebView;
	 /**
	  * Parsed basic resume fields. It stays null until the first reply with error 1, and onClick
	  * checks that before using it.
	  */
	 ResumePersonInfo rpi;    

	 /**
	  * Entry lists filled by the worker thread and handed to the list adapters on the UI thread
	  * after SUCCESS. onRestart swaps in fresh lists before refetching, so entries from the
	  * earlier load are not kept.
	  */
	 List<ResumeWorkInfo> workList = new ArrayList<ResumeWorkInfo>();
	 List<ResumeEduInfo> eduList = new ArrayList<ResumeEduInfo>();
	List<ResumeTrainInfo> trainList = new ArrayList<ResumeTrainInfo>();
	 List<ResumeSkillInfo> skillList = new ArrayList<ResumeSkillInfo>();
	List<ResumeProjectInfo> projectList = new ArrayList<ResumeProjectInfo>();
	 List<ResumeOtherInfo> otherList = new ArrayList<ResumeOtherInfo>();
	   
	/**
	 * HTML of the pasted resume, read from info "doc" and shown in the WebView by setPaste.
	 */
	String docBody = null;
	       
	private ImageView back;
	       
	private TextView title;
	
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the UI
	 * thread, so every branch below runs on the UI thread and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			try {
				switch (msg.what) {
				// Load failure and collect failure both end here, so either closes the screen
				// after the toast.
				case FAIL:
					// 加载失败
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_LONG).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					finish(); 		
					break;
				case SUCCESS:
					// The order matters: findView binds every field first, setClick needs the
					// header rows bound by getImageLayout, setShow needs the section layouts from
					// getAllLayout, and setAll writes into the bound views.
					try {
						// 加载成功
						findView();
						setClick();
						setShow();
						setAll();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case NOTFIND:
					Toast.makeText(instance, "对不起，没有查到该简历", Toast.LENGTH_LONG).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					finish();
					break;

				case PARAMERROR:
					Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					finish();
					break;
					
				case COLLECT_SUCCESS:
					// Server codes: 1 means collected, 2 means failure and 3 means bad parameters.
					// Any other value, including 0 when "error" is missing, shows nothing.
					switch(collectError){
					case 1:
						Toast.makeText(instance, "收藏成功", Toast.LENGTH_SHORT).show();
						collect.setText("已收藏");
						break;
						
					case 2:
						Toast.makeText(instance, "收藏失败，请返回", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case YQMS:
					// 1 marks the candidate as already invited and disables the button. 2
					// re-enables it. Other values leave the button unchanged.
					switch (yqms) {
					case 1:
						invite.setText("已邀请面试");
						ll_invite.setClickable(false);
						break;
					case 2:
						invite.setText("面试邀请");
						ll_invite.setClickable(true);
						break;
					}
					break;
				case FAV:{
					// 1 means the resume is already saved, so the button is disabled. 0 keeps it
					// clickable.
					switch (fav) {
					case 0:
						collect.setText("收藏");
						ll_collect.setClickable(true);
						break;
					case 1:
						collect.setText("已收藏");
						  ll_collect.setClickable(false);
					}
				}
					break;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Written by the worker from "issave" and "yqms" just before FAV and YQMS are sent.
	 */
	int fav;
	int yqms;
	
	/**
	 * Fetches the resume on a worker thread and reports only through `handler` messages.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			
			try {
			Intent intent = getIntent();
			// Resume owner uid and resume id, as passed by whoever started this activity.
			String uid = (intent.getStringExtra("uid"));
			String resumeid = (intent.getStringExtra("id"));
			   
				String url = app.baseURL+"?m=com&c=resumeinfo";
				HttpClient client = app.getHttpClient();
				HttpPost hPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Login values come from the "loginstate" preferences. Missing values are sent as
				// "", and a missing usertype is sent as 0.
				SharedPreferences sp = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
				// The safekey value is computed with DES2.encode on every request.
				String encode = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey",encode));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username",username));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname",desname));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword",desword));
				String uid1 = sp.getString("uid", "");
				params.add(new BasicNameValuePair("uid",uid1));
				String usertype1 = String.valueOf(sp.getInt("usertype", 0));
				params.add(new BasicNameValuePair("usertype",usertype1));
				
				// A second "uid" pair, the resume owner's from the intent, is added after the
				// logged-in user's uid. Both go into the form in this order.
				params.add(new BasicNameValuePair("uid", uid));
				
				params.add(new BasicNameValuePair("resumeid", resumeid));
				
				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(hPost);
				if(response.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = response.getEntity();
					String entityStr = EntityUtils.toString(entity);
					
					JSONObject jsonObject = new JSONObject(entityStr);
					// 1 parses the resume, 2 sends NOTFIND and 3 sends PARAMERROR. Any other value
					// sends no message, so the progress dialog stays up.
					int error = jsonObject.getInt("error");
					switch (error) {
					case 1:
						rpi = new ResumePersonInfo();
						JSONObject info = jsonObject.getJSONObject("info");
						// Fields read with getString or getInt are required: a missing key throws
						// JSONException, which the outer catch turns into FAIL. "doc" and the
						// entry ids use optInt, which yields 0 when the key is absent or not
						// numeric. So rpi's doc is "0" in that case, and setShow hides the paste
						// section.
						rpi.setDoc(info.optInt("doc")+"");
						rpi.setUid(info.getString("uid"));
						PreviewResume.this.yqms = info.getInt("yqms");
						rpi.setId(info.getString("id"));
						rpi.setName(info.getString("name"));                                         
						rpi.setSex(info.getString("sex"));
						rpi.setAge(info.getInt("age"));
						rpi.setExp(info.getString("exp"));
						
						rpi.setEdu(info.getString("edu"));
						rpi.setHeight(info.getString("height"));
						rpi.setWeight(info.getString("weight"));
						rpi.setMarriage(info.getString("marriage"));
						rpi.setNationality(info.getString("nationality"));
						rpi.setLiving(info.getString("living"));
						rpi.setLastupdate(info.getString("lastupdate"));
						
						rpi.setProvinceid(info.getString("provinceid"));
						rpi.setCityid(info.getString("cityid"));
						
						rpi.setJobstatus(info.getString("jobstatus"));
						rpi.setReport(info.getString("report"));
						rpi.setSalary(info.getString("salary"));
						rpi.setType(info.getString("type"));
						rpi.setHy(info.getString("hy"));
						rpi.setJob_classid(info.getString("job_classid"));
						rpi.setIntro(info.getString("intro"));
						
						rpi.setResume_photo(info.getString("resume_photo"));
						rpi.setIdcard_status(info.getString("idcard_status"));
						rpi.setDescription(info.getString("description"));
						rpi.setTelphone(info.getString("telphone"));
						rpi.setEmail(info.getString("email"));
						rpi.setAddress(info.getString("address"));
						rpi.setIdcard(info.getString("idcard"));
						rpi.setWork(info.getString("work"));
						
						// Parsing goes ahead when the stored work text is non-null. The entries
						// come from optJSONArray, which yields null when "work" is not an array,
						// and then the loop adds nothing.
						if(rpi.getWork() != null){
							JSONArray work = info.optJSONArray("work");
							for (int i = 0; work != null && i < work.length(); i++) {
								
								JSONObject workObject = work.getJSONObject(i);
								ResumeWorkInfo rwi = new ResumeWorkInfo();
								rwi.setStartyear(workObject.getString("startyear"));
								rwi.setStartmonth(workObject.getString("startmonth"));
								rwi.setEndyear(workObject.getString("endyear"));
								rwi.setEndmonth(workObject.getString("endmonth"));
								rwi.setTitle(workObject.getString("title"));
								rwi.setContents(workObject.getString("contents"));
								rwi.setCorpname(workObject.getString("corpname"));
								rwi.setCorpclass(workObject.getString("corpclass"));
								rwi.setJobtitle(workObject.getString("jobtitle"));
								rwi.setId(workObject.optInt("id"));
								
								workList.add(rwi);
								
							}
							// "project", "edu", "skill", "train" and "other" use getJSONArray, so
							// each must be present as an array or the whole load fails with FAIL.
							JSONArray project = info.getJSONArray("project");
							for (int i = 0; i < project.length(); i++) {
								
								JSONObject projectObject = project.getJSONObject(i);
								// This local `rpi` shadows the field inside the loop. The field
								// still holds the person info built above.
								ResumeProjectInfo rpi = new ResumeProjectInfo();
								rpi.setStartyear(projectObject.getString("startyear"));
								rpi.setStartmonth(projectObject.getString("startmonth"));
								rpi.setEndyear(projectObject.getString("endyear"));
								rpi.setEndmonth(projectObject.getString("endmonth"));
								rpi.setProjectname(projectObject.getString("projectname"));
								rpi.setProjectremark(projectObject.getString("projectremark"));
								rpi.setProjectcontent(projectObject.getString("projectcontent"));
								rpi.setId(projectObject.optInt("id"));
								
								projectList.add(rpi);
								
							}
							JSONArray edu = info.getJSONArray("edu");
							for (int i = 0; i < edu.length(); i++) {
								
								JSONObject eduObject = edu.getJSONObject(i);
								ResumeEduInfo rei = new ResumeEduInfo();
								rei.setStartyear(eduObject.getString("startyear"));
								rei.setStartmonth(eduObject.getString("startmonth"));
								rei.setEndyear(eduObject.getString("endyear"));
								rei.setEndmonth(eduObject.getString("endmonth"));
								rei.setSchool(eduObject.getString("school"));
								rei.setMajor(eduObject.getString("major"));
								rei.setEducation(eduObject.getString("education"));
								rei.setId(eduObject.optInt("id"));
								
								eduList.add(rei);
							}
							JSONArray skill = info.getJSONArray("skill");
							for (int i = 0; i < skill.length(); i++) {
								
								JSONObject skillObject = skill.getJSONObject(i);
								ResumeSkillInfo rsi = new ResumeSkillInfo();
								rsi.setName(skillObject.getString("name"));
								rsi.setLevel(skillObject.getString("level"));
								rsi.setId(skillObject.optInt("id"));
								
								skillList.add(rsi);
							}
							JSONArray train = info.getJSONArray("train");
							for (int i = 0; i < train.length(); i++) {
								
								JSONObject trainObject = train.getJSONObject(i);
								ResumeTrainInfo rti = new ResumeTrainInfo();
								rti.setStartyear(trainObject.getString("startyear"));
								rti.setStartmonth(trainObject.getString("startmonth"));
								rti.setEndyear(trainObject.getString("endyear"));
								rti.setEndmonth(trainObject.getString("endmonth"));
								rti.setTrain_name(trainObject.getString("train_name"));
								rti.setCert(trainObject.getString("cert"));
								rti.setContents(trainObject.getString("contents"));
								rti.setTraincontent(trainObject.getString("traincontent"));
								rti.setTrainorg(trainObject.getString("trainorg"));
								// Train and other entries require an integer "id" (getInt), while
								// work, project, edu and skill ids fall back to 0.
								rti.setId(trainObject.getInt("id"));
								trainList.add(rti);
							}
							JSONArray other = info.getJSONArray("other");
							for (int i = 0; i < other.length(); i++) {
								
								JSONObject otherObject = other.getJSONObject(i);
								ResumeOtherInfo roi = new ResumeOtherInfo();
								roi.setName(otherObject.getString("name"));
								roi.setValue(otherObject.getString("value"));
								roi.setId(otherObject.getInt("id"));
								
								otherList.add(roi);
							}
							
								docBody = info.getString("doc");
							
							// FAV, YQMS and SUCCESS are queued in that order, and the handler
							// processes them in that order. The button views they touch were bound
							// in initView during onCreate, which finishes before any queued
							// message is handled.
							PreviewResume.this.fav = info.getInt("issave");
								handler.sendEmptyMessage(FAV);
							
							PreviewResume.this.yqms = info.getInt("yqms");
	                        handler.sendEmptyMessage(YQMS);
							
							handler.sendEmptyMessage(SUCCESS);
							
						}
						else{
							handler.sendEmptyMessage(FAIL);
						}
						break;

					case 2:
						//未找到简历
						handler.sendEmptyMessage(NOTFIND);
						break;

					case 3:
						//参数错误
						handler.sendEmptyMessage(PARAMERROR);
						break;
					}
					
				}
				else{
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Translates stored codes into display text via query(code, table), with tables such as
	 * "user", "city", "industry" and "function". Closed in onDestroy.
	 */
	private DBManager manager;
	/**
	 * Resume id and owner uid, copied from `rpi` on every click. They feed the collect request and
	 * the invite screen.
	 */
	private String eid;
	private String userid;

	/**
	 * `instance` is assigned first because the dialog, DBManager and listeners all use it. The
	 * worker starts before initView, which is harmless because its results only reach the views
	 * through `handler` after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumecontent);
		
		try {
			
			instance = PreviewResume.this;
			  app = (MyApplication) getApplication();
			//加载动画
			  pro = CustomProgressDialog.createDialog(instance);
			  pro.setMessage("载入中，请稍后").show();
			  
			manager = new DBManager(instance);
			 
			
			  //加载数据
			  new Thread(runnable).start();
			  //加载控件
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the title bar and the three bottom action buttons. These exist before data arrives, so
	 * FAV and YQMS can update them.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("简历详情");
		
		
		ll_call = (LinearLayout) findViewById(R.id.layout_call);
		ll_call.setOnClickListener(instance);
		
		ll_collect = (LinearLayout) findViewById(R.id.layout_collect);
		ll_collect.setOnClickListener(instance);
		collect = (TextView) findViewById(R.id.collect);
		
		ll_invite  = (LinearLayout) findViewById(R.id.layout_invite);
		ll_invite.setOnClickListener(instance);
		invite = (TextView)findViewById(R.id.invite);
		
	}
	
	/**
	 * When the activity returns to the foreground, fresh lists are created and the resume is
	 * fetched again. The SUCCESS path then re-binds the views and sets new adapters.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		workList = new ArrayList<ResumeWorkInfo>();
		projectList = new ArrayList<ResumeProjectInfo>();
		skillList = new ArrayList<ResumeSkillInfo>();
		eduList = new ArrayList<ResumeEduInfo>();
		trainList = new ArrayList<ResumeTrainInfo>();
		otherList = new ArrayList<ResumeOtherInfo>();
		
		options = new DisplayImageOptions.Builder()
		  .cacheInMemory(true)
		  .cacheOnDisc(true)
		  .imageScaleType(ImageScaleType.EXACTLY)
		  .showImageForEmptyUri(R.drawable.def_photo)
		  .displayer(new RoundedBitmapDisplayer(5))// 设置成圆角图片
		  .build();
		
		new Thread(runnable).start();
	}
	
	/**
	 * Binds every view that SUCCESS needs. Each helper catches its own exceptions, so one missing
	 * view does not stop the rest from binding.
	 */
	private void  findView(){
		
		try {
			//基本信息
			getOwn();
			 
			 getPersonInfo(); 
			 
			//我的期望
			 getJobPurpose();
			 getEvaluattion();
			getPaste();
			 
			 //工作经验
			 getWorkExp();
			 //项目经验
			 getProjectExp();
			//教育经历
		    getEduExp();
			 //技能特长
			getSkill();
			 //培训经历
			getTrain();
			//附加信息
			getOther();
			 //联系方式
			getLink();
			getAllLayout();
			getImageLayout();
			getAllSwitch();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills each bound section from `rpi`, the lists and `docBody`, in the same section order as
	 * findView.
	 */
	private void setAll(){
		//基本信息
	    setOwn();
	    setPersonInfo();
	    
		//我的期望
		setJobPurpose();
		
		//自我评价
		setEvaluation();
		
		setPaste();
		 
		//工作经验
		SetWorkExp();
		
		 //项目经验
		setProjectExp();
		 
		//教育经历
		setEduExp();
		 
		//技能特长
		setSkill();
		
		//培训经历
		setTrain();
		
		//附加信息
		setOther();
		
		//联系方式
		setLink();
		
	}
	private void getAllLayout(){
		
		try {
			//基本信息
		     ll_basic_content = (LinearLayout) findViewById(R.id.layout_basic_content);
			 
			//我的期望
		   ll_purpose_content = (LinearLayout) findViewById(R.id.layout_purpose_content);
			
			//自我评价
		 	 ll_eva_content = (LinearLayout) findViewById(R.id.layout_eva_content);
			 
			//工作经验
			 re_work = (LinearLayout) findViewById(R.id.workexp);
			
			 //教育经历
			 re_eduexp = (LinearLayout) findViewById(R.id.eduexp);
			
			//培训经历
		    re_train = (LinearLayout) findViewById(R.id.train);
			 
			//技能特长
			re_skill = (LinearLayout) findViewById(R.id.re_skill);
			
			//项目经验
			re_project = (LinearLayout) findViewById(R.id.project);
			
			//附加信息
			re_other = (LinearLayout) findViewById(R.id.other);
			
			//联系方式
			ll_link_content = (LinearLayout) findViewById(R.id.layout_link_content);
			
			//粘贴简历
			re_paste = (LinearLayout) findViewById(R.id.paste);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Hides every list section that has no entries, and hides the pasted-resume section when the
	 * doc value is "0".
	 */
	private void setShow(){
		
		try {
			//判断listView
			setSingelShow(workList, re_work);
			setSingelShow(projectList, re_project);
			setSingelShow(eduList, re_eduexp);
			setSingelShow(skillList, re_skill);
			setSingelShow(trainList, re_train);
			setSingelShow(otherList, re_other);
			//判断粘贴简历
			if(rpi.getDoc().equals("0")){
				re_paste.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * A list of size 0 hides its section layout. A list with entries leaves the section's current
	 * visibility as it is.
	 */
	private void setSingelShow(List<?> list,LinearLayout layout){
		try {
			if(list.size()<1||list==null){
				layout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Binds the header rows whose taps expand or collapse each section through onClick.
	 */
	private void getImageLayout(){
		
		try {
			//基本信息
			ll_basic = (LinearLayout) findViewById(R.id.basic_image_layout);
			
			//我的期望
			ll_purpose = (LinearLayout) findViewById(R.id.purpose_image_layout);
			
			//自我评价
			ll_evaluation = (LinearLayout) findViewById(R.id.eva_image_layout);
			
			//工作经验
			ll_work = (LinearLayout) findViewById(R.id.work_image_layout);
			
			//教育经历
			ll_eduexp = (LinearLayout) findViewById(R.id.edu_image_layout);
			
			//培训经历
			ll_train = (LinearLayout) findViewById(R.id.train_image_layout);
			
			//技能特长
			ll_skill = (LinearLayout) findViewById(R.id.skill_image_layout);
			
			//项目经验
			ll_project = (LinearLayout) findViewById(R.id.project_image_layout);
			
			//联系方式
			ll_link = (LinearLayout) findViewById(R.id.link_image_layout);
			
			//附加信息
			ll_other = (LinearLayout) findViewById(R.id.other_image_layout);
			
			pasteLayout = (LinearLayout) findViewById(R.id.paste_image_layout);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the arrow icons that setImageClick swaps between collapsed and expanded.
	 */
	private void getAllSwitch(){
		
		try {
			//基本信息
			ivBasic = (ImageView) findViewById(R.id.basicinfo_on_off);
			
			//我的期望
			ivPurpose = (ImageView) findViewById(R.id.purposeinfo_on_off);
			
			//自我评价
			ivEvaluate = (ImageView) findViewById(R.id.evainfo_on_off);
			
			//工作经验
			ivWork = (ImageView) findViewById(R.id.workinfo_on_off);
			
			//教育经历
			ivEdu = (ImageView) findViewById(R.id.eduinfo_on_off);
			
			//培训经历
			ivTrain = (ImageView) findViewById(R.id.traininfo_on_off);
			
			//技能特长
			ivSkill = (ImageView) findViewById(R.id.skillinfo_on_off);
			
			//项目经验
			ivProject = (ImageView) findViewById(R.id.projectinfo_on_off);
			
			//附加信息
			ivOther = (ImageView) findViewById(R.id.otherinfo_on_off);
			
			//联系方式
			ivLink = (ImageView) findViewById(R.id.linkinfo_on_off);
			
			iv_paste = (ImageView) findViewById(R.id.paste_on_off);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes every header-row tap to onClick. This needs getImageLayout to have run first.
	 */
	private void setClick(){
		
		try {
			//基本信息
			ll_basic.setOnClickListener(instance);
			
			//我的期望
			ll_purpose.setOnClickListener(instance);
			
			//自我评价
			ll_evaluation.setOnClickListener(instance);
			
			//工作经验
			ll_work.setOnClickListener(instance);
			
			//教育经历
			ll_eduexp.setOnClickListener(instance);
			
			//培训经历
			ll_train.setOnClickListener(instance);
			
			//技能特长
			ll_skill.setOnClickListener(instance);
			
			//项目经验
			ll_project.setOnClickListener(instance);
			
			//联系方式
			
			ll_link.setOnClickListener(instance);
			
			//附加信息
			ll_other.setOnClickListener(instance);
			
			//粘贴简历
			pasteLayout.setOnClickListener(instance);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void getOwn(){
		
		try {
			headIcon = (ImageView) findViewById(R.id.resume_photo);
			name = (TextView) findViewById(R.id.name);
			sex = (TextView) findViewById(R.id.sex);
			age = (TextView) findViewById(R.id.age);
			exp =  (TextView) findViewById(R.id.exp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
/**
 * With a non-empty photo path, the path is appended to a fixed site address and loaded through
 * ImageLoader. Otherwise the bundled photo drawable is shown. Sex and experience are codes
 * translated through the "user" table.
 */
private void setOwn() {

		
		
		try {
			//加载头像
			if(!rpi.getResume_photo().equals("")&&rpi.getResume_photo()!=null){
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage("http://www.jobsite.example/"+rpi.getResume_photo(), headIcon, options);
			}
			else{
				headIcon.setImageResource(R.drawable.photo);
			}
			//用户信息	
			name.setText(rpi.getName());
			sex.setText(manager.query(rpi.getSex(), "user"));
			age.setText(rpi.getAge()+"岁");
			exp.setText(manager.query(rpi.getExp(), "user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 * Each value is paired with its row layout so setPersonInfo can hide the whole row when the value
 * is empty.
 */
private void getPersonInfo(){
	
	try {
		ll_edu = (LinearLayout) findViewById(R.id.layout_edu);
		edu = (TextView) findViewById(R.id.edu);
		
		ll_height = (LinearLayout) findViewById(R.id.layout_height);
		height = (TextView) findViewById(R.id.height);
		
		ll_weight = (LinearLayout) findViewById(R.id.layout_weight);
		weight = (TextView) findViewById(R.id.weight);
		
		ll_marriage = (LinearLayout) findViewById(R.id.layout_marriage);
		marriage = (TextView) findViewById(R.id.marriage);
		
		ll_nation = (LinearLayout) findViewById(R.id.layout_nation);
		nation = (TextView) findViewById(R.id.nation);
		
		ll_living = (LinearLayout) findViewById(R.id.layout_living);
		living = (TextView) findViewById(R.id.living);
		
		ll_update = (LinearLayout) findViewById(R.id.layout_update);
		update = (TextView) findViewById(R.id.update);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	
}
/**
 * Each row is hidden when its value is empty. Lookups go through DBManager, and raw fields are
 * shown as sent.
 */
private void setPersonInfo(){
	
	
	try {
		//教育程度
		String sEdu = manager.query(rpi.getEdu(), "user");
		if(sEdu!=null&&!sEdu.equals("")){
			edu.setText(sEdu);
		}else{
			ll_edu.setVisibility(View.GONE);
		}
		
		//身高
		String sHeight = rpi.getHeight();
		// Height and weight are also hidden for "0" and for the text "null" that getString returns
		// for a JSON null. For example, "175" is shown as "175CM".
		if(sHeight.equals("")||sHeight==null||sHeight.equals("0")||sHeight.equals("null")){
			ll_height.setVisibility(View.GONE);
		}else{
			height.setText(sHeight+"CM");
		}
		
		//体重
		String sWeight = rpi.getWeight();
		if(sWeight.equals("")||sWeight==null||sWeight.equals("0")||sWeight.equals("null")){
			ll_weight.setVisibility(View.GONE);
		}else{
			weight.setText(sWeight+"KG");
		}
		
		//婚姻状况
		String sMarry = manager.query(rpi.getMarriage(), "user");
		if(!sMarry.equals("")&&sMarry!=null){
			marriage.setText(sMarry);
		}else{
			ll_marriage.setVisibility(View.GONE);
		}
		
		//民族
		String sNation = rpi.getNationality();
		if(!sNation.equals("")&&sNation!=null){
			nation.setText(sNation);
		}else{
			ll_nation.setVisibility(View.GONE);
		}
		
		
		//居住地
		String sLiving = rpi.getLiving();
		if(!sLiving.equals("")&&sLiving!=null){
			living.setText(rpi.getLiving());
		}else{
			ll_living.setVisibility(View.GONE);
		}
		
		//更新时间
		String sUpdate = rpi.getLastupdate();
		// lastupdate is taken as Unix seconds, multiplied by 1000 to get milliseconds, and shown
		// through java.sql.Date.toString in year-month-day form. Text that is not a number throws
		// here, and the catch skips the rest of the method.
		if(!sUpdate.equals("")&&sUpdate!=null){
			Date date = new Date(Long.valueOf(sUpdate) * 1000);
			update.setText(date.toString());
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	
}
private void getEvaluattion(){
	
	try {
		re_evaluation = (LinearLayout) findViewById(R.id.re_evaluation);
		description = (TextView) findViewById(R.id.description);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
/**
 * Shows the self-description, or hides its whole block when the description is null or empty.
 */
private void setEvaluation(){
	
	try {
		//自我评价
		String desc = rpi.getDescription();
		if(desc!=null&&!desc.equals("")){
			description.setText(desc);
		}
		else{
			re_evaluation.setVisibility(View.GONE);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}

private void getJobPurpose(){
	
	try {
		classid = (TextView) findViewById(R.id.classid);
		salary = (TextView) findViewById(R.id.salary);
		type = (TextView) findViewById(R.id.type);
		report = (TextView) findViewById(R.id.report);
		city = (TextView) findViewById(R.id.city);
		hy = (TextView) findViewById(R.id.hy);
		status = (TextView) findViewById(R.id.status);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
/**
 * Fills the job-preference rows by translating each stored code through DBManager.
 */
private void setJobPurpose(){
	
	try {
		//期望职位
		String[] arr = rpi.getJob_classid().split(",");
		
		StringBuffer sBuffer = new StringBuffer();
		for(int i =0;i<arr.length;i++){
			
			sBuffer.append(manager.query(arr[i], "function")+",");
		}
		sBuffer.deleteCharAt(sBuffer.length()-1);
		classid.setText(sBuffer.toString()+"");
		
		
		//期望薪资
		salary.setText(manager.query(rpi.getSalary(), "user"));
		
		//工作性质
		type.setText(manager.query(rpi.getType(), "user"));
		
		//上岗时间
		report.setText(manager.query(rpi.getReport(), "user"));
		
		//城市
		city.setText(""+manager.query(rpi.getProvinceid(), "city")+" "+manager.query(rpi.getCityid(), "city")+" "+manager.query(rpi.getThree_cityid(), "city"));
		
		//期望行业
		hy.setText(manager.query(rpi.getHy(), "industry"));
		
		//求职状态
		status.setText(manager.query(rpi.getJobstatus(), "user"));
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	
}

private void getPaste(){
	pasteWebView = (WebView) findViewById(R.id.pastewebview);
}

private void setPaste(){
	try {
		// A null base URL loads the HTML as text/html in UTF-8. Relative links inside the document
		// then have no base to resolve against.
		pasteWebView.loadDataWithBaseURL(null, docBody, "text/html", "UTF-8", null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
private void getWorkExp(){
	try {
		workListView  = ((NoScrollListView) findViewById(R.id.worklist));
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * The list views scroll with the page. Each setter builds a new adapter over the list current at
 * SUCCESS time.
 */
private void SetWorkExp(){

	try {
		workListView.setAdapter(new WorkExpAdapter(workList,instance));
	} catch (Exception e) {
		e.printStackTrace();
	}
}

private void getProjectExp(){
	
	try {
		projectListView = (NoScrollListView) findViewById(R.id.projectlist);
	} catch (Exception e) {
		
		e.printStackTrace();
	}
}

private void setProjectExp(){
	try {
		projectListView.setAdapter(new ProjectExpAdapter(projectList, instance));
	} catch (Exception e) {
		
		e.printStackTrace();
	}
}

private void getEduExp(){
	try {
		eduListView = (NoScrollListView) findViewById(R.id.edulist);
	} catch (Exception e) {
		e.printStackTrace();
	}

}

private void setEduExp(){
	try {
		// The edu and skill adapters also receive `manager`, unlike the work, project, train and
		// other adapters.
		eduListView.setAdapter(new EduexpAdapter(eduList,instance,manager));
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}

private void getSkill(){
	try {
		skillListView = (NoScrollListView) findViewById(R.id.skillList);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}

private void setSkill(){
	
	try {
		skillListView.setAdapter(new SkillAdapter(skillList, instance,manager));
	} catch (Exception e) {
		e.printStackTrace();
	}
}
private void getTrain(){
	
	try {
		trainListView = (NoScrollListView) findViewById(R.id.trainlist);
	} catch (Exception e) {
		
		e.printStackTrace();
	}
}

private void setTrain(){
	
	try {
		trainListView.setAdapter(new TrainAdapter(trainList, instance));
	} catch (Exception e) {
		e.printStackTrace();
	}
}
private void getOther(){
	
	try {
		otherListView = (NoScrollListView) findViewById(R.id.otherlist);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}

private void setOther(){

	try {
		otherListView.setAdapter(new OtherAdapter(otherList,instance));
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Binds the contact rows and the ID-card status label that setLink fills.
 */
private void getLink(){
	try {
		ll_telphone = (LinearLayout) findViewById(R.id.layout_link_telphone);
		telphone = (TextView) findViewById(R.id.telphone);
		
		ll_email= (LinearLayout) findViewById(R.id.layout_link_email);
		email = (TextView) findViewById(R.id.email);
		
		ll_address = (LinearLayout) findViewById(R.id.layout_link_address);
		address = (TextView) findViewById(R.id.address);
		
		ll_idcard = (LinearLayout) findViewById(R.id.layout_link_idcard);
		idcard = (TextView) findViewById(R.id.idcard);
		
		idcard_status = (TextView) findViewById(R.id.idcard_status);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	
	
	
}
/**
 * Contact rows are shown only when their value is non-empty. Otherwise the row is hidden.
 */
private void setLink(){
	
	try {
		//电话
		String tel = rpi.getTelphone();
		if(!tel.equals("")&&tel != null ){
			telphone.setText(tel);
		}
		else{
			ll_telphone.setVisibility(View.GONE);
		}
		
		//邮箱
		if(!rpi.getEmail().equals("")&&rpi.getEmail() != null ){
			email.setText(rpi.getEmail());
		}else{
			ll_email.setVisibility(View.GONE);
		}
		
		//联系地址
		if(!rpi.getAddress().equals("")&&rpi.getAddress() != null ){
			address.setText(rpi.getAddress());
		}else{
			ll_address.setVisibility(View.GONE);
		}
		
		//身份证
		String idstatus = rpi.getIdcard_status();
		if(!rpi.getIdcard().equals("")&&rpi.getIdcard() != null ){
			idcard.setText(rpi.getIdcard());
			// idcard_status must parse as an integer: "0" means unverified, "1" verified and "2"
			// rejected, and other numbers leave the label as it is. Text that is not a number
			// throws, and the catch ends the method, which is the last step anyway.
			switch (Integer.parseInt(idstatus)) {
			case 0:
				idcard_status.setText("未验证");
				break;
			case 1:
				idcard_status.setText("已验证");
				break;
			case 2:
				idcard_status.setText("未通过验证");
				break;
			}
		}else{
			ll_idcard.setVisibility(View.GONE);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	
	
}


/**
 * Toggles a section between VISIBLE and GONE and swaps its arrow icon: packup when collapsed,
 * spread when expanded. A view that is INVISIBLE is left untouched.
 */
private void setImageClick(View layout,ImageView iv){
	
	try {
		if(layout.getVisibility()==View.VISIBLE){
			layout.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.packup);
		}else if(layout.getVisibility()==View.GONE){
			layout.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.spread);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
	/**
	 * Until `rpi` is loaded, only the back button responds. Collect, call and invite require a
	 * non-empty stored uid, otherwise the Login screen opens. Usertype 1 gets a refusal toast, 2
	 * performs the action, and any other type does nothing.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		int usertype = sp.getInt("usertype", 0);
		if(rpi != null){
			eid = rpi.getId();
			userid = rpi.getUid();
		}else if(v.getId() != R.id.back){
			return;
		}
		
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.layout_collect:
				
				if(uid != null&& !uid.equals("") ){
					
					switch (usertype) {
					
					case 1:
						Toast.makeText(instance, "只有企业用户才能收藏", Toast.LENGTH_LONG).show();
						break;
					case 2:
						// Collecting runs on its own thread, and its result comes back through
						// `handler` as COLLECT_SUCCESS or FAIL.
						new Thread(collectRunnable).start();
						break;
					
					}
				}
				else{
					//跳转到登录页面
					startActivity(new Intent(instance,Login.class));
				}
				break;
				
			case R.id.layout_call:
				if(!uid.equals("")&&uid!=null){
					switch (usertype) {
					
					case 1:
						Toast.makeText(instance, "只有企业用户才能操作", Toast.LENGTH_LONG).show();
						break;
					case 2:
						//跳转拨号页面
						String tel = telphone.getText().toString().trim();
						if(!tel.equals("")&&tel != null){
							
							startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel)));
						}
						
						break;
						
					}
				}
				else{
					//重新登陆
					startActivity(new Intent(instance,Login.class));
				}
				break;
					
			case R.id.layout_invite:
				if(uid != null && !uid.equals("")){
					
					switch (usertype) {
					case 1:
						Toast.makeText(instance, "只有企业用户才能邀请", Toast.LENGTH_LONG).show();
						break;
					case 2:
						//跳转页面
						Intent mIntent =new  Intent(instance,InviteActivity.class);
						
						// The invite screen receives the resume id and the owner uid captured at
						// the top of this method.
						mIntent.putExtra("eid", eid);
						mIntent.putExtra("uid", userid);
						startActivity(mIntent);
						
						break;
					
					}
				}
				else{
					
					startActivity(new Intent(instance,Login.class));
				}
				
				break;
				
				
				// 各模块展开/收起
			case R.id.basic_image_layout:
				setImageClick(ll_basic_content, ivBasic);
				break;
				
			case R.id.purpose_image_layout:
				setImageClick(ll_purpose_content, ivPurpose);
				break;
				
			case R.id.eva_image_layout:	
				setImageClick(ll_eva_content, ivEvaluate);
				break;
				
			case R.id.link_image_layout:
				setImageClick(ll_link_content, ivLink);
				break;
				
			case R.id.work_image_layout:
				// List and WebView sections toggle the content view itself rather than a wrapping
				// layout.
				setImageClick(workListView, ivWork);
				break;
				
			case R.id.edu_image_layout:
				setImageClick(eduListView, ivEdu);
				break;
				
			case R.id.train_image_layout:
				setImageClick(trainListView, ivTrain);
				break;
				
			case R.id.skill_image_layout:
				setImageClick(skillListView, ivSkill);
				break;
				
			case R.id.other_image_layout:
				setImageClick(otherListView, ivOther);
				break;
				
			case R.id.project_image_layout:
				setImageClick(projectListView, ivProject);
				break;
				
			case R.id.paste_image_layout:
				setImageClick(pasteWebView, iv_paste);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
	}


	/**
	 * 
	 * 收藏简历
	 */
	private int collectError;
	/**
	 * Posts the same login fields as the resume load, plus eid and userid set by onClick. Any 200
	 * reply stores its "error" value in `collectError` before COLLECT_SUCCESS is sent. A non-200
	 * reply or any exception sends FAIL, which closes the screen.
	 */
	Runnable collectRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.baseURL+"?m=com&c=savetalentpool";
				HttpPost hPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				SharedPreferences sp = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
				String encode = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey",encode));
				
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
			
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				
				String uid = sp.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));
				
				String usertype = String.valueOf(sp.getInt("usertype", 0));
				params.add(new BasicNameValuePair("usertype", usertype));
				
				params.add(new BasicNameValuePair("eid",eid));
				
				params.add(new BasicNameValuePair("userid",userid));
				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(hPost);
				if(response.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = response.getEntity();
					String entityStr = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(entityStr);
					collectError = jsonObject.optInt("error");
					
					handler.sendEmptyMessage(COLLECT_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		
	}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	}
