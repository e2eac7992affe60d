/*
 * Shows the user's collected part-time entries and lets them open or delete one. onCreate shows a
 * progress dialog and starts `runnable` on a worker thread, which posts login values from the
 * "loginstate" preferences, parses the JSON "plist" into cPartList and reports back to `handler`
 * with a message code. The handler runs on the main thread, where it binds the adapter, shows the
 * empty-state layout or a toast, and closes the dialog. Tapping a row copies that row's ids into
 * fields and opens a three-button dialog. Delete runs delRunnable, whose reply code goes into the
 * `error` field before DELSUCCESS is sent; a success clears the list and loads it again.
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
import com.belrevik.npwjob.parttime.PartContent;
import com.belrevik.npwjob.parttime.PartTime;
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

public class CollectPart extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Message codes sent from the worker threads to `handler`. DELSUCCESS only means a delete
	 * reply arrived; the outcome is read from `error`.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOLIST = 2;
	protected static final int DELSUCCESS = 3;
	private ListView listView;
	private TextView notice;
	private LinearLayout ll_nolist;
	private ImageView back;
	private TextView title;
	/**
	 * Set by onItemClick from the most recently tapped row, and read later by the dialog buttons
	 * and delRunnable.
	 */
	private String delId;
	private String x,y;
	private CollectPartAdapter mAdapter;
	/**
	 * Filled by runnable on a worker thread and shown by the adapter on the main thread; runnable
	 * only appends, so the list must be cleared before any reload.
	 */
	List<CollectPartInfo> cPartList= new ArrayList<CollectPartInfo>();
	/**
	 * Static reference to the running activity, used as Context and as listener; it is set in
	 * onCreate.
	 */
	private static CollectPart instance;
	/**
	 * Reply code of the last delete, written by delRunnable just before it sends DELSUCCESS. Going
	 * by the toasts, 1 means deleted, 2 means failed and 3 means bad parameters.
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
			// Must be set before createDialog and initView, which both use it.
			instance = this;
			app = (MyApplication)getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			// The thread may finish before initView, but its results only reach the views through
			// handler messages, and those run on the main thread after onCreate returns.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	private void initView() {
		try{
			back = (ImageView)findViewById(R.id.back);
			// The activity is the single click listener, and onClick tells views apart by id.
			back.setOnClickListener(instance);
			title = (TextView)findViewById(R.id.tv_title);
			title.setText("收藏店铺");
			listView = (ListView)findViewById(R.id.joblist);
			ll_nolist = (LinearLayout)findViewById(R.id.ll_nolist);
			notice = (TextView)findViewById(R.id.nolist_notice);
			// The "find" view in the empty-state layout opens the PartTime screen.
			findViewById(R.id.tv_findjob).setOnClickListener(instance);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_findjob:
			Intent intent = new Intent(instance, PartTime.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Created while the activity is built on the main thread, so it belongs to the main looper and
	 * every view update from the worker threads runs through it.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Empty state: ll_nolist becomes visible with the notice text, and listView is left as
			// it was.
			case NOLIST:
				ll_nolist.setVisibility(View.VISIBLE);
				notice.setText("您还没有收藏店铺");
				if(pro.isShowing()){
					pro.cancel();
				}
				break;
			// Sent for a non-200 reply or any exception while loading, and for a non-200 reply to
			// a delete.
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				if(pro.isShowing()){
					pro.cancel();
				}
				break;
			case SUCCESS:
				// The adapter reads cPartList by reference, and the item listener is set only once
				// rows exist.
				mAdapter = new CollectPartAdapter(cPartList, instance);
				listView.setAdapter(mAdapter);
				if(pro.isShowing()){
					pro.cancel();
				}
				listView.setOnItemClickListener(instance);
				break;
			case DELSUCCESS:
				switch (error) {
				// On success the adapter is detached and the list cleared before the reload
				// starts, because runnable appends to cPartList and old rows would otherwise
				// appear twice. The progress dialog is not shown for this reload.
				case 1:
					Toast.makeText(instance, "删除收藏成功", Toast.LENGTH_SHORT).show();
					
					listView.setVisibility(View.GONE);
					listView.setAdapter(null);
					cPartList.clear();
					new Thread(runnable).start();
					listView.setVisibility(View.VISIBLE);
					break;
				// Codes 2 and 3 only show a toast; any other code shows nothing.
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(instance, "参数不正确", Toast.LENGTH_SHORT).show();
					break;
				}
				
				break;
			}
		};
	};

	/**
	 * Fetches the first page (p=1) of at most 10 collected entries (pageSize_app=10).
	 */
	Runnable runnable =  new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String URl=app.WebUrl+"?m=part&c=favpartlist";
				HttpPost request = new HttpPost(URl);
				// Missing login keys are sent as empty strings, and a missing usertype is sent as
				// "0".
				SharedPreferences sp = getSharedPreferences("loginstate",
						Context.MODE_PRIVATE);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				BasicNameValuePair valuePair = null;
				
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
				String p = "1";
				valuePair = new BasicNameValuePair("p", p);
				list.add(valuePair);
				String uid = sp.getString("uid", "");
				valuePair = new BasicNameValuePair("uid", uid);
				list.add(valuePair);
				String usertype = sp.getInt("usertype",0)+"";
				valuePair = new BasicNameValuePair("usertype", usertype);
				list.add(valuePair);
				String pageSize_app = "10";
				valuePair = new BasicNameValuePair("pageSize_app", pageSize_app);
				list.add(valuePair);
				
				// The form is encoded as UTF-8 so that non-ASCII values are sent intact.
				request.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode()==200){
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(json);
					// This local shadows the `error` field, so a list reply never changes the
					// stored delete result.
					int error = object.optInt("error");
					// Both error 1 and a total below 1 lead to the empty state; a missing "total"
					// reads as 0.
					if(error == 1){
						handler.sendEmptyMessage(NOLIST);
					}else{
						int total = object.optInt("total");
						
						if(total<1){
							handler.sendEmptyMessage(NOLIST);
						}else{
							// If "plist" is absent, array is null, array.length() throws, and the
							// catch sends FAIL.
							JSONArray array = object.optJSONArray("plist");
							CollectPartInfo collectPartInfo= null;
							for(int i=0;i<array.length();i++){
								JSONObject object2 = array.optJSONObject(i);
								collectPartInfo = new CollectPartInfo();
								collectPartInfo.setId(object2.optString("id"));
								collectPartInfo.setJob_name(object2.optString("job_name"));
								collectPartInfo.setCom_name(object2.optString("com_name"));
								collectPartInfo.setSalary(object2.optString("salary"));
								collectPartInfo.setSalary_type(object2.optString("salary_type"));
								collectPartInfo.setCtime(object2.optString("ctime"));
								collectPartInfo.setProvince(object2.optString("province"));
								collectPartInfo.setCity(object2.optString("city"));
								collectPartInfo.setThree_city(object2.optString("three_city"));
								// The reply's pr2x and pr2y fields are stored as X and Y, which
								// onItemClick later copies into x and y.
								collectPartInfo.setX(object2.optString("pr2x"));
								collectPartInfo.setY(object2.optString("pr2y"));
								collectPartInfo.setJobid(object2.optString("jobid"));
								cPartList.add(collectPartInfo);
							}
							// SUCCESS is sent only after every row has been added, so the handler
							// builds the adapter over the complete list.
							handler.sendEmptyMessage(SUCCESS);
						}
					}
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
		// The callbacks and delRunnable run later, so the tapped row's values are copied into
		// fields here. delId is the collect record's id, while jobId is the entry passed to the
		// detail screen.
		delId = cPartList.get(position).getId();
		jobId = cPartList.get(position).getJobid();
		x = cPartList.get(position).getX();
		y = cPartList.get(position).getY();
		dialogShow();
	}
	
	
	/**
	 * Builds a three-button dialog: details opens PartContent, delete starts delRunnable, and
	 * cancel only dismisses.
	 */
	private void dialogShow(){
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(instance, PartContent.class);
				// The detail screen receives jobid, not the collect record's id.
				intent.putExtra("id", jobId);
				intent.putExtra("x", y);
				intent.putExtra("y", x);
				startActivity(intent);
			}
		});
		
		builder.setNegativeButton("删除职位", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The network call runs off the main thread and reads the delId that onItemClick
				// set before the dialog opened.
				new Thread(delRunnable).start();
				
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
	
	/**
	 * Asks the server to delete the collected record delId, then hands the reply code to the
	 * handler through the `error` field.
	 */
	Runnable delRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String URl=app.WebUrl+"?m=part&c=delfavpart";
				HttpPost request = new HttpPost(URl);
				SharedPreferences sp = getSharedPreferences("loginstate",
						Context.MODE_PRIVATE);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				BasicNameValuePair valuePair = null;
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
				// Carries the collect record's own id from the tapped row, not its job id.
				valuePair = new BasicNameValuePair("id", delId);
				list.add(valuePair);
				String uid = sp.getString("uid", "");
				valuePair = new BasicNameValuePair("uid", uid);
				list.add(valuePair);
				String usertype = sp.getInt("usertype",0)+"";
				valuePair = new BasicNameValuePair("usertype", usertype);
				list.add(valuePair);
				request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(json);
					// The field is written before the message is sent, so the handler reads this
					// reply's code.
					error = object.optInt("error");
					handler.sendEmptyMessage(DELSUCCESS);
				}else{
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
