/*
 * Lists the job applications received by the signed-in user from the server's resume apply action,
 * one page at a time. The user can open the applicant's resume or delete the application. Worker
 * threads post the stored login fields with page number p, parse each entry into an ApplyAttribute
 * and pass the rows to showRows, which queues the append ahead of SUCCESS. The main-thread handler
 * builds a new adapter over resumeList for each message and sets the empty layout and load-more
 * state. The page counter start and the tapped row's eid, uid and delId are shared between
 * callbacks.
 */
package com.belrevik.npwjob.talents;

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
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.PreviewResume;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;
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

public class ComHrList extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private ImageView back;
	private TextView title;
	/**
	 * Set in onCreate and used as the Context and listener for views, dialogs, adapters and
	 * Toasts.
	 */
	private static ComHrList instance;
	MyApplication app;
	private XListView listView;// 列表
	private LinearLayout ll_nolist;
	private TextView  notice;
	private Handler mHandler;
	private CustomProgressDialog pro;
	private ComHrListAdapter mAdapter;
	private DBManager manager;
	/**
	 * Server code from the latest reply, written by worker threads and read by the handler in the
	 * DELSUCCESS branch.
	 */
	private int error;
	/**
	 * Filled from the tapped row: eid and uid go to PreviewResume, and delId is sent to the delete
	 * action as id.
	 */
	String eid,uid,delId;
	/**
	 * Rows shown by the list; they are appended and cleared only on the main thread, through
	 * showRows' posted task or the handler.
	 */
	List<ApplyAttribute> resumeList = new ArrayList<ApplyAttribute>();
	/**
	 * Last page requested; geneItems pre-increments it before building the request.
	 */
	private int start = 0;
	private boolean isRefresh = true;
	int prarm = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_list);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			// Shown at once; the first FAIL, SUCCESS or NOLIST message closes it, while DELSUCCESS
			// leaves it as it is.
			pro.setMessage("加载中，请稍后").show();
			manager = new DBManager(instance);

			initView();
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
			title.setText("申请人才");

			listView = (XListView) findViewById(R.id.resume_list);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(instance);
			ll_nolist = (LinearLayout) findViewById(R.id.ll_nolist);
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts exactly one background request for page start + 1. The loop ends after one pass, or
	 * early if starting the thread throws.
	 */
	private void geneItems() {
		int i = 0;
		while (i != 1) {
			try {
				new Thread(getRunnable(0, ++start, false)).start();
				++i;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

	}

	/** Adds a page of applicants to the list on the main thread, then sends SUCCESS. */
	private void showRows(final List<ApplyAttribute> rows) {
		// Both the posted task and the message go through the same handler queue. The main thread
		// therefore appends the rows before it handles SUCCESS, and the size checks see the new
		// total.
		handler.post(new Runnable() {
			@Override
			public void run() {
				resumeList.addAll(rows);
			}
		});
		handler.sendEmptyMessage(SUCCESS);
	}

	/**
	 * Server codes map differently here: 1 yields rows, 2 is reported as FAIL and 3 as NOLIST. A
	 * non-200 status or any exception also sends FAIL.
	 */
	private Runnable getRunnable(final int type, final int page, final boolean refresh) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient hc = app.getHttpClient();
					String url = app.path
							+ "?m=resume&c=apply";
					HttpPost post = new HttpPost(url);
					SharedPreferences sp = getSharedPreferences("loginstate",0);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					 String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
					 params.add(new BasicNameValuePair("safekey", safekey));
					 String username = sp.getString("username", "");
					 params.add(new BasicNameValuePair("username", username));
					 String desname = sp.getString("desname", "");
					 params.add(new BasicNameValuePair("desname", desname));
					 String desword = sp.getString("desword", "");
					 params.add(new BasicNameValuePair("desword", desword));
					 String uid = sp.getString("uid", "");
					 params.add(new BasicNameValuePair("uid", uid));
					 String m = type + "";
					 params.add(new BasicNameValuePair("m", m));
					params.add(new BasicNameValuePair("p", page + ""));
					params.add(new BasicNameValuePair("d", "1"));
					
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse response = hc.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						String content = EntityUtils.toString(entity);
						
						JSONObject jo = new JSONObject(content);
						error = jo.optInt("error");
					
						switch (error) {
						case 1:
							// If the reply has no list array, listA.length() throws, and the catch
							// reports FAIL.
							JSONArray listA = jo.optJSONArray("list");
							List<ApplyAttribute> rows = new ArrayList<ApplyAttribute>();
							for (int i = 0; i < listA.length(); i++) {
								JSONObject listO = listA.optJSONObject(i);
								String toUid = listO.optString("touid");
								String jobId = listO.optString("jobid");
								String sendtime = listO.optString("datetime");
								String state = listO.optString("statusbody");
								String id = listO.optString("id");
								// The url value becomes the row's eid, which is later sent as the
								// id extra to PreviewResume.
								String eid = listO.optString("url");
								String title=listO.optString("title");
								
								ApplyAttribute   applyAttr= new ApplyAttribute();
								applyAttr.setId(id);
								applyAttr.setUid(toUid);
								applyAttr.setEid(eid);
								applyAttr.setTitle(title);
								applyAttr.setJobId(jobId);
								applyAttr.setSendtime(sendtime);
								applyAttr.setState(state);
								applyAttr.setSex(listO.optString("sex"));
								applyAttr.setExp(listO.optString("exp"));
								applyAttr.setEdu(listO.optString("edu"));
								applyAttr.setJobname(listO.optString("jobname"));
								applyAttr.setJob_name(listO.optString("job_name"));
								rows.add(applyAttr);
							}
							showRows(rows);
							break;
						case 2:
							handler.sendEmptyMessage(FAIL);
							break;
						case 3:
							handler.sendEmptyMessage(NOLIST);

						default:
							break;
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
		return runnable;
	}
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 2;
	protected static final int DELSUCCESS = 3;

	/**
	 * Created during construction on the main thread, so its branches may change views and
	 * resumeList directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A new adapter over resumeList is made for every message, so mAdapter stays null
			// until the first reply arrives.
			mAdapter = new ComHrListAdapter(resumeList, instance,
					manager);
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:
				listView.setAdapter(mAdapter);
				// An empty total after SUCCESS, such as a code-1 reply with an empty list array on
				// the first page, shows the no-list layout.
				if (resumeList.size() == 0) {
					ll_nolist.setVisibility(View.VISIBLE);
				}
				// Compares the accumulated total: 7 rows turn load-more off, while 10 or more keep
				// it on.
				if (resumeList.size() < 10) {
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
				// start below 2 means the first page had nothing, so the empty layout is shown; on
				// later pages an empty reply only stops load-more.
				if (start < 2) {
				
					ll_nolist.setVisibility(View.VISIBLE);
				} else {
					listView.setPullLoadEnable(false);
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case DELSUCCESS:
				// error was set by delRunnable just before DELSUCCESS was sent; codes 2 and 3 only
				// show a Toast.
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();
					listView.setVisibility(View.GONE);
					resumeList.clear();
					listView.setAdapter(mAdapter);
					// runnable fetches page 1, so start is set to 1 and the next load-more asks
					// for page 2.
					start = 1;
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

		}

	};
	
	 /**
	  * Requests page 1 with m set to 0 and d set to 1, and parses the reply the same way as
	  * getRunnable. It is started only after a successful delete. Its catch only prints the stack
	  * trace, so an exception here sends no message.
	  */
	 Runnable runnable = new Runnable() {
		public void run() {
			try {
				HttpClient hc = app.getHttpClient();
				String url = app.path
						+ "?m=resume&c=apply";
				HttpPost post = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate",0);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				 String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				 params.add(new BasicNameValuePair("safekey", safekey));
				 String username = sp.getString("username", "");
				 params.add(new BasicNameValuePair("username", username));
				 String desname = sp.getString("desname", "");
				 params.add(new BasicNameValuePair("desname", desname));
				 String desword = sp.getString("desword", "");
				 params.add(new BasicNameValuePair("desword", desword));
				 String uid = sp.getString("uid", "");
				 params.add(new BasicNameValuePair("uid", uid));
				 String m = 0 + "";
				 params.add(new BasicNameValuePair("m", m));
				
					params.add(new BasicNameValuePair("p", 1+ ""));
				
				params.add(new BasicNameValuePair("d", "1"));
				
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = hc.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					
					JSONObject jo = new JSONObject(content);
					error = jo.optInt("error");
				
					switch (error) {
					case 1:
						JSONArray listA = jo.optJSONArray("list");
						List<ApplyAttribute> rows = new ArrayList<ApplyAttribute>();
						for (int i = 0; i < listA.length(); i++) {
							JSONObject listO = listA.optJSONObject(i);
							String toUid = listO.optString("touid");
							String jobId = listO.optString("jobid");
							String sendtime = listO.optString("datetime");
							String state = listO.optString("statusbody");
							String id = listO.optString("id");
							String eid = listO.optString("url");
							String title=listO.optString("title");
							
							ApplyAttribute   applyAttr= new ApplyAttribute();
							applyAttr.setId(id);
							applyAttr.setUid(toUid);
							applyAttr.setEid(eid);
							applyAttr.setTitle(title);
							applyAttr.setJobId(jobId);
							applyAttr.setSendtime(sendtime);
							applyAttr.setState(state);
							applyAttr.setSex(listO.optString("sex"));
							applyAttr.setExp(listO.optString("exp"));
							applyAttr.setEdu(listO.optString("edu"));
							applyAttr.setJobname(listO.optString("jobname"));
							applyAttr.setJob_name(listO.optString("job_name"));
							rows.add(applyAttr);
						}
						showRows(rows);
						break;
					case 2:
						handler.sendEmptyMessage(FAIL);
						break;
					case 3:
						handler.sendEmptyMessage(NOLIST);
						break;
					default:
						break;
					}

				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Posts delId as id to deluserjob, along with usertype read from preferences as an int (0 when
	 * missing). Once a 200 reply parses as JSON it sends DELSUCCESS with the parsed code left in
	 * error.
	 */
	Runnable delRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient hc = app.getHttpClient();
				String url = app.path+"?m=resume&c=deluserjob";
				HttpPost post = new HttpPost(url);
				SharedPreferences spf=getSharedPreferences("loginstate", 0);
				List<BasicNameValuePair>  params= new ArrayList<BasicNameValuePair>();	
			    String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey",safekey));
				String username=spf.getString("username", "");
				params.add(new BasicNameValuePair("username",username));
				String desname=spf.getString("desname", "");
				params.add(new BasicNameValuePair("desname",desname));
				String desword=spf.getString("desword", "");
				params.add(new BasicNameValuePair("desword",desword));
				String uid=spf.getString("uid", "");
				params.add(new BasicNameValuePair("uid",uid));
				String usertype = spf.getInt("usertype", 0)+"";
				params.add(new BasicNameValuePair("usertype",usertype));
				params.add(new BasicNameValuePair("id",delId));
				post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpResponse response =hc.execute(post);
				if(response.getStatusLine().getStatusCode() == 200){
					HttpEntity entity = response.getEntity();
					String content = EntityUtils.toString(entity);
					JSONObject jo = new JSONObject(content);
					error = jo.optInt("error");
					handler.sendEmptyMessage(DELSUCCESS);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isRefresh = true;
					resumeList.clear();
					listView.setAdapter(mAdapter);
					// start is set to 1 and passed as it is, so refresh asks for page 1, and the
					// next load-more, through geneItems, asks for page 2.
					start = 1;
					new Thread(getRunnable(0, start, isRefresh)).start();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					if (resumeList != null) {
						// The indicators stop right after the thread starts, before its reply
						// reaches the handler.
						onLoad();
					}
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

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
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				System.err.println("start加载" + start);
				isRefresh = false;
				geneItems();
				// The null check matters because mAdapter exists only after the handler's first
				// message.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				onLoad();
			}
		}, 2000);

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // The list position is offset by one from resumeList: position 1 reads index 0.
		 eid = resumeList.get(position-1).getEid();
		 uid = resumeList.get(position-1).getUid();
		 delId = resumeList.get(position-1).getId();
		 dialogShow();
	}
	
	/**
	 * View opens PreviewResume with eid as id plus uid, delete starts delRunnable without showing
	 * the progress dialog, and cancel only closes the dialog.
	 */
	private void dialogShow(){
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("查看简历",new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					
				Intent intent = new Intent(instance, PreviewResume.class);
				intent.putExtra("id", eid);
				intent.putExtra("uid", uid);
				startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.setNegativeButton("删除申请",new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			
				new Thread(delRunnable).start();
			}
		});
		builder.setNeutralButton("取消",new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
