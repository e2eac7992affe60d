/*
 * Shows the news categories as a grid and opens a category's article list on tap. onCreate shows a
 * progress dialog and starts a worker thread that posts for the categories and fills classList
 * before signalling the UI-thread handler. The handler either binds the grid or shows an error,
 * and it closes the dialog in both cases. Tapping a cell passes that category's id and name to
 * NewsList.
 */
package com.belrevik.npwjob.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobInfomation extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static JobInfomation instance;
	MyApplication app;
	List<NewsClassInfo> classList = new ArrayList<NewsClassInfo>();
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private GridView gridView;
	private ImageView back;
	private CustomProgressDialog pro;

	/**
	 * SUCCESS builds the adapter from classList, which the worker filled completely before sending
	 * the message; FAIL only shows a toast and leaves the grid empty.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					gridView.setAdapter(new NewsGridAdapter(classList, instance));
					gridView.setOnItemClickListener(instance);
					// A transparent selector removes the highlight drawn behind a pressed cell.
					gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					if (pro.isShowing())
						pro.cancel();
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请售后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing())
						pro.cancel();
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
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = "https://www.site.example/api/app/index.php" + "?c=news_class";
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The safekey form field is the only parameter of the category request.
				String safekey = DES2.encode("CHANGEME", "CHANGEME");
				params.add(new BasicNameValuePair("safekey", safekey));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					// Each array element becomes one category; elements without an id get 0 from
					// optInt.
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						NewsClassInfo classInfo = new NewsClassInfo();
						classInfo.setId(obj.optInt("id"));
						classInfo.setName(obj.optString("name"));
						// classList is appended on the worker thread and read by the handler only
						// after this loop ends and SUCCESS is posted.
						classList.add(classInfo);
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Any exception, including a JSON parse error, leads to the same toast as a bad
				// status.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobinfomation);
		try {
			app = (MyApplication) getApplication();
			instance = this;
			// The dialog must exist before the thread starts, because both handler cases call
			// pro.isShowing.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();
			new Thread(runnable).start();
			// initView runs after the thread starts but before any message is handled, because the
			// handler runs on this thread only after onCreate returns.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.newstype);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			Intent intent = new Intent(instance, NewsList.class);
			// The position indexes classList directly; NewsList reads the nid and name extras.
			intent.putExtra("nid", classList.get(arg2).getId());
			intent.putExtra("name", classList.get(arg2).getName());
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
