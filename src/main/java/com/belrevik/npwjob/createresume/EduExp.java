/*
 * Edits one education entry of a resume and saves it to the server. onCreate builds the form. When
 * the launching intent carries a non-empty "id", it fills the form from the intent's extras;
 * otherwise the form starts blank. The date rows open pickers that write yyyy-MM-dd text into the
 * two date fields. The degree row opens UserInfo, and onResume reads the result back from the
 * "user" preferences. Save posts the form from a worker thread, which stores the parsed result in
 * saveError and numresume and then signals handler to report the outcome on the main thread.
 */
package com.belrevik.npwjob.createresume;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.userinfo.UserInfo;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.DES2;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

public class EduExp extends BaseActivity implements View.OnClickListener {
	private Button back;
	private TextView title;
	private TextView name;
	private EditText etName;
	private TextView sdate;
	private TextView tvSdate;
	private TextView edate;
	private TextView tvEdate;
	private TextView specialty;
	private EditText etSpecialty;
	private TextView education;
	private TextView tvEducation;
	private TextView tvTitle;
	private EditText etTitle;
	private Button save;

	private LinearLayout ll_sdate;
	private LinearLayout ll_edate;
	private LinearLayout ll_education;

	/**
	 * One calendar shared by both date pickers, so each picker opens at the day last chosen in
	 * either one; each listener writes its choice here before formatting it.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Server "error" code from the last save. The worker thread writes it before posting SUCCESS,
	 * and handler reads it; handler acts only on 1 and 2.
	 */
	protected Integer saveError;
	/**
	 * Set in onCreate and used as the Context and the click listener throughout.
	 */
	private static EduExp instance;
	private DBManager manager;
	private MyApplication app;
	/**
	 * Taken from a save response with code 1, then stored by handler under "purposenumresume".
	 */
	protected String numresume;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createedu);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			// The manager opened here lets setPreValue look up the degree label, and onDestroy
			// closes it.
			manager = new DBManager(instance);
			// initView must run before setPreValue, which writes into the views that initView
			// looks up.
			initView();
			setPreValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPreValue() {
		try {
			// Only a non-empty "id" extra means an existing entry is being edited; without it no
			// extra is read and the form stays empty.
			if (getIntent().getStringExtra("id") != null
					&& !getIntent().getStringExtra("id").equals("")) {
				etName.setText(getIntent().getStringExtra("name"));
				
				// The sdate extra is read as whole seconds and multiplied by 1000 to get the
				// milliseconds Date expects, e.g. "1000000000" becomes 1000000000000 ms.
				// Date.toString prints it as yyyy-mm-dd in the default time zone. A missing or
				// non-numeric value throws, and the catch then skips every later field.
				Date date=new Date(Long.valueOf(getIntent().getStringExtra("sdate"))*1000);
				tvSdate.setText(date.toString());
				date=new Date(Long.valueOf(getIntent().getStringExtra("edate"))*1000);
				tvEdate.setText(date.toString());
				etSpecialty.setText(getIntent().getStringExtra("specialty"));
				etTitle.setText(getIntent().getStringExtra("title"));
				// The education extra is the same value the save sends as the degree id when no
				// new pick was stored; the text shown is what manager.query returns for it.
				String ed = manager.query(getIntent().getStringExtra("education"), "user");
				tvEducation.setText(ed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			back = (Button) findViewById(R.id.back);
			// Every clickable row and button shares one listener, onClick, which dispatches on the
			// view id.
			back.setOnClickListener(instance);

			tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText("教育经历");

			name = (TextView) findViewById(R.id.name);
			name.setText("学校名称：");
			etName = (EditText) findViewById(R.id.et_name);

			ll_sdate = (LinearLayout) findViewById(R.id.layout_sdate);
			ll_sdate.setOnClickListener(instance);
			sdate = (TextView) findViewById(R.id.sdate);
			sdate.setText("开始时间：");
			tvSdate = (TextView) findViewById(R.id.tv_sdate);

			ll_edate = (LinearLayout) findViewById(R.id.layout_edate);
			ll_edate.setOnClickListener(instance);
			edate = (TextView) findViewById(R.id.edate);
			edate.setText("结束时间：");
			tvEdate = (TextView) findViewById(R.id.tv_edate);

			specialty = (TextView) findViewById(R.id.specialty);
			specialty.setText("所学专业：");
			etSpecialty = (EditText) findViewById(R.id.et_specialty);

			title = (TextView) findViewById(R.id.title);
			title.setText("班级职务：");
			etTitle = (EditText) findViewById(R.id.et_title);

			ll_education = (LinearLayout) findViewById(R.id.layout_education);
			ll_education.setOnClickListener(instance);
			education = (TextView) findViewById(R.id.education);
			education.setText("最高学历：");
			tvEducation = (TextView) findViewById(R.id.tv_education);

			save = (Button) findViewById(R.id.save);
			save.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start-date picker callback: it writes the chosen day into cal and shows it in tvSdate.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(tvSdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same as dateListener but for tvEdate; only the target view differs.
	 */
	private DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(tvEdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The listener is chosen by the id of tv, so only tvSdate and tvEdate open a picker; any other
	 * view does nothing.
	 */
	private void showDate(TextView tv) {
		try {
			if (tv.getId() == R.id.tv_sdate) {
				new DatePickerDialog(instance, dateListener, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			} else if (tv.getId() == R.id.tv_edate) {
				new DatePickerDialog(instance, dateListener1, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateDate(TextView tv) {
		try {
			// Calendar months count from zero, so year Y with monthOfYear 0 and day 5 formats as
			// "Y-01-05".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(cal.getTime()).toString();
			tv.setText(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.layout_sdate:
				showDate(tvSdate);
				break;
			case R.id.layout_edate:
				showDate(tvEdate);
				break;
			case R.id.save:
				// The upload runs off the main thread; its result comes back through handler.
				new Thread(runnable).start();
				break;
			case R.id.layout_education:
				// UserInfo gets "user_edu" and "user_eduid" as its keys; onResume reads "user_edu"
				// and the save reads "user_eduid" from the "user" preferences.
				Intent mIntent = new Intent(instance, UserInfo.class);
				mIntent.putExtra("key", "user_edu");
				mIntent.putExtra("keyid", "user_edu" + "id");
				mIntent.putExtra("title", "教育程度");
				startActivity(mIntent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on first display and on every return, including from UserInfo, so a degree
			// picked there replaces the text shown.
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setValue() {
		SharedPreferences sharedPreferences = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);

		String edu = sharedPreferences.getString("user_edu", "");
		// An empty or absent value keeps whatever label setPreValue put there.
		if (edu != null && !edu.equals("")) {
			tvEducation.setText(edu);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Runs on the main thread, so it may show toasts and finish the activity.
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					// Only codes 1 and 2 are handled; any other code shows nothing and leaves the
					// screen open.
					switch (saveError) {
					case 1:
						SharedPreferences sp = getSharedPreferences("numresume", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// The returned numresume is kept under "purposenumresume" in the
						// "numresume" preferences before the screen closes.
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Runnable runnable = new Runnable() {
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://jobs.example/api/app/index.php" + "?c=saveedu";
				HttpPost httpPost = new HttpPost(url);
				// Login values come from the "loginstate" preferences; a missing value is sent as
				// an empty string, except uid, which defaults to "0".
				SharedPreferences sharedPreferences = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				String safeKey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				nameValuePairs.add(new BasicNameValuePair("safekey", safeKey));
				String desname = sharedPreferences.getString("desname", "");
				nameValuePairs.add(new BasicNameValuePair("desname", desname));
				String username = sharedPreferences.getString("username", "");
				nameValuePairs.add(new BasicNameValuePair("username", username));
				String desword = sharedPreferences.getString("desword", "");
				nameValuePairs.add(new BasicNameValuePair("desword", desword));
				String name = etName.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("name", name));
				String sdate = tvSdate.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("sdate", sdate));
				String edate = tvEdate.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("edate", edate));
				String specialty = etSpecialty.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("specialty", specialty));
				String title = etTitle.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("title", title));

				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				// A degree id picked in UserInfo takes priority; the intent's education extra is
				// used only when no pick was stored, so an edited entry keeps its degree by
				// default.
				String education = sp.getString("user_edu" + "id", "");
				if (education.equals("") && getIntent().getStringExtra("education") != null) {
					education = getIntent().getStringExtra("education");
				}
				nameValuePairs.add(new BasicNameValuePair("education", education));

				String uid = sharedPreferences.getString("uid", "0");
				nameValuePairs.add(new BasicNameValuePair("uid", uid));

				// eid always comes from the intent and is added even when null. id is added only
				// when editing, so a new entry posts no id field.
				String eid = getIntent().getStringExtra("eid");
				nameValuePairs.add(new BasicNameValuePair("eid", eid));

				String id = getIntent().getStringExtra("id");
				if (id != null && !id.equals("")) {
					nameValuePairs.add(new BasicNameValuePair("id", id));
				}

				// Form-encoded as UTF-8, so non-ASCII text in the fields is sent intact.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only HTTP 200 is parsed. Any other status, a missing or non-numeric "error", or
				// any exception sends FAIL.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String doc = EntityUtils.toString(httpResponse.getEntity());
					JSONObject object = new JSONObject(doc);
					saveError = Integer.valueOf(object.getString("error"));
					// numresume is read only for code 1, and before SUCCESS is sent, so handler
					// sees it already set.
					if (saveError == 1) {
						numresume = object.getString("numresume");
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the manager opened in onCreate, then wipes the "user" preferences so the next
			// form starts with no stored degree pick.
			manager.close();
			SharedPreferences userInfo = this.getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userInfo.edit();
			editor.clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
