/*
 * Shows a form for adding or editing one resume skill, made of a skill name and how long it has
 * been mastered. When the launching intent carries a non-empty "id", the fields are prefilled from
 * its "name" and "longtime" extras. Save starts a worker thread that posts the fields, login
 * values from the "loginstate" preferences and the intent's "eid" and optional "id" to the server.
 * The worker writes saveError and numresume into fields and then messages the main-thread handler,
 * which reads them to show a toast and, on success, store numresume and close the page. onDestroy
 * empties the "user" preferences.
 */
package com.belrevik.npwjob.createresume;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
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

/**
 * 类描述：增加技能页面
 */
public class Skill extends BaseActivity implements View.OnClickListener {
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int PRESUCCESS = 2;
	protected static final int NOTFIND = 3;
	protected static final int PARAMERROR = 4;
	private Button back;
	private TextView name, longtime,tvTitle;
	private EditText etName;
	private EditText etLongTime;
	private Button save;
	protected Integer saveError;                         //是否保存简历成功标志
	protected String numresume;
	private MyApplication app;
	private static Skill instance;
	protected String docBody;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createskill);
		try {
			// instance has to be set before initView runs, because initView registers it as the
			// click listener for both buttons.
			instance=this;
			app=(MyApplication) getApplication();
			initView();
			setPreValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setPreValue() {
		try {
			// A non-empty "id" marks an edit of an existing skill; the runnable makes the same
			// check when deciding whether to send "id".
			if (getIntent().getStringExtra("id")!=null&&!getIntent().getStringExtra("id").equals("")) {
					etName.setText(getIntent().getStringExtra("name"));
					etLongTime.setText(getIntent().getStringExtra("longtime"));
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
			back=(Button) findViewById(R.id.back);
			back.setOnClickListener(instance);
			
			tvTitle=(TextView) findViewById(R.id.tv_title);
			tvTitle.setText("职业技能");
			
			name=(TextView) findViewById(R.id.name);
			name.setText("技能名称：");
			etName=(EditText) findViewById(R.id.et_name);
			
			longtime=(TextView) findViewById(R.id.longtime);
			longtime.setText("掌握时间：");
			etLongTime=(EditText) findViewById(R.id.et_longtime);
			
			save=(Button) findViewById(R.id.save);
			save.setOnClickListener(instance);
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
				
			case R.id.save:
				// The network call runs off the main thread, and each tap starts a new thread, so
				// repeated taps can send several requests.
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
	 * The handler is created with the activity on the main thread, so handleMessage runs there,
	 * where toasts and finish may be called.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					// The worker assigns saveError before it sends SUCCESS; error codes other than
					// 1 and 2 show nothing and leave the page open.
					switch (saveError) {
					case 1:
						//选中当前保存的简历(默认或刷新)
						SharedPreferences sp = getSharedPreferences("numresume",
								MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putString("numresume", numresume);
						edit.commit();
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
	Runnable runnable=new Runnable() {
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = "https://www.recruit.example/api/app/index.php";
				url += "?c=saveskill";
				HttpPost post = new HttpPost(url);
				SharedPreferences sp3 = getSharedPreferences("user",
						MODE_PRIVATE);

				SharedPreferences sp2 = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 添加安全校验
				String safekey = DES2.encode("SAFEKEY_PLACEHOLDER", "SAFEKEY_PLACEHOLDER");
				params.add(new BasicNameValuePair("safekey", safekey));
				
				String desname = sp2.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				
				String username = sp2.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				
				String desword = sp2.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				
				String sName = etName.getText().toString().trim();
				params.add(new BasicNameValuePair("name", sName));
				
				String longTime = etLongTime.getText().toString().trim();
				params.add(new BasicNameValuePair("longtime",
						longTime));
				
				// eid is always sent as it comes from the intent, while "id" is added only when
				// non-empty, so a new skill goes out without an id.
				String eid=getIntent().getStringExtra("eid");
				params.add(new BasicNameValuePair("eid",
						eid));
				
				String skill_id=getIntent().getStringExtra("id");
				if (skill_id!=null&&!skill_id.equals("")) {
					params.add(new BasicNameValuePair("id",
							skill_id));
				}
				
				String uid=sp2.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));
				
				// 设置参数
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpResponse response = client.execute(post);
				int responseStatuCode = response.getStatusLine().getStatusCode();
				// Only HTTP 200 is parsed; any other status, and any exception such as malformed
				// JSON or a non-numeric "error", sends FAIL.
				if (responseStatuCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String strResult = EntityUtils.toString(entity);
					JSONObject jsonResult = new JSONObject(strResult);
					// For example, "error":"1" gives saveError 1, and numresume is then read from
					// the same JSON; "2" leads to the retry toast.
					saveError = Integer.valueOf(jsonResult.getString("error"));
					if (saveError==1) {
						numresume = jsonResult.getString("numresume");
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
			// Wipes the whole "user" preferences file whenever this page is destroyed, whether or
			// not a save succeeded.
			SharedPreferences sp3 = getSharedPreferences("user",
					MODE_PRIVATE);
			Editor edit3 = sp3.edit();
			edit3.clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
