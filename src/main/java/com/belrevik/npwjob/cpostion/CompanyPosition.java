/*
 * Shows the logged-in company's job postings fetched from the server, loads further pages on
 * demand, and lets the user edit or delete a posting. onCreate builds the adapter over jobList and
 * starts geneItems, whose worker thread posts the login credentials from the "loginstate"
 * preferences plus a page number, then parses the reply into JobInfo objects. The parsed items are
 * posted to the main-thread handler, which appends them to jobList and sends SUCCESS, NOLIST or
 * FAIL to update the views. Fields shared across threads are jobId, written by a row click and
 * read by delRunnable, and error, written by delRunnable and read by the handler.
 */
package com.belrevik.npwjob.cpostion;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;
import com.belrevik.npwjob.view.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 公司职位管理
 * */
public class CompanyPosition extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private TextView title;
	private XListView listView;
	private LinearLayout ll_nolist;
	private Button issue;

	/**
	 * Backing list for mAdapter; workers never touch it directly, they hand parsed items to the
	 * handler, which adds them and then notifies the adapter.
	 */
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	/**
	 * Set in onCreate and used as the Context and as the click and list listener throughout.
	 */
	private static CompanyPosition instance;
	MyApplication app;

	private DBManager manager;
	private CompanyPositionAdapter mAdapter;

	private CustomProgressDialog pro;

	private ImageView back;
	private String jobId;

	/**
	 * Server "error" code from the last delete; the handler maps 1 to a success toast, 2 to a
	 * failure toast and 3 to a bad-parameter toast, and any other value shows nothing.
	 */
	private int error;

	/**
	 * FAIL, SUCCESS, NOLIST and DEL_SUCCESS are 0, 1, 2 and 3, so each handler message code is
	 * distinct.
	 */
	protected static final int FAIL = 0;
	protected static final int DEL_SUCCESS = 3;
	protected static final int SUCCESS = 0x01;
	protected static final int NOLIST = 0x02;
	/**
	 * Last page number requested; geneItems pre-increments it, so the first load asks for page 1
	 * and each load-more asks for the next page.
	 */
	private int start = 0;

	/**
	 * Used only to delay the pull-to-refresh and load-more callbacks by two seconds.
	 */
	private Handler mHandler;

	private boolean isRefresh = true;
	int prarm = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_position);
		try {
			instance = this;
			app = (MyApplication) getApplication();

			// Stays visible until the handler receives FAIL, SUCCESS or NOLIST, each of which
			// cancels it.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();

			manager = new DBManager(instance);

			// The adapter holds this same jobList instance, so changing the list and calling
			// notifyDataSetChanged redraws the rows.
			mAdapter = new CompanyPositionAdapter(jobList, instance, manager);
			initView();
			// The first page is requested before mHandler exists, which is fine because mHandler
			// is needed only by the later pull callbacks.
			geneItems();

			mHandler = new Handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);

			title = (TextView) findViewById(R.id.title);
			title.setText("职位管理");
			listView = (XListView) findViewById(R.id.job_list);
			// Pull-to-load starts enabled; the handler turns it off when a page returns fewer than
			// 10 rows or comes back empty.
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			listView.setXListViewListener(instance);

			ll_nolist = (LinearLayout) findViewById(R.id.ll_nolist);

			issue = (Button) findViewById(R.id.issue);
			issue.setText("发布");
			issue.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void geneItems() {
		try {
			// The loop body runs exactly once, so each call starts one worker for page start+1 in
			// append mode; for example, the first call moves start from 0 to 1 and requests page
			// 1.
			for (int i = 0; i != 1; ++i) {
				Runnable runnable = getRunnable(0, ++start, false);
				new Thread(runnable).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so handleMessage and every runnable posted to it run on the UI
	 * thread, where views and jobList may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					listView.setAdapter(mAdapter);
					if (jobList.size() == 0) {
						ll_nolist.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					// Fewer than 10 rows means no further page is expected, so load-more is
					// disabled; with 10 or more it stays on.
					if (jobList.size() < 10) {
						ll_nolist.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					listView.setOnItemClickListener(instance);
					break;
				case NOLIST:
					// start is 1 after the first request, so an empty first page shows the
					// empty-list view, while an empty later page only stops load-more.
					if (start < 2) {
						ll_nolist.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setPullLoadEnable(false);
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DEL_SUCCESS:
					switch (error) {
					case 1:
						Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();
						listView.setVisibility(View.GONE);
						// After a successful delete the list is emptied and refetched in full by
						// runnable, with no page number.
						jobList.clear();
						mAdapter.notifyDataSetChanged();
						new Thread(runnable).start();
						listView.setVisibility(View.VISIBLE);
						break;
					case 2:
						Toast.makeText(instance, "删除失败", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG).show();
						break;

					default:
						break;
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
	 * Full-list fetch used after a delete and in onRestart; it sends the credentials without
	 * pageNo. A body of two characters or fewer leaves found false and reports NOLIST. Otherwise
	 * the "list" field is read as a string, its last two characters are cut, and the rest is
	 * parsed as an object whose values are job objects.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String u = "https://jobs.example/api/app/index.php";
				String url = u + "?m=com&c=job";

				HttpPost hPost = new HttpPost(url);
				// Credentials come from the "loginstate" preferences; a missing key is sent as an
				// empty string.
				SharedPreferences sp = getSharedPreferences("loginstate", 0);

				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				String s = "YOUR_KEY";
				String safeKey = DES2.encode(s, s);
				list.add(new BasicNameValuePair("safekey", safeKey));

				String name = sp.getString("desname", "");
				list.add(new BasicNameValuePair("desname", name));

				String word = sp.getString("desword", "");
				list.add(new BasicNameValuePair("desword", word));
				String uid = sp.getString("uid", "");
				list.add(new BasicNameValuePair("uid", uid));

				hPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				HttpResponse httpResponse = client.execute(hPost);

				int status = httpResponse.getStatusLine().getStatusCode();

				if (status == 200) {
					HttpEntity entity = httpResponse.getEntity();
					String str = EntityUtils.toString(entity);
					boolean found = false;
					if (str.length() > 2) {
						JSONObject object = new JSONObject(str);
						String list2 = object.optString("list");
						list2 = list2.substring(0, list2.length() - 2);

						JSONObject array = new JSONObject(list2);
						Iterator<String> iterator = array.keys();
						final List<JobInfo> items = new ArrayList<JobInfo>();

						while (iterator.hasNext()) {
							String string = iterator.next();
							JSONObject object2 = array.getJSONObject(string);
							JobInfo info = new JobInfo();

							info.setName(object2.optString("jobname"));

							info.setId(object2.optString("id"));
							info.setState(object2.optString("state"));
							info.setStarttime(object2.optString("startdate"));
							info.setEndtime(object2.optString("enddate"));
							info.setJobHits(object2.optString("jobhits"));
							info.setLastUpdate(object2
									.optString("lastupdate"));
							info.setUserid_job(object2
									.optString("userid_job"));

							items.add(info);
							found = true;
						}
						int count = Math.abs(array.length() - 1);
							if (found) {
								// The parsed batch is handed to the UI thread so that jobList is
								// changed only there, and SUCCESS is sent only after the rows are
								// in place.
								handler.post(new Runnable() {
									public void run() {
										jobList.addAll(items);
										mAdapter.notifyDataSetChanged();
										handler.sendEmptyMessage(SUCCESS);
									}
								});
							} else {
								handler.sendEmptyMessage(NOLIST);
							}
					} else {
						if (found) {
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(NOLIST);
						}
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Network errors, a missing or too-short "list" value, and JSON parse failures all
				// end here and show the network-error toast.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds a paged fetch: page is sent as pageNo, and one trailing character is cut from the
	 * "list" string before parsing. With mode 1 new rows go ahead of the existing rows; any other
	 * mode appends them.
	 */
	private Runnable getRunnable(final int mode, final int page,
			final boolean booleans) {
		return new Runnable() {

			public void run() {
				try {
					HttpClient client = app.getHttpClient();
					String u = "https://jobs.example/api/app/index.php";
					String url = u + "?m=com&c=job";
					HttpPost hPost = new HttpPost(url);
					SharedPreferences sp = getSharedPreferences("loginstate", 0);

					List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
					String s = "YOUR_KEY";
					String safeKey = DES2.encode(s, s);
					list.add(new BasicNameValuePair("safekey", safeKey));

					String desname = sp.getString("desname", "");
					list.add(new BasicNameValuePair("desname", desname));

					String desword = sp.getString("desword", "");
					list.add(new BasicNameValuePair("desword", desword));

					String uid = sp.getString("uid", "");
					list.add(new BasicNameValuePair("uid", uid));

					String pageNo = page + "";
					list.add(new BasicNameValuePair("pageNo", pageNo));

					hPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
					HttpResponse httpResponse = client.execute(hPost);

					int status = httpResponse.getStatusLine().getStatusCode();

					if (status == 200) {
						HttpEntity entity = httpResponse.getEntity();
						String str = EntityUtils.toString(entity);
						JSONObject object = new JSONObject(str);
						String list2 = object.optString("list");
						list2 = list2.substring(0, list2.length() - 1);
						JSONObject array = new JSONObject(list2);
						boolean found = false;
						Iterator<String> iterator = array.keys();
						final List<JobInfo> items = new ArrayList<JobInfo>();
						while (iterator.hasNext()) {
							String string = iterator.next();
							JSONObject object2 = array.getJSONObject(string);
							JobInfo info = new JobInfo();

							info.setName(object2.optString("jobname"));

							info.setId(object2.optString("id"));
							info.setState(object2.optString("state"));
							info.setStarttime(object2.optString("startdate"));
							info.setEndtime(object2.optString("enddate"));

							info.setJobHits(object2.optString("jobhits"));

							info.setLastUpdate(object2
									.optString("lastupdate"));
							info.setUserid_job(object2
									.optString("userid_job"));

							// a refresh puts new items at the top
							if (mode == 1) {
								// Inserting each row at index 0 reverses the parsed order: rows A,
								// B, C become C, B, A, and addAll(0, items) then puts that batch
								// ahead of any rows already in jobList.
								items.add(0, info);
							} else {
								items.add(info);
							}
							found = true;
						}
						// A page with no job entries sends NOLIST instead of SUCCESS, so the
						// handler can stop load-more or show the empty view.
						if (found) {
							handler.post(new Runnable() {
								public void run() {
									if (mode == 1) {
										jobList.addAll(0, items);
									} else {
										jobList.addAll(items);
									}
									mAdapter.notifyDataSetChanged();
									handler.sendEmptyMessage(SUCCESS);
								}
							});
						} else {
							handler.sendEmptyMessage(NOLIST);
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

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.issue:

				// Without an "id" extra, IssuePosition is opened to publish a new posting.
				Intent intent = new Intent(instance, IssuePosition.class);
				intent.putExtra("title", "发布职位");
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		dialogShow();
		// The clicked position is reduced by one before indexing jobList, so row 1 maps to
		// jobList[0]; jobId is set right after the dialog opens, before any dialog button can be
		// pressed.
		jobId = jobList.get(position - 1).getId();
	}

	private void dialogShow() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("修改职位", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					Intent intent = new Intent(instance, IssuePosition.class);
					// The edit path passes the selected jobId so IssuePosition opens that
					// posting's details.
					intent.putExtra("id", jobId);
					intent.putExtra("title", "职位详情");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("删除职位", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The delete request runs off the UI thread and reads the jobId chosen by the last
				// row click.
				new Thread(delRunnable).start();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Posts the credentials plus ids=jobId to the deljob action; on HTTP 200 it stores the reply's
	 * error code and sends DEL_SUCCESS, and the handler chooses the toast.
	 */
	Runnable delRunnable = new Runnable() {

		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String u = "https://jobs.example/api/app/index.php";
				String url = u + "?m=com&c=deljob";

				HttpPost post = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate", 0);
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				String s = "YOUR_KEY";
				String safeKey = DES2.encode(s, s);
				list.add(new BasicNameValuePair("safekey", safeKey));

				String desname = sp.getString("desname", "");
				list.add(new BasicNameValuePair("desname", desname));

				String desword = sp.getString("desword", "");
				list.add(new BasicNameValuePair("desword", desword));

				String uid = sp.getString("uid", "");
				list.add(new BasicNameValuePair("uid", uid));

				list.add(new BasicNameValuePair("ids", jobId));

				post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

				HttpResponse response = client.execute(post);

				int coode = response.getStatusLine().getStatusCode();
				if (coode == 200) {
					HttpEntity entity = response.getEntity();
					String obj = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(obj);

					// optInt gives 0 when "error" is absent, and the DEL_SUCCESS branch then shows
					// no toast.
					error = object.optInt("error");
					handler.sendEmptyMessage(DEL_SUCCESS);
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
	protected void onRestart() {
		try {
			super.onRestart();
			// When the activity comes back into view, the whole list is fetched again through
			// runnable.
			new Thread(runnable).start();
			jobList.clear();
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		try {
			// The two-second delay keeps the refresh indicator showing before the reload begins.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					isRefresh = true;
					jobList.clear();
					// Refresh requests page 0 in prepend mode after clearing the current rows.
					Runnable runnable = getRunnable(1, 0, isRefresh);
					new Thread(runnable).start();

					mAdapter.notifyDataSetChanged();

					if (null != jobList) {
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the refresh-time label.
	 */
	protected void onLoad() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		// After two seconds geneItems requests the next page; onLoad runs at once, without waiting
		// for that request to finish.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isRefresh = false;
				geneItems();
				mAdapter.notifyDataSetChanged();
				onLoad();

			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The DBManager opened in onCreate and shared with the adapter is closed here.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
