/*
 * Lists the logged-in user's part-time postings in a pull-to-refresh XListView and lets the user
 * edit or delete one. Each fetch runs on a new thread that posts login fields from the loginstate
 * preferences to the part list endpoint. It parses the JSON "list" array into PartListInfo items
 * and reports SUCCESS, NOLIST or FAIL to a handler on the UI thread. The handler appends to pList,
 * the same list object PartlistAdapter draws from. start holds the page last requested, and
 * isRefresh tells the handler whether a page came from refresh or from load-more. A delete goes
 * through delRunnable, and its DELSUCCESS result clears the list and reloads from page 1.
 */
package com.belrevik.npwjob.compart;

import android.content.Context;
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
import com.belrevik.npwjob.parttime.IssuePart;
import com.belrevik.npwjob.phpyun.R;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PartList extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,
	AdapterView.OnItemClickListener {
	
	/**
	 * Set in onCreate and used as the Context and listener for views, dialogs, toasts and intents.
	 */
	private static PartList instance;
	MyApplication app;
	/**
	 * Hold the row last tapped; the edit intent and delRunnable read partId after the dialog
	 * button is pressed.
	 */
	String  partId,x,y;
	/**
	 * Written on the delete thread from the response's "error" field and read by the DELSUCCESS
	 * branch of the handler.
	 */
	private int error;
	private TextView nolist_notice, title;
	private ImageView back;
	private XListView listView;
	private Handler mHandler;
	/**
	 * Message codes that the worker threads send to handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0 ;
	protected static final int NOLIST = 2;
	protected static final int DELSUCCESS = 3;
	private LinearLayout ll_notice;
	private Button issuePart;
	private PartlistAdapter mAdapter;
	private DBManager manager;
	private CustomProgressDialog pro;
	/**
	 * This same object is handed to mAdapter, so its contents are what the list shows; only
	 * UI-thread code clears it or appends to it.
	 */
	List<PartListInfo> pList = new ArrayList<PartListInfo>();
	/**
	 * Page number last requested; geneItems pre-increments it, so starting from 0 the first
	 * request asks for page 1.
	 */
	private int start = 0;
	boolean isRefresh = true;//判断是刷新还是加载更多
	/**
	 * Page size, sent to the server as "prarm" and used to scroll to the start of a newly loaded
	 * page.
	 */
	int prarm = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_list);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			// The dialog stays up until the first FAIL, SUCCESS or NOLIST message cancels it.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍候").show();
			manager = new DBManager(instance);
			// The adapter must exist before geneItems runs, because the SUCCESS branch attaches it
			// to the list view.
			mAdapter = new PartlistAdapter(pList,instance,manager);
			initView();
			geneItems();
			// Used by onRefresh and onLoadMore to delay their work on the UI thread.
			mHandler = new Handler();

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private void initView(){
		try {
			back = (ImageView)findViewById(R.id.back);
			back.setOnClickListener(instance);
			title = (TextView)findViewById(R.id.title);
			title.setText("店铺管理");
			listView = (XListView)findViewById(R.id.partlist);
			listView.setPullLoadEnable(true);  //能上拉加载
			listView.setPullRefreshEnable(true);  //能下拉刷新
			listView.setXListViewListener(instance);
			ll_notice = (LinearLayout)findViewById(R.id.ll_nolist);
			nolist_notice = (TextView)findViewById(R.id.nolist_notice);
			issuePart = (Button)findViewById(R.id.issue_part);
			issuePart.setOnClickListener(instance);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private void geneItems() {
		try {
			// The loop body runs exactly once: it advances start and starts one fetch thread with
			// method 0 for that page.
			for (int i = 0; i != 1; ++i) {
	            new Thread(getRunnable(0, ++start,false)).start();
				}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    }
    
    /**
     * Builds a fetch task for page start; method is sent as the "method" field, and refresh is not
     * read inside the task.
     */
    private Runnable getRunnable(final int method, final int start,final boolean refresh) {
        return new Runnable() {
        @Override
        public void run() {
        	try {
    		HttpClient httpclient = app.getHttpClient();
			String url = app.url;
            url +="?m=part&c=partlist";            
			HttpPost httpost = new HttpPost(url);
			SharedPreferences sp = getSharedPreferences("loginstate",
					Context.MODE_PRIVATE);
			List<NameValuePair> params =new ArrayList<NameValuePair>();
			// safekey comes from DES2.encode and is sent along with every request.
			String safekey= DES2.encode("SAFE_KEY_PLACEHOLDER", "SAFE_KEY_PLACEHOLDER");
			params.add(new BasicNameValuePair("safekey", safekey));
			// Any login value missing from preferences is sent as an empty string, and usertype as
			// 0.
			String username = sp.getString("username", "");
			params.add(new BasicNameValuePair("username",username)); 
			String desname = sp.getString("desname", "");
			params.add(new BasicNameValuePair("desname", desname));
			String desword = sp.getString("desword", "");
			params.add(new BasicNameValuePair("desword", desword));
			String uid = sp.getString("uid", "");
			params.add(new BasicNameValuePair("uid", uid));
			String usertype = String.valueOf(sp.getInt("usertype", 0));
			params.add(new BasicNameValuePair("usertype", usertype));
			String page = String.valueOf(start);
			params.add(new BasicNameValuePair("page", page));
			String parr = String.valueOf(prarm);
			params.add(new BasicNameValuePair("prarm", parr));
			String method2 =  String.valueOf(method);
			params.add(new BasicNameValuePair("method", method2));
			httpost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = httpclient.execute(httpost);
			// A status other than 200 sends FAIL; any exception during the request or while
			// parsing JSON also ends in FAIL.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				String str = EntityUtils.toString(entity);
				JSONObject jobj = new JSONObject(str);
				// optString returns "" when "list" is absent, and parsing "" as a JSONArray
				// throws, so that case reaches the FAIL path.
				JSONArray jArray = new JSONArray(jobj.optString("list"));
				JSONObject jo = null;
				// An empty page sends NOLIST and no items; the handler uses start to decide what
				// that means.
				if (jArray.length() < 1) {
					handler.sendEmptyMessage(NOLIST);
					return;
				}
				List<PartListInfo> items = new ArrayList<PartListInfo>();
					for (int i = 0; i < jArray.length(); i++) {
						jo =jArray.getJSONObject(i);
						PartListInfo plinfo = new PartListInfo();
						plinfo.setName(jo.optString("name"));
						plinfo.setState(jo.optString("state"));
						plinfo.setApplynum(jo.optString("applynum"));
						plinfo.setHits(jo.optString("hits"));
						plinfo.setLastupdate(jo.optString("lastupdate"));
						plinfo.setId(jo.optString("id"));
					   	plinfo.setX(jo.optString("x"));
						plinfo.setY(jo.optString("y"));
					   	items.add(plinfo);
					}
					// The items travel as msg.obj, so pList is only changed on the UI thread.
					handler.sendMessage(handler.obtainMessage(SUCCESS, items));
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
	

	/**
	 * Created with the activity on the main thread, so every branch runs there and may touch
	 * views.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
				if (pro.isShowing())
					pro.cancel();
				break;
			case SUCCESS:	
				// Appends the page to the shared list; the adapter is set again each time, which
				// rebinds the list view.
				pList.addAll((List<PartListInfo>) msg.obj);
				listView.setVisibility(View.VISIBLE);
				ll_notice.setVisibility(View.GONE);
				listView.setAdapter(mAdapter);
				// Load-more stays enabled only once the list holds at least 10 rows; for example,
				// a first page of 7 rows turns it off.
				if (pList.size() < 10) {
					listView.setPullLoadEnable(false); 
				}else{
					listView.setPullLoadEnable(true); 
				}
				if(!isRefresh){
				// After a load-more, this scrolls to the first row of the new page; with 20 rows
				// and prarm 10 the selection is 10.
				listView.setSelection(pList.size()-prarm);
				}
				if (pro.isShowing())
					pro.cancel();
				listView.setOnItemClickListener(instance);
				break;
			case NOLIST:
				// start below 2 means the first page came back empty, so the empty notice replaces
				// the list; an empty later page only turns load-more off.
				if(start<2){
				ll_notice.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				nolist_notice.setText("您还没有发布店铺招聘");
				}else{
					listView.setPullLoadEnable(false);   
				}
			
				if (pro.isShowing())
					pro.cancel();
				break;
			case DELSUCCESS:
				// The server's error code selects the message: 1 deleted, 2 failed, 3 bad
				// parameters.
				switch (error) {
				case 1:
					Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG ).show();
					listView.setVisibility(View.GONE);
					// After a successful delete the rows are cleared and runnable fetches again
					// from page 1 on a new thread.
					pList.clear();
					mAdapter.notifyDataSetChanged();
					new Thread(runnable).start();
					listView.setVisibility(View.VISIBLE);
					break;
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG ).show();
					break;
				default:
					break;
				}
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Opens IssuePart with no extras, for a new posting.
		case R.id.issue_part:
			startActivity(new Intent(instance,IssuePart.class));
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog's buttons act only when pressed, which is after partId, x and y are set
		// below.
		dialogShow();
		// Positions here run one ahead of pList indexes, so tapped position 1 is pList item 0.
		partId = pList.get(position-1).getId();
		x = pList.get(position-1).getX();
		y = pList.get(position-1).getY();
	}
	
	/**
	 * Offers edit, which opens IssuePart with the tapped id and an edit title; delete, which
	 * starts delRunnable; and cancel.
	 */
	private void dialogShow() {
		SelectDialog.Builder customBuilder = new SelectDialog.Builder(PartList.this);
		customBuilder.setPositiveButton("修改职位",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								Intent intent = new Intent(instance,
										IssuePart.class);	
								intent.putExtra("id", partId);
								intent.putExtra("title", "修改兼职");
								startActivity(intent);
							} catch (Exception e) {
								
								e.printStackTrace();
							}
						}
					});
		customBuilder.setNegativeButton("删除职位",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(delRunnable).start();
					}
				});
		customBuilder.setNeutralButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		
		customBuilder.create().show();

	}

	/**
	 * Sends the same login fields plus id=partId to the delete endpoint, stores the returned error
	 * code and posts DELSUCCESS; a status other than 200, or any exception, posts FAIL.
	 */
	Runnable delRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
			   HttpClient client = app.getHttpClient();
			   String url =null;//初始化url
			   url = app.url;
			   url+="?m=part&c=delpart";
				HttpPost httpost = new HttpPost(url);
//				 添加参数
				SharedPreferences sp = getSharedPreferences("loginstate",
						Context.MODE_PRIVATE);
				List<NameValuePair> params =new ArrayList<NameValuePair>();
				String safekey= DES2.encode("SAFE_KEY_PLACEHOLDER", "SAFE_KEY_PLACEHOLDER");
				params.add(new BasicNameValuePair("safekey", safekey));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username",username)); 
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				String uid = sp.getString("uid", "");
				params.add(new BasicNameValuePair("uid", uid));
				String usertype = String.valueOf(sp.getInt("usertype", 0));
				params.add(new BasicNameValuePair("usertype", usertype));
				params.add(new BasicNameValuePair("id", partId));
				httpost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
//				执行请求
				HttpResponse response = client.execute(httpost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entitys = response.getEntity();
					String str = EntityUtils.toString(entitys);
					JSONObject jobj = new JSONObject(str);
					error = jobj.optInt("error");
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
	
	
	
	
	/**
	 * Resets start to 0 so that the pre-increment in geneItems requests page 1 again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				start = 0;
				geneItems();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		pList.clear();
		mAdapter.notifyDataSetChanged();
		new Thread(runnable).start();
	
	}

	@Override
	public void onRefresh() {
	
		try {
			// The refresh work is delayed by 2000 ms and then runs on the UI thread.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isRefresh=true;
					pList.clear();
					// Refresh asks for page 0 with method 1 and sets start to 1, so the next
					// load-more asks for page 2.
					start = 1;
					new Thread(getRunnable(1, 0, isRefresh)).start();
					mAdapter.notifyDataSetChanged();
					// pList is assigned once and never set to null, so onLoad always runs here.
					if (pList != null)
						onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Ends both the load-more and refresh indicators of XListView and sets the label for the last
	 * refresh time.
	 */
	protected void onLoad() {
		
		try {
			listView.stopLoadMore(); // 关闭加载
			listView.stopRefresh();  //关闭刷新
			listView.setRefreshTime("刚刚"); // 刚刚或 现在
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		
		try {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// isRefresh false makes the SUCCESS branch scroll to the new page; geneItems
					// asks for page start + 1.
					isRefresh=false;
					geneItems();
					mAdapter.notifyDataSetChanged();
					onLoad();

				}
			}, 2000);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
}
