/*
 * Switches between a login form and a member hub based on the "loginstate" preferences: an empty
 * stored uid shows the form, and otherwise the stored usertype picks the person hub (1) or the
 * company hub (2). Logging in runs runnable on a new thread, which posts the form to the login
 * endpoint, fills li and sends SUCCESS to handler. The handler saves the login and then repeats
 * onResume's visibility and loading steps. Each hub starts two runnables that parse JSON into
 * shared attribute fields and post a code, which handler turns into text, images and toasts.
 * onClick maps every hub row to an activity.
 */
package com.belrevik.npwjob.tab;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.apply.ApplyPart;
import com.belrevik.npwjob.apply.ApplyPost;
import com.belrevik.npwjob.centercom.ComAttribute;
import com.belrevik.npwjob.centercom.ComBasicInfo;
import com.belrevik.npwjob.centeruser.BeBrowseActivity;
import com.belrevik.npwjob.centeruser.BrowseActivity;
import com.belrevik.npwjob.centeruser.PersonAttribute;
import com.belrevik.npwjob.centeruser.PersonInfo;
import com.belrevik.npwjob.centeruser.SettingActivity;
import com.belrevik.npwjob.centeruser.UserAttribute;
import com.belrevik.npwjob.collect.CollectPart;
import com.belrevik.npwjob.collect.CollectPost;
import com.belrevik.npwjob.collect.TalentPoolList;
import com.belrevik.npwjob.compart.ComApplyPart;
import com.belrevik.npwjob.compart.PartList;
import com.belrevik.npwjob.cpostion.CompanyPosition;
import com.belrevik.npwjob.cpostion.IssuePosition;
import com.belrevik.npwjob.feedback.Feedback;
import com.belrevik.npwjob.findcompany.CompanyAttribute;
import com.belrevik.npwjob.interview.InterviewInvitation;
import com.belrevik.npwjob.logreg.CompanyRegister;
import com.belrevik.npwjob.logreg.ForgetPw;
import com.belrevik.npwjob.logreg.LoginRegInfo;
import com.belrevik.npwjob.logreg.UserRegister;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeCenter;
import com.belrevik.npwjob.talents.ComBeBroList;
import com.belrevik.npwjob.talents.ComBroResumeList;
import com.belrevik.npwjob.talents.ComHrList;
import com.belrevik.npwjob.talents.ComInviteList;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every row that initView registers is dispatched through the
 * single onClick switch on view ids.
 */
public class MineFrament extends Fragment implements View.OnClickListener {

	/**
	 * Only inflates the layout; view lookup waits until onActivityCreated, because initView
	 * searches the activity's hierarchy, which does not hold these views yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_hub, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// app supplies the HttpClient that every background runnable uses. Any exception here
			// is only printed, so the fragment keeps whatever views initView had bound before it
			// failed.
			app = (MyApplication) getActivity().getApplication();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 控件
	private EditText lname, lpword;
	private Button login;
	private LoginRegInfo li;
	private CustomProgressDialog pro;
	private String name, pword;
	private String username;
	private TextView forget, register;
	/**
	 * Message codes for handler.what. FAIL and SUCCESS share one numbering with the codes declared
	 * further down (1 to 5 and 7), so every code must stay distinct.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 6;
	private CheckBox isRemeber;
	/**
	 * YES and NO are the two values stored under "isMemory". isMemory caches that value when
	 * initView runs and is compared against YES.
	 */
	private String YES = "yes";
	private String NO = "no";
	private String isMemory = "";
	/**
	 * Names the preferences file that holds the remembered name and password. It is separate from
	 * "loginstate", which holds the session.
	 */
	private String FILE = "";
	/**
	 * Set in initView. remeber also creates it lazily in case it is still null when the login
	 * button is tapped.
	 */
	private SharedPreferences saveSp = null;
	MyApplication app;
	/**
	 * isLogin is the login form container. hub_person and hub_company are the two hub panels, and
	 * at most one of them is made visible.
	 */
	private LinearLayout isLogin;
	private LinearLayout hub_person;
	private LinearLayout ll_person_basic;
	private LinearLayout ll_resume_invited;
	private LinearLayout ll_apply;
	private LinearLayout ll_collect;
	private LinearLayout ll_collect_record;
	private LinearLayout ll_resume_center;
	private LinearLayout ll_resume_beviewed;
	private LinearLayout ll_apply_post;
	private LinearLayout ll_collect_post;
	private LinearLayout ll_apply_part;
	private LinearLayout ll_collect_part;
	private LinearLayout ll_view_post;
	private LinearLayout ll_setting;
	private LinearLayout ll_help_feedback;
	private ImageView iv_photo;
	private TextView tv_username;
	private TextView userid_msg;
	private TextView apply_num;
	private TextView fav_num;
	private LinearLayout hub_company;
	private LinearLayout ll_com_basic;
	private LinearLayout ll_com_hrlist;
	private LinearLayout ll_post_center;
	private LinearLayout ll_post_manager;
	private LinearLayout ll_issue_post;
	private LinearLayout ll_hrlist_resume;
	private LinearLayout ll_invite_resume;
	private LinearLayout ll_view_resume;
	private LinearLayout ll_part_manager;
	private LinearLayout ll_part_apply;
	private LinearLayout ll_post_beviewed;
	private LinearLayout ll_com_setting;
	private LinearLayout ll_feedback;
	private ImageView iv_logo;
	private TextView tv_comusername;
	private TextView tv_companyname;
	private TextView talents_num;
	private TextView talent_num;
	private TextView job_num;

	/**
	 * Looks up every view through getActivity().findViewById, so each id must be unique in the
	 * activity's whole hierarchy. Each clickable row is registered with this fragment as its
	 * listener. A row whose id has no case in onClick does nothing.
	 */
	private void initView() {
		isLogin = (LinearLayout) getActivity().findViewById(
				R.id.layout_islogin);
		lname = (EditText) getActivity().findViewById(R.id.lname);
		lpword = (EditText) getActivity().findViewById(R.id.lpword);
		isRemeber = (CheckBox) getActivity().findViewById(
				R.id.remeberpassword);

		login = (Button) getActivity().findViewById(R.id.l_login);
		login.setOnClickListener(this);
		forget = (TextView) getActivity().findViewById(R.id.forgot);
		forget.setOnClickListener(this);
		register = (TextView) getActivity().findViewById(R.id.register);
		register.setOnClickListener(this);

		// Mode 0 is MODE_PRIVATE.
		saveSp = getActivity().getSharedPreferences(FILE, 0);
		// Read only here, so a later change written by remeber is not seen by the isMemory field
		// until initView runs again. A missing key counts as NO.
		isMemory = saveSp.getString("isMemory", NO);

		hub_person = (LinearLayout) getActivity().findViewById(
				R.id.layout_hub_person);
		ll_person_basic = (LinearLayout) getActivity().findViewById(
				R.id.layout_person_basic);
		ll_person_basic.setOnClickListener(this);
		iv_photo = (ImageView) getActivity().findViewById(R.id.iv_photo);
		tv_username = (TextView) getActivity().findViewById(R.id.user_name);
		ll_resume_invited = (LinearLayout) getActivity().findViewById(
				R.id.layout_resume_invited);
		ll_resume_invited.setOnClickListener(this);
		userid_msg = (TextView) getActivity().findViewById(R.id.notice_num);
		ll_apply = (LinearLayout) getActivity().findViewById(
				R.id.layout_apply);
		ll_apply.setOnClickListener(this);
		apply_num = (TextView) getActivity().findViewById(R.id.apply_num);
		ll_collect = (LinearLayout) getActivity().findViewById(
				R.id.layout_collect);
		ll_collect.setOnClickListener(this);
		fav_num = (TextView) getActivity().findViewById(R.id.fav_num);
		ll_resume_center = (LinearLayout) getActivity().findViewById(
				R.id.layout_resume_center);
		ll_resume_center.setOnClickListener(this);
		ll_resume_beviewed = (LinearLayout) getActivity().findViewById(
				R.id.layout_resume_beviewed);
		ll_resume_beviewed.setOnClickListener(this);
		ll_apply_post = (LinearLayout) getActivity().findViewById(
				R.id.layout_apply_post);
		ll_apply_post.setOnClickListener(this);
		ll_collect_post = (LinearLayout) getActivity().findViewById(
				R.id.layout_collect_post);
		ll_collect_post.setOnClickListener(this);
		ll_apply_part = (LinearLayout) getActivity().findViewById(
				R.id.layout_apply_part);
		ll_apply_part.setOnClickListener(this);
		ll_collect_part = (LinearLayout) getActivity().findViewById(
				R.id.layout_collect_part);
		ll_collect_part.setOnClickListener(this);
		ll_view_post = (LinearLayout) getActivity().findViewById(
				R.id.layout_view_post);
		ll_view_post.setOnClickListener(this);
		ll_setting = (LinearLayout) getActivity().findViewById(
				R.id.layout_setting);
		ll_setting.setOnClickListener(this);
		ll_help_feedback = (LinearLayout) getActivity().findViewById(
				R.id.layout_help_feedback);
		ll_help_feedback.setOnClickListener(this);

		// Company hub views. They are bound even for person users, because onResume and handler
		// toggle both panels regardless of user type.
		hub_company = (LinearLayout) getActivity().findViewById(
				R.id.layout_hub_compaby);
		iv_logo = (ImageView) getActivity().findViewById(R.id.iv_logo);
		tv_comusername = (TextView) getActivity().findViewById(
				R.id.com_user_name);
		tv_companyname = (TextView) getActivity().findViewById(
				R.id.company_name);
		ll_com_basic = (LinearLayout) getActivity().findViewById(
				R.id.layout_com_basic);
		ll_com_basic.setOnClickListener(this);
		ll_com_hrlist = (LinearLayout) getActivity().findViewById(
				R.id.layout_com_hrlist);
		ll_com_hrlist.setOnClickListener(this);
		talents_num = (TextView) getActivity().findViewById(R.id.talents_num);
		ll_post_center = (LinearLayout) getActivity().findViewById(
				R.id.layout_post_center);
		ll_post_center.setOnClickListener(this);
		job_num = (TextView) getActivity().findViewById(R.id.job_num);
		ll_collect_record = (LinearLayout) getActivity().findViewById(
				R.id.layout_collect_record);
		ll_collect_record.setOnClickListener(this);
		talent_num = (TextView) getActivity().findViewById(R.id.talent_num);
		ll_post_manager = (LinearLayout) getActivity().findViewById(
				R.id.layout_post_manager);
		ll_post_manager.setOnClickListener(this);
		ll_issue_post = (LinearLayout) getActivity().findViewById(
				R.id.layout_issue_post);
		ll_issue_post.setOnClickListener(this);
		ll_hrlist_resume = (LinearLayout) getActivity().findViewById(
				R.id.layout_hrlist_resume);
		ll_hrlist_resume.setOnClickListener(this);
		ll_invite_resume = (LinearLayout) getActivity().findViewById(
				R.id.layout_invite_resume);
		ll_invite_resume.setOnClickListener(this);
		ll_view_resume = (LinearLayout) getActivity().findViewById(
				R.id.layout_view_resume);
		ll_view_resume.setOnClickListener(this);
		ll_part_manager = (LinearLayout) getActivity().findViewById(
				R.id.layout_part_manager);
		ll_part_manager.setOnClickListener(this);
		ll_part_apply = (LinearLayout) getActivity().findViewById(
				R.id.layout_part_apply);
		ll_part_apply.setOnClickListener(this);
		ll_post_beviewed = (LinearLayout) getActivity().findViewById(
				R.id.layout_post_beviewed);
		ll_post_beviewed.setOnClickListener(this);
		ll_com_setting = (LinearLayout) getActivity().findViewById(
				R.id.layout_com_setting);
		ll_com_setting.setOnClickListener(this);
		ll_feedback = (LinearLayout) getActivity().findViewById(
				R.id.layout_feedback);
		ll_feedback.setOnClickListener(this);
	}

	private int error;
	/**
	 * Filled by the background runnables and read by handler after the matching message arrives.
	 * Each fetch builds a new object before posting, so the handler sees the one just parsed.
	 */
	PersonAttribute personAttribute;
	UserAttribute userAttribute;
	CompanyAttribute companyAttribute;
	ComAttribute comAttribute;
	/**
	 * Result codes posted by the four fetch runnables. USER_ACCOUNT_SUCCESS comes from
	 * userInfoRunnable and USER_SUCCESS from userAccountRunnable, the reverse of what the names
	 * suggest.
	 */
	protected static final int FIND_SUCCESS = 7;
	protected static final int NOUSER = 5;
	protected static final int USER_ACCOUNT_SUCCESS = 2;
	protected static final int USER_SUCCESS = 1;
	protected static final int COM_ACCOUNT_SUCCESS = 4;
	protected static final int COM_SUCCESS = 3;
	/**
	 * Created with no-argument Handler(), so messages run on the looper of the thread that built
	 * the fragment, and view updates from background results happen there. The whole body sits in
	 * one try, so an exception in a case skips the rest of that case, including any dialog cancel
	 * after it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String user_name, notice, apply, fav, imgUrl, logoUrl, company_name, talent, com_user_name;

				switch (msg.what) {
				// Sent when a request returns a non-200 status or throws. It shows a network-error
				// toast and closes the loading dialog.
				case FAIL:
					Toast.makeText(getActivity(), "网络异常，请检查网络",
							Toast.LENGTH_LONG).show();
					// The isShowing guard lets several replies each try to close the same dialog
					// without cancelling it twice.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// The server's error field decides the outcome. Going by the toasts: 1 is
					// success, 2 is an incomplete form, 3 is an unknown username, 4 is a wrong
					// password, 5 is an unactivated email and 6 is a locked account. Only case 1
					// writes the session.
					switch (li.getError()) {
					case 1:
						Toast.makeText(getActivity(), "登录成功",
								Toast.LENGTH_LONG).show();
						// "loginstate" is the session store that onResume and all four fetch
						// runnables read uid and usertype from.
						SharedPreferences sharedPreferences = getActivity()
								.getSharedPreferences("loginstate",
										getActivity().MODE_PRIVATE);
						// 实例化SharedPreferences.Editor对象
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						// Saves the uid and usertype returned by the server, the plain name and
						// pword captured by runnable, and DES2-encoded copies of both. commit()
						// writes synchronously, so the re-read just below already sees the new
						// uid.
						editor.putString("uid", li.getUid());
						editor.putString("username", name);
						editor.putString("password", pword);
						editor.putInt("usertype", li.getUserType());
						editor.putString("desname", DES2.encode("CHANGEME",
								name));
						editor.putString("desword", DES2.encode("CHANGEME",
								pword));
						editor.putBoolean("state", true);
						editor.commit();

						break;
					case 2:
						Toast.makeText(getActivity(), "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(getActivity(), "用户名不存在",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(getActivity(), "密码错误",
								Toast.LENGTH_LONG).show();
						break;
					case 5:
						
						Toast.makeText(getActivity(), "请联系管理员激活邮箱",
								Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(getActivity(), "您已经被锁定，请联系管理员解锁",
								Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
					
					// Re-runs the same logic as onResume, so the screen changes without leaving
					// the fragment. A failed login leaves uid at "", so the form stays visible. A
					// successful one hides it and starts the hub fetches.
					try {
						// 默认获取私有权限
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginstate",getActivity().MODE_PRIVATE);
						String uid = sharedPreferences.getString("uid", "");
						int usertype = sharedPreferences.getInt("usertype", 0);

						// An empty uid means no session, so the login form is shown.
						if (uid.equals("") || uid == null) {// 用户未登录
							isLogin.setVisibility(View.VISIBLE);
							// Refills the form with the name and password that remeber stored, but
							// only when remember was on at the time initView read isMemory.
							if (isMemory.equals(YES)) {
								name = saveSp.getString("name", "");
								pword = saveSp.getString("pword", "");
								lname.setText(name);
								lpword.setText(pword);

								SharedPreferences.Editor sp = saveSp.edit();
								sp.putString(name, lname.toString());
								sp.putString(pword, lpword.toString());
								sp.commit();

							}
						} else {// 用户登录
							// A new loading dialog is created on each pass. Each fetch result or
							// failure cancels it, so the first reply to arrive closes it.
							isLogin.setVisibility(View.GONE);
							pro = CustomProgressDialog
									.createDialog(getActivity());
							pro.setMessage("加载中，请稍候").show();

						}
						// usertype 1 is a person account and gets the person hub with its two
						// fetches. With no stored session the default usertype is 0, so both hubs
						// stay hidden and no request is started.
						if(usertype==1){
							hub_person.setVisibility(View.VISIBLE);
							// 显示个人中心
							// 显示通知等信息
							new Thread(userAccountRunnable).start();
							new Thread(userInfoRunnable).start();
						}else {
							hub_person.setVisibility(View.GONE);
						}
						
						// usertype 2 is a company account and loads company info and account data
						// on two parallel threads. Their replies can arrive in either order.
						if(usertype==2){
							hub_company.setVisibility(View.VISIBLE);
							new Thread(comInfoRunnable).start();
							new Thread(comAccountRunnable).start();
						}else {
							hub_company.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				// Reports a password-reset result from error. Per the toasts, 1 means the new
				// password was sent by SMS, 2 to 6 are distinct failures, and any other value
				// shows nothing.
				case FIND_SUCCESS:
					switch (error) {
					case 1:
						Toast.makeText(getActivity(), "新密码已经发送到您手机上，请注意查收", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(getActivity(), "请将信息填写完整", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(getActivity(), "该用户不存在", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(getActivity(), "还没有配置短信，请联系管理员", Toast.LENGTH_LONG).show();
						break;
					case 5:
						Toast.makeText(getActivity(), "短信没有开通", Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(getActivity(), "发送失败，请重试", Toast.LENGTH_LONG).show();
						break;
					}
					break;
				// Fills the person header. Nothing changes unless the username is non-empty. Each
				// count is copied only when present, so the layout's default text remains for
				// missing values.
				case USER_ACCOUNT_SUCCESS:
					// 从userInfoRunnable获取个人信息
					user_name = userAttribute.getUsername();
					if (!user_name.equals("") && user_name != null) {
						tv_username.setText(user_name);

						notice = userAttribute.getUserid_msg();
						if (notice != null && !notice.equals("")) {
							userid_msg.setText(notice);
						}
						
						apply = userAttribute.getSq_jobnum();
						if (apply != null && !apply.equals("")) {
							apply_num.setText(apply);
						}
						fav = userAttribute.getFav_jobnum();
						if (fav != null && !fav.equals("")) {
							fav_num.setText(fav);
						}

					}

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// Loads the résumé photo when resume_photo is a non-empty path. The path is
				// appended to the site's base address and ImageLoader fetches it asynchronously
				// into iv_photo.
				case USER_SUCCESS:
					// 从userAccountRunnable获取账户信息

					imgUrl = personAttribute.getResume_photo();
					if (!imgUrl.equals("") && imgUrl != null) {
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage("http://www.jobsite.example/" + imgUrl, iv_photo);
					}

					if (pro.isShowing()) {
						pro.cancel();
					}

					break;
				// Company header from comInfoRunnable. Logo and name are applied only when
				// non-empty.
				case COM_SUCCESS:
					// 从comInfoRunnable获取个人信息

					logoUrl = companyAttribute.getLogo();
					if (!logoUrl.equals("") && logoUrl != null) {
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage("http://www.jobsite.example/" + logoUrl, iv_logo);
					}

					company_name = companyAttribute.getName();
					if (company_name != null && !company_name.equals("")) {
						tv_companyname.setText(company_name);
					}

					talent = companyAttribute.getUserid_job();
					// Falls back to "0" when the getter returns null.
					talents_num.setText(talent != null ? talent : "0");

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// Company account header. The username gets a greeting prefix, and the job count
				// is the sum of the four status counts.
				case COM_ACCOUNT_SUCCESS:
					// 从comAccountRunnable获取账户信息之后
					com_user_name=comAttribute.getUsername();
					if (com_user_name != null && !com_user_name.equals("")) {
						tv_comusername.setText("您好！" + com_user_name);
					}

					// Each status must parse as an integer. For example "2", "1", "0" and "3" give
					// 6. An empty or non-numeric value throws, the outer catch prints it, and this
					// case stops before updating the counts or closing the dialog.
					int status0 = Integer.parseInt(comAttribute.getStatus0());
					int status1 = Integer.parseInt(comAttribute.getStatus1());
					int status2 = Integer.parseInt(comAttribute.getStatus2());
					int status3 = Integer.parseInt(comAttribute.getStatus3());
					int status = status0 + status1 + status2 + status3;
					job_num.setText(String.valueOf(status));
					talent_num.setText(comAttribute.getTalent_num());

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// Sent by any fetch whose reply has error 0. It shows a "no such user" toast and
				// closes the dialog.
				case NOUSER:
					Toast.makeText(getActivity(), "没有此用户",
							Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Fetches the person's message and count summary by POSTing to the user_msg action with uid as
	 * a query parameter and no body. It parses the JSON into a new UserAttribute. error 0 sends
	 * NOUSER, other values send USER_ACCOUNT_SUCCESS, and a non-200 status or any exception sends
	 * FAIL.
	 */
	Runnable userInfoRunnable = new Runnable() {

		@Override
		public void run() {

			Message msg;

			try {
				HttpClient client = app.getHttpClient();
				// getActivity() is called from this background thread. If the fragment has been
				// detached it returns null, and the resulting exception is reported as FAIL.
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("loginstate",
								getActivity().MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");

				String url = "https://www.jobsite.example/api/app/index.php?c=user_msg&uid=" + uid;

				HttpPost request = new HttpPost(url);

				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jo = new JSONObject(result);
					userAttribute = new UserAttribute();
					// optInt returns 0 for a missing key, so a reply without "error" is treated as
					// no user. optString returns "" for a missing string key.
					userAttribute.setError(jo.optInt("error"));
					userAttribute.setError_code(jo.optInt("error_code"));
					userAttribute.setResume_complete(jo
							.optString("resume_complete"));
					userAttribute.setUserid(jo.optString("userid"));
					userAttribute.setUsername(jo.optString("username"));
					userAttribute.setUserid_msg(jo.optString("userid_msg"));
					userAttribute.setSq_jobnum(jo.optString("sq_jobnum"));
					userAttribute.setFav_jobnum(jo.optString("fav_jobnum"));

					int error = userAttribute.getError();
					if (error == 0) {
						msg = handler.obtainMessage();
						msg.what = NOUSER;
						handler.sendMessage(msg);
					} else {
						msg = handler.obtainMessage();
						msg.what = USER_ACCOUNT_SUCCESS;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg = handler.obtainMessage();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}

		}
	};
	/**
	 * Fetches the person's profile through the user_account action and parses it into a new
	 * PersonAttribute. It follows the same status and error rules as userInfoRunnable but sends
	 * USER_SUCCESS, which the handler uses only for resume_photo.
	 */
	Runnable userAccountRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg;

			try {
				HttpClient client = app.getHttpClient();
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("loginstate",
								getActivity().MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");

				String url = "https://www.jobsite.example/api/app/index.php?c=user_account&uid=" + uid;

				HttpPost request = new HttpPost(url);

				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jo = new JSONObject(result);
					personAttribute = new PersonAttribute();
					personAttribute.setError(jo.optInt("error"));
					personAttribute.setError_code(jo.optInt("error_code"));
					personAttribute.setTruename(jo.optString("truename"));
					personAttribute.setSex(jo.optString("sex"));
					personAttribute.setAge(jo.optString("age"));
					personAttribute.setPhoto(jo.optString("photo"));
					personAttribute.setLev(jo.optString("lev"));
					personAttribute.setRating(jo.optString("rating"));
					personAttribute.setPname(jo.optString("pname"));
					personAttribute.setCname(jo.optString("cname"));
					personAttribute.setRname(jo.optString("rname"));
					personAttribute
							.setExperience(jo.optString("experience"));
					personAttribute.setEducation(jo.optString("education"));
					personAttribute.setMarriage(jo.optString("marriage"));
					personAttribute.setExpect(jo.optString("expect"));
					personAttribute.setAlias(jo.optString("alias"));
					personAttribute.setUsername(jo.optString("username"));
					personAttribute.setYou_star(jo.optString("you_star"));
					personAttribute.setFriend_star(jo
							.optString("friend_star"));
					personAttribute.setResume_photo(jo
							.optString("resume_photo"));

					// error 0 is the server's no-user signal, and any other value counts as
					// success.
					int error = personAttribute.getError();
					if (error == 0) {
						msg = handler.obtainMessage();
						msg.what = NOUSER;
						handler.sendMessage(msg);
					} else {
						msg = handler.obtainMessage();
						msg.what = USER_SUCCESS;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg = handler.obtainMessage();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}

		}
	};
	/**
	 * Fetches the company account summary through the com_account action into a new ComAttribute.
	 * The status0 to status3 strings must be integers, because the COM_ACCOUNT_SUCCESS case parses
	 * and sums them.
	 */
	Runnable comAccountRunnable = new Runnable() {

		@Override
		public void run() {

			Message msg;

			try {
				HttpClient client = app.getHttpClient();
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("loginstate",
								getActivity().MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");

				String url = "https://www.jobsite.example/api/app/index.php?c=com_account&uid=" + uid;

				HttpPost request = new HttpPost(url);

				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jObject = new JSONObject(result);

					comAttribute = new ComAttribute();

					comAttribute.setError(jObject.optInt("error"));
					comAttribute.setError_code(jObject.optInt("error_code"));
					comAttribute.setUserid(jObject.optString("userid"));
					comAttribute.setUsername(jObject.optString("username"));
					comAttribute.setLastlog(jObject.optString("lastlog"));
					comAttribute.setStatus0(jObject.optString("status0"));
					comAttribute.setStatus1(jObject.optString("status1"));
					comAttribute.setStatus2(jObject.optString("status2"));
					comAttribute.setStatus3(jObject.optString("status3"));
					comAttribute.setTalent_num(jObject
							.optString("talent_num"));

					int error = comAttribute.getError();
					if (error == 0) {
						
						msg = handler.obtainMessage();
						msg.what = NOUSER;
						handler.sendMessage(msg);
					} else {
						msg = handler.obtainMessage();
						msg.what = COM_ACCOUNT_SUCCESS;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = handler.obtainMessage();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}

		}
	};
	/**
	 * Fetches the company profile through the com_msg action into a new CompanyAttribute. The
	 * handler reads only logo, name and userid_job from it when COM_SUCCESS arrives.
	 */
	Runnable comInfoRunnable = new Runnable() {

		@Override
		public void run() {

			Message msg;

			try {
				HttpClient client = app.getHttpClient();
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("loginstate",
								getActivity().MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");

				String url = "https://www.jobsite.example/api/app/index.php?c=com_msg&uid=" + uid;

				HttpPost request = new HttpPost(url);

				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					JSONObject jObject = new JSONObject(result);

					companyAttribute = new CompanyAttribute();

					companyAttribute.setError(jObject.optInt("error"));
					companyAttribute
							.setError_code(jObject.optInt("error_code"));
					companyAttribute.setPname(jObject.optString("pname"));
					companyAttribute.setCname(jObject.optString("cname"));
					companyAttribute.setRname(jObject.optString("rname"));
					companyAttribute.setName(jObject.optString("name"));
					companyAttribute.setLogo(jObject.optString("logo"));
					companyAttribute.setAddress(jObject.optString("address"));
					companyAttribute.setWorkTime_s(jObject
							.optString("worktime_s"));
					companyAttribute.setWorkTime_e(jObject
							.optString("worktime_e"));
					companyAttribute.setTrade(jObject.optString("trade"));
					companyAttribute.setNature(jObject.optString("nature"));
					companyAttribute.setScale(jObject.optString("scale"));
					companyAttribute.setZp_num(jObject.optString("zp_num"));
					companyAttribute.setUrl(jObject.optString("url"));
					companyAttribute.setInfo(jObject.optString("info"));
					companyAttribute
							.setResume_num(jObject.optString("resume_num"));
					companyAttribute
							.setUserid_job(jObject.optString("userid_job"));
					companyAttribute.setReport(jObject.optString("report"));
					companyAttribute.setLicence(jObject.optString("licence"));

					int error = companyAttribute.getError();
					if (error == 0) {
						msg = handler.obtainMessage();
						msg.what = NOUSER;
						handler.sendMessage(msg);
					} else {
						msg = handler.obtainMessage();
						msg.what = COM_SUCCESS;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = handler.obtainMessage();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}

		}
	};

	/**
	 * Login request, started from onClick on a new thread. It posts username, password and a
	 * DES2-encoded safekey as a UTF-8 form body to the login action.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// 得到HttpClient客户端对象
				HttpClient client = app.getHttpClient();
				String url = "https://www.jobsite.example/api/app/index.php" + "?c=login";
				HttpPost request = new HttpPost(url);

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// Stores the trimmed values in the name and pword fields before sending, because
				// the SUCCESS case writes those fields into "loginstate". The trimmed form is what
				// gets saved, not the raw input.
				name = lname.getText().toString().trim();
				pword = lpword.getText().toString().trim();

				// BasicNameValuePair对象表示一个请求参数对象
				parameters.add(new BasicNameValuePair("username", name));

				parameters.add(new BasicNameValuePair("password", pword));
				
				// The safekey is recomputed with DES2 on every login and sent alongside the
				// credentials.
				String safekey = DES2.encode("CHANGEME", "CHANGEME");
				parameters.add(new BasicNameValuePair("safekey", safekey));

				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "UTF-8");
				request.setEntity(entity);

				HttpResponse response = client.execute(request);// 发送请求
				// Only a 200 reply is parsed. Any other status sends FAIL, which shows the
				// network-error toast.
				if (response.getStatusLine().getStatusCode() == 200) {// 响应成功
					HttpEntity responseEntity = response
							.getEntity(); // 得到响应实体

					String responseInfo = EntityUtils
							.toString(responseEntity);

					JSONObject jo = new JSONObject(responseInfo);

					// li is replaced on each attempt. Missing uid or username become "", and
					// missing usertype or error become 0. A reply with no error field therefore
					// hits the handler's default branch and shows no toast.
					li = new LoginRegInfo();
					li.setUid(jo.optString("uid"));
					li.setUserName(jo.optString("username"));
					li.setUserType(jo.optInt("usertype"));
					li.setError(jo.optInt("error"));

					// SUCCESS is sent for every parsed 200 reply, whether or not the login
					// succeeded. The handler tells the outcomes apart through li.getError().
					handler.sendEmptyMessage(SUCCESS);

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
	 * Runs each time the fragment comes back to the foreground, for example on returning from an
	 * activity that a hub row opened. The hub counts therefore reload on each visit, and a cleared
	 * uid brings the login form back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// 默认获取私有权限
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
					"loginstate", getActivity().MODE_PRIVATE);
			String uid = sharedPreferences.getString("uid", "");
			int usertype = sharedPreferences.getInt("usertype", 0);

			// An empty uid means no session, so the login form is shown.
			if (uid.equals("") || uid == null) {// 用户未登录
				isLogin.setVisibility(View.VISIBLE);
				if (isMemory.equals(YES)) {
					name = saveSp.getString("name", "");
					pword = saveSp.getString("pword", "");
					lname.setText(name);
					lpword.setText(pword);

					SharedPreferences.Editor sp = saveSp.edit();
					sp.putString(name, lname.toString());
					sp.putString(pword, lpword.toString());
					sp.commit();

				}
			} else {// 用户登录
				isLogin.setVisibility(View.GONE);
				pro = CustomProgressDialog
						.createDialog(getActivity());
				pro.setMessage("加载中，请稍候").show();

			}
			// Each visible hub starts two fresh threads on every resume. Repeated resumes can
			// overlap requests, and the handler applies whichever reply arrives last.
			if(usertype==1){
				
				hub_person.setVisibility(View.VISIBLE);
				// 显示个人中心
				// 显示通知等信息
				new Thread(userAccountRunnable).start();
				new Thread(userInfoRunnable).start();
			}else {
				hub_person.setVisibility(View.GONE);
			}
			
			if(usertype==2){
				hub_company.setVisibility(View.VISIBLE);
				new Thread(comInfoRunnable).start();
				new Thread(comAccountRunnable).start();
			}else {
				hub_company.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps view ids to screens. Some ids share a target: post center and post manager open
	 * CompanyPosition, the HR list and its résumé row open ComHrList, and the apply and collect
	 * rows each share ApplyPost or CollectPost. Both hubs use SettingActivity and Feedback.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// 企业用户=================================================================================

		case R.id.layout_com_basic:// 企业基本信息
			startActivity(new Intent(getActivity(), ComBasicInfo.class));
			break;
		case R.id.layout_com_hrlist:// HR列表
			startActivity(new Intent(getActivity(), ComHrList.class));
			break;
		case R.id.layout_post_center:// 职位中心
			startActivity(new Intent(getActivity(), CompanyPosition.class));
			break;
		case R.id.layout_collect_record:// 收藏记录
			startActivity(new Intent(getActivity(), TalentPoolList.class));
			break;
		case R.id.layout_post_manager:// 职位管理
			startActivity(new Intent(getActivity(), CompanyPosition.class));
			break;
		case R.id.layout_issue_post:// 发布职位
			// IssuePosition receives the screen title through the "title" extra.
			intent = new Intent(getActivity(), IssuePosition.class);
			intent.putExtra("title", "发布职位");
			startActivity(intent);
			break;
		case R.id.layout_hrlist_resume:// HR列表简历
			startActivity(new Intent(getActivity(), ComHrList.class));
			break;
		case R.id.layout_invite_resume:// 邀请简历 ComInviteList
			startActivity(new Intent(getActivity(), ComInviteList.class));
			break;
		case R.id.layout_view_resume:// 简历浏览 ComBroResumeList
			startActivity(new Intent(getActivity(), ComBroResumeList.class));
			break;
		case R.id.layout_post_beviewed:// 职位被浏览 ComBeBroList
			startActivity(new Intent(getActivity(), ComBeBroList.class));
			break;
		case R.id.layout_part_manager:// 兼职管理
			startActivity(new Intent(getActivity(), PartList.class));
			break;
		case R.id.layout_part_apply:// 兼职应聘 ComApplyPart
			startActivity(new Intent(getActivity(), ComApplyPart.class));
			break;
		case R.id.layout_com_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.layout_feedback:
			startActivity(new Intent(getActivity(), Feedback.class));
			break;

		// 用户登录
		case R.id.l_login:
			// remeber runs before the login thread starts, so the remember choice and the current
			// field values are saved even if the login then fails.
			remeber();
			new Thread(runnable).start();
			break;
		case R.id.forgot:
			startActivity(new Intent(getActivity(), ForgetPw.class));
			break;
		case R.id.register:
			// Asks which account type to register before opening a registration screen.
			showAlertDialog();
			break;

		case R.id.layout_person_basic:// 基本信息
			startActivity(new Intent(getActivity(), PersonInfo.class));
			break;
		case R.id.layout_resume_invited:// 面试通知
			startActivity(new Intent(getActivity(), InterviewInvitation.class));
			break;
		case R.id.layout_apply:
			startActivity(new Intent(getActivity(), ApplyPost.class));
			break;
		case R.id.layout_collect:
			startActivity(new Intent(getActivity(), CollectPost.class));
			break;
		case R.id.layout_resume_center:// 简历中心
			startActivity(new Intent(getActivity(), ResumeCenter.class));
			break;
		case R.id.layout_resume_beviewed:// 简历被浏览记录
			startActivity(new Intent(getActivity(), BeBrowseActivity.class));
			break;

		case R.id.layout_apply_post:// 申请职位
			startActivity(new Intent(getActivity(), ApplyPost.class));
			break;
		case R.id.layout_collect_post:// 收藏职位
			startActivity(new Intent(getActivity(), CollectPost.class));
			break;
		case R.id.layout_apply_part:// 申请兼职
			startActivity(new Intent(getActivity(), ApplyPart.class));
			break;
		case R.id.layout_collect_part:// 收藏兼职
			startActivity(new Intent(getActivity(), CollectPart.class));
			break;
		case R.id.layout_view_post:// 浏览职位记录
			startActivity(new Intent(getActivity(), BrowseActivity.class));
			break;
		case R.id.layout_setting:// 在线设置
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.layout_help_feedback:// 帮助反馈
			startActivity(new Intent(getActivity(), Feedback.class));
			break;

		default:
			break;
		}
	}

	
	/**
	 * When the box is checked, stores the raw field text as name and pword and sets isMemory to
	 * YES. When unchecked, only sets isMemory to NO and leaves the stored name and pword in place.
	 * The else-if condition is the exact complement of the if, so one branch runs on each tap.
	 */
	private void remeber() {
		// 点击登录按钮，判断是否记住登录信息
		if (isRemeber.isChecked()) {// 如果记住，则进行存储
			if (saveSp == null) {
				saveSp = getActivity().getSharedPreferences(FILE, 0);
			}
			SharedPreferences.Editor sp = saveSp.edit();
			sp.putString("name", lname.getText().toString());
			sp.putString("pword", lpword.getText().toString());
			sp.putString("isMemory", YES);
			sp.commit();

		} else if (!isRemeber.isChecked()) {
			if (saveSp == null) {
				saveSp = getActivity().getSharedPreferences(FILE, 0);
			}
			SharedPreferences.Editor sp = saveSp.edit();
			sp.putString("isMemory", NO);
			sp.commit();
		}
	}

	/**
	 * 注册选项对话框
	 */
	private void showAlertDialog() {
		// Builds a two-button chooser. The positive button opens UserRegister for a person account
		// and the negative button opens CompanyRegister for a company account. Each dismisses the
		// dialog before starting the activity.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setMessage("请您选择需要注册的用户类型：");
		builder.setTitle("信息提示");
		builder.setPositiveButton("个人用户",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getActivity(), UserRegister.class));
					}
				});

		builder.setNegativeButton("企业用户",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getActivity(), CompanyRegister.class));

					}
				});

		builder.create().show();

	}


}
