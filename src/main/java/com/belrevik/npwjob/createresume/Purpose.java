/*
 * Edits the job objective of a resume: the resume name, industry, job functions, target location,
 * salary, work type, start date and job status. When the intent carries an "id", a background
 * thread fetches the stored objective into rpi, and handler fills the views on the UI thread
 * through setPreValue. Each row opens a picker activity. On return, onRestart calls setValue,
 * which shows the picks read from the "job", "city" and "user" SharedPreferences and from the
 * application's list, and falls back to rpi. Save posts the same picks, again falling back to rpi,
 * and handler reacts to the server's error code. onDestroy wipes those picks.
 */
package com.belrevik.npwjob.createresume;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.functioninfo.Function;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeCenter;
import com.belrevik.npwjob.resume.ResumePersonInfo;
import com.belrevik.npwjob.userinfo.UserInfo;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Purpose extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that the background threads post to handler. FAIL covers both a non-200 status
	 * and any exception, SUCCESS means a save response was parsed, and PRE_SUCCESS means rpi now
	 * holds the loaded objective.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int SAERROR = 2;
	protected static final int PRE_SUCCESS = 3;
	
	private DBManager manager;
	private Intent intent;
	/**
	 * editId is the intent's "id" extra, and a non-null value switches on edit mode: the initial
	 * load, the rpi fallbacks and the "id" form field. numresume is filled from the save response
	 * only when the error code is 1.
	 */
	String editId,numresume;
	/**
	 * Written by the save thread before SUCCESS is posted and read by handler afterwards. Per
	 * handler's toasts, 1 is saved, 2 is a failed save, 3 is incomplete input and 4 is over the
	 * resume limit.
	 */
	int saveError;                         //是否保存简历成功标志
	private TextView tv_title,report,jobstatus,job_classid,type,salary,address,hangYe;
	private LinearLayout ll_report,ll_jobstatus,ll_jobclassid,ll_type,ll_salary,ll_address,ll_hy;
	EditText resumeName;
	private Button save;
	private ImageView back;
	/**
	 * Static reference set in onCreate. It serves as the Context and as the click listener for
	 * every row.
	 */
	private static Purpose instance;
	private CustomProgressDialog pro;
	/**
	 * Starts empty so the fallbacks can call its getters before any load. The load thread replaces
	 * it with the server's values before PRE_SUCCESS is posted.
	 */
	ResumePersonInfo rpi = new ResumePersonInfo();
	MyApplication app;
	/**
	 * Ids of the selected job functions, taken from the application. onDestroy empties it and
	 * hands it back to the application.
	 */
	List<String> functionList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purpose);
		try {
			// Must be set before initView, which registers instance as the listener on every
			// clickable view.
			instance=this;
			app=(MyApplication) getApplication();
			manager=new DBManager(instance);
			functionList=app.getList();
			initView();
			// editId is only known after initView has read the intent. The progress dialog shown
			// here is cancelled by handler on PRE_SUCCESS or FAIL.
			if (editId!=null) {
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("加载中，请稍后!");
				pro.show();
				new Thread(runnable).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 初始化组件
	 */
	private void initView() {
		try {
			intent=getIntent();
			editId=intent.getStringExtra("id");
			save = (Button) findViewById(R.id.save);
			save.setOnClickListener(instance);
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(intent.getStringExtra("title"));
			resumeName = (EditText) findViewById(R.id.resumuname);
			//行业选择
			ll_hy=(LinearLayout) findViewById(R.id.hangye_layout);
			hangYe = (TextView) findViewById(R.id.hangye);
			ll_hy.setOnClickListener(instance);
			//职业选择
			ll_jobclassid = (LinearLayout) findViewById(R.id.job_classid_layout);
			job_classid = (TextView) findViewById(R.id.job_classid);
			ll_jobclassid.setOnClickListener(instance);
			//地址选择
			ll_address = (LinearLayout) findViewById(R.id.address_layout);
			address = (TextView) findViewById(R.id.address);
			ll_address.setOnClickListener(instance);
			//薪酬选择
			ll_salary = (LinearLayout) findViewById(R.id.salary_layout);
			salary = (TextView) findViewById(R.id.salary);
			ll_salary.setOnClickListener(instance);
			//工作性质选择
			ll_type = (LinearLayout) findViewById(R.id.type_layout);
			type = (TextView) findViewById(R.id.type);
			ll_type.setOnClickListener(instance);
			//到岗时间
			ll_report = (LinearLayout) findViewById(R.id.report_layout);
			report = (TextView) findViewById(R.id.report);
			ll_report.setOnClickListener(instance);
			//求职状态
			ll_jobstatus = (LinearLayout) findViewById(R.id.jobstatus_layout);
			jobstatus = (TextView) findViewById(R.id.jobstatus);
			ll_jobstatus.setOnClickListener(instance);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			functionList=app.getList();
			// onRestart fires when a picker activity closes, so the views are refreshed from the
			// stored picks.
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 设置选择的值
	 */
	private void setValue() {
		try {
			//获取选择的工作目标行业
			SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);
			// Each field follows the same rule: a non-empty stored pick wins; otherwise, in edit
			// mode, the rpi id is turned into a name through manager.query with a category;
			// otherwise the view is left as it is.
			if ((sp.getString("industry", "")!=null&&!sp.getString("industry", "").equals(""))) {
				hangYe.setText(sp.getString("industry", ""));
			}else if (editId!=null) {
				hangYe.setText(manager.query(rpi.getHy(),"industry")+" ");
			}
			//获取选择的工作目标职位
			if (functionList.size()>0) {
				StringBuffer nameBuffer=new StringBuffer();
				for (int i = 0; i < functionList.size(); i++) {
					nameBuffer=nameBuffer.append(manager.query(functionList.get(i),"function")).append(",");
				}
				nameBuffer.deleteCharAt(nameBuffer.length()-1);
				job_classid.setText(nameBuffer.toString());
			}else if (editId!=null) {
				// In edit mode the stored job_classid is a comma-separated id string, so "3,7" is
				// split into two lookups.
				String jobClassIds[]=rpi.getJob_classid().split(",");
				StringBuffer nameBuffer=new StringBuffer();
				for (int i = 0; i < jobClassIds.length; i++) {
					nameBuffer.append(manager.query(jobClassIds[i],"function")).append(",");
				}
				nameBuffer.deleteCharAt(nameBuffer.length()-1);
				job_classid.setText(nameBuffer.toString()+"");
			}
			//获取选择的工作目标地址
			SharedPreferences sp2 = getSharedPreferences("city", MODE_PRIVATE);
			String province=sp2.getString("province", "");
			String city=sp2.getString("city", "");
			String three_city=sp2.getString("three_city", "");
			// No stored province means no location was picked in this session, so the names come
			// from rpi's province and city ids instead.
			if ((province.equals(""))||(province==null)) {
				if (editId!=null) {
					// When the province and city names are equal, the name is shown once;
					// otherwise the two are concatenated.
					address.setText(manager.query(rpi.getProvinceid(), "city").equals(
							manager.query(rpi.getCityid(), "city"))?manager.query(rpi.getCityid(), "city"):
								(manager.query(rpi.getProvinceid(), "city")
										+manager.query(rpi.getCityid(), "city")));
				}
			}else {
				// With only a province picked, the province alone is shown. With a city but no
				// third level, the name is deduplicated as above. With a third level, the text is
				// city plus three_city and the province is left out.
				if ((city.equals(""))||(city==null)) {
					address.setText(province);
				}else {
					if ((three_city.equals(""))||(three_city==null)) {
						address.setText(province.equals(city)?city:(province + city));
					}else {
						address.setText(city+three_city);
					}
					
				}
			}
			//获取选择的工作目标薪酬
			SharedPreferences sp3 = getSharedPreferences("user", MODE_PRIVATE);
			// These key names match the "key" extras that onClick passes to UserInfo for the same
			// four fields.
			String user_salary="user_salary";
			if (!sp3.getString(user_salary, "").equals("")) {
				salary.setText(sp3.getString(user_salary, ""));
			}else if (editId!=null) {
				salary.setText(manager.query(rpi.getSalary(), "user"));
			}
			//获取选择的工作目标工作性质
			String user_type="user_type";
			if (!sp3.getString(user_type, "").equals("")) {
				type.setText(sp3.getString(user_type, ""));
			}else if (editId!=null) {
				type.setText(manager.query(rpi.getType(), "user"));
			}			
			//获取选择的工作目标到岗时间
			String user_report="user_report";
			if (!sp3.getString(user_report, "").equals("")) {
				report.setText(sp3.getString(user_report, ""));
			}else if (editId!=null) {
				report.setText(manager.query(rpi.getReport(), "user"));
			}
			//获取选择的工作目标求职状态
			String user_jobstatus="user_jobstatus";
			if (!sp3.getString(user_jobstatus, "").equals("")) {
				jobstatus.setText(sp3.getString(user_jobstatus, ""));
			}else if (editId!=null) {
				jobstatus.setText(manager.query(rpi.getJobstatus(), "user"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置预览时字段的值
	 */
	private void setPreValue(){
		// Fills every field straight from rpi and the intent's "purpose" extra, ignoring stored
		// picks. This runs once after the load, whereas setValue runs after each picker. Here the
		// address joins all three levels without deduplication.
		try {
			resumeName.setText(intent.getStringExtra("purpose"));
			hangYe.setText(manager.query(rpi.getHy(),"industry")+" ");
			String jobClassIds[]=rpi.getJob_classid().split(",");
			StringBuffer nameBuffer=new StringBuffer();
			for (int i = 0; i < jobClassIds.length; i++) {
				nameBuffer.append(manager.query(jobClassIds[i],"function")).append(",");
			}
			nameBuffer.deleteCharAt(nameBuffer.length()-1);
			job_classid.setText(nameBuffer.toString()+"");
			address.setText(manager.query(rpi.getProvinceid(), "city")+
					manager.query(rpi.getCityid(), "city")+
					manager.query(rpi.getThree_cityid(), "city"));
			salary.setText(manager.query(rpi.getSalary(), "user")+" ");
			type.setText(manager.query(rpi.getType(), "user")+" ");
			report.setText(manager.query(rpi.getReport(), "user")+" ");
			jobstatus.setText(manager.query(rpi.getJobstatus(), "user")+"");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		try {
			// One UserInfo intent is shared by the salary, type, report and job-status rows. Each
			// click overwrites "key", "keyid" (the key plus "id") and "title" before starting it.
			Intent intent=new Intent(instance,UserInfo.class);
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			
			case R.id.save:
				// The network call runs on a new thread, and the outcome reaches the UI only
				// through handler. No progress dialog is shown for a save.
				new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									HttpClient httpClient = app.getHttpClient();
									String uri = app.A;
									String url = uri + app.savejobObjective;
									HttpPost post = new HttpPost(url);
									SharedPreferences sp = getSharedPreferences(
											"user", MODE_PRIVATE);
									SharedPreferences sp2 = getSharedPreferences(
											"loginstate", MODE_PRIVATE);

									List<NameValuePair> params = new ArrayList<NameValuePair>();
									// 添加安全校验
									String safekey = DES2.encode(app.mkey, app.mkey);
									params.add(new BasicNameValuePair("safekey",
											safekey));
									// The login values stored in "loginstate" are sent with each
									// request under the names held in app.
									String x_desname = sp2.getString(app.desname, "");
									params.add(new BasicNameValuePair(app.desname,
											x_desname));
									String x_username = sp2.getString(app.username,
											"");
									params.add(new BasicNameValuePair(app.username,
											x_username));
									String x_desword = sp2.getString(app.desword, "");
									params.add(new BasicNameValuePair(app.desword,
											x_desword));
									String x_purpose = resumeName.getText()
											.toString().trim();
									params.add(new BasicNameValuePair(app.purpose,
											x_purpose));// 求职岗位
									
									
									
									
									String industry;
									// The industry id picked in this session wins; otherwise the
									// id loaded into rpi is reused, so an unchanged field keeps
									// its stored value.
									if (getSharedPreferences("job", MODE_PRIVATE).getString("industryid", "").equals("")) {
										industry = rpi.getHy();
									} else {
										industry = getSharedPreferences("job", MODE_PRIVATE).getString("industryid", "");
									}
									params.add(new BasicNameValuePair(
											app.user_hy,industry ));// 行业
									
									
									
									
									
									String hopeSalary=sp.getString("user_salary", "");
									if (hopeSalary.equals("")) {
										hopeSalary =rpi.getSalary();
									}
									params.add(new BasicNameValuePair(
											app.user_salary, hopeSalary));// 期望薪酬
									
									
									
									
									
									String hopeIndustry;
									if (getSharedPreferences("job", MODE_PRIVATE).getString("industryid", "").equals("")) {
										hopeIndustry = rpi.getHy();
									} else {
										hopeIndustry = getSharedPreferences("job", MODE_PRIVATE).getString("industryid",
												"");
									}
									params.add(new BasicNameValuePair(
											app.user_hy, hopeIndustry));// 期望行业
									
									
									
									
									
									// If no province was picked, all three location ids are taken
									// from rpi together, so fresh and stored levels are never
									// mixed. String concatenation with "" turns each rpi value
									// into a string.
									String hopeCity = getSharedPreferences("city", MODE_PRIVATE).getString("provinceid", "");
									String hopeCityid = getSharedPreferences("city", MODE_PRIVATE).getString("cityid", "");
									String hopeThreeCityid = getSharedPreferences("city", MODE_PRIVATE).getString("three_cityid", "");
									if (hopeCity.equals("") || hopeCity == null) {
										hopeCity = rpi.getProvinceid()+"";
										hopeCityid = rpi.getCityid()+"";
										hopeThreeCityid = rpi.getThree_cityid()+"";
									}
									params.add(new BasicNameValuePair("city",
											hopeCity));// 意向城市
									params.add(new BasicNameValuePair("cityid", hopeCityid));
									params.add(new BasicNameValuePair("three_cityid", hopeThreeCityid));
									
									
									
									
									String hopeFunction;
									// The same join as in setValue, but the ids themselves are
									// sent instead of names: ["3","7"] gives "3,7".
									if (functionList.size() > 0) {
										StringBuffer buffer = new StringBuffer();
										for (int i = 0; i < functionList.size(); i++) {
											buffer.append(functionList.get(i)).append(
													",");
										}
										buffer.deleteCharAt(buffer.length() - 1);
										hopeFunction = buffer.toString();
									} else {
										hopeFunction =rpi.getJob_classid();
									}
									params.add(new BasicNameValuePair(app.hyClassid+""
											, hopeFunction));// 期望职业
									
									

									
									String hopeType=sp.getString("user_type", "");
									if (hopeType.equals("")) {
										hopeType =rpi.getType();
									}
									params.add(new BasicNameValuePair(app.Ptype,
											hopeType));// 性质
									
									
									String hopstatus=sp.getString("user_jobstatus", "");
									if (hopstatus.equals("")) {
										hopstatus =rpi.getJobstatus();
									}
									params.add(new BasicNameValuePair(app.hop_status, hopstatus
											));// 状态
									
									
									String hopeReport=sp.getString("user_report", "");
									if (hopeReport.equals("")) {
										hopeReport =rpi.getReport();
									}
									params.add(new BasicNameValuePair(app.report
											, hopeReport));// 到岗时间
									
									
									// The resume id is only added in edit mode.
									if (editId!=null) {
										params.add(new BasicNameValuePair("id"
												, editId));
									}

									// 设置参数
									post.setEntity(new UrlEncodedFormEntity(
											params, HTTP.UTF_8));

									HttpResponse response = httpClient
											.execute(post);
									int responseStatuCode = response
											.getStatusLine().getStatusCode();
									if (responseStatuCode == HttpStatus.SC_OK) {
										HttpEntity entity = response.getEntity();
										String strResult = EntityUtils
												.toString(entity);
										JSONObject jsonResult = new JSONObject(
												strResult);
										// The error field arrives as a string and is parsed to an
										// int. numresume is read only for code 1.
										saveError = Integer.valueOf(jsonResult
												.getString("error"));
										if (saveError == 1) {
											numresume = jsonResult
													.getString("numresume");
										}
										// SUCCESS is posted for every parsed 200 response,
										// whatever the error code, and handler branches on
										// saveError.
										handler.sendEmptyMessage(SUCCESS);
									} else {
										handler.sendEmptyMessage(FAIL);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(FAIL);
									e.printStackTrace();
								}
							}
						}).start();

				break;
			case R.id.address_layout:
				Intent intentAddress=new Intent(instance,Province.class);
				intentAddress.putExtra("title", "选择省份");
				startActivity(intentAddress);
				break;
				
			case R.id.hangye_layout:
				Intent industryIntent=new Intent(instance,Industry.class);
				industryIntent.putExtra("title", "选择行业");
				startActivity(industryIntent);
				break;
			case R.id.job_classid_layout:
				Intent intentClass=new Intent(instance,Function.class);
				intentClass.putExtra("title", "职业选择");
				startActivity(intentClass);
				break;
			case R.id.salary_layout:	
					String salary = "user_salary";
					intent.putExtra("key", salary);
					intent.putExtra("keyid", salary + "id");
					
					intent.putExtra("title", "薪酬选择");
					startActivity(intent);
				break;
			case R.id.type_layout:
				String type = "user_type";
				intent.putExtra("key", type);
				intent.putExtra("keyid", type + "id");
				intent.putExtra("title", "工作性质");
				startActivity(intent);
				break;
			case R.id.report_layout:
				String report = "user_report";
				intent.putExtra("key", report);
				intent.putExtra("keyid", report + "id");
				intent.putExtra("title", "到岗时间");
				startActivity(intent);
				break;
			case R.id.jobstatus_layout:
				String jobstatus = "user_jobstatus";
				intent.putExtra("key", jobstatus);
				intent.putExtra("keyid", jobstatus + "id");
				intent.putExtra("title", "求职状态");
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
	 * Created as a field initializer during activity construction on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// Codes other than 1 to 4 produce no toast and leave the screen open.
					switch (saveError) {
					case 1:
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
						// When editing, the screen just closes. For a new resume it closes and
						// opens ResumeCenter.
						if (editId!=null) {
							finish();
						}else {
							finish();
							startActivity(new Intent(instance,ResumeCenter.class));
						}
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "信息填写不完整，请正确填写", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(instance, "对不起，您的简历数已超过系统设置", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case PRE_SUCCESS:
					setPreValue();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		};
	};
	/**
	 * Loads the stored objective for editId. It posts the login fields plus "id" and "uid", then
	 * copies nine string fields from the JSON reply into a fresh ResumePersonInfo.
	 * JSONObject.getString throws on a missing key, which ends in FAIL.
	 */
	Runnable runnable=new Runnable() {
		String url;
		@Override
		public void run() {
			try {
				HttpClient client=app.getHttpClient();
				url=app.A;
				url+=app.getEditResumeInfo;
				HttpPost post=new HttpPost(url);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				//添加安全校验
				String safekey=DES2.encode(app.mkey, app.mkey);
				params.add(new BasicNameValuePair("safekey", safekey));
				SharedPreferences sp2=getSharedPreferences("loginstate",MODE_PRIVATE);
				String desname=sp2.getString(app.desname, "");
				params.add(new BasicNameValuePair(app.desname, desname));
				String username=sp2.getString(app.username, "");
				params.add(new BasicNameValuePair(app.username, username));	
				String desword=sp2.getString(app.desword,"");
				params.add(new BasicNameValuePair(app.desword, desword));

				params.add(new BasicNameValuePair("id", editId));
				String uid=sp2.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));
				post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				HttpResponse response=client.execute(post);
				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
					HttpEntity entity=response.getEntity();
					String response_text=EntityUtils.toString(entity);
					JSONObject obj=new JSONObject(response_text);
					// Replacing rpi before posting PRE_SUCCESS means setPreValue reads a fully
					// populated object.
					rpi=new ResumePersonInfo();
					rpi.setProvinceid(obj.getString("provinceid"));
					rpi.setCityid(obj.getString("cityid"));
					rpi.setThree_cityid(obj.getString("three_cityid"));
					rpi.setReport(obj.getString("report"));
					rpi.setType(obj.getString("type"));
					rpi.setSalary(obj.getString("salary"));
					rpi.setJob_classid(obj.getString("job_classid"));
					rpi.setHy(obj.getString("hy"));
					rpi.setJobstatus(obj.getString("jobstatus"));
					handler.sendEmptyMessage(PRE_SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				pro.cancel();
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Clears the "job", "user" and "city" picks and the shared function list, so the next
		// objective screen starts without this session's choices.
		super.onDestroy();
		try {
			manager.close();
			// 清空SharedPreferences中保存的值
			SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.clear().commit();
			
			// 清空SharedPreferences中保存的值
			SharedPreferences sp3 = getSharedPreferences("user", MODE_PRIVATE);
			Editor edit3 = sp3.edit();
			edit3.clear().commit();
			// 清空SharedPreferences中保存的值
			SharedPreferences sp2 = getSharedPreferences("city", MODE_PRIVATE);
			Editor edit2 = sp2.edit();
			edit2.clear().commit();
			functionList.clear();
			app.setList(functionList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
