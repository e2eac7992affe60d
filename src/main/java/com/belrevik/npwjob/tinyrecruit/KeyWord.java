/*
 * Live keyword search over micro-recruitment posts. Each text change increments searchSeq and, for
 * non-empty text, starts runnable on a new thread, which posts the keyword as the title, parses
 * the matching posts and sends a message tagged with the sequence number it captured. The handler
 * drops any message whose tag no longer equals searchSeq, so only the newest search updates the
 * shared tinyList. Tapping a row opens TinyRecruitContent with that post's id and edate; the
 * DBManager opened in onCreate is handed to each adapter and closed in onDestroy.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.DES2;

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

public class KeyWord extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener{
	
	private static KeyWord instance;
	EditText keyword;
	private ListView searchList;
	private RecruitListAdapter adapter;
	MyApplication app;
	List<TinyRecruitInfo> tinyList = new ArrayList<TinyRecruitInfo>();
	protected static final String TAG = "KeyWord";
	private ImageView back;
	private ImageView cancel;
	protected static final int NO_JOB = 0;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NOLIST = 3;
	private DBManager manager;
	/**
	 * Incremented on the main thread and read by search threads, so it is volatile to make each
	 * thread see the current count.
	 */
	private volatile int searchSeq;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				// Drops stale replies: typing "a" then "b" starts searches tagged 1 and 2; if the
				// reply tagged 1 arrives after searchSeq became 2, it is ignored.
				if (msg.arg1 != searchSeq) {
					return;
				}
				// A new adapter is bound to the shared tinyList on every accepted message, and row
				// clicks are routed back to this activity.
				adapter = new RecruitListAdapter(tinyList, instance, manager);
				searchList.setAdapter(adapter);
				searchList.setOnItemClickListener(instance);
				switch (msg.what) {
				case NO_JOB:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					
					Toast.makeText(instance, "很抱歉，没有找到满足条件的职位", Toast.LENGTH_LONG).show();
					break;
					
				case SUCCESS:
					tinyList.clear();
					// The worker builds its own list and only hands it over in the message, so
					// tinyList, which the adapter displays, is changed only on the main thread.
					tinyList.addAll((List<TinyRecruitInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case FAIL:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
					break;
				case NOLIST:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "没有微招聘列表", Toast.LENGTH_LONG).show();
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Captured once at the start; if the text changes during the request, this tag goes
			// stale and the handler discards the result.
			final int seq = searchSeq;
			try {
				
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.jobportal.example/api/app/index.php" + "?m=once&c=UserMicroTitle";
				
				HttpPost post = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				nvps.add(new BasicNameValuePair("safekey", safekey));
				
				String keywordString = keyword.getText().toString();
				nvps.add(new BasicNameValuePair("title", keywordString));
				
				post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				
				HttpResponse response = httpClient.execute(post);
				
				int statusCode = response.getStatusLine().getStatusCode();
				
				
				if (statusCode == 200) {

					HttpEntity entity = response.getEntity();
					String entityString = EntityUtils.toString(entity);
					
					JSONObject arrayObj = new JSONObject(entityString);
					
					// Error 1 carries results, 2 means no match, 3 means no list at all; other
					// codes send no message, and a missing code throws and sends FAIL.
					int error = Integer.valueOf(arrayObj.optString("error")); 
					
					switch (error) {
					case 1:
						
						// Posts sit in the "list" array of the first element of the top-level
						// "list"; if either is absent the null access throws and the catch sends
						// FAIL.
						JSONArray array = arrayObj.optJSONArray("list");
						JSONObject job = array.optJSONObject(0);
						
						JSONArray accountList = job.optJSONArray("list");
						List<TinyRecruitInfo> results = new ArrayList<TinyRecruitInfo>();
						for (int i = 0; i < accountList.length() ; i++) {
							JSONObject accountObject = accountList.optJSONObject(i);
							TinyRecruitInfo trci = new TinyRecruitInfo();
							trci.setId(accountObject.optString("id"));
							trci.setCompanyName(accountObject.optString("companyname"));
							trci.setTitle(accountObject.optString("title"));
							trci.setPhone(accountObject.optString("phone"));
							trci.setLinkMan(accountObject.optString("linkman"));
							trci.setRequire(accountObject.optString("require"));
							trci.setEdate(accountObject.optString("edate"));
							results.add(trci);
						}
						handler.obtainMessage(SUCCESS, seq, 0, results).sendToTarget();
						break;
						
					case 3:
						
						handler.obtainMessage(NOLIST, seq, 0).sendToTarget();
						break;
						
					case 2:
						
						handler.obtainMessage(NO_JOB, seq, 0).sendToTarget();
						break;

					default:
						break;
					}
					
				} else {
					handler.obtainMessage(FAIL, seq, 0).sendToTarget();
				}
				
				
			} catch (Exception e) {
				handler.obtainMessage(FAIL, seq, 0).sendToTarget();
				e.printStackTrace();
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.keyword);
			instance = this;
			manager = new DBManager(instance);
			app = (MyApplication) getApplication();
			findView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void findView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			
			cancel = (ImageView) findViewById(R.id.cancel);
			cancel.setOnClickListener(instance);
			
			keyword = (EditText) findViewById(R.id.keywords);
			keyword.addTextChangedListener(instance);
			
			searchList = (ListView) findViewById(R.id.searchlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// Incremented before the length check so that clearing the text also invalidates any
			// search still in flight.
			searchSeq++;
			if(keyword.getText().toString().length() > 0){
				cancel.setVisibility(View.VISIBLE);
				tinyList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new Thread(runnable).start();
				System.out.println(keyword.getText().toString());
			}else{
				cancel.setVisibility(View.GONE);
				tinyList.clear();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(instance, TinyRecruitContent.class);
			// position indexes tinyList directly because it is the list the current adapter
			// displays.
			intent.putExtra("id", tinyList.get(position).getId());
			intent.putExtra("edate", tinyList.get(position).getEdate());
			startActivity(intent);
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
			case R.id.cancel:
				cancel.setVisibility(View.GONE);
				// Setting the text to null fires afterTextChanged with empty text, which bumps
				// searchSeq and discards pending replies.
				keyword.setText(null);
				tinyList.clear();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
