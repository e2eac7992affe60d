/*
 * Screen for publishing a new micro-recruitment post or, when started with an "id" extra, editing
 * an existing one. onCreate binds the form; with an id it shows a progress dialog and runs
 * getRunnable on a new thread, which fetches the post and sends PRE_SUCCESS so setPreValue fills
 * the form and relabels the button "修改". Tapping the button opens a password dialog, and
 * confirming starts editRunnable or runnable depending on that label. Each worker stores the
 * server's error code in a field before messaging the handler, which reads it on the main thread
 * to pick a toast and decide whether to finish.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class IssueTinyRecruit extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Assigned in onCreate and used as the Context for toasts and dialogs and as the click
	 * listener for every view in this screen.
	 */
	private static IssueTinyRecruit instance;
	MyApplication app;
	private ImageView back;
	private EditText trc_name;
	private EditText trc_require;
	private EditText trc_comname;
	private EditText trc_tel;
	private TextView trc_edate;
	private EditText trc_man;
	private Button issue;
	private Calendar cal = Calendar.getInstance();
	private CustomProgressDialog pro;
	/**
	 * Read from the launching intent in findView; a non-null value is what switches onCreate into
	 * load-for-edit mode.
	 */
	private String editId;
	private int recruitError;//TinyRecruit请求结果标记
	private int modifyError;//Modify请求结果标记
	private String recruitId;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 2;
	protected static final int PERROR = 3;
	protected static final int PRE_SUCCESS = 4;
	protected static final int MODIFY_SUCCESS = 5;
	private Dialog dialog;
	private EditText password;
	/**
	 * Built by getRunnable on a worker thread, then read by setPreValue and by editRunnable for
	 * the post id; edit mode is only selected after setPreValue has run, which only happens once
	 * this object is filled.
	 */
	TinyRecruitInfo trli;
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread; the worker threads only send message codes and leave all view changes to this
	 * method.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case SUCCESS:
					
					// Codes 1 and 4 count as success and close the screen; 2 and 3 keep it open so
					// the user can correct the form and confirm again; any other code shows
					// nothing.
					switch (recruitError) {
					case 1:
						Toast.makeText(instance, "添加成功", Toast.LENGTH_LONG).show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "添加出错，请稍后再试", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "添加成功，等待审核", Toast.LENGTH_LONG).show();
						finish();
						break;

					default:
						break;
					}
					break;
				case NOLIST:
					Toast.makeText(instance, "没有微招聘列表", Toast.LENGTH_LONG).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case PERROR:
					Toast.makeText(instance, "参数出错", Toast.LENGTH_LONG).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case MODIFY_SUCCESS:
					switch (modifyError) {
					case 1:
						Toast.makeText(instance, "修改成功", Toast.LENGTH_LONG).show();
						finish();
						// Also closes the TinyRecruitContent screen through its static instance
						// field after a successful edit.
						TinyRecruitContent.instance.finish();
						break;
					case 2:
						Toast.makeText(instance, "修改出错，请稍后再试", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "修改成功，等待审核", Toast.LENGTH_LONG).show();
						finish();
						TinyRecruitContent.instance.finish();
						break;

					default:
						break;
					}
					break;
				case PRE_SUCCESS:
					setPreValue();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Copies the fetched post into the form and switches the button label to "修改", which onClick
	 * later reads to choose the edit request instead of the add request.
	 */
	protected void setPreValue() {
		trc_name.setText(trli.getTitle());
		// The server's edate is in seconds and java.sql.Date takes milliseconds, so "86400"
		// becomes 86400000 ms, one day after the epoch; toString prints yyyy-mm-dd, the same shape
		// updateDate writes. A blank or non-numeric edate throws and is swallowed by the handler's
		// catch.
		java.sql.Date date = new java.sql.Date(Long.valueOf(trli.getEdate())*1000);
		trc_edate.setText(date.toString());
		trc_comname.setText(trli.getCompanyName());
		trc_tel.setText(trli.getPhone());
		trc_man.setText(trli.getLinkMan());
		trc_require.setText(trli.getRequire());
		issue.setText("修改");
		
	}

	/**
	 * Loads one post by editId with a GET request; error 10 sends NOLIST, 11 sends PERROR, 1 fills
	 * trli and sends PRE_SUCCESS, and other codes send no message. A non-200 status or any
	 * exception sends FAIL.
	 */
	Runnable getRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobportal.example/api/app/index.php" + "?m=once&c=info&id="+ editId ;
				
				Log.i("preurl", url);
				System.out.println("策划二："+url);
				
				HttpGet get = new HttpGet(url);
				HttpResponse response = httpClient.execute(get);
				
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					
					String getString = EntityUtils.toString(entity);
					System.out.println(getString);
					JSONObject getObj =  new JSONObject(getString);
					
					// trli is replaced before the error code is checked, so it holds the id even
					// when the server reports no post.
					trli = new TinyRecruitInfo();
					trli.setId(editId);
					
					// optString returns an empty string when "error" is missing, which makes
					// Integer.valueOf throw and routes to FAIL in the catch.
					int error = Integer.valueOf(getObj.optString("error"))	;
					switch (error) {
					case 10:
						handler.sendEmptyMessage(NOLIST);
						break;
					case 11:
						handler.sendEmptyMessage(PERROR);
						break;
					case 1:
						trli.setCompanyName(getObj.optString("companyname"));
						trli.setTitle(getObj.optString("title"));
						trli.setRequire(getObj.optString("require"));
						trli.setPhone(getObj.optString("phone"));
						trli.setLinkMan(getObj.optString("linkman"));
						trli.setEdate(getObj.optString("edate"));
						handler.sendEmptyMessage(PRE_SUCCESS);
						break;

					default:
						break;
					}
					
				} else {
					handler.sendEmptyMessage(FAIL);
				}
				
				
		   } catch (Exception e) {
			
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
		 }
		}
	};
		
		// 发布微招聘
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// Sends the form as typed, without trimming, as a UTF-8 form-encoded POST to the
				// add action; the reply's id and error code are stored and SUCCESS is sent for the
				// handler to interpret.
				try {
					HttpClient httpClient = app.getHttpClient();
					String url = "https://www.jobportal.example/api/app/index.php" + "?m=once&c=add";
					HttpPost post = new HttpPost(url);
					
					
					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					
					// The same DES2-encoded safekey is computed and sent as a form field by each
					// POST in this screen.
					String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
					nvps.add(new BasicNameValuePair("safekey", safekey));
				
					String title = trc_name.getText().toString();
					nvps.add(new BasicNameValuePair("title", title));
					
					String edate = trc_edate.getText().toString();
					nvps.add(new BasicNameValuePair("edate",edate));
					
					String require = trc_require.getText().toString();
					nvps.add(new BasicNameValuePair("require", require));
						
					String companyName = trc_comname.getText().toString();
					nvps.add(new BasicNameValuePair("companyname", companyName));
				
					String phone = trc_tel.getText().toString();
					nvps.add(new BasicNameValuePair("phone", phone));
					
					String linkman = trc_man.getText().toString();
					nvps.add(new BasicNameValuePair("linkman", linkman));
					
					// password refers to the EditText from the dialog created in onClick; the
					// dialog is cancelled right after this thread starts, but the field still
					// holds the view.
					String password2 = password.getText().toString();
					nvps.add(new BasicNameValuePair("password", password2));
					
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					
					HttpResponse response = httpClient.execute(post);
					
					int statusCode = response.getStatusLine().getStatusCode();
					
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();
						
						String postString = EntityUtils.toString(entity);
						System.out.println(postString);
					    JSONObject postObj = new JSONObject(postString);
					    recruitId = postObj.optString("id");
					    // Written before the message is sent, so the handler sees this value when
					    // it processes SUCCESS.
					    recruitError = Integer.valueOf(postObj.optString("error"));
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
		
		//编辑个人的微招聘
		Runnable editRunnable = new Runnable() {
			
			@Override
			public void run() {
					// Unlike the add request, every field is trimmed here, and the post id comes
					// from trli so the server knows which post to overwrite; the result travels
					// through modifyError and MODIFY_SUCCESS.
					try {
						HttpClient httpClient = app.getHttpClient();
						String url = "https://www.jobportal.example/api/app/index.php" + "?m=once&c=edit";
						HttpPost post = new HttpPost(url);
						
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
					    String password2 = password.getText().toString().trim();
					    nvps.add(new BasicNameValuePair("password", password2));
						
						String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
						nvps.add(new BasicNameValuePair("safekey", safekey));
					
						String title = trc_name.getText().toString().trim();
						nvps.add(new BasicNameValuePair("title", title));
						
						String require = trc_require.getText().toString().trim();
						nvps.add(new BasicNameValuePair("require", require));
							
						String companyName = trc_comname.getText().toString().trim();
						nvps.add(new BasicNameValuePair("companyname", companyName));
					
						String phone = trc_tel.getText().toString().trim();
						nvps.add(new BasicNameValuePair("phone", phone));
						
						String linkman = trc_man.getText().toString().trim();
						nvps.add(new BasicNameValuePair("linkman", linkman));
						
						String edate = trc_edate.getText().toString().trim();
						nvps.add(new BasicNameValuePair("edate", edate));
					
						String id = trli.getId().trim();
						nvps.add(new BasicNameValuePair("id", id));
						
						post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						
						HttpResponse response = httpClient.execute(post);
						
						int statusCode = response.getStatusLine().getStatusCode();
						
						if (statusCode == 200) {
							HttpEntity entity = response.getEntity();
							
							String postString = EntityUtils.toString(entity);
							Log.i("Modify", postString);
						    JSONObject postObj = new JSONObject(postString);
						 
						    modifyError = Integer.valueOf(postObj.optString("error"));
							handler.sendEmptyMessage(MODIFY_SUCCESS);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tinyrecruit_issue);
			// Must be set before findView, which registers instance as the click listener on the
			// back, date and issue views.
			instance = this;
			app = (MyApplication) getApplication();
			// This dialog is created for every launch; in edit mode it is replaced by a fresh one
			// that is actually shown during the load.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			findView();
			// Re-enables every field findView just disabled, so the form is editable in both add
			// and edit mode.
			setEdit();
			//判断是否有传值过来
			if(editId != null){
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("加载中，请稍后!");
				pro.show();
				new Thread(getRunnable).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void findView() {
		try {
			editId = getIntent().getStringExtra("id");
			
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			
			trc_name = (EditText) findViewById(R.id.jobname);
			trc_name.setEnabled(false);
			
			trc_comname = (EditText) findViewById(R.id.companyname);
			trc_comname.setEnabled(false);
			
			trc_man = (EditText) findViewById(R.id.linkman);
			trc_man.setEnabled(false);
			
			trc_tel = (EditText) findViewById(R.id.phone);
			trc_tel.setEnabled(false);
			
			trc_edate = (TextView) findViewById(R.id.edate);
			trc_edate.setOnClickListener(instance);
			trc_edate.setEnabled(false);
			
			trc_require = (EditText) findViewById(R.id.require);
			trc_require.setEnabled(false);
			
			issue = (Button) findViewById(R.id.issue);
			issue.setOnClickListener(instance);
			// The default label selects the add request in onClick until setPreValue changes it.
			issue.setText("发布");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setEdit() {
		try {
			trc_name.setEnabled(true);
			trc_comname.setEnabled(true);
			trc_man.setEnabled(true);
			trc_tel.setEnabled(true);
			trc_edate.setEnabled(true);
			trc_require.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picker opens on the date held in cal, which starts as today and then keeps the last date
	 * chosen.
	 */
	private void showDate(final TextView textView){
		try {
			new DatePickerDialog(instance, getDateSetListener(textView), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private DatePickerDialog.OnDateSetListener getDateSetListener(final TextView textView) {
		
	   DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		
		  @Override
		  public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				// Storing the pick in cal makes the next picker open on it; monthOfYear is
				// zero-based like Calendar.MONTH, so it is passed through unchanged.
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

	@SuppressLint("SimpleDateFormat")
	private void updateDate(TextView textView) {
		try {
			// Formats as yyyy-MM-dd, so month index 0 from the picker is written as "01"; this
			// text is what both requests send as edate.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String date = formatter.format(cal.getTime()).toString();
			textView.setText(date);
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
			case R.id.issue:
				// A new password dialog is built on every tap; its sure and cancel buttons use
				// this activity as listener, so their clicks return to this method by view id.
				View view = View.inflate(instance, R.layout.tiny_password, null);
				dialog = new Dialog(instance, R.style.ResumeDialog);
				password = (EditText) view.findViewById(R.id.password);
				Button sure = (Button) view.findViewById(R.id.sure);
				Button cancel = (Button) view.findViewById(R.id.cancel);
				sure.setOnClickListener(instance);
				cancel.setOnClickListener(instance);
				dialog.setContentView(view);
				dialog.show();						
				break;
			case R.id.edate:
				showDate(trc_edate);
				break;
			case R.id.cancel:
				dialog.cancel();
				break;
			case R.id.sure:
				// The button label is the only mode flag: "修改" is set by setPreValue after a
				// successful load, anything else means add.
				if(issue.getText().toString().equals("修改")){
					new Thread(editRunnable).start();
				}else{
					new Thread(runnable).start();
				}
				dialog.cancel();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
