/*
 * Form that adds or edits one training entry of a resume: centre name, start and end dates,
 * direction and content. A non-empty "id" extra prefills the fields from the intent, with dates
 * converted from epoch seconds; otherwise the form starts blank. The date rows open
 * DatePickerDialogs whose listeners write into one shared Calendar and print it as yyyy-MM-dd.
 * Save runs a worker that posts the form and the stored login values to the savetraining endpoint.
 * The handler then acts on saveError: 1 stores numresume in preferences and closes the screen, and
 * 2 shows a failure toast.
 */
package com.belrevik.npwjob.createresume;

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

public class TrainExp extends BaseActivity implements View.OnClickListener {

	private EditText etName;
	private Button save;
	private TextView name;
	private TextView sdate;
	private TextView edate;
	private TextView title;
	private TextView content;
	private TextView tvSdate;
	private TextView tvEdate;
	private Button back;
	private TextView tvTitle;
	private LinearLayout ll_sdate;
	private LinearLayout ll_edate;
	private EditText etTitle;
	private EditText etContent;
	private Intent intent;
	/**
	 * Shared by both date pickers: each opens on the last date chosen in either one, so after a
	 * start date is picked the end picker opens on that same day.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private DBManager manager;
	private static TrainExp instance;
	private MyApplication app;
	// 定义FAIL，SUCCESS常量
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	/**
	 * Written by the worker thread before it sends SUCCESS and read by the handler; numresume is
	 * set only when saveError is 1.
	 */
	protected String numresume;
	protected Integer saveError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatework);

		try {
			// 给变量赋值
			instance = this;

			app = (MyApplication) getApplication();

			manager = new DBManager(instance);

			initView();

			// Kept in a field because the save runnable reads "id" and "eid" from it.
			intent = getIntent();

			// Must follow initView, because it writes into the views that initView looks up.
			setPreValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the form only when "id" is present and non-empty, the same test the save runnable uses
	 * to decide whether to send an id.
	 */
	private void setPreValue() {
		try {
			// 如果是修改简历的话，则在原来的基础上进行编辑
			if (!(getIntent().getStringExtra("id") == null || getIntent()
					.getStringExtra("id").equals(""))) {

				etName.setText(getIntent().getStringExtra("name"));
				String sdate_time = getIntent().getStringExtra("sdate");
				String edate_time = getIntent().getStringExtra("edate");

				// The extras hold epoch seconds; for example "86400" becomes 86,400,000 ms.
				// java.sql.Date.toString prints yyyy-MM-dd, the same format updateDate writes. A
				// missing or non-numeric value makes Long.valueOf throw, and then the end date,
				// title and content are left unset.
				tvSdate.setText(new java.sql.Date(Long.valueOf(sdate_time)
						* 1000L).toString());
				tvEdate.setText(new java.sql.Date(Long.valueOf(edate_time)
						* 1000L).toString());

				etTitle.setText(getIntent().getStringExtra("title"));
				etContent.setText(getIntent().getStringExtra("content"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		try {
			// 标题部分
			back = (Button) findViewById(R.id.back);
			back.setOnClickListener(instance);

			tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText("培训经历");

			name = (TextView) findViewById(R.id.name);
			name.setText("培训中心：");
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
			title.setText("培训方向：");
			etTitle = (EditText) findViewById(R.id.et_title);

			content = (TextView) findViewById(R.id.content);
			content.setText("培训内容：");
			etContent = (EditText) findViewById(R.id.et_content);
			save = (Button) findViewById(R.id.save);
			save.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置日期
	private void showDate(TextView tv) {
		try {
			// The target TextView selects the listener: dateListener writes the start date and
			// dateListener1 writes the end date.
			if (tv.getId() == R.id.tv_sdate) {
				new DatePickerDialog(instance, dateListener, cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
						.show();
			} else if (tv.getId() == R.id.tv_edate) {
				new DatePickerDialog(instance, dateListener1,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 监听时间改变事件
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try{
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate(tvSdate);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same as dateListener, except that the result goes to tvEdate.
	 */
	private DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try{
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate(tvEdate);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Formats the whole shared Calendar, so it must be called after the listener has set year,
	 * month and day. The time of day is kept in cal but dropped by the pattern.
	 */
	private void updateDate(TextView tv) {
		try {
			String myformat = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(myformat);
			String infoString = sdf.format(cal.getTime()).toString();
			tv.setText(infoString);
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
				// Fields are sent as typed; whether the save succeeds depends on the error code in
				// the response.
				new Thread(runnable).start();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// 当收到上传的消息是
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT)
							.show();
					break;
				case SUCCESS:
					// saveError is unboxed here; it has been set before SUCCESS is sent. Values
					// other than 1 and 2 do nothing, and the form stays open.
					switch (saveError) {
					case 1:
						// Stores the returned numresume under "purposenumresume" in the
						// "numresume" preferences before the screen closes.
						SharedPreferences sp = getSharedPreferences("numresume", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String httpUrl = app.appDir + "?c=savetraining";
				HttpPost post = new HttpPost(httpUrl);
				SharedPreferences sp = getSharedPreferences("loginstate", 0);
				
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				pairs.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				pairs.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				pairs.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				pairs.add(new BasicNameValuePair("desword", desword));
				String sdate = tvSdate.getText().toString().trim();
				pairs.add(new BasicNameValuePair("sdate", sdate));
				String edate = tvEdate.getText().toString().trim();
				pairs.add(new BasicNameValuePair("edate", edate));
				String name = etName.getText().toString().trim();
				pairs.add(new BasicNameValuePair("name", name));
				String title = etTitle.getText().toString().trim();
				pairs.add(new BasicNameValuePair("title", title));
				String content = etContent.getText().toString().trim();
				pairs.add(new BasicNameValuePair("content", content));
				// The id is sent only when editing, under the same condition setPreValue uses to
				// prefill the form.
				if (!(intent.getStringExtra("id") == null || intent
						.getStringExtra("id").equals(""))) {
					String id = intent.getStringExtra("id");
					pairs.add(new BasicNameValuePair("id", id));
				}
				// uid defaults to "0" here, while SkillList's delete defaults it to an empty
				// string.
				String uid = sp.getString("uid", "0");
				pairs.add(new BasicNameValuePair("uid", uid));
				String eid = intent.getStringExtra("eid");
				pairs.add(new BasicNameValuePair("eid", eid));

				post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(json);
					// getString throws JSONException if "error" is missing, or if "numresume" is
					// missing when error is 1. In either case the catch sends FAIL instead of
					// SUCCESS.
					saveError = Integer.valueOf(object.getString("error"));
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
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases the DBManager opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
