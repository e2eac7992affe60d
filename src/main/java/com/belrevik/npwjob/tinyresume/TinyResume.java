/*
 * Shows a paged list of short resumes loaded from the server. onCreate wires the views, shows a
 * progress dialog and calls geneItems. geneItems starts a worker thread that requests page number
 * start, turns the JSON reply into TinyResumListItem objects and sends the handler a SUCCESS, FAIL
 * or NOLIST message. The handler runs on the main thread: it appends each page to tinyList, builds
 * a new adapter over that list and closes the dialog. start is the shared page counter that
 * geneItems increments and onRestart resets, while onPause empties tinyList so returning to the
 * screen reloads from page 1.
 */
package com.belrevik.npwjob.tinyresume;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.PhpYunUtil;
import com.belrevik.npwjob.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TinyResume extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener {
	protected static final String TAG = "TinyResume";
	/**
	 * Message codes from the worker thread to handler; only SUCCESS carries data, the parsed item
	 * list in msg.obj.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NOLIST = 3;
	private CustomProgressDialog pro;
	private ImageView back, personal;
	private EditText keyWord;
	private Button issue;
	private XListView listView;
	/**
	 * Set in onCreate and used as the Context and as the click, item and scroll listener for every
	 * view.
	 */
	private static TinyResume instance;
	/**
	 * Holds the items of every loaded page; each adapter is built over this same list, so
	 * appending to it and notifying the adapter updates the rows.
	 */
	List<TinyResumListItem> tinyList = new ArrayList<TinyResumListItem>();
	private Handler mHandler;
	/**
	 * Last page requested; geneItems increments it before use, so the first request after onCreate
	 * or onRestart asks for page 1.
	 */
	private int start = 0;
	private TextView title;
	private DBManager manager;
	MyApplication app;
	/**
	 * Sent as pagesize_input, and also used to find the first row of the newest page when
	 * scrolling after load-more.
	 */
	int pageSize = 10;
	/**
	 * True for the first load and for pull refresh; load-more sets it false so the handler scrolls
	 * to the newly added rows.
	 */
	private boolean isRefresh = true;
	private ResumeListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tinyresume);
		try {
			app = (MyApplication) getApplication();
			// instance has to be set before createDialog and findView, since both pass it along.
			instance = this;
			manager = new DBManager(instance);
			mHandler = new Handler();

			// 加载数据显示进度
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			// The dialog stays up until the handler receives one of the three result messages.
			pro.show();

			findView();
			geneItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "resumeTinyResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pairs with onRestart, which resets start and reloads from page 1 into the emptied
			// list.
			tinyList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			tinyList.clear();
			listView.setAdapter(mAdapter);
			// With start at 0, the next geneItems call asks for page 1 again.
			start = 0;
			Log.i(TAG, "restartTinyResume");
			geneItems();
			listView.setPullLoadEnable(true);

			// Visibility is toggled around notifyDataSetChanged so the list redraws with the
			// emptied data before the new page arrives.
			listView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loop body runs once: it starts one worker for page ++start and ends when i reaches 1, or
	 * leaves early if starting the thread throws. For example, start 2 becomes 3 and page 3 is
	 * requested.
	 */
	private void geneItems() {
		int i = 0;
		while (i != 1) {
			try {
				new Thread(getRunnable(0, ++start, false)).start();
				i++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	private void findView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);

			personal = (ImageView) findViewById(R.id.personal);
			personal.setOnClickListener(instance);

			keyWord = (EditText) findViewById(R.id.keywords);
			keyWord.setOnClickListener(instance);

			issue = (Button) findViewById(R.id.issue_tiny);
			issue.setText("发布普工简历");
			issue.setOnClickListener(instance);

			title = (TextView) findViewById(R.id.title);
			title.setText("普工专区");

			listView = (XListView) findViewById(R.id.tinylist);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so its messages run there and can touch the list and the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// Every message, including FAIL and NOLIST, replaces mAdapter with a new adapter
				// over tinyList.
				mAdapter = new ResumeListAdapter(tinyList, instance, manager);
				switch (msg.what) {
				case SUCCESS:
					tinyList.addAll((List<TinyResumListItem>) msg.obj);
					listView.setAdapter(mAdapter);

					// The test uses the total item count, not the page count: 7 items after page 1
					// turns load-more off, while 20 items after page 2 leaves it on.
					if (tinyList.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					if (!isRefresh) {
						// After load-more, tinyList.size() - pageSize is the index of the first
						// new row; for example, 20 items with pageSize 10 selects row 10. Without
						// this, setting the new adapter would show the top of the list.
						listView.setSelection(tinyList.size() - pageSize);
					}
					listView.setOnItemClickListener(instance);

					// 解除刷新对话框，显示列表
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG)
							.show();

					// 解除刷新对话框，显示列表
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOLIST:
					// An empty reply for page 1 (start is 1) closes the screen with a notice; on a
					// later page it only turns off load-more.
					if (start < 2) {
						TinyResume.this.finish();
						Toast.makeText(instance, "没有求职信息", Toast.LENGTH_LONG)
								.show();
					} else {
						listView.setPullLoadEnable(false);
					}

					// 解除刷新对话框，显示列表
					if (pro.isShowing()) {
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
	 * Builds the worker for page indexPage; i is stored as the uid of each item, and it is 0 from
	 * geneItems and 1 from onRefresh.
	 */
	private Runnable getRunnable(final int i, final int indexPage,
			final boolean isresh) {
		// 定义需要使用的map集合，也就是键值对的集合，可以实现get，set等方法、
		Runnable r = new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("c", "jobs");
				params.put("m", "wjjoblist");

				// 传递分页参数信息
				params.put("pagesize_input", "" + pageSize);
				params.put("pagenum", "" + indexPage);

				StringBuffer sb = new StringBuffer("https://www.jobsite.example/api/app/index.php");
				// 将key值遍历，使得所有的map集合都会变成如下形式：key=value
				if (params != null) {
					// Produces key=value pairs joined by &, then deleteCharAt drops the last &.
					// Keys come in HashMap order, so the order of the parameters is not fixed.
					sb.append("?");
					Set<String> keys = params.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						try {
							String key = it.next();
							sb.append(key).append("=")
									.append(URLEncoder.encode(params.get(key), "UTF-8"))
									.append("&");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					sb.deleteCharAt(sb.length() - 1);
					System.out.println("路径：  " + sb.toString());
				}
				try {
					HttpClient client = app.getHttpClient();
					HttpPost httpPost = new HttpPost(sb.toString());
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					String BASE_KEY = "YOUR_SAFE_KEY";
					// 需要进行DES加密
					String token = DES2.encode(BASE_KEY, BASE_KEY);
					pairs.add(new BasicNameValuePair("safekey", token));
					UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
							pairs, HTTP.UTF_8);
					httpPost.setEntity(encodedFormEntity);

					HttpResponse response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {
						// 取服务器返回的json字符串
						String res = EntityUtils.toString(response.getEntity());
						System.out.println("获取职位结果：" + PhpYunUtil.unescapeUnicode(res));
						res = PhpYunUtil.unescapeUnicode(res);
						JSONObject jsonObject = new JSONObject(res);
						System.err.println("个数：" + jsonObject.length());
						// An empty JSON object means this page has no items.
						if (jsonObject.length() == 0) {
							handler.sendEmptyMessage(NOLIST);
						} else {
							List<TinyResumListItem> items = new ArrayList<TinyResumListItem>();
							// The reply is an object keyed by the index strings "0", "1" and so
							// on, so j + "" is used as the key. A missing key throws, and the
							// catch turns that into FAIL.
							for (int j = 0; j < jsonObject.length(); j++) {
								JSONObject jo = jsonObject.getJSONObject(j
										+ "");
								System.err.println("jobs:" + jo);
								TinyResumListItem item = new TinyResumListItem();
								// The getString and getInt fields are required, so one missing
								// field fails the whole page; the optString fields become empty
								// strings instead.
								item.setPhotoUrl(jo.getString("photourl"));
								item.setId(jo.getInt("id"));
								item.setTitle(jo.getString("title"));
								item.setExperience(jo.getInt("experience"));
								item.setEducation(jo.getInt("education"));
								item.setYears(jo.getString("years"));
								item.setHukou(jo.getString("hukou"));
								item.setExpectjob(jo.getString("expectjob"));
								item.setExpectdistrict(jo
										.getString("expectdistrict"));
								item.setEvaluate(jo.getInt("evaluate"));
								item.setUid(i);
								item.setName(jo.optString("name"));
								item.setSex(jo.optString("sex"));
								item.setExp(jo.optString("exp"));
								item.setJob(jo.optString("job"));
								item.setTime(jo.optString("time"));
								item.setProduction(jo.optString("production"));
								item.setMobile(jo.optString("mobile"));

								items.add(item);
							}
							handler.sendMessage(handler.obtainMessage(SUCCESS, items));
						}
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					// Network, status and JSON errors all end as FAIL, so the progress dialog is
					// still closed.
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}

			}
		};
		return r;

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			Intent intent = new Intent(instance, TinyResumContent.class);
			// The clicked position is shifted down by one to get the tinyList index; position 1
			// opens tinyList.get(0). An index outside the list is caught and logged.
			intent.putExtra("t", tinyList.get(position - 1));
			startActivity(intent);
		} catch (Exception e) {
			try {
				System.err.println("数组下标越界");
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View view) {
		try {
			SharedPreferences sp = instance.getSharedPreferences("loginstate",
					MODE_PRIVATE);
			// An empty uid means no one is logged in. A usertype of 2 opens the company center,
			// and any other type opens the person center.
			String uid = sp.getString("uid", "");
			int utype = sp.getInt("usertype", 0);
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.personal:
				if (uid.equals("") || null == uid) {
					Intent intent = new Intent(instance, Login.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);

				} else {
					if (utype == 2) {
						Intent intent = new Intent(instance, ComCenter.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(instance, PersonCenter.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.keywords:
				Intent intentKeyWord = new Intent(instance, KeyWord.class);
				startActivity(intentKeyWord);
				break;
			case R.id.issue_tiny:
				Intent intent = new Intent(instance, IssueTinyResume.class);
				startActivity(intent);
				break;

			default:
				break;
			}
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

	/**
	 * Ends both the pull-refresh and the load-more indicators on the list.
	 */
	private void onLoad() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		try {
			// After 2 seconds, asks for page 0 with uid 1 and leaves start unchanged. The handler
			// appends the result to tinyList instead of replacing it. onLoad runs at once, before
			// the reply arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = true;
					new Thread(getRunnable(1, 0, isRefresh)).start();

					listView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);

					if (tinyList != null) {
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
			// After 2 seconds, clears isRefresh so the handler scrolls to the new rows, then
			// fetches page start + 1 through geneItems.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.err.println("start::" + start);
					isRefresh = false;
					geneItems();

					listView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);

					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
