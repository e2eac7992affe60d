/*
 * Shows the user's collected jobs and lets them open or delete one. onCreate shows a progress
 * dialog and starts `runnable` on a worker thread, which posts login values from "loginstate",
 * parses the JSON "plist" into collectList and reports to `handler` with a message code. The
 * handler runs on the main thread, where it binds CollectPostAdapter, shows the empty-state layout
 * or a toast, and closes the dialog. Tapping a row stores its record id and job id and opens a
 * dialog. Delete runs deleteRunnable, which stores the reply code in `error` before sending
 * DELETE_SUCCESS; a success clears collectList and loads it again.
 */
package com.belrevik.npwjob.collect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;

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

public class CollectPost extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Message codes shared by the worker threads and `handler`; FAIL, NO_LIST and DELETE_SUCCESS
	 * are declared among the fields below.
	 */
	protected static final int SUCCESS = 1;
	private ListView jobListView;
	private TextView nolist_notice;
	private LinearLayout ll_nolist;
	protected static final int FAIL = 0;
	private ImageView img_back;
	private TextView tv_title;
	private String delId;//删除收藏的职位的id
	protected static final int DELETE_SUCCESS = 3;
	private CollectPostAdapter mAdapter;
	protected static final int NO_LIST = 2;
	/**
	 * Appended to by runnable and shown by the adapter; it is cleared only before the reload that
	 * follows a successful delete.
	 */
	List<CollectPostInfo> collectList = new ArrayList<CollectPostInfo>();
	/**
	 * Static reference to the running activity, set in onCreate and used as Context and as
	 * listener.
	 */
	private static CollectPost instance;
	/**
	 * Reply code of the last delete, written by deleteRunnable before DELETE_SUCCESS is sent; 1, 2
	 * and 3 map to the toasts in the handler.
	 */
	private int error;
	private CustomProgressDialog pro;
	private String jobId;
	MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_post);
		try {
			// Must be set before createDialog and initView use it.
			instance = this;
			app = (MyApplication)getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			// Results reach the views only through handler messages, which run on the main thread
			// after onCreate returns, so initView has already run by then.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	private void initView() {
		try{
			img_back = (ImageView)findViewById(R.id.back);
			img_back.setOnClickListener(instance);
			tv_title = (TextView)findViewById(R.id.tv_title);
			tv_title.setText("收藏的职位");
			jobListView = (ListView)findViewById(R.id.joblist);
			ll_nolist = (LinearLayout)findViewById(R.id.ll_nolist);
			nolist_notice = (TextView)findViewById(R.id.nolist_notice);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Back is the only view handled here.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Built on the main thread, so it runs on the main looper; the whole switch is wrapped so that
	 * an exception in a view update is only printed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				// The adapter is built over the filled collectList, and taps are enabled only once
				// rows exist.
				case SUCCESS:
					mAdapter = new CollectPostAdapter(collectList, instance);
					jobListView.setAdapter(mAdapter);
					if(pro.isShowing()){
						pro.cancel();
					}
					jobListView.setOnItemClickListener(instance);
					break;
				// Shows the empty-state layout with its notice text and closes the dialog.
				case NO_LIST:
					ll_nolist.setVisibility(View.VISIBLE);
					nolist_notice.setText("暂无收藏记录");
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case DELETE_SUCCESS:
					// On success the list is cleared before the reload, because runnable appends
					// rows. Codes 2 and 3 only show a toast, and any other code shows nothing.
					switch (error) {
					case 1:
						Toast.makeText(instance, "删除收藏成功", Toast.LENGTH_SHORT).show();
						jobListView.setVisibility(View.GONE);
						jobListView.setAdapter(null);
						collectList.clear();
						new Thread(runnable).start();
						jobListView.setVisibility(View.VISIBLE);
						break;
					case 2:
						Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "参数不正确", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Fetches page 1 with at most 10 collected jobs; unlike the part-time list, no usertype is
	 * sent and a missing uid defaults to "0".
	 */
	Runnable runnable =  new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String URl =app.WebUrl+"?c=favjoblist";
				HttpPost  request = new HttpPost(URl);
				SharedPreferences sp= getSharedPreferences("loginstate", Context.MODE_PRIVATE);
				BasicNameValuePair valuePair = null;
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				valuePair = new BasicNameValuePair("safekey", safekey);
				list.add(valuePair);
				String username = sp.getString("username", "");
				valuePair = new BasicNameValuePair("username", username);
				list.add(valuePair);
				String desName = sp.getString("desname", "");
				valuePair = new BasicNameValuePair("desname", desName);
				list.add(valuePair);
				String desWord = sp.getString("desword", "");
				valuePair = new BasicNameValuePair("desword", desWord);
				list.add(valuePair);
				String p =  1+"";
				valuePair = new BasicNameValuePair("p", p);
				list.add(valuePair);
				String uid = sp.getString("uid", "0");
				valuePair = new BasicNameValuePair("uid", uid);
				list.add(valuePair);
				String pageSize_app =  10+"";
				valuePair = new BasicNameValuePair("pageSize_app", pageSize_app);
				list.add(valuePair);
				request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(json);
					
					// This local shadows the `error` field, so list replies leave the delete
					// result untouched.
					int error = object.optInt("error");
					// Both error 1 and a total below 1 (a missing total reads as 0) send NO_LIST
					// and return early, so SUCCESS is never sent for an empty reply.
					if(error == 1){
						handler.sendEmptyMessage(NO_LIST);
						return;
					}
					int total  = object.optInt("total");
					if(total<1){
						handler.sendEmptyMessage(NO_LIST);
						return ;
					}
					// A missing "plist" makes array null, so the loop throws and the catch sends
					// FAIL.
					JSONArray array = object.optJSONArray("plist");
					CollectPostInfo collectInfo = null;
					for(int i=0;i<array.length();i++){
						JSONObject object2 = array.optJSONObject(i);
						collectInfo = new CollectPostInfo();
						collectInfo.setId(object2.optString("id"));
						collectInfo.setCom_name(object2.optString("com_name"));
						collectInfo.setCom_id(object2.optString("com_id"));
						collectInfo.setJob_name(object2.optString("job_name"));
						collectInfo.setJob_id(object2.optString("job_id"));
						collectInfo.setDateTime(object2.optString("datetime"));
						collectInfo.setProvinceid(object2.optString("provinceid"));
						collectInfo.setCityid(object2.optString("cityid"));
						collectInfo.setThree_cityid(object2.optString("three_cityid"));
						// state is later parsed as an integer by the adapter to choose the status
						// label.
						collectInfo.setState(object2.optString("state"));
						collectList.add(collectInfo);
						
					}
				handler.sendEmptyMessage(SUCCESS);
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog callbacks and deleteRunnable read these fields later. delId is the record to
		// delete and jobId is the job to view.
		delId = collectList.get(position).getId();
		jobId = collectList.get(position).getJob_id();
		dialogShowDel();
	}
	
	/**
	 * Asks the server to delete the collected record delId; a non-200 reply or an exception sends
	 * FAIL.
	 */
	Runnable deleteRunnable =  new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String URl  =app.WebUrl+"?c=delfavjob";
				HttpPost request = new HttpPost(URl);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				BasicNameValuePair valuePair = null;
				SharedPreferences sp = getSharedPreferences("loginstate", Context.MODE_PRIVATE); 
				String safeKey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				valuePair = new BasicNameValuePair("safekey", safeKey);
				list.add(valuePair);
				String desName = sp.getString("desname", "");
				valuePair = new BasicNameValuePair("desname", desName);
				list.add(valuePair);
				String username = sp.getString("username", "");
				valuePair = new BasicNameValuePair("username", username);
				list.add(valuePair);
				String desWord = sp.getString("desword", "");
				valuePair = new BasicNameValuePair("desword", desWord);
				list.add(valuePair);
				// The record id is sent under "ids".
				valuePair = new BasicNameValuePair("ids", delId);
				list.add(valuePair);
				String uid = sp.getString("uid", "0");
				valuePair = new BasicNameValuePair("uid", uid);
				list.add(valuePair);
				request.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(json);
					// Written before the message is sent, so the handler reads this reply's code.
					error = object.optInt("error");
					handler.sendEmptyMessage(DELETE_SUCCESS);
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};
	
	/**
	 * Builds a three-button dialog: view opens PositionContent with jobId only, delete starts
	 * deleteRunnable off the main thread, and cancel only dismisses.
	 */
	private void dialogShowDel(){
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("查看职位", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(instance, PositionContent.class);
				intent.putExtra("id", jobId);
				startActivity(intent);
			}
		});
		
		builder.setNegativeButton("删除职位", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(deleteRunnable).start();
				
			}
		});
			
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		builder.create().show();
		
	}
	

}
