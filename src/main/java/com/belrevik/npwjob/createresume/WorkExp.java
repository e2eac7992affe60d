/*
 * Form for adding or editing one work-experience entry of a resume. onCreate builds the views and,
 * when an "id" extra is present, fills them from the extras. The two date rows open date pickers
 * that share one Calendar and write yyyy-MM-dd text. Save posts the form on a background thread to
 * the savework endpoint, and handler reports the result, storing the returned numresume and
 * closing the screen on success. A DBManager is opened with the activity and closed in onDestroy.
 */
package com.belrevik.npwjob.createresume;

import android.app.DatePickerDialog;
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
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.DES2;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class WorkExp extends BaseActivity implements View.OnClickListener {
	private static WorkExp instance;
	private Button back;
	private TextView tvTitle;
	private TextView name;
	private EditText etName;
	private LinearLayout ll_sdate;
	private TextView sdate;
	private TextView tvSdate;
	private LinearLayout ll_edate;
	private TextView edate;
	private TextView tvEdate;
	private TextView title;
	private EditText etTitle;
	private TextView content;
	private EditText etContent;
	private Button save;
	/**
	 * One Calendar serves both pickers, so each opens on the date last chosen in either; after
	 * picking a start of 2015-03-01 the end picker also starts at 2015-03-01.
	 */
	private Calendar cal = Calendar.getInstance();

	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected String docBody;
	/**
	 * numresume from a successful save response, which handler writes into preferences.
	 */
	protected String numresume;
	private MyApplication app;
	protected String work_id;
	/**
	 * Result code of the last save, set on the worker thread before SUCCESS is sent and read by
	 * handler: 1 saved, 2 failed.
	 */
	protected Integer saveError;
	private DBManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatework);
		
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			initView();
			setPreValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the form only when a non-empty "id" extra marks an existing entry. The sdate and edate
	 * extras are read as seconds since the epoch and turned into java.sql.Date, whose toString
	 * gives yyyy-mm-dd. A missing or non-numeric date throws, and the catch then leaves the later
	 * fields empty.
	 */
	protected void setPreValue() {
		try {
			if (getIntent().getStringExtra("id") == null
					|| getIntent().getStringExtra("id").equals("")) {
				return;
			} else {
				etName.setText(getIntent().getStringExtra("name"));
				// Seconds times 1000 gives milliseconds; an sdate of "86400" becomes 86400000 ms,
				// one day after the epoch.
				tvSdate.setText(new Date(Long.valueOf(getIntent().getStringExtra("sdate"))*1000).toString());
				tvEdate.setText(new Date(Long.valueOf(getIntent().getStringExtra("edate"))*1000).toString());
				etTitle.setText(getIntent().getStringExtra("title"));
				etContent.setText(getIntent().getStringExtra("content"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			back = (Button) findViewById(R.id.back);
			back.setOnClickListener(instance);
			tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText("工作经历");
			name = (TextView) findViewById(R.id.name);
			name.setText("公司名称：");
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
			title = (TextView) findViewById(R.id.title);
			title.setText("担任职位：");
			etTitle = (EditText) findViewById(R.id.et_title);
			content = (TextView) findViewById(R.id.content);
			content.setText("工作内容：");
			etContent = (EditText) findViewById(R.id.et_content);
			save = (Button) findViewById(R.id.save);
			save.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the picked start date into cal and shows it in tvSdate; DatePicker months are 0-based
	 * like Calendar.MONTH, so they pass through unchanged.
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
	 * Chooses the listener by the TextView's id so the result lands in the matching field; any
	 * other view opens nothing.
	 */
	private void showDate(TextView tv) {
		try {
			if (tv.getId() == R.id.tv_sdate)
				new DatePickerDialog(instance, dateListener, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			else if (tv.getId() == R.id.tv_edate)

				new DatePickerDialog(instance, dateListener1, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats cal as yyyy-MM-dd, so picker month 0 prints as 01; this text is what save later
	 * sends as sdate or edate.
	 */
	private void updateDate(TextView tv) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = format.format(cal.getTime()).toString();
			tv.setText(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as dateListener, but the result goes to the end date in tvEdate.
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
			// The save request blocks on HTTP, so it runs on its own thread.
			case R.id.save:
				new Thread(runnable).start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the login values from "loginstate" (uid falls back to "0"), the trimmed form texts and
	 * eid to savework. Dates go as the displayed text, so an entry loaded by setPreValue sends
	 * yyyy-mm-dd rather than the epoch seconds it received.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.index + "?c=savework";
				HttpPost post = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate", 0);
				String uid = sp.getString("uid", "0");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String eid = getIntent().getStringExtra("eid");
				String safekey = DES2.encode("YOUR_SAFEKEY", "YOUR_SAFEKEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				String sdate = tvSdate.getText().toString().trim();
				params.add(new BasicNameValuePair("sdate", sdate));
				String edate = tvEdate.getText().toString().trim();
				params.add(new BasicNameValuePair("edate", edate));
				String name = etName.getText().toString().trim();
				params.add(new BasicNameValuePair("name", name));
				String title = etTitle.getText().toString().trim();
				params.add(new BasicNameValuePair("title", title));
				String content = etContent.getText().toString().trim();
				params.add(new BasicNameValuePair("content", content));
				work_id = getIntent().getStringExtra("id");
				// id is added only when editing an existing entry; a new entry sends no id.
				if (work_id != null && !work_id.equals("")) {
					params.add(new BasicNameValuePair("id", work_id));
				}
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("eid", eid));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String body = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(body);
					// A missing or non-numeric error throws and sends FAIL; numresume is required
					// only when error is 1.
					saveError = Integer.valueOf(json.getString("error"));
					if (saveError == 1) {
						numresume = json.getString("numresume");
					}
					handler.sendEmptyMessage(SUCCESS);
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
	 * FAIL only shows a toast and leaves the form open for another try. On SUCCESS, code 1 stores
	 * numresume under "purposenumresume" in the "numresume" preferences and closes the screen.
	 * Code 2 shows a failure toast. Other codes do nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT)
							.show();
					break;
				case SUCCESS:
					switch (saveError) {
					case 1:
						SharedPreferences sp = getSharedPreferences(
								"numresume", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Closes the DBManager opened in onCreate when the activity ends.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
}
