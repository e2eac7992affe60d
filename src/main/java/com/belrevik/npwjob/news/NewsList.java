/*
 * Shows a paged list of news articles for the category in the nid intent extra, appending one page
 * each time the user pulls to load more. start counts the pages requested. geneItems increments it
 * and starts a worker that posts nid, page and keyword, and the UI-thread handler appends each
 * page to newsList, rebinds the adapter, scrolls to the new page and turns load-more on or off.
 * onRestart resets the list and the page count, and tapping an article opens NewsContent with its
 * id.
 */
package com.belrevik.npwjob.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.view.XListView;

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

public class NewsList extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener {
	private static NewsList instance;
	MyApplication app;
	private NewsListAdapter mAdapter;
	private XListView newsListView;
	/**
	 * Backs mAdapter; the handler appends to it and onRestart clears it.
	 */
	List<NewsListInfo> newsList = new ArrayList<NewsListInfo>();
	private ImageView img_back;
	private TextView tv_title;
	private TextView btn_srot;
	/**
	 * Posts the delayed refresh and load-more work; separate from handler, which receives worker
	 * results.
	 */
	private Handler mHandler;
	/**
	 * Last page number requested. geneItems increments it before each request, so the first page
	 * fetched is 1.
	 */
	private int start = 0;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NONEWS = 2;
	private CustomProgressDialog pro;
	/**
	 * Page size used to scroll to the first item of the latest page.
	 */
	int prarm = 10;
	/**
	 * Set to false by load-more so the handler scrolls to the new page; it is true for the first
	 * load, so no scroll happens then.
	 */
	private boolean refreshing = true;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					if (msg.obj != null)
						newsList.addAll((List<NewsListInfo>) msg.obj);
					newsListView.setAdapter(mAdapter);
					// Fewer than 10 items in total means no further page is expected, so loading
					// more is turned off.
					if (newsList.size() < 10) {
						newsListView.setPullLoadEnable(false);
					} else {
						newsListView.setPullLoadEnable(true);
					}
					if (!refreshing)
						newsListView.setSelection(newsList.size() - prarm);
					newsListView.setOnItemClickListener(instance);
					if (pro.isShowing())
						pro.cancel();
					break;
				case FAIL:
					// A request that threw an exception closes the screen.
					finish();
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing())
						pro.cancel();
					break;
				case NONEWS:
					System.err.println("lala:" + start);
					// start below 2 means the first page brought nothing, so the screen closes
					// with a message naming the category from the name extra; otherwise only
					// loading more is turned off.
					if (start < 2) {
						finish();
						Toast.makeText(
								instance,
								"没有" + getIntent().getStringExtra("name")
										+ "列表", Toast.LENGTH_LONG).show();
					} else {
						newsListView.setPullLoadEnable(false);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			// The adapter is built on newsList before any data arrives, and the handler sets it on
			// the list view.
			mAdapter = new NewsListAdapter(newsList, instance);
			// The request starts before initView, but its result is handled only after onCreate
			// returns, when newsListView exists.
			geneItems();
			initView();
			mHandler = new Handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void initView() {
		try {
			img_back = (ImageView) findViewById(R.id.back);
			img_back.setOnClickListener(instance);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText("职场资讯");
			btn_srot = (TextView) findViewById(R.id.sort);
			btn_srot.setText("分类");
			btn_srot.setOnClickListener(instance);
			newsListView = (XListView) findViewById(R.id.newslist);
			// Pull-to-refresh is off and load-more is on, so onLoadMore is the path for paging.
			newsListView.setPullRefreshEnable(false);
			newsListView.setPullLoadEnable(true);
			// 设置监听器
			newsListView.setXListViewListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts one request for the next page of the nid category. The loop body runs once, and an
	 * exception while starting it ends the loop.
	 */
	private void geneItems() {
		int a = 0;
		while (a != 1) {
			try {
				// ++start advances the shared page counter before the task is built, so each call
				// asks for the next page.
				new Thread(getRunnable(getIntent().getIntExtra("nid", 0), ++start, false)).start();
				a++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * The parameters shadow the fields, so the page and the refresh flag are fixed when the task
	 * is built. Field names and values are encoded with DES2.encode. A 200 reply becomes SUCCESS
	 * with the parsed items, any other status becomes NONEWS, and an exception becomes FAIL, which
	 * closes the screen.
	 */
	private Runnable getRunnable(final int nid, final int start,
			final boolean refreshing) {
		return new Runnable() {

			@Override
			public void run() {
				try {
					// getStringExtra returns null when the intent has no keyword extra.
					String keyword = getIntent().getStringExtra("keyword");
					if (refreshing) {
						// A refresh replaces newsList with a new empty list before the request is
						// sent.
						newsList = new ArrayList<NewsListInfo>();
					}
					HttpClient httpClient = app.getHttpClient();
					String url = "https://www.site.example/api/app/index.php"
							+ "?c=news_list";
					HttpPost httpPost = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(DES2.encode("CHANGEME",
							"nid"), DES2.encode("CHANGEME", String
							.valueOf(nid))));
					params.add(new BasicNameValuePair(DES2.encode("CHANGEME",
							"p"), DES2.encode("CHANGEME", String
							.valueOf(start))));
					params.add(new BasicNameValuePair(DES2.encode("CHANGEME",
							"keyword"), DES2.encode("CHANGEME", keyword)));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, HTTP.UTF_8);
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						String result = EntityUtils.toString(httpEntity);
						JSONArray array = new JSONArray(result);
						List<NewsListInfo> items = new ArrayList<NewsListInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							NewsListInfo listInfo = new NewsListInfo();
							listInfo.setId(obj.optInt("id"));
							listInfo.setName(obj.optString("name"));
							listInfo.setBody(obj.optString("body"));
							listInfo.setDatetime(obj.optString("datetime"));
							listInfo.setTitlepic(obj.optString("titlepic"));
							items.add(listInfo);
						}

						handler.sendMessage(handler.obtainMessage(SUCCESS, items));
					} else {
						handler.sendEmptyMessage(NONEWS);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.err.println(arg2);
		try {
			Intent intent = new Intent(instance, NewsContent.class);
			// Positions are one ahead of newsList indexes, so position 1 opens the first article;
			// position 0 ends in the catch.
			intent.putExtra("id", newsList.get(arg2 - 1).getId());
			startActivity(intent);
		} catch (Exception e) {
			System.err.println("数组下标越界");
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
			case R.id.sort:
				Intent sortIntent = new Intent(instance, JobInfomation.class);
				startActivity(sortIntent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// When the screen comes back from another one, the list and page count reset and page
			// 1 is fetched again.
			newsList.clear();
			start = 0;
			geneItems();
			newsListView.setPullLoadEnable(true);
			newsListView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			newsListView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops both pull indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		try {
			newsListView.stopRefresh();
			newsListView.stopLoadMore();
			newsListView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		try {
			// After a two-second delay, requests page 0 of category 1 with refreshing set, then
			// refreshes the adapter and stops the indicators before the result arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshing = true;
					new Thread(getRunnable(1, 0, refreshing)).start();
					newsListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					newsListView.setVisibility(View.VISIBLE);
					if (newsList != null) {
						System.err.println("start::" + start);
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		try {
			// After two seconds, requests the next page. notifyDataSetChanged here runs before the
			// response, and the handler rebinds the adapter when the page arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.err.println("start::" + start);
					refreshing = false;
					geneItems();
					newsListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					newsListView.setVisibility(View.VISIBLE);
					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
