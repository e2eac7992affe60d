/*
 * Shows the details of one resume. A worker thread posts the resume id and the stored login fields
 * to the server, parses the reply into a ResumePersonInfo and six section lists, and passes the
 * result to the main thread through the Handler. On SUCCESS the handler binds every view, wires
 * the section toggles, hides empty sections and fills the rest, turning coded values into text
 * through DBManager lookups. The contact block depends on login state, user type and the server's
 * link flag. Two more worker runnables download the contacts or add the resume to a talent pool,
 * and report back through fields the handler reads.
 */
package com.belrevik.npwjob.resume;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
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
 * 该类为简历的详情页
 * 
 * **/
public class ResumeContent extends BaseActivity implements OnClickListener {
	/**
	 * Resume field labels. Except title, which initView binds, they are bound only by the findView
	 * helpers when the first SUCCESS message arrives, so they stay null while the resume is
	 * loading.
	 */
	private TextView title, name, sex, age, exp, edu, height, weight, marriage,
			nation, living, update, classid, salary, type, report, city, hy,
			status, down_link, telphone, email, address, idcard, idcard_status,
			description;
	/**
	 * The ll_*_image layouts and pasteLayout2 are tappable section headers that show or hide a
	 * content view. The re_* layouts are whole section containers that setShow hides when their
	 * list is empty. The remaining ll_ rows each hold one optional field and are hidden when that
	 * field is blank.
	 */
	private LinearLayout ll_basic, ll_purpose, ll_evaluation, ll_work,
			ll_eduexp, ll_train, ll_skill, ll_project, ll_link, ll_other,
			ll_basic_content, ll_purpose_content, ll_eva_content, ll_link_content,
			ll_edu, ll_address, ll_email, ll_height, ll_weight, ll_marriage,
			ll_nation, ll_living, ll_update, ll_link_comlogin,
			ll_link_unlogin, ll_telphone, ll_call, ll_invite, ll_collect,
			re_work, re_eduexp, re_train, re_skill, re_project, re_other,
			re_evaluation, ll_idcard;
	/**
	 * invite and collect are bound in initView, and their text is changed by the YQMS, FAV and
	 * COLLECT_SUCCESS messages. login is the prompt shown to visitors who are not logged in, and
	 * it is bound in getLink.
	 */
	private TextView invite,collect,login;
	/**
	 * Expand/collapse indicators. setImageClick switches each one between the packup and spread
	 * drawables as its section is hidden or shown.
	 */
	private ImageView ivBasic, ivPurpose, ivEvaluate, ivWork, ivEdu, ivTrain,
			ivProject, ivSkill, ivLink, ivOther, headIcon,pasteImage;
	private ImageView back;
	private NoScrollListView workListView;
	private NoScrollListView projectListView;
	private NoScrollListView skillListView;
	private NoScrollListView eduListView;
	private NoScrollListView trainListView;
	private NoScrollListView otherListView;
	/**
	 * Holds the current activity. onCreate sets it, and it is used as the Context for toasts,
	 * intents and adapters and as the shared click listener.
	 */
	private static ResumeContent instance;
	/**
	 * Lists that the section adapters read. They are changed only on the main thread, by the
	 * Runnable the loader posts, and they are cleared and refilled in place so the same list
	 * objects are kept across reloads.
	 */
	List<ResumeWorkInfo> workList = new ArrayList<>();
	List<ResumeEduInfo> eduList = new ArrayList<>();
	List<ResumeTrainInfo> trainList = new ArrayList<>();
	List<ResumeSkillInfo> skillList = new ArrayList<>();
	List<ResumeProjectInfo> projectList = new ArrayList<>();
	List<ResumeOtherInfo> otherList = new ArrayList<>();
	/**
	 * Assigned on the worker thread when a load succeeds. It stays null until then, which is why
	 * onClick checks it before reading ids.
	 */
	ResumePersonInfo rpi;
	/**
	 * HTML of the pasted resume document, taken from "resumedoc" and loaded into the WebView by
	 * setPaste.
	 */
	String docBody =null;
	private DisplayImageOptions options;
	private static final String TAG = "ResumeContent";
	private WebView pasteWebView;
	private LinearLayout pasteLayout,pasteLayout2;
	private CustomProgressDialog pro;
	/**
	 * Handler message codes. FAIL is sent by all three network runnables, so a failed download or
	 * collect request also closes this page.
	 */
	protected final static int FAIL = 0, SUCCESS = 1,
			NOTFIND = 2, PARAMERROR = 3,
			DOWN_SUCCESS = 4, YQMS = 5,COLLECT_SUCCESS = 6,
			FAV = 7;

	/**
	 * Server "link" flag. setLink acts only on 1 and 2. With the default 0, a logged-in viewer
	 * sees the contact rows exactly as the layout defines them.
	 */
	int look_link = 0;
	/**
	 * Result codes written by showLink and collectRunnable on their worker threads just before
	 * they send a message. The handler reads them on the main thread.
	 */
	private int down_error,collectError;
	private DBManager manager;
	/**
	 * Copied from rpi on each click once the resume has loaded. The invite intent and
	 * collectRunnable use them.
	 */
	private String eid,userid;
	MyApplication app;
	
	/**
	 * Invite and favourite flags from the resume reply: 0 means not yet invited or collected, and
	 * 1 means already invited or collected.
	 */
	int yqms,fav;
	/**
	 * Created during construction on the main thread, so it runs on the main looper. Every UI
	 * change caused by a worker thread goes through it, and the try around the switch means a
	 * failing branch only ends that one message.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_LONG)
							.show();
					// The dialog is cancelled only if it is still showing, because it is dismissed
					// once per load and later messages may arrive after that.
					if (pro.isShowing()) {
						pro.cancel();
					}
					// A failed load leaves nothing to show, so the page closes.
					finish();
					break;
				case SUCCESS:
					// findView must run first because setClick, setShow and setAll all use the
					// fields it binds. The section lists are already filled at this point, because
					// the loader posted the copying Runnable to the same queue before it sent
					// SUCCESS.
					findView();
					setClick();
					setShow();
					setAll();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOTFIND:
					Toast.makeText(instance, "对不起，没有查到该简历", Toast.LENGTH_LONG)
							.show();
					// finish only schedules the activity to close, so the dialog is still
					// cancelled in the lines below.
					finish();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case PARAMERROR:
					Toast.makeText(instance, "对不起，参数出错", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					// Unlike FAIL and NOTFIND, this keeps the page open, with no resume views
					// bound.
					break;
				case DOWN_SUCCESS:

					// Download result codes: 1 reveals the contact rows, 2 means the download
					// quota is used up, 3 means a parameter error, and 5 means too few points. Any
					// other code only closes the dialog.
					switch (down_error) {
					case 1:
						linkShow();
						break;
					case 2:
						Toast.makeText(instance, "下载简历数用完", Toast.LENGTH_SHORT)
								.show();
						break;
					case 3:
						Toast.makeText(instance, "参数出错", Toast.LENGTH_SHORT)
								.show();
						break;
					case 5:
						Toast.makeText(instance, "积分不足", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case YQMS:

					// 0 re-enables the invite button. 1 labels it as already invited and stops
					// taps from reaching onClick. Any other value leaves the button unchanged.
					switch (yqms) {
					case 0:
						invite.setText("面试邀请");
						ll_invite.setClickable(true);
						break;
					case 1:
						invite.setText("已邀请面试");
						ll_invite.setClickable(false);
						break;
					}
					break;
				case COLLECT_SUCCESS:
					// A successful collect (1) changes the label to collected but leaves the
					// button clickable. FAV 1 is what disables it, on the next load.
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
				case FAV:
					// Same pattern as YQMS: 0 allows collecting, and 1 shows collected and
					// disables the button.
					switch(fav){
					case 0:
						collect.setText("收藏");
						ll_collect.setClickable(true);
						break;
					case 1:
						collect.setText("已收藏");
						ll_collect.setClickable(false);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Shows the loading dialog, starts the resume fetch, then binds the header and action buttons.
	 * The handler processes messages on this thread only after onCreate returns, so initView
	 * always finishes before any result is handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumecontent);
		try {
			app = (MyApplication) getApplication();
			instance = this;
			// This DBManager is used for every code-to-text lookup on the page and is closed in
			// onDestroy.
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后").show();
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Binds only the back button, the title and the call, collect and invite buttons, so these
	 * respond while the resume is still loading.
	 */
	private void initView(){
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.title);
		title.setText("简历详情");
		ll_call = (LinearLayout) findViewById(R.id.layout_call);
		ll_call.setOnClickListener(instance);
		ll_collect = (LinearLayout) findViewById(R.id.layout_collect);
		ll_collect.setOnClickListener(instance);
		collect = (TextView) findViewById(R.id.collect);
		ll_invite = (LinearLayout) findViewById(R.id.layout_invite);
		ll_invite.setOnClickListener(instance);
		invite = (TextView) findViewById(R.id.invite);
	}
	/**
	 * Coming back to this page, for example from Login or InviteActivity, fetches the resume again
	 * so the invite, favourite and contact state match the server. The image options are built
	 * here with memory and disk caching, exact scaling, rounded corners of radius 5, and the
	 * default photo shown for an empty URI.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.photo)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		new Thread(runnable).start();
	}

	// 网络获取Resume数据
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Posts a form-encoded request with the key, the stored login fields and the requested
			// resume id, then turns the JSON reply into one or more handler messages. Any
			// exception sends FAIL.
			try {
				HttpClient hClient = app.getHttpClient();
				String url = "https://www.recruit.example/api/app/index.php";
				String urlStr = url + "?m=resume&c=content";
				HttpPost httpPost = new HttpPost(urlStr);
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The key comes from DES2.encode and is computed the same way for all three
				// requests on this page.
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey",
						safekey));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username",
						username));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname",
						desname));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword",
						desword));
				String uid = sp.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));
				// A visitor who is not logged in is sent with usertype 0 and empty credential
				// strings.
				int usertype = sp.getInt("usertype", 0);
				params.add(new BasicNameValuePair("usertype",
						String.valueOf(usertype)));
				String id = getIntent().getStringExtra("id");
				// If the intent has no "id" extra, String.valueOf(null) sends the four-character
				// text "null" as the id.
				params.add(new BasicNameValuePair("id", String.valueOf(id)));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse hResponse = hClient.execute(httpPost);
				if (hResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = hResponse.getEntity();
					String returnStr = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(returnStr);
					// optInt returns 0 when "error" is missing. Only 1, 2 and 3 are handled, so
					// any other code sends no message and the loading dialog stays up.
					int error = json.optInt("error");
					switch (error) {
					case 1:
						// Local lists that shadow the fields, so the worker thread never changes
						// the lists the adapters are displaying. They are copied into the fields
						// on the main thread below.
						final List<ResumeWorkInfo> workList = new ArrayList<>();
						final List<ResumeEduInfo> eduList = new ArrayList<>();
						final List<ResumeTrainInfo> trainList = new ArrayList<>();
						final List<ResumeSkillInfo> skillList = new ArrayList<>();
						final List<ResumeProjectInfo> projectList = new ArrayList<>();
						final List<ResumeOtherInfo> otherList = new ArrayList<>();
						JSONObject jsonObject = json.getJSONObject("info");
						// If "resume" is missing, optJSONObject returns null and the constructor
						// call throws, which the catch turns into FAIL.
						JSONObject jo = jsonObject.optJSONObject("resume");
						rpi = new ResumePersonInfo(
								jo.optString("resume_photo"),
								jo.optString("name"), jo.optString("sex"),
								jo.optString("age"), jo.optString("exp"),
								jo.optString("edu"), jo.optString("height"),
								jo.optString("weight"),
								jo.optString("marriage"),
								jo.optString("nationality"),
								jo.optString("living"),
								jo.optString("lastupdate"),
								jo.optString("job_classid"),
								jo.optString("salary"), jo.optString("type"),
								jo.optString("report"),
								jo.optString("provinceid"),
								jo.optString("cityid"),
								jo.optString("three_cityid"), jo.optString("hy"),
								jo.optString("jobstatus"),
								jo.optString("description"),
								jo.optString("telphone"), jo.optString("email"),
								jo.optString("address"), jo.optString("idcard"),
								jo.optString("idcard_status"),
								jo.optString("id"), jo.optString("uid"),
								jo.optString("doc"));
						// getJSONArray throws when a key is missing or is not an array, and that
						// fails the whole load. An empty array just gives an empty list, and
						// setShow later hides that section.
						JSONArray workJsonArr = jsonObject
								.getJSONArray("workexp");
						for (int i = 0; i < workJsonArr.length(); i++) {
							JSONObject tempObj = workJsonArr.getJSONObject(i);
							ResumeWorkInfo rwi = new ResumeWorkInfo(
									tempObj.optString("starttime"),
									tempObj.optString("endtime"),
									tempObj.optString("companyname"),
									tempObj.optString("hy"),
									tempObj.optString("department"),
									tempObj.optString("job"),
									tempObj.optString("cityid"),
									tempObj.optString("report"),
									tempObj.optString("description"), tempObj.optString("order_id"));
							workList.add(rwi);
						}
						
						JSONArray eduJsonArr = jsonObject.getJSONArray("eduexp");
						for (int i = 0; i < eduJsonArr.length(); i++) {
							JSONObject tempObj = eduJsonArr.getJSONObject(i);
							ResumeEduInfo rei = new ResumeEduInfo(
									tempObj.optString("starttime"),
									tempObj.optString("endtime"),
									tempObj.optString("name"),
									tempObj.optString("edu"),
									tempObj.optString("specialty"),
									tempObj.optString("description"), tempObj.optString("order_id"));
							eduList.add(rei);
						}
						JSONArray projectJsonArr = jsonObject
								.getJSONArray("projectexp");
						for (int i = 0; i < projectJsonArr.length(); i++) {
							JSONObject tempObj = projectJsonArr.getJSONObject(i);
							// This local rpi shadows the field inside the loop, so the field still
							// holds the person info built above.
							ResumeProjectInfo rpi = new ResumeProjectInfo(
									tempObj.optString("starttime"),
									tempObj.optString("endtime"),
									tempObj.optString("projectname"),
									tempObj.optString("responsibility"),
									tempObj.optString("description"), tempObj.optString("order_id"));
							projectList.add(rpi);
						}
						JSONArray skillJsonArr = jsonObject
								.getJSONArray("skill");
						for (int i = 0; i < skillJsonArr.length(); i++) {
							JSONObject tempObj = skillJsonArr.getJSONObject(i);
							ResumeSkillInfo rsi = new ResumeSkillInfo(
									tempObj.optString("starttime"),
									tempObj.optString("endtime"),
									tempObj.optString("type"),
									tempObj.optString("title"),
									tempObj.optString("year"),
									tempObj.optString("month"),
									tempObj.optString("description"), tempObj.optString("order_id"));
							skillList.add(rsi);
						}
						JSONArray trainJsonArr = jsonObject
								.getJSONArray("trainexp");
						for (int i = 0; i < trainJsonArr.length(); i++) {
							JSONObject tempObj = trainJsonArr.getJSONObject(i);
							ResumeTrainInfo rti = new ResumeTrainInfo(
									tempObj.optString("starttime"),
									tempObj.optString("endtime"),
									tempObj.optString("name"),
									tempObj.optString("title"),
									tempObj.optString("description"), tempObj.optString("order_id"));
							trainList.add(rti);
						}
						JSONArray otherJsonArr = jsonObject
								.getJSONArray("other");
						for (int i = 0; i < otherJsonArr.length(); i++) {
							JSONObject tempObj = otherJsonArr.getJSONObject(i);
							ResumeOtherInfo roi = new ResumeOtherInfo(
									tempObj.optString("starttime"),
									tempObj.optString("endtime"),
									tempObj.optString("title"),
									tempObj.optString("description"), tempObj.optString("order_id"));
							otherList.add(roi);
						}
						// These fields are assigned here on the worker thread, before the messages
						// below are sent, so the handler sees them set.
						docBody = jsonObject.optString("resumedoc");
						look_link = jsonObject.optInt("link");
						yqms = jsonObject.optInt("yqms");
						fav = jsonObject.optInt("fav");
						// Posted before SUCCESS on the same queue, so the lists are copied before
						// the handler binds and sizes the sections.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ResumeContent.this.workList.clear();
								ResumeContent.this.workList.addAll(workList);
								ResumeContent.this.projectList.clear();
								ResumeContent.this.projectList.addAll(projectList);
								ResumeContent.this.skillList.clear();
								ResumeContent.this.skillList.addAll(skillList);
								ResumeContent.this.eduList.clear();
								ResumeContent.this.eduList.addAll(eduList);
								ResumeContent.this.trainList.clear();
								ResumeContent.this.trainList.addAll(trainList);
								ResumeContent.this.otherList.clear();
								ResumeContent.this.otherList.addAll(otherList);
							}
						});
						// YQMS and FAV come after SUCCESS, so the invite and collect labels are
						// set once the page is built.
						handler.sendEmptyMessage(SUCCESS);
						handler.sendEmptyMessage(YQMS);
						handler.sendEmptyMessage(FAV);
						break;
					case 2:
						handler.sendEmptyMessage(NOTFIND);
						break;
					case 3:
						handler.sendEmptyMessage(PARAMERROR);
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
	 * Binds the section containers and the paste WebView and its panel. setShow and setImageClick
	 * later hide or toggle them.
	 */
	private void getAllLayout() {
		try {
			ll_basic_content = (LinearLayout) findViewById(R.id.layout_basic_content);
			ll_purpose_content = (LinearLayout) findViewById(R.id.layout_purpose_content);
			ll_eva_content = (LinearLayout) findViewById(R.id.layout_eva_content);
			re_work = (LinearLayout) findViewById(R.id.workexp);
			re_eduexp = (LinearLayout) findViewById(R.id.eduexp);
			re_train = (LinearLayout) findViewById(R.id.train);
			re_skill = (LinearLayout) findViewById(R.id.re_skill);
			re_project = (LinearLayout) findViewById(R.id.project);
			re_other = (LinearLayout) findViewById(R.id.other);
			ll_link_content = (LinearLayout) findViewById(R.id.layout_link_content);
			pasteWebView = (WebView) findViewById(R.id.pastewebview);
			pasteLayout = (LinearLayout) findViewById(R.id.paste);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断工作经验、项目经验、教育经历、技能、培训经历、其他信息是否有数据，为空则隐藏
	private void setShow() {
		// A section is hidden when its list is empty. The pasted-document panel is hidden when the
		// resume's doc flag is the text "0".
		try {
			setSingelShow(workList, re_work);
			setSingelShow(projectList, re_project);
			setSingelShow(eduList, re_eduexp);
			setSingelShow(skillList, re_skill);
			setSingelShow(trainList, re_train);
			setSingelShow(otherList, re_other);
			if (rpi.getDoc().equals("0")) {
				pasteLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the layout when the list has no entries. It never sets the layout back to VISIBLE.
	 */
	private void setSingelShow(List<?> list, LinearLayout layout) {
		try {
			if (list.size() < 1 || list == null) {
				layout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the tappable header of each section. setClick routes them to onClick, where each one
	 * toggles its own content view.
	 */
	private void getImageLayout() {
		try {
			ll_basic = (LinearLayout) findViewById(R.id.basic_image_layout);
			ll_purpose = (LinearLayout) findViewById(R.id.purpose_image_layout);
			ll_evaluation = (LinearLayout) findViewById(R.id.eva_image_layout);
			ll_work = (LinearLayout) findViewById(R.id.work_image_layout);
			ll_eduexp = (LinearLayout) findViewById(R.id.edu_image_layout);
			ll_train = (LinearLayout) findViewById(R.id.train_image_layout);
			ll_skill = (LinearLayout) findViewById(R.id.skill_image_layout);
			ll_project = (LinearLayout) findViewById(R.id.project_image_layout);
			ll_link = (LinearLayout) findViewById(R.id.link_image_layout);
			ll_other = (LinearLayout) findViewById(R.id.other_image_layout);
			pasteLayout2 = (LinearLayout) findViewById(R.id.paste_image_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the indicator icon that sits in each section header.
	 */
	private void getAllSwitch() {
		try {
			ivBasic = (ImageView) findViewById(R.id.basicinfo_on_off);
			ivPurpose = (ImageView) findViewById(R.id.purposeinfo_on_off);
			ivEvaluate = (ImageView) findViewById(R.id.evainfo_on_off);
			ivWork = (ImageView) findViewById(R.id.workinfo_on_off);
			ivEdu = (ImageView) findViewById(R.id.eduinfo_on_off);
			ivTrain = (ImageView) findViewById(R.id.traininfo_on_off);
			ivProject = (ImageView) findViewById(R.id.projectinfo_on_off);
			ivSkill = (ImageView) findViewById(R.id.skillinfo_on_off);
			ivLink = (ImageView) findViewById(R.id.linkinfo_on_off);
			ivOther = (ImageView) findViewById(R.id.otherinfo_on_off);
			pasteImage = (ImageView) findViewById(R.id.paste_on_off);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the activity as the listener for every section header bound by getImageLayout. The
	 * SUCCESS branch calls it after findView so the fields are already set.
	 */
	private void setClick() {
		try {
			ll_basic.setOnClickListener(instance);
			ll_purpose.setOnClickListener(instance);
			ll_evaluation.setOnClickListener(instance);
			ll_work.setOnClickListener(instance);
			ll_eduexp.setOnClickListener(instance);
			ll_train.setOnClickListener(instance);
			ll_skill.setOnClickListener(instance);
			ll_project.setOnClickListener(instance);
			ll_link.setOnClickListener(instance);
			ll_other.setOnClickListener(instance);
			pasteLayout2.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the photo, name, sex, age and experience views of the top card.
	 */
	private void getOwn() {
		try {
			headIcon = (ImageView) findViewById(R.id.resume_photo);
			name = (TextView) findViewById(R.id.name);
			sex = (TextView) findViewById(R.id.sex);
			age = (TextView) findViewById(R.id.age);
			exp = (TextView) findViewById(R.id.exp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the resume photo, using the default drawable when the path is empty; a non-empty path
	 * is appended to the site's base address. Sex and experience are codes looked up in the "user"
	 * table, and the age gets the Chinese years suffix, so "25" is shown as "25岁".
	 */
	private void setOwn() {
		try {
			if (rpi.getResume_photo().equals("")
					|| rpi.getResume_photo() == null) {
				headIcon.setImageResource(R.drawable.photo);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://www.recruit.example/" + rpi.getResume_photo(), headIcon, options);
			}
			name.setText(rpi.getName());
			sex.setText(manager.query(rpi.getSex(), "user"));
			age.setText(rpi.getAge() + "岁");
			exp.setText(manager.query(rpi.getExp(), "user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each optional personal-detail row together with its value label, so setPersonInfo can
	 * hide a whole row.
	 */
	private void getPersonInfo() {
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
	 * Fills the personal-detail rows and hides any row whose value is blank. The single try means
	 * an exception in one step skips every row after it.
	 */
	private void setPersonInfo() {
		try {
			String sEdu = manager.query(rpi.getEdu(), "user");
			if (sEdu != null && !sEdu.equals("")) {
				edu.setText(sEdu);
			} else {
				ll_edu.setVisibility(View.GONE);
			}
			String sHeight = rpi.getHeight();
			// Height counts as blank when it is empty, "0" or the text "null", which optString
			// gives for a JSON null. For example, "175" is shown as "175CM".
			if (sHeight.equals("") || sHeight == null || sHeight.equals("0")
					|| sHeight.equals("null")) {
				ll_height.setVisibility(View.GONE);
			} else {
				height.setText(sHeight + "CM");
			}
			String sWeight = rpi.getWeight();
			if (sWeight.equals("") || sWeight == null || sWeight.equals("0")
					|| sWeight.equals("null")) {
				ll_weight.setVisibility(View.GONE);
			} else {
				weight.setText(sWeight + "KG");
			}
			// Marital status is a code, so the row is hidden when the "user" table has no text for
			// it.
			String sMarry = manager.query(rpi.getMarriage(), "user");
			if (sMarry.equals("") || sMarry == null) {
				ll_marriage.setVisibility(View.GONE);
			} else {
				marriage.setText(sMarry);
			}
			String sNation = rpi.getNationality();
			if (sNation.equals("") || sNation == null) {
				ll_nation.setVisibility(View.GONE);
			} else {
				nation.setText(sNation);
			}
			String sLiving = rpi.getLiving();
			if (sLiving.equals("") || sLiving == null) {
				ll_living.setVisibility(View.GONE);
			} else {
				living.setText(rpi.getLiving());
			}
			String sUpdate = rpi.getLastupdate();
			if (sUpdate.equals("") || sUpdate == null) {
				ll_update.setVisibility(View.GONE);
			} else {
				// lastupdate is in seconds and Date expects milliseconds, so it is multiplied by
				// 1000 and then shown in java.sql.Date's yyyy-mm-dd form. A non-numeric value
				// throws NumberFormatException, which is caught, and the row keeps its layout
				// text.
				Date date = new Date(Long.valueOf(sUpdate) * 1000);
				update.setText(date.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the job-intention labels filled by setJobPurpose.
	 */
	private void getJobPurpose() {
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
	 * Fills the job-intention block. job_classid is a comma-separated list of codes: "12,34"
	 * becomes two lookups in the "function" table, each followed by a comma, and the trailing
	 * comma is then removed. An empty value splits into one empty code and still gives one lookup.
	 */
	private void setJobPurpose() {
		try {
			String[] classIds = rpi.getJob_classid().split(",");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < classIds.length; i++) {
				sb.append(manager.query(classIds[i], "function")).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			classid.setText(sb.toString() + "");
			salary.setText(manager.query(rpi.getSalary(), "user"));
			type.setText(manager.query(rpi.getType(), "user"));
			report.setText(manager.query(rpi.getReport(), "user"));
			// Province, city and third-level area are looked up separately and joined with single
			// spaces, so a level with no text leaves an extra space.
			city.setText(manager.query(rpi.getProvinceid(), "city") + " "
					+ manager.query(rpi.getCityid(), "city") + " "
					+ manager.query(rpi.getThree_cityid(), "city") + "");
			hy.setText(manager.query(rpi.getHy(), "industry"));
			status.setText(manager.query(rpi.getJobstatus(), "user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the self-evaluation container and its text view.
	 */
	private void getEvaluattion() {
		try {
			re_evaluation = (LinearLayout) findViewById(R.id.re_evaluation);
			description = (TextView) findViewById(R.id.description);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the self-evaluation section when the description is null or empty, and otherwise shows
	 * it as plain text.
	 */
	private void setEvaluation() {
		try {
			String desc = rpi.getDescription();
			if (desc == null || desc.equals("")) {
				re_evaluation.setVisibility(View.GONE);
			} else {
				description.setText(desc);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the pasted resume HTML as UTF-8 with no base URL. It is only called after SUCCESS,
	 * so docBody has been assigned by then.
	 */
	private void setPaste() {
		try{
			pasteWebView.loadDataWithBaseURL(null, docBody, "text/html", "UTF-8", null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void getWorkExp() {
		try {
			workListView = (NoScrollListView) findViewById(R.id.worklist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter over the field list each time the page is filled, so a reload shows the
	 * freshly copied entries.
	 */
	private void SetWorkExp() {
		try {
			workListView.setAdapter(new WorkExpAdapter(workList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getProjectExp() {
		try {
			projectListView = (NoScrollListView) findViewById(R.id.projectlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setProjectExp() {
		try {
			projectListView.setAdapter(new ProjectExpAdapter(projectList,
					instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getEduExp() {
		try {
			eduListView = (NoScrollListView) findViewById(R.id.edulist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setEduExp() {
		try {
			// The education and skill adapters also get the DBManager, for code lookups inside
			// their rows.
			eduListView.setAdapter(new EduexpAdapter(eduList, instance, manager));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSkill() {
		try {
			skillListView = (NoScrollListView) findViewById(R.id.skillList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSkill() {
		try {
			skillListView.setAdapter(new SkillAdapter(skillList, instance,
					manager));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getTrain() {
		try {
			trainListView = (NoScrollListView) findViewById(R.id.trainlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTrain() {
		try {
			trainListView.setAdapter(new TrainAdapter(trainList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getOther() {
		try {
			otherListView = (NoScrollListView) findViewById(R.id.otherlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOther() {
		try {
			otherListView.setAdapter(new OtherAdapter(otherList, instance));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//联系方式
	@SuppressLint("NewApi")
	private void getLink() {
		// Binds the three contact-area variants: the login prompt, the locked panel with the
		// download link, and the individual contact rows with their labels.
		try {
			ll_link_comlogin = (LinearLayout) findViewById(R.id.layout_link_comlogin);
			ll_link_unlogin = (LinearLayout) findViewById(R.id.layout_link_unlogin);
			login = (TextView) findViewById(R.id.login);
			ll_telphone = (LinearLayout) findViewById(R.id.layout_link_telphone);
			telphone = (TextView) findViewById(R.id.telphone);
			ll_email = (LinearLayout) findViewById(R.id.layout_link_email);
			email = (TextView) findViewById(R.id.email);
			ll_address = (LinearLayout) findViewById(R.id.layout_link_address);
			address = (TextView) findViewById(R.id.address);
			ll_idcard = (LinearLayout) findViewById(R.id.layout_link_idcard);
			idcard = (TextView) findViewById(R.id.idcard);
			idcard_status = (TextView) findViewById(R.id.idcard_status);
			down_link = (TextView) findViewById(R.id.down_link);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks which contact variant to show. Visitors who are not logged in get the login prompt.
	 * For logged-in users, the server's look_link flag and the stored usertype decide between the
	 * locked panel, the download link, and showing the contacts directly.
	 */
	private void setLink() {
		try {
			SharedPreferences sp = getSharedPreferences("loginstate",
					MODE_PRIVATE);
			String uid = sp.getString("uid", "");
			int usertype = sp.getInt("usertype", 0);
			// Nobody is logged in: hide every contact row and the locked panel, show the prompt,
			// and send taps on it to Login. The return skips the look_link checks.
			if (uid == null || uid.equals("")) {
				ll_telphone.setVisibility(View.GONE);
				ll_email.setVisibility(View.GONE);
				ll_address.setVisibility(View.GONE);
				ll_idcard.setVisibility(View.GONE);
				ll_link_unlogin.setVisibility(View.VISIBLE);
				ll_link_comlogin.setVisibility(View.GONE);
				login.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(instance,
								Login.class));
					}
				});
				return;
			} else {
				// For link flag 1, usertype 1 gets the locked panel and usertype 2 sees the
				// contacts at once. For flag 2, both get the locked panel, and usertype 2 also
				// gets a download link. Other flag or usertype values change nothing.
				switch (look_link) {
				case 1:
					if (usertype == 1) {
						ll_telphone.setVisibility(View.GONE);
						ll_email.setVisibility(View.GONE);
						ll_address.setVisibility(View.GONE);
						ll_idcard.setVisibility(View.GONE);
						ll_link_unlogin.setVisibility(View.GONE);
						ll_link_comlogin.setVisibility(View.VISIBLE);
					} else if (usertype == 2) {
						linkShow();
					}
					break;
				case 2:
					if (usertype == 1) {
						ll_telphone.setVisibility(View.GONE);
						ll_email.setVisibility(View.GONE);
						ll_address.setVisibility(View.GONE);
						ll_idcard.setVisibility(View.GONE);
						ll_link_unlogin.setVisibility(View.GONE);
						ll_link_comlogin.setVisibility(View.VISIBLE);
					} else if (usertype == 2) {
						ll_telphone.setVisibility(View.GONE);
						ll_email.setVisibility(View.GONE);
						ll_address.setVisibility(View.GONE);
						ll_idcard.setVisibility(View.GONE);
						ll_link_unlogin.setVisibility(View.GONE);
						ll_link_comlogin.setVisibility(View.VISIBLE);
						down_link.setText("点击下载简历查看联系方式");

						down_link.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The download runs on a worker thread. Its result comes back as
								// DOWN_SUCCESS, and code 1 then calls linkShow.
								new Thread(showLink).start();
							}
						});
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 展示联系方式
	@SuppressLint("NewApi")
	private void linkShow() {
		// Shows the four contact rows and hides both other variants, then hides each row whose
		// value is empty. Only NumberFormatException is caught here; any other exception reaches
		// the caller, which is the handler's catch when this runs from DOWN_SUCCESS.
		try {
			ll_telphone.setVisibility(View.VISIBLE);
			ll_email.setVisibility(View.VISIBLE);
			ll_address.setVisibility(View.VISIBLE);
			ll_idcard.setVisibility(View.VISIBLE);
			ll_link_unlogin.setVisibility(View.GONE);
			ll_link_comlogin.setVisibility(View.GONE);

			String sTel = rpi.getTelphone();
			if (sTel.equals("") || sTel == null) {
				ll_telphone.setVisibility(View.GONE);
			} else {
				telphone.setText(sTel);
			}
			String sEmail = rpi.getEmail();
			if (sEmail.equals("") || sEmail == null) {
				ll_email.setVisibility(View.GONE);
			} else {
				email.setText(sEmail);
			}
			String sAdd = rpi.getAddress();
			if (sAdd.equals("") || sAdd == null) {
				ll_address.setVisibility(View.GONE);
			} else {
				address.setText(sAdd);
			}
			String sIdca = rpi.getIdcard();
			String sIdst = rpi.getIdcard_status();
			if (sIdca.equals("") || sIdca == null) {
				ll_idcard.setVisibility(View.GONE);
			} else {
				idcard.setText(sIdca);
				// idcard_status 0, 1 and 2 map to unverified, verified and failed verification,
				// and any other number leaves the label as it was. Non-numeric text throws after
				// the ID number has already been set.
				switch (Integer.parseInt(sIdst)) {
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
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds every resume view that the data-dependent steps need. It runs on each SUCCESS, so a
	 * reload looks the views up again.
	 */
	private void findView() {
		getOwn();
		getAllLayout();
		getImageLayout();
		getAllSwitch();
		getPersonInfo();
		getJobPurpose();
		getEvaluattion();
		getWorkExp();
		getProjectExp();
		getEduExp();
		getSkill();
		getTrain();
		getOther();
		getLink();
	}

	/**
	 * Fills every section from rpi and the lists. setLink comes last because it may call linkShow,
	 * which relies on the contact views and rpi both being ready.
	 */
	private void setAll() {
		setOwn();
		setPersonInfo();
		setJobPurpose();
		setEvaluation();
		setPaste();
		SetWorkExp();
		setProjectExp();
		setEduExp();
		setSkill();
		setTrain();
		setOther();
		setLink();
	}

	// 展示和隐藏
	private void setImageClick(View v, ImageView i) {
		// Switches a content view between VISIBLE and GONE and flips its indicator: packup when
		// hidden, spread when shown. A view that is INVISIBLE is left unchanged.
		try {
			if (v.getVisibility() == View.VISIBLE) {
				v.setVisibility(View.GONE);
				i.setImageResource(R.drawable.packup);
			} else if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
				i.setImageResource(R.drawable.spread);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the back button, the three action buttons and every section header. Login state is
	 * read again on each tap, so logging in elsewhere takes effect without a reload. The actions
	 * require a uid, and only usertype 2 may collect, call or invite.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("loginstate",MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		int usertype = sp.getInt("usertype", 0);
		// the resume may still be loading
		if (rpi != null) {
			eid = rpi.getId();
			userid = rpi.getUid();
		}
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.layout_collect:
				// Without a uid the tap opens Login, and onRestart reloads the page afterwards.
				if (uid == null||uid.equals("")) {
					startActivity(new Intent(instance, Login.class));
					return;
				}else{
					switch (usertype) {
					case 1:
						Toast.makeText(instance, "只有企业用户才能收藏", Toast.LENGTH_LONG).show();
						break;
					case 2:
						new Thread(collectRunnable).start();
						break;
					}
				}
				break;
			case R.id.layout_call:
				if (uid == null||uid.equals("")) {
					startActivity(new Intent(instance, Login.class));
					return;
				}else{
					switch(usertype){
					case 1:
						Toast.makeText(instance, "只有企业用户才能操作", Toast.LENGTH_LONG).show();
						break;
					case 2:
						// The number comes from the contact row, which linkShow fills only after
						// the contacts are revealed. Empty text means the resume has not been
						// downloaded yet.
						String tel = telphone.getText().toString().trim();
						if(tel.equals("")||tel==null){
							Toast.makeText(instance, "您需要先下载简历", Toast.LENGTH_LONG).show();
							return;
						}else{
							// ACTION_CALL places the call directly instead of opening the dialer.
							startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel)));
						}
						break;
					}
				}
				break;
			case R.id.layout_invite:
				if (uid == null||uid.equals("")) {
					startActivity(new Intent(instance, Login.class));
					return;
				}else{
					switch(usertype){
					case 1:
						Toast.makeText(instance, "只有企业用户才能邀请", Toast.LENGTH_LONG).show();
						break;
					case 2:
						// Passes the resume id and its owner's uid, both copied from rpi at the
						// top of this method.
						Intent mIntent = new Intent(instance,InviteActivity.class);
						mIntent.putExtra("eid", eid);
						mIntent.putExtra("uid", userid);
						startActivity(mIntent);
						break;
					}
				}
				break;
			// Each header toggles its own content view. The work, project, education, skill,
			// training and other sections toggle their list views, not the surrounding containers.
			case R.id.edu_image_layout:
				setImageClick(eduListView, ivEdu);
				break;
			case R.id.eva_image_layout:
				setImageClick(ll_eva_content, ivEvaluate);
				break;
			case R.id.link_image_layout:
				setImageClick(ll_link_content, ivLink);
				break;
			case R.id.other_image_layout:
				setImageClick(otherListView, ivOther);
				break;
			case R.id.paste_image_layout:
				setImageClick(pasteWebView, pasteImage);
				break;
			case R.id.basic_image_layout:
				setImageClick(ll_basic_content, ivBasic);
				break;
			case R.id.project_image_layout:
				setImageClick(projectListView, ivProject);
				break;
			case R.id.skill_image_layout:
				setImageClick(skillListView, ivSkill);
				break;
			case R.id.train_image_layout:
				setImageClick(trainListView, ivTrain);
				break;
			case R.id.work_image_layout:
				setImageClick(workListView, ivWork);
				break;
			case R.id.purpose_image_layout:
				setImageClick(ll_purpose_content, ivPurpose);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server to download this resume's contacts for the logged-in user. The reply's error
	 * code is stored in down_error, and the handler then acts on it through DOWN_SUCCESS.
	 */
	Runnable showLink = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient hClient = app.getHttpClient();
				String url = "https://www.recruit.example/api/app/index.php";
				String urlStr = url + "?m=resume&c=down";
				HttpPost hPost = new HttpPost(urlStr);
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey",
						safekey));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username",
						username));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname",
						desname));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword",
						desword));
				String uid = sp.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));
				// rpi is always set here, because the download link is only wired after a
				// successful load.
				String eid = rpi.getId();
				params.add(new BasicNameValuePair("eid", eid));
				// The owner id sent here comes from the intent's "uid" extra, while
				// collectRunnable sends the uid copied from rpi.
				String userid = getIntent().getStringExtra("uid");
				params.add(new BasicNameValuePair("userid", userid));
				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse hResponse = hClient.execute(hPost);
				if (hResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = hResponse.getEntity();
					String returnStr = EntityUtils.toString(entity);
					System.out.println(returnStr);
					JSONObject json = new JSONObject(returnStr);
					down_error = json.optInt("error");
					handler.sendEmptyMessage(DOWN_SUCCESS);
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
	 * Adds this resume to the user's talent pool. The result code is stored in collectError and
	 * reported through COLLECT_SUCCESS.
	 */
	Runnable collectRunnable = new Runnable(){
		@Override
		public void run() {
			try{
				HttpClient hClient = app.getHttpClient();
				String url = "https://www.recruit.example/api/app/index.php";
				String urlStr = url + "?m=com&c=savetalentpool";
				HttpPost hPost = new HttpPost(urlStr);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences sp = getSharedPreferences("loginstate",
				            MODE_PRIVATE);
				String safeKey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey",safeKey));
				String mUserName = sp.getString("username", "");
				params.add(new BasicNameValuePair("username",mUserName));
				String mDesName = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname",mDesName));
				String mDesWord = sp .getString("desword", "");
				params.add(new BasicNameValuePair("desword", mDesWord));
				String mUid = sp.getString("uid", "");
				params.add(new BasicNameValuePair("uid", mUid));
				String usertype1 = String.valueOf(sp.getInt("usertype", 0));
				params.add(new BasicNameValuePair("usertype",usertype1));
				// eid and userid are the fields onClick copied from rpi just before it started
				// this thread.
				params.add(new BasicNameValuePair("eid", eid));
				params.add(new BasicNameValuePair("userid", userid));
				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse hResponse = hClient.execute(hPost);
				if(hResponse.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = hResponse.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(result);
					collectError = json.optInt("error");
					handler.sendEmptyMessage(COLLECT_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}catch(Exception e){
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Releases the DBManager opened in onCreate, after which no lookups are made on this page.
	 */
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
