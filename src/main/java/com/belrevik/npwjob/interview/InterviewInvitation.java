/*
 * Shows the list of interview invitations and lets each one be opened or deleted. onCreate shows a
 * progress dialog and starts runnable on a new thread. runnable posts the stored login fields to
 * the invite endpoint, parses the job_post array into InterviewInfo items and sends them to
 * handler in a message. handler runs on the main thread: it fills ivList and the adapter, or shows
 * the empty notice or a network toast, and closes the dialog. Tapping a row stores its id in ivId
 * and opens a choice dialog. Choosing delete runs delRunnable, which writes the server's code into
 * error before posting DELSUCCESS, and a successful delete reloads the list.
 */
package com.belrevik.npwjob.interview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;
import com.belrevik.npwjob.util.UtilTool;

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

public class InterviewInvitation extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	MyApplication app;
	private LinearLayout ll_notice;
	private TextView title;
	private ImageView back;
	private ListView listView;
	/**
	 * Result code of the last delete request. delRunnable writes it on its worker thread just
	 * before posting DELSUCCESS, and only that handler case reads it.
	 */
	private int error;
	/**
	 * Id of the invitation tapped last. onItemClick sets it before dialogShow, and both the view
	 * and the delete buttons read it later.
	 */
	private String ivId;
	/**
	 * Static reference to the current activity, set first in onCreate. It is then used as the
	 * Context and as the click and item listener.
	 */
	private static InterviewInvitation instance;
	private TextView nolist_notice;
	/**
	 * Backing list for the adapter. It is changed only on the main thread, in handler and
	 * onRestart.
	 */
	List<InterviewInfo> ivList = new ArrayList<InterviewInfo>();
	private CustomProgressDialog pro;
	
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELSUCCESS = 4;
	private  InterviewAdapter mAdpter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_post);
		try {
			// Assigned before createDialog and initView, because both of them use instance.
			instance = this ;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			// The thread starts before initView runs. Its results reach the views only through
			// handler messages, and the main looper cannot process those until onCreate returns,
			// so the views are bound by then.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(instance);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("面试邀请");
		listView = (ListView) findViewById(R.id.joblist);
		ll_notice = (LinearLayout) findViewById(R.id.ll_nolist);
		nolist_notice = (TextView) findViewById(R.id.nolist_notice);
	}

	// 加载面试通知列表
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				// 请求URL
				HttpClient client = app.getHttpClient();
				String url = app.url;
				url += "?m=resume&c=invite";
				HttpPost hPost = new HttpPost(url);

				// 请求的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Credentials come from the loginstate preferences, and missing strings default to
				// empty.
				SharedPreferences preference = getSharedPreferences("loginstate", MODE_PRIVATE);
				// 密钥
				String key = preference.getString("key", "CHANGEME");
				String pa = DES2.encode(key, key);
				params.add(new BasicNameValuePair("safekey", pa));
				// 用户名
				String desname = preference.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				// 用户名
				String uname = preference.getString("username", "");
				params.add(new BasicNameValuePair("username", uname));
				// 密码
				String pwd = preference.getString("desword", "");
				params.add(new BasicNameValuePair("desword", pwd));
				// 企业邀请id
				String uid = preference.getString("uid", "");
				// With no stored uid, the uid extra of the launching Intent is used. If that extra
				// is also absent, the value is null.
				if(TextUtils.isEmpty(uid)){
					uid = getIntent().getStringExtra("uid");
				}
				params.add(new BasicNameValuePair("uid",uid));
				// 用户类型
				String utype = preference.getInt("usertype", 0) + "";
				params.add(new BasicNameValuePair("usertype", utype));
				// memberid always carries the stored uid, even when uid above fell back to the
				// Intent extra.
				utype = preference.getString("uid", "");
				params.add(new BasicNameValuePair("memberid", utype));

				hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(hPost);
				int httpcode = response.getStatusLine().getStatusCode();
				// Any status other than 200 is reported as FAIL without reading the body.
				if (httpcode == 200) {
					// JSON字符串
					HttpEntity entity = response.getEntity();
					String jsonStr = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(jsonStr);
					// 获取对提示信息
					String error = jsonObject.optString("error");
					// An error of -1 means there are no invitations. Any other value, including
					// the empty string optString returns when the key is absent, goes on to parse
					// job_post.
					if (error.equals("-1")) {
						handler.sendEmptyMessage(NOLIST);
					} else {
						// 岗位信息列表
						JSONArray jsonArray = jsonObject.optJSONArray("job_post");
						InterviewInfo info;
						List<InterviewInfo> list = new ArrayList<InterviewInfo>();
						// When job_post is missing, optJSONArray returns null and this call
						// throws, which the catch turns into FAIL.
						int jsonLen = jsonArray.length();
						for (int i = 0; i < jsonLen; i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String id = object.optString("id");
							// 企业名称
							String cname = object.optString("cname");
							// 面试职位
							String position = object.optString("post");
							// 状态
							String state = object.optString("state");
							// 面试时间
							String time = object.optString("interview_time");
							// A timestamp that is empty or the literal text null becomes an empty
							// string. Any other value is formatted by UtilTool.timeStamp2Date as
							// yyyy/MM/dd.
							if (!TextUtils.isEmpty(time) && !time.equals("null")) {
								time = UtilTool.timeStamp2Date(time, "yyyy/MM/dd");
							}else{
								time = "";
							}
							// 申请时间
							String datetime = object.optString("datetime");
							if (!TextUtils.isEmpty(datetime) && !datetime.equals("null")) {
								datetime = UtilTool.timeStamp2Date(datetime,"yyyy/MM/dd");
							}else{
								datetime = "";
							}
							
							info = new InterviewInfo();
							info.setId(id);
							info.setPostTime(time);
							info.setState(state);
							info.setSubTime(datetime);
							info.setPositionName(position);
							info.setCompanyName(cname);
							list.add(info);
						}
						// The new list travels in msg.obj, so ivList itself is only changed on the
						// main thread.
						handler.sendMessage(handler.obtainMessage(SUCCESS, list));
					}

				}else{
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
				if(pro.isShowing()){
					pro.cancel();
				}
				break;
			case DELSUCCESS:
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();
					// On success the adapter is detached and the list is fetched again. The
					// SUCCESS message from that fetch installs a new adapter.
					listView.setVisibility(View.GONE);
					listView.setAdapter(null);
					ivList.clear();
					new Thread(runnable).start();
					listView.setVisibility(View.VISIBLE);
					break;
				// Failure codes leave the list as it is.
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case NOLIST:
				// Shows the empty-state notice and closes the progress dialog, as the other end
				// states do.
				ll_notice.setVisibility(View.VISIBLE);
				nolist_notice.setText("目前您暂未收到面试通知");
				if(pro.isShowing()){
					pro.cancel();
				}
				break;
			case SUCCESS:
				// Replaces the contents of ivList and builds a new adapter each time. The item
				// listener is attached only after data arrives, so taps before the first load do
				// nothing.
				ivList.clear();
				ivList.addAll((List<InterviewInfo>) msg.obj);
				mAdpter = new InterviewAdapter(ivList, instance);
				listView.setAdapter(mAdpter);
				if(pro.isShowing()){
					pro.cancel();
				}
				listView.setOnItemClickListener(instance);
				break;
			}
		}
		
	};

	@Override
	protected void onRestart(){
		super.onRestart();
		try{
			// Fetches the list again whenever the activity comes back, for example after viewing
			// an invitation. No progress dialog is shown for this reload.
			listView.setAdapter(null);
			ivList.clear();
			new Thread(runnable).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes ivList directly, which lines up with the rows because the adapter is
		// built over that same list.
		ivId = ivList.get(position).getId();
		dialogShow();
	}
	
	/**
	 * 是否查看面试通知或删除面试通知对话框弹出
	 */
	private void dialogShow(){
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		// The view button opens InterviewContent with the tapped id in the id extra.
		builder.setPositiveButton("查看邀请", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(instance,InterviewContent.class);
				intent.putExtra("id", ivId);
				startActivity(intent);
			}
		});
		
		builder.setNegativeButton("删除邀请", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Deletion runs off the main thread, and its outcome arrives as DELSUCCESS or
				// FAIL.
				new Thread(delRunnable).start();
			}
		});
		
		builder.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * Posts the delete request for ivId along with the stored credentials and uid.
	 */
	Runnable delRunnable = new Runnable() {
		
		@Override
		public void run() {
			try{
				HttpClient client = app.getHttpClient();
				String url = app.url;
				url +="?m=resume&c=delinvite";
				HttpPost hPost = new HttpPost(url);
				//参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				SharedPreferences preference = getSharedPreferences("loginstate", MODE_PRIVATE);
				// 密钥
				String key = "CHANGEME";
				String pa = DES2.encode(key, key);
				params.add(new BasicNameValuePair("safekey", pa));
				// 用户名
				String desname = preference.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				//用户名
				String uname = preference.getString("username", "");
				params.add(new BasicNameValuePair("username",uname));
				// 密码
				String pwd = preference.getString("desword", "");
				params.add(new BasicNameValuePair("desword",pwd));
				//面试通知id
				params.add(new BasicNameValuePair("id",ivId));
				//用户类型
				String utype = preference.getInt("usertype", 0)+"";
				params.add(new BasicNameValuePair("usertype",utype));
				utype = preference.getString("uid", "");
				params.add(new BasicNameValuePair("uid", utype));
				
				hPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpResponse response = client.execute(hPost);
				int httpcode = response.getStatusLine().getStatusCode();
				if(httpcode == 200){
					//JSON字符串
					HttpEntity entity = response.getEntity();
					String jsonStr = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(jsonStr);
					//获取对提示信息
					error = jsonObject.optInt("error");
					
					// error is assigned before this message is sent, so the handler sees the
					// server's code. optInt yields 0 when error is absent or not numeric, and 0
					// shows no toast.
					handler.sendEmptyMessage(DELSUCCESS);
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			}catch(Exception e){
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
}
