/*
 * Activity form for publishing a new job posting or editing an existing one. When the launching
 * intent carries a non-empty "id", a background thread loads that job from the server into ji and
 * posts SUCCESS, and the Handler then fills the form through setValue, turning stored IDs into
 * display names with DBManager.query. Tapping a row opens a picker activity or a date dialog, and
 * when the activity comes back onRestart copies the "job" and "city" SharedPreferences into the
 * rows. The issue button runs saveRunnable off the main thread, which maps each shown name back to
 * an ID with DBManager.queryName, posts the form, stores an outcome code in submitError and sends
 * SUBMIT_SUCCESS. Background threads put their results only into ji or submitError and leave all
 * display work to the Handler.
 */
package com.belrevik.npwjob.cpostion;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.functioninfo.JobFunction;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.BaseUrl;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.MyHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 发布职位
 * 
 */
public class IssuePosition extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title;

	private EditText etJobName;

	/**
	 * Each LinearLayout row opens a picker when tapped, and the TextView beside it holds the
	 * chosen display name, which saveRunnable later converts back to an ID.
	 */
	private LinearLayout ll_hy;
	private TextView tvHY;
	private LinearLayout ll_post;
	private TextView tvPost;

	private LinearLayout ll_city;
	private TextView tvCity;

	private LinearLayout ll_number;
	private TextView tvNumber;

	private LinearLayout ll_salary;
	private TextView tvSalary;

	private LinearLayout ll_type;
	private TextView tvTtype;

	private LinearLayout ll_exp;
	private TextView tvExp;
	private LinearLayout ll_edu;
	private TextView tvEdu;

	private LinearLayout ll_report;
	private TextView tvReport;

	private LinearLayout ll_age;
	private TextView tvAge;

	private LinearLayout ll_sex;
	private TextView tvSex;

	private LinearLayout ll_marriage;
	private TextView tvMarriage;

	private LinearLayout ll_sdate;
	TextView tvSdate;
	private LinearLayout ll_edate;
	TextView tvEdate;

	EditText etDesc;
	private Button issue;

	/**
	 * Progress dialog, created in initView for edit mode and in onClick for submission; each
	 * handled Handler case dismisses it.
	 */
	private CustomProgressDialog pro;
	/**
	 * Supplies the USERMEG preferences name, the JOB_* preference keys and isEmployed.
	 */
	MyApplication app;

	/**
	 * Outcome code 1 to 6 written by saveRunnable just before it sends SUBMIT_SUCCESS; the Handler
	 * turns it into a toast.
	 */
	int submitError;
	private DBManager manager;
	/**
	 * Set in onCreate and used as the Context for toasts, dialogs and intents and as the click
	 * listener for every row.
	 */
	private static IssuePosition instance;
	/**
	 * One calendar shared by both date pickers, so after a start date is chosen the end date
	 * picker opens on that same day.
	 */
	private Calendar cal = Calendar.getInstance();

	/**
	 * Message types for the Handler; runnable also sends a nonzero server error code directly as a
	 * type, so codes 2 and 3 show the NOJOB and PRARMERROR toasts.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOJOB = 2;
	protected static final int PRARMERROR = 3;

	protected static final int SUBMIT_SUCCESS = 4;
	protected static final int DELETE_SUCCESS = 5;
	protected static final int REFRESH_SUCCESS = 6;

	/**
	 * True for a new posting, meaning the intent's "id" extra was null or empty.
	 */
	boolean isFabu;

	/**
	 * Last nonzero error code read from the job load response.
	 */
	int error;

	/**
	 * Built with no Looper argument, so it binds to the thread constructing the activity, the main
	 * thread, which lets its cases show toasts and change views. Types not listed here, such as 5
	 * or 6 from a server error code, are ignored; any exception while handling is printed and
	 * dropped.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// Sent only after runnable has filled every field of ji, so setValue can read it.
				case SUCCESS: {
					setValue();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
				case NOJOB: {
					Toast.makeText(instance, "没有职位列表", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
				case PRARMERROR: {
					Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
				case SUBMIT_SUCCESS: {
					SharedPreferences sp = getSharedPreferences("job",
							MODE_PRIVATE);
					SharedPreferences citySp = getSharedPreferences("city",
							MODE_PRIVATE);
					// 1 means the posting quota is used up, 2 not enough points, 3 missing fields,
					// 4 saved and awaiting review, 5 saved, 6 save failed.
					switch (submitError) {
					case 1: {
						sp.edit().clear().commit();
						citySp.edit().clear().commit();
						Toast.makeText(instance, "发布职位用完", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					case 2: {
						sp.edit().clear().commit();
						citySp.edit().clear().commit();
						Toast.makeText(instance, "积分不够", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					// Codes 3 and 6 keep both preference files, so the user's picks survive for a
					// corrected retry.
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_SHORT).show();
						break;
					// finish() only schedules the close, so the toast shown right after it still
					// appears.
					case 4: {
						sp.edit().clear().commit();
						citySp.edit().clear().commit();
						finish();
						Toast.makeText(instance, "发布/更新成功，等待审核",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case 5: {
						sp.edit().clear().commit();
						citySp.edit().clear().commit();
						finish();
						Toast.makeText(instance, "发布/更新成功",
								Toast.LENGTH_SHORT).show();
						break;
					}
					case 6:
						Toast.makeText(instance, "发布/更新失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;

					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Job loaded by runnable on a background thread and read by setValue on the main thread after
	 * SUCCESS.
	 */
	JobInfo ji;
	/**
	 * Reads the form, converts every displayed name to its database ID, posts it to the add or
	 * edit endpoint and reports the result through submitError and SUBMIT_SUCCESS, or FAIL on JSON
	 * or IO errors.
	 */
	Runnable saveRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				String name = etJobName.getText().toString().trim();
				// 将行业名称通过数据库获取ID
				String strHy = tvHY.getText().toString().trim();

				String strPost = tvPost.getText().toString().trim();

				// The industry row holds a name; queryName over the industry table yields the ID
				// sent as "hy".
				String hy1 = manager.queryName(strHy, "industry");
				// 获取职位ID
				String job_post = manager.queryName(strPost, "function");
				// All three start as the same function lookup. When it is non-empty, job_post is
				// replaced by the shown text; when it is empty, job_num takes the shown text and
				// the other two stay empty.
				String job1_son = manager.queryName(strPost, "function");
				String job_num = manager.queryName(strPost, "function");
				if (!job_post.equals("")) {
					job_post = strPost;
				} else if (!job1_son.equals("")) {
					job1_son = strPost;
				} else {
					job_num = strPost;
				}
				// 工作地点
				String str_Pro = tvCity.getText().toString().trim();
				String str_city = str_Pro;
				String three_city = "";
				if (str_Pro.contains("-")) {
					String[] city = str_Pro.split("-");
					str_Pro = city[0];
					int data = city.length - 1;
					str_city = city[1];
					three_city = city[data];
				}
				// 获取省份数据库中的ID
				String provinceid = manager.queryName(str_Pro, "city");
				// 获取市的数据库中ID
				String cityid = manager.queryName(str_city, "city");
				// 获取区县数据库中ID
				String three_id = manager.queryName(three_city, "city");
				// Each option row stores the shown name; a lookup in the comscale table gives the
				// ID the server expects.
				String number = manager.queryName(
						tvNumber.getText().toString().trim(), "comscale");
				String salary = manager.queryName(
						tvSalary.getText().toString().trim(), "comscale");
				String type = manager.queryName(tvTtype.getText().toString()
						.trim(), "comscale");
				String exp = manager.queryName(
						tvExp.getText().toString().trim(), "comscale");
				String edu = manager.queryName(
						tvEdu.getText().toString().trim(), "comscale");
				String report = manager.queryName(tvReport.getText().toString()
						.trim(), "comscale");
				String age = manager.queryName(
						tvAge.getText().toString().trim(), "comscale");
				String sex = manager.queryName(
						tvSex.getText().toString().trim(), "comscale");
				String marriage = manager.queryName(tvMarriage.getText()
						.toString().trim(), "comscale");

				String desc = etDesc.getText().toString().trim();

				// These two values are always sent as empty strings.
				String type1_son = "";
				String type_post = "";
				String sdate = "";
				String edate = "";
				// New posting: dates are taken as shown, in the yyyy-MM-dd text written by
				// updateDate.
				if (isFabu) {
					sdate = tvSdate.getText().toString().trim();
					edate = tvEdate.getText().toString().trim();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("name", name);
					hashMap.put("hy", hy1);
					hashMap.put("job_post", job_post);
					hashMap.put("job1_son", job1_son);
					hashMap.put("job_num", job_num);
					hashMap.put("provinceid", provinceid);
					hashMap.put("cityid", cityid);
					hashMap.put("three_id", three_id);
					hashMap.put("number", number);
					hashMap.put("salary", salary);
					hashMap.put("type", type);
					hashMap.put("exp", exp);
					hashMap.put("edu", edu);
					hashMap.put("description", desc);

					hashMap.put("report", report);
					hashMap.put("age", age);
					hashMap.put("sex", sex);
					hashMap.put("marriage", marriage);
					hashMap.put("sdate", sdate);
					hashMap.put("edate", edate);
					hashMap.put("type1_son", type1_son);
					hashMap.put("type_post", type_post);
					// The user ID comes from the USERMEG preferences, or an empty string when none
					// is stored.
					hashMap.put("uid", getSharedPreferences(app.USERMEG, MODE_PRIVATE).getString("uid", ""));
					String value = "";
					// Needs a non-null "title" extra. A non-empty title posts to the add endpoint;
					// an empty one posts to the edit endpoint with the intent's "id".
					if (!getIntent().getStringExtra("title").equals(""))
						value = MyHttpUtil
								.to_post(BaseUrl.company_job_add, hashMap);
					else
						value = MyHttpUtil.to_post(BaseUrl.company_job_edit
								+ "&id="
								+ getIntent().getStringExtra("id"), hashMap);
					// The server's "error" field is parsed straight into submitError, so it must
					// use the same 1 to 6 codes the Handler knows.
					JSONObject jsonObject = new JSONObject(value);
					String err = jsonObject.getString("error");
					submitError = Integer.parseInt(err);

				} else {
					// Editing always posts to the edit endpoint, and the "result" field is mapped
					// to handler codes: "1" becomes 5 (saved), "2" becomes 4 (awaiting review) and
					// anything else becomes 6 (failed).
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("name", name);
					hashMap.put("hy", hy1);
					hashMap.put("job_post", job_post);
					hashMap.put("job1_son", job1_son);
					hashMap.put("job_num", job_num);
					hashMap.put("provinceid", provinceid);
					hashMap.put("cityid", cityid);
					hashMap.put("three_id", three_id);
					hashMap.put("number", number);
					hashMap.put("salary", salary);
					hashMap.put("type", type);
					hashMap.put("exp", exp);
					hashMap.put("edu", edu);
					hashMap.put("description", desc);
					hashMap.put("report", report);
					hashMap.put("age", age);
					hashMap.put("sex", sex);
					hashMap.put("marriage", marriage);
					hashMap.put("sdate", tvSdate.getText().toString().trim());
					hashMap.put("edate", tvEdate.getText().toString().trim());
					hashMap.put("type1_son", type1_son);
					hashMap.put("type_post", type_post);
					hashMap.put("uid", getSharedPreferences(app.USERMEG, MODE_PRIVATE).getString("uid", ""));
					String value = MyHttpUtil.to_post(BaseUrl.company_job_edit
							+ "&id=" + getIntent().getStringExtra("id"),
							hashMap);
					JSONObject jsonObject = new JSONObject(value);
					String result = jsonObject.getString("result");
					if (result.equals("1")) {
						submitError = 5;
					} else if (result.equals("2")) {
						submitError = 4;
					} else {
						submitError = 6;
					}
				}

				// Reached only when no JSON or IO exception occurred; both catch blocks send FAIL
				// instead.
				handler.sendEmptyMessage(SUBMIT_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	/**
	 * instance is set before initView because initView registers it as the click listener, and
	 * manager is built before the form load so setValue can query names.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.issue_position);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			img_back = (ImageView) findViewById(R.id.back);
			img_back.setOnClickListener(instance);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(getIntent().getStringExtra("title"));

			etJobName = (EditText) findViewById(R.id.et_jobname);

			ll_hy = (LinearLayout) findViewById(R.id.layout_hy);
			ll_hy.setOnClickListener(instance);
			tvHY = (TextView) findViewById(R.id.tv_hy);

			ll_post = (LinearLayout) findViewById(R.id.layout_post);
			ll_post.setOnClickListener(instance);
			tvPost = (TextView) findViewById(R.id.tv_post);

			ll_city = (LinearLayout) findViewById(R.id.layout_city);
			ll_city.setOnClickListener(instance);
			tvCity = (TextView) findViewById(R.id.tv_city);

			ll_number = (LinearLayout) findViewById(R.id.layout_number);
			ll_number.setOnClickListener(instance);
			tvNumber = (TextView) findViewById(R.id.tv_number);

			ll_salary = (LinearLayout) findViewById(R.id.layout_salary);
			ll_salary.setOnClickListener(instance);
			tvSalary = (TextView) findViewById(R.id.tv_salary);

			ll_type = (LinearLayout) findViewById(R.id.layout_type);
			ll_type.setOnClickListener(instance);
			tvTtype = (TextView) findViewById(R.id.tv_type);

			ll_exp = (LinearLayout) findViewById(R.id.layout_exp);
			ll_exp.setOnClickListener(instance);
			tvExp = (TextView) findViewById(R.id.tv_exp);

			ll_edu = (LinearLayout) findViewById(R.id.layout_edu);
			ll_edu.setOnClickListener(instance);
			tvEdu = (TextView) findViewById(R.id.tv_edu);

			ll_report = (LinearLayout) findViewById(R.id.layout_report);
			ll_report.setOnClickListener(instance);
			tvReport = (TextView) findViewById(R.id.tv_report);

			ll_age = (LinearLayout) findViewById(R.id.layout_age);
			ll_age.setOnClickListener(instance);
			tvAge = (TextView) findViewById(R.id.tv_age);

			ll_sex = (LinearLayout) findViewById(R.id.layout_sex);
			ll_sex.setOnClickListener(instance);
			tvSex = (TextView) findViewById(R.id.tv_sex);

			ll_marriage = (LinearLayout) findViewById(R.id.layout_marriage);
			ll_marriage.setOnClickListener(instance);
			tvMarriage = (TextView) findViewById(R.id.tv_marriage);

			ll_sdate = (LinearLayout) findViewById(R.id.layout_sdate);
			ll_sdate.setOnClickListener(instance);
			tvSdate = (TextView) findViewById(R.id.tv_sdate);
			ll_edate = (LinearLayout) findViewById(R.id.layout_edate);
			ll_edate.setOnClickListener(instance);
			tvEdate = (TextView) findViewById(R.id.tv_edate);

			etDesc = (EditText) findViewById(R.id.et_desc);
			issue = (Button) findViewById(R.id.issue);

			// A missing or empty "id" extra means a new posting; anything else means editing that
			// job.
			if (getIntent().getStringExtra("id") == null
					|| getIntent().getStringExtra("id").equals(""))
				isFabu = true;
			else
				isFabu = false;

			// Edit mode shows the loading dialog and starts runnable at once; the form is filled
			// later by the Handler on SUCCESS.
			if (isFabu) {
				issue.setText("发布");
			} else {
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("载入中，请稍后").show();
				new Thread(runnable).start();
				issue.setText("提交操作");
			}
			issue.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 为组件赋值
	 */
	private void setValue() {
		// Runs on the main thread from the SUCCESS case and turns each stored ID in ji back into a
		// display name.
		try {
			etJobName.setText(ji.getName());
			tvHY.setText(manager.query(ji.getHy(), "industry"));
			// 判断职位是否为空
			String job_post = manager.query(ji.getJob_post(), "function");
			String job1_son = manager.query(ji.getJob1_son(), "function");
			String job1 = manager.query(ji.getJob1(), "function");
			if (!job_post.equals(""))
				tvPost.setText(job_post);
			else if (!job1_son.equals(""))
				tvPost.setText(job1_son);
			else
				tvPost.setText(job1);

			String province = manager.query(ji.getProvinceId(), "city");
			String city = manager.query(ji.getCityId(), "city");
			// The same province and city names show once, so X and X gives X; otherwise they are
			// joined with no separator, so X and Y gives XY.
			tvCity.setText(province.equals(city) ? province : province + city);
			tvNumber.setText(manager.query(ji.getNumber(), "comscale"));
			tvSalary.setText(manager.query(ji.getSalary(), "comscale"));
			tvTtype.setText(manager.query(ji.getType(), "comscale"));
			tvExp.setText(manager.query(ji.getExp(), "comscale"));
			tvEdu.setText(manager.query(ji.getEdu(), "comscale"));
			tvReport.setText(manager.query(ji.getReport(), "comscale"));
			tvAge.setText(manager.query(ji.getAge(), "comscale"));
			tvSex.setText(manager.query(ji.getSex(), "comscale"));
			tvMarriage.setText(manager.query(ji.getMarriage(), "comscale"));
			// The server sends seconds, multiplied by 1000 into milliseconds; 86400 becomes
			// 86,400,000, one day after the epoch. java.sql.Date prints yyyy-mm-dd, the same shape
			// updateDate writes.
			if (ji.getSdate() != null && !ji.getSdate().equals("")) {
				Date startDate = new Date(Long.parseLong(ji.getSdate()) * 1000);
				tvSdate.setText(startDate.toString());
			}
			if (ji.getEdate() != null && !ji.getEdate().equals("")) {
				Date startDate = new Date(Long.parseLong(ji.getEdate()) * 1000);
				tvEdate.setText(startDate.toString());
			}

			etDesc.setText(ji.getDescription());

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads one job for edit mode on a background thread, copies its fields into ji and sends
	 * SUCCESS, or NOJOB, or FAIL on IO or JSON errors.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {

				HashMap<String, String> hMap = new HashMap<String, String>();
				JSONArray jsonArray = null;
				// A non-empty title queries the company job by id and the user's uid; an empty
				// title asks for the job list, with the uid for an employed user and uid 0
				// otherwise.
				if (!getIntent().getStringExtra("title").equals(""))
					jsonArray = MyHttpUtil
							.to_getJSONArray(BaseUrl.company_job
									+ "&id="
									+ getIntent().getStringExtra("id")
									+ "&uid="
									+ getSharedPreferences(app.USERMEG,
											MODE_PRIVATE).getString("uid", "")
									+ "&usertype=2", hMap);
				else if (app.isEmployed())
					jsonArray = MyHttpUtil.to_getJSONArray(BaseUrl.jobList
							+ "&uid="
							+ getSharedPreferences(app.USERMEG, MODE_PRIVATE)
									.getString("uid", "") + "&usertype=2", hMap);
				else {
					jsonArray = MyHttpUtil.to_getJSONArray(BaseUrl.jobList
							+ "&uid=0&usertype=0", hMap);
				}
				// The response array holds the job object at index 0 and, at index 1, an object
				// whose "error" array begins with an object carrying the error code.
				JSONObject jsonObject = jsonArray.getJSONObject(1);
				JSONArray array = jsonObject.getJSONArray("error");
				JSONObject jsonObject2 = array.getJSONObject(0);
				String result = jsonObject2.optString("error");
				// A nonzero code is sent as the message type itself, and parsing of the job still
				// continues after it.
				if (!result.equals("0")) {
					error = Integer.parseInt(result);
					handler.sendEmptyMessage(error);
				}
				// The server's "elite" field is stored as job1 and "top" as job1_son, the second
				// and third choices setValue uses for the post row.
				ji = new JobInfo();
				// 取企业的职位
				jsonObject = jsonArray.getJSONObject(0);
				if (jsonObject == null || jsonObject.equals("")) {
					handler.sendEmptyMessage(NOJOB);
				} else {
					ji.setEdate(jsonObject.getString("edate"));
					ji.setSdate(jsonObject.getString("sdate"));
					ji.setName(jsonObject.getString("jobname"));
					ji.setId(jsonObject.getString("id"));
					ji.setDescription(jsonObject.getString("description"));

					ji.setHy(jsonObject.getString("hy"));

					ji.setJob1(jsonObject.getString("elite"));
					ji.setJob1_son(jsonObject.getString("top"));

					ji.setJob_post(jsonObject.getString("job_post"));

					ji.setProvinceId(jsonObject.getString("provinceid"));

					ji.setCityId(jsonObject.getString("cityid"));
					ji.setNumber(jsonObject.getString("number"));
					ji.setSalary(jsonObject.getString("salary"));
					ji.setType(jsonObject.getString("type"));
					ji.setExp(jsonObject.getString("exp"));
					ji.setEdu(jsonObject.getString("edu"));
					ji.setReport(jsonObject.getString("report"));
					ji.setAge(jsonObject.getString("age"));
					ji.setSex(jsonObject.getString("sex"));
					ji.setMarriage(jsonObject.getString("marriage"));
					handler.sendEmptyMessage(SUCCESS);
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	/**
	 * 显示日期
	 * 
	 * @param tv
	 */
	private void showDate(TextView tv) {
		// The picker opens on the date held in cal, which is the last date chosen in either picker
		// or today's date.
		try {
			new DatePickerDialog(instance, getDateSetListener(tv), cal
					.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
					.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 日期选择的监听
	 * 
	 * @param textView
	 */
	private DatePickerDialog.OnDateSetListener getDateSetListener(
			final TextView textView) {
		// Each listener is bound to one TextView, so the start and end rows each get their own
		// listener while sharing cal.
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					// DatePicker months count from zero, like Calendar.MONTH, so monthOfYear is
					// stored unchanged.
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateDate(textView);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		return dateListener;
	}

	/**
	 * 更新日期
	 * 
	 * @param textView
	 */
	private void updateDate(final TextView textView) {
		try {
			// Writes a four-digit year, two-digit month and two-digit day joined by dashes, the
			// text saveRunnable sends as sdate or edate.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String date = formatter.format(cal.getTime()).toString();
			textView.setText(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when this activity comes back to the front after a picker activity it started has
	 * closed, so the new picks can be shown.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			setAfterValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从其它Activity跳转回来时候，为组件重新赋值
	 */
	private void setAfterValue() {
		// Copies picks from the "job" and "city" preferences into the rows, leaving a row
		// unchanged when its value is empty.
		try {
			SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);
			if (!sp.getString("industry", "").equals("")) {
				tvHY.setText(sp.getString("industry", ""));
			}
			// 判断职位是否为空，不为空则赋值
			String job = sp.getString("job1", "");
			String job_son = sp.getString("job1_son", "");
			String jobp = sp.getString("job_post", "");
			// The post row changes only when job1, job1_son and job_post are all stored, and it
			// then shows job_post.
			if (!job.equals("") && !job_son.equals("") && !jobp.equals("")) {
				tvPost.setText(jobp);
			}

			SharedPreferences citySp = getSharedPreferences("city",
					MODE_PRIVATE);
			// 判断城市信息是否为空，不为空则赋值
			String province = citySp.getString("province", "");
			String city = citySp.getString("city", "");
			String three_city = citySp.getString("three_city", "");

			// The city row changes only when all three parts are stored, and they are joined with
			// "-" so saveRunnable can split them again.
			if (!province.equals("") && !city.equals("")
					&& !three_city.equals("")) {
				tvCity
						.setText(province + "-" + city + "-" + three_city);
			}

			// These are the same JOB_* keys that onClick passes to the option picker as "key".
			if (!sp.getString(app.JOB_NUMBER, "").equals("")) {
				tvNumber.setText(sp.getString(app.JOB_NUMBER, ""));
			}
			if (!sp.getString(app.JOB_SALARY, "").equals("")) {
				tvSalary.setText(sp.getString(app.JOB_SALARY, ""));
			}
			if (!sp.getString(app.JOB_TYPE, "").equals("")) {
				tvTtype.setText(sp.getString(app.JOB_TYPE, ""));
			}
			if (!sp.getString(app.JOB_EXP, "").equals("")) {
				tvExp.setText(sp.getString(app.JOB_EXP, ""));
			}
			if (!sp.getString(app.JOB_REPORT, "").equals("")) {
				tvReport.setText(sp.getString(app.JOB_REPORT, ""));
			}
			if (!sp.getString(app.JOB_AGE, "").equals("")) {
				tvAge.setText(sp.getString(app.JOB_AGE, ""));
			}
			if (!sp.getString(app.JOB_SEX, "").equals("")) {
				tvSex.setText(sp.getString(app.JOB_SEX, ""));
			}
			if (!sp.getString(app.JOB_EDU, "").equals("")) {
				tvEdu.setText(sp.getString(app.JOB_EDU, ""));
			}
			if (!sp.getString(app.JOB_MARRIAGE, "").equals("")) {
				tvMarriage.setText(sp.getString(app.JOB_MARRIAGE, ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the picker for the tapped row, or shows a date dialog, or starts the save.
	 */
	@Override
	public void onClick(View v) {
		try {
			// One option picker intent is prepared up front and used by each of the option rows.
			Intent intent = new Intent(instance, comscale.class);

			SharedPreferences citySp = null;
			SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.layout_hy:
				startActivity(new Intent(instance, Industry.class));
				break;
			case R.id.layout_post:
				startActivity(new Intent(instance, JobFunction.class));
				break;
			case R.id.layout_city:
				// Removes any earlier city pick before Province opens, so setAfterValue fills the
				// row again only after all three parts are stored anew.
				citySp = getSharedPreferences("city", MODE_PRIVATE);
				citySp.edit().clear().commit();
				startActivity(new Intent(instance, Province.class));
				break;
			case R.id.layout_number:
				// The picker gets the preference key for the name and that key plus "id" for the
				// matching ID.
				intent.putExtra("key", app.JOB_NUMBER);
				intent.putExtra("keyid", app.JOB_NUMBER + "id");
				startActivity(intent);
				break;
			case R.id.layout_salary:
				intent.putExtra("key", app.JOB_SALARY);
				intent.putExtra("keyid", app.JOB_SALARY + "id");
				startActivity(intent);
				break;
			case R.id.layout_type:
				intent.putExtra("key", app.JOB_TYPE);
				intent.putExtra("keyid", app.JOB_TYPE + "id");
				startActivity(intent);
				break;
			case R.id.layout_exp:
				intent.putExtra("key", app.JOB_EXP);
				intent.putExtra("keyid", app.JOB_EXP + "id");
				startActivity(intent);
				break;
			case R.id.layout_edu:
				intent.putExtra("key", app.JOB_EDU);
				intent.putExtra("keyid", app.JOB_EDU + "id");
				startActivity(intent);
				break;
			case R.id.layout_report:
				intent.putExtra("key", app.JOB_REPORT);
				intent.putExtra("keyid", app.JOB_REPORT + "id");
				startActivity(intent);
				break;
			case R.id.layout_age:
				intent.putExtra("key", app.JOB_AGE);
				intent.putExtra("keyid", app.JOB_AGE + "id");
				startActivity(intent);
				break;
			case R.id.layout_sex:
				intent.putExtra("key", app.JOB_SEX);
				intent.putExtra("keyid", app.JOB_SEX + "id");
				startActivity(intent);
				break;
			case R.id.layout_marriage:
				intent.putExtra("key", app.JOB_MARRIAGE);
				intent.putExtra("keyid", app.JOB_MARRIAGE + "id");
				startActivity(intent);
				break;
			case R.id.layout_sdate:
				showDate(tvSdate);
				break;
			case R.id.layout_edate:
				showDate(tvEdate);
				break;
			case R.id.issue:
				// The save runs on its own thread while the dialog shows; its result returns
				// through the Handler.
				new Thread(saveRunnable).start();
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("发布中，请稍后");
				pro.show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the database helper used for name and ID lookups.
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
