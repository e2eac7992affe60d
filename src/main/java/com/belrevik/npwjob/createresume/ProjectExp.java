/*
 * Collects one project-experience entry (name, start and end dates, position, content) and posts
 * it to the server's saveproject action. It either creates a new entry or, when the launching
 * intent carries a non-empty id, edits that entry. onCreate inflates the form, makes this activity
 * the click listener and pre-fills the fields from intent extras. The two date rows open pickers
 * that share one Calendar and write yyyy-MM-dd text. Save starts a background thread that builds
 * the form from login preferences and the widgets. The thread reports to a main-thread Handler,
 * which stores the returned numresume and closes the screen on success.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @describe 添加项目经验
 * 
 * 
 */
public class ProjectExp extends BaseActivity implements View.OnClickListener
{
	/**
	 * Read from the intent's id extra inside the save thread; when non-empty it is sent as the id
	 * parameter, so the server treats the post as an update of that entry.
	 */
	protected String	project_id;
	protected String	docBody;		// 文件内容
	/**
	 * Set by the save thread only when the server answers error 1; the handler then writes it to
	 * the numresume preferences.
	 */
	protected String	numresume;		// 对应id
	/**
	 * Parsed from the response's error field on the worker thread and read by the handler once
	 * SUCCESS arrives; values other than 1 or 2 match no case in the handler's switch, so no toast
	 * is shown.
	 */
	protected Integer	saveError;		// 1-插入成功；2-插入失败
	/**
	 * Message codes: SUCCESS means an HTTP 200 reply whose body was parsed, FAIL covers a non-200
	 * status and any exception in the save thread.
	 */
	protected static final int	SUCCESS	= 1;
	protected static final int	FAIL	= 0;

	/**
	 * Created on the main thread when the activity object is built, so handleMessage runs on the
	 * UI thread, where the toasts, the preference write and finish() must happen.
	 */
	private Handler		handler	= new Handler()
								{
									public void handleMessage(Message msg)
									{
										try
										{
											switch (msg.what)
											{
											case FAIL:// 网络异常
												Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();

												break;
											case SUCCESS:
												switch (saveError)
												{
												case 1:// 插入成功
													// Stores the server's numresume under
													// purposenumresume in the numresume preferences file
													// before the screen closes, so other screens can
													// read it later.
													SharedPreferences sp = getSharedPreferences("numresume", MODE_PRIVATE);
													SharedPreferences.Editor editor = sp.edit();
													editor.putString("purposenumresume", numresume);
													editor.commit();
													Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
													finish();
													break;
												case 2:// 插入失败
													Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
													break;
												}
												break;
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									};
								};

	/**
	 * Static reference set in onCreate; used as the Context for toasts and dialogs and as the
	 * click listener for the buttons and date rows.
	 */
	private static ProjectExp	instance;
	private MyApplication		app;
	private DBManager			manager;
	private Button				back;
	private TextView			tvTitle, name, sdate, edate, title, content;
	private TextView			tvSdate, tvEdate;
	private EditText			etName, etTitle, etContent;
	private LinearLayout		ll_sdate, ll_edate;
	private Button				save;

	/**
	 * Shared by both date pickers: each picker opens at the last date chosen in either field, and
	 * each listener overwrites it before formatting.
	 */
	private Calendar			cal	= Calendar.getInstance();
	/**
	 * Start-date listener: copies the picked year, zero-based month and day into cal, then writes
	 * the formatted date into tvSdate.
	 */
	private DatePickerDialog.OnDateSetListener	dateListener	= new DatePickerDialog.OnDateSetListener()
																{
																	public void onDateSet(DatePicker v, int y, int m, int d)
																	{
																		try{
																		cal.set(Calendar.YEAR, y);
																		cal.set(Calendar.MONTH, m);
																		cal.set(Calendar.DAY_OF_MONTH, d);
																		updateDate(tvSdate);
																		}
																	catch(Exception e)
																	{
																		e.printStackTrace();
																	}
																	}
																};

	/**
	 * End-date listener; works like dateListener but writes into tvEdate.
	 */
	private DatePickerDialog.OnDateSetListener	dateListener1	= new DatePickerDialog.OnDateSetListener()
																{
																	public void onDateSet(DatePicker v, int y, int m, int d)
																	{
																		try{
																		cal.set(Calendar.YEAR, y);
																		cal.set(Calendar.MONTH, m);
																		cal.set(Calendar.DAY_OF_MONTH, d);
																		updateDate(tvEdate);
																		}
																		catch(Exception e)
																		{
																			e.printStackTrace();
																		}
																	}
																};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up widgets, and setPreValue runs after
		// initView because it writes into those widgets.
		setContentView(R.layout.creatework);
		try{
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			initView();
			setPreValue();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * 功能：如果是修改项目经验 从上一个 Activity传过来要修改的内容的id
	 */

	protected void setPreValue()
	{
		try{
		// 修改操作
		if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals(""))
		{
			// Edit mode: the sdate and edate extras are Unix seconds, so they are multiplied by
			// 1000 for java.sql.Date, whose toString gives yyyy-mm-dd in the device time zone. For
			// example, 86400 becomes 86400000 ms, one day past the epoch. A missing or non-numeric
			// value throws NumberFormatException, which leaves the later fields unset.
			etName.setText(getIntent().getStringExtra("name"));
			tvSdate
					.setText(new Date(Long.valueOf(getIntent().getStringExtra("sdate")) * 1000).toString());
			tvEdate
					.setText(new Date(Long.valueOf(getIntent().getStringExtra("edate")) * 1000).toString());
			etTitle.setText(getIntent().getStringExtra("title"));
			etContent.setText(getIntent().getStringExtra("content"));
		}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every widget in the creatework layout and sets the row labels. It registers this
	 * activity as click listener for back, the two date rows and save, which onClick dispatches on
	 * by id.
	 */
	private void initView()
	{
		try{
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(instance);

		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText("项目经验");

		name = (TextView) this.findViewById(R.id.name);
		name.setText("项目名称：");
		etName = (EditText) this.findViewById(R.id.et_name);

		ll_sdate = (LinearLayout) this.findViewById(R.id.layout_sdate);
		ll_sdate.setOnClickListener(instance);
		sdate = (TextView) this.findViewById(R.id.sdate);
		sdate.setText("开始时间：");
		tvSdate = (TextView) this.findViewById(R.id.tv_sdate);

		ll_edate = (LinearLayout) this.findViewById(R.id.layout_edate);
		ll_edate.setOnClickListener(instance);
		edate = (TextView) this.findViewById(R.id.edate);
		edate.setText("结束时间：");
		tvEdate = (TextView) this.findViewById(R.id.tv_edate);

		title = (TextView) this.findViewById(R.id.title);
		title.setText("担任职位：");
		etTitle = (EditText) this.findViewById(R.id.et_title);

		content = (TextView) this.findViewById(R.id.content);
		content.setText("项目内容：");
		etContent = (EditText) this.findViewById(R.id.et_content);

		save = (Button) this.findViewById(R.id.save);
		save.setOnClickListener(instance);		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the listener by the text view's id so the picked date lands in the matching field;
	 * any other id opens no dialog.
	 */
	private void showDate(TextView tv)
	{
		try{
		if (tv.getId() == R.id.tv_sdate)
		{
			new DatePickerDialog(instance, dateListener, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
		}
		else if (tv.getId() == R.id.tv_edate)
		{
			new DatePickerDialog(instance, dateListener1, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 功能：更新日期
	 * 
	 * @param tv
	 */

	private void updateDate(TextView tv)
	{
		try{
		// MM prints the zero-based Calendar month as one-based; this yyyy-MM-dd text is what the
		// save thread later sends as sdate or edate.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String dStr = fmt.format(cal.getTime()).toString();
		tv.setText(dStr);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onClick(View v)
	{
		try{
		switch (v.getId())
		{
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
			// The network call cannot run on the main thread, so saving runs on a new thread; each
			// tap starts another one, and results come back through handler.
			new Thread(runnable).start();
			break;
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 线程处理 功能：保存项目经验到服务器
	 */
	Runnable	runnable	= new Runnable()
							{
								// Builds the form body from safekey, desname, username and desword
								// out of the loginstate preferences, the five trimmed field
								// values, id only when editing, and eid from the intent. It then
								// posts the body with the application's shared HttpClient.
								public void run()
								{
									try
									{

										String APIURL = "https://www.recruit.example";
										APIURL += "/api/app/index.php";
										String saveUrl = APIURL + "?c=saveproject";
										HttpPost httppost = new HttpPost(saveUrl);

										List<NameValuePair> params = new ArrayList<NameValuePair>();
										String eid = getIntent().getStringExtra("eid");

										SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
										// 添加基本的数据
										String secs = DES2.encode("KEY_HERE", "KEY_HERE");
										params.add(new BasicNameValuePair("safekey", secs));
										String desname = sp.getString("desname", "");
										params.add(new BasicNameValuePair("desname", desname));
										String username = sp.getString("username", "");
										params.add(new BasicNameValuePair("username", username));
										String desword = sp.getString("desword", "");
										params.add(new BasicNameValuePair("desword", desword));

										// 从界面上获取的数据
										String sdate = tvSdate.getText().toString().trim();
										params.add(new BasicNameValuePair("sdate", sdate));
										String edate = tvEdate
												.getText()
												.toString()
												.trim();
										params.add(new BasicNameValuePair("edate", edate));
										String name = etName.getText().toString().trim();
										params.add(new BasicNameValuePair("name", name));
										String title = etTitle.getText().toString().trim();
										params.add(new BasicNameValuePair("title", title));
										String content = etContent
												.getText()
												.toString()
												.trim();
										params.add(new BasicNameValuePair("content", content));
										// A missing or empty id leaves the parameter out, so the
										// request creates a new entry instead of updating one.
										project_id = getIntent().getStringExtra("id");
										if (project_id != null && !project_id.equals(""))
										{
											params.add(new BasicNameValuePair("id", project_id));
										}

										params.add(new BasicNameValuePair("eid", eid));
										HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
										httppost.setEntity(entity);
										HttpClient hc = app.getHttpClient();
										HttpResponse hr = hc.execute(httppost);
										// Only HTTP 200 is parsed; the body must be a JSON object
										// whose error field holds a number string, otherwise the
										// exception path sends FAIL.
										if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
										{
											HttpEntity entityA = hr.getEntity();
											String body = EntityUtils.toString(entityA);
											JSONObject jsonobject = new JSONObject(body);
											saveError = Integer.valueOf(jsonobject.getString("error"));
											// numresume is read only on error 1; on error 2 it
											// keeps whatever value it had before.
											if (saveError == 1)
											{
												numresume = jsonobject.getString("numresume");
											}
											handler.sendEmptyMessage(SUCCESS);
										}
										else
										{
											handler.sendEmptyMessage(FAIL);
										}
									}
									catch (Exception e)
									{
										// Any failure, including network, JSON or number-parsing
										// errors, is shown to the user as the network-error toast.
										handler.sendEmptyMessage(FAIL);
										e.printStackTrace();
									}
									return;
								}
							};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try{
		// Releases the DBManager created in onCreate.
		manager.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
