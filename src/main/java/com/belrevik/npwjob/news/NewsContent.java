/*
 * Shows one news article fetched by the int id in the launching intent. onCreate shows a progress
 * dialog and starts runnable, which stores the article's text fields in this activity and sends
 * SUCCESS, NONEWS or FAIL. handler runs on the main thread, calls setValue only for SUCCESS,
 * toasts otherwise, and closes the dialog.
 */
package com.belrevik.npwjob.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.sql.Date;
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
import org.json.JSONObject;

/**
 * 资讯详情
 */
public class NewsContent extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate before initView. It is used as the Context for toasts and as the back
	 * button's listener.
	 */
	private static NewsContent instance;
	MyApplication app;
	private ImageView img_back;
	private TextView tv_title, news_title, news_source, news_time;
	private WebView news_body;
	private CustomProgressDialog pro;
	/**
	 * Written by the worker thread before it sends SUCCESS and read by setValue on the main
	 * thread; null until then.
	 */
	private String title, author, source, datetime, content;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NONEWS = 2;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					setValue();
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					break;
				case NONEWS:
					Toast.makeText(instance, "该资讯不存在", Toast.LENGTH_LONG)
							.show();
					break;
				}
				// Runs for every message code, so the loading dialog closes on success and on each
				// failure.
				if (pro.isShowing())
					pro.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			initView();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("资讯详情");
		news_title = (TextView) findViewById(R.id.news_title);
		news_source = (TextView) findViewById(R.id.news_source);
		news_time = (TextView) findViewById(R.id.news_time);
		news_body = (WebView) findViewById(R.id.news_body);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = app.url + "?c=news_show";
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String safekey = DES2.encode("CHANGEME", "CHANGEME");
				params.add(new BasicNameValuePair("safekey", safekey));
				// A missing extra gives 0, which is still sent as "0".
				int id = getIntent().getIntExtra("id", 0);
				params.add(new BasicNameValuePair("id", String.valueOf(id)));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					JSONObject object = new JSONObject(result);
					// Only error 1 counts as found. Any other value, including a missing field
					// read as 0, sends NONEWS.
					if (object.optInt("error") == 1) {
						JSONObject info = object.getJSONObject("info");
						title = info.optString("title");
						author = info.optString("author");
						source = info.optString("source");
						datetime = info.optString("datetime");
						content = info.optString("content");
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(NONEWS);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	protected void setValue() {
		try {
			news_title.setText(title);
			// optString gives "" for missing keys, and trim drops the two spaces when one part is
			// empty. For example, source "Daily" with an empty author shows "Daily".
			news_source.setText((source + "  " + author).trim());
			// An empty datetime leaves the time view unchanged. Otherwise the seconds are
			// multiplied by 1000, and java.sql.Date prints the yyyy-mm-dd part.
			if (!datetime.equals("")) {
				news_time.setText(new Date(Long.valueOf(datetime) * 1000)
						.toString());
			}
			// The article body is HTML, rendered in the WebView with no base URL.
			news_body.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
