/*
 * Lists the applications returned by the part myapply endpoint and lets the user open the listed
 * job or withdraw the application. onCreate shows a progress dialog and starts runnable on a
 * worker thread. runnable posts the login fields saved in the loginstate preferences, builds
 * ApplyPartInfo rows from the JSON array and reports to handler as FAIL, NOLIST or SUCCESS.
 * handler binds an adapter, hides the dialog and enables item clicks. A row tap stores that row's
 * ids and coordinates in fields that dialogShow's buttons read later. Withdrawing runs
 * delRunnable, whose error code handler turns into a toast and, for code 1, a reload.
 */
package com.belrevik.npwjob.apply;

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

/**
 * 已投递的兼职列表
 * 
 */
public class ApplyPart extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView back;
    private TextView title,notice;
    private ListView listView;
    private CustomProgressDialog pro;
    MyApplication app;
    private LinearLayout ll_nolist;
    /**
     * Rows on screen. A SUCCESS message replaces this list with the one it carries, and
     * onItemClick indexes it by position, so it must hold the same rows the adapter shows.
     */
    List<ApplyPartInfo> apartList = new ArrayList<ApplyPartInfo>();
    private ApplyPartAdapter mAdapter;
    /**
     * Message codes for handler: runnable sends FAIL, NOLIST or SUCCESS, and delRunnable sends
     * DELSUCCESS or FAIL.
     */
    protected static final int FAIL = 0;
    protected static final int SUCCESS = 1;
    protected static final int NOLIST = 2;
    protected static final int DELSUCCESS = 3;
    /**
     * Job id of the last tapped row, sent as the "id" extra when the user opens the job.
     */
    private String partId;
    /**
     * Assigned first thing in onCreate and used as the Context and listener everywhere else, so
     * nothing that reads it may run before onCreate.
     */
    private static ApplyPart instance = null;
    /**
     * Scratch row object, reassigned by runnable for each JSON element.
     */
    ApplyPartInfo ai;
    /**
     * Record id of the last tapped row. delRunnable sends it as "id", so onItemClick must set it
     * before that thread starts.
     */
    private String pid;
    /**
     * Written on delRunnable's thread before it posts DELSUCCESS, and read by handler. 1 means
     * withdrawn, 2 and 3 give failure toasts, and other values show nothing.
     */
    private int error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_post);
        try {
            instance = ApplyPart.this;
            app = (MyApplication) getApplication();
            pro = CustomProgressDialog.createDialog(instance);
            pro.setMessage("加载中，请稍候").show();
            // The load runs off the main thread, and its result arrives as a queued handler
            // message. That message is handled only after onCreate, including initView, has
            // returned, so the views are already found when handler uses them.
            new Thread(runnable).start();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            back = (ImageView) findViewById(R.id.back);
            // The activity itself handles clicks; onClick reacts only to this back button.
            back.setOnClickListener(instance);
            title = (TextView) findViewById(R.id.tv_title);
            title.setText("报名的店铺");

            listView = (ListView) findViewById(R.id.joblist);
            ll_nolist = (LinearLayout) findViewById(R.id.ll_nolist);
            notice = (TextView) findViewById(R.id.nolist_notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            ApplyPart.this.finish();
            break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may change
     * views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
                // Only SUCCESS carries a list; other messages leave the current apartList in
                // place.
                apartList = (List<ApplyPartInfo>) msg.obj;
            }
            // A new adapter is built for every message and wraps apartList as it stands. FAIL and
            // NOLIST never attach it.
            mAdapter = new ApplyPartAdapter(apartList, instance);
            switch (msg.what) {
            case FAIL:
                Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                if (pro.isShowing()) {
                    pro.cancel();
                }
                break;
            case SUCCESS:
                listView.setAdapter(mAdapter);
                if (pro.isShowing()) {
                    pro.cancel();
                }
                // Clicks are enabled only once rows have arrived, so onItemClick always has an
                // entry at the tapped position.
                listView.setOnItemClickListener(instance);
                break;

            case NOLIST:
                // Shows the empty-state layout; the list view itself is left unchanged.
                ll_nolist.setVisibility(View.VISIBLE);
                notice.setText("您还没有报名的店铺");
                if (pro.isShowing()) {
                    pro.cancel();
                }
                break;
                
            case DELSUCCESS:
                switch (error) {
                case 1:
                    Toast.makeText(instance, "取消申请成功", Toast.LENGTH_LONG).show();
                    listView.setVisibility(View.GONE);
                    // Clearing empties the same list the new adapter wraps, so the view shows no
                    // rows until the restarted runnable posts SUCCESS with a fresh list that
                    // replaces apartList.
                    apartList.clear();
                    listView.setAdapter(mAdapter);
                    new Thread(runnable).start();
                    listView.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    Toast.makeText(instance, "删除失败", Toast.LENGTH_LONG).show();
                    break;

                case 3:
                    Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Runs on a worker thread. Any exception, including a body that is not a JSON array, ends in
     * FAIL.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                HttpClient client = app.getHttpClient();
                String posturl = app.url + "?m=part&c=myapply";
                HttpPost httpPost = new HttpPost(posturl);
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // Every form field comes from these preferences. Missing strings are sent empty,
                // and a missing usertype is sent as 0.
                SharedPreferences sharedPreferences = getSharedPreferences("loginstate",
                        Context.MODE_PRIVATE);
                // safekey is computed by DES2.encode from two literals on each request and sent
                // alongside the login fields.
                String safekey = DES2.encode("SAFE_KEY_PLACEHOLDER","SAFE_KEY_PLACEHOLDER");
                list.add(new BasicNameValuePair("safekey", safekey));
                String userName = sharedPreferences.getString("username", "");
                list.add(new BasicNameValuePair("username", userName));
                String desname = sharedPreferences.getString("desname", "");
                list.add(new BasicNameValuePair("desname", desname));
                String desword = sharedPreferences.getString("desword", "");
                list.add(new BasicNameValuePair("desword", desword));
                String uid = sharedPreferences.getString("uid","");
                list.add(new BasicNameValuePair("uid", uid));
                String usertype = sharedPreferences.getInt("usertype", 0) + "";
                list.add(new BasicNameValuePair("usertype", usertype));
                httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                HttpResponse response = client.execute(httpPost);
                int code = response.getStatusLine().getStatusCode();
                // Only status 200 is parsed; any other status reports FAIL.
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    String result = EntityUtils.toString(entity);
                    JSONArray jsonarray = new JSONArray(result);
                    // An empty array shows the empty-state notice instead of a list.
                    if (jsonarray.length() < 1) {
                        handler.sendEmptyMessage(NOLIST);
                    } else {
                        // Rows are built in a fresh list and handed over inside the message, so
                        // the worker never changes the list the adapter is showing.
                        List<ApplyPartInfo> newList = new ArrayList<ApplyPartInfo>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            ai = new ApplyPartInfo();
                            // getJSONObject throws on a non-object element, which fails the whole
                            // load. optString gives "" for missing keys, so absent fields become
                            // blank.
                            JSONObject jsonobj = jsonarray.getJSONObject(i);
                            ai.setCity(jsonobj.optString("city"));
                            ai.setCom_name(jsonobj.optString("com_name"));
                            // The datetime value is stored as ctime, which the adapter treats as
                            // seconds.
                            ai.setCtime(jsonobj.optString("datetime"));
                            ai.setId(jsonobj.optString("id"));
                            ai.setJob_name(jsonobj.optString("job_name"));
                            ai.setJobid(jsonobj.optString("jobid"));
                            ai.setStatus(jsonobj.optString("status"));
                            ai.setX(jsonobj.optString("x"));
                            ai.setY(jsonobj.optString("y"));
                            // Because the list grows by one per pass, inserting at i is the same
                            // as appending.
                            newList.add(i, ai);
                        }
                        handler.obtainMessage(SUCCESS, newList).sendToTarget();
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
    
    /**
     * Withdraws the record whose id is in pid. It sends the same login fields as runnable plus
     * that id, and reports the server's error code through DELSUCCESS.
     */
    Runnable delRunnable = new Runnable() {
        
        @Override
        public void run() {
            try {
                HttpClient httpClient = app.getHttpClient();
                String url = app.url + "?m=part&c=delapply";
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                SharedPreferences preferences = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
                String safekey = DES2.encode("SAFE_KEY_PLACEHOLDER","SAFE_KEY_PLACEHOLDER");
                params.add(new BasicNameValuePair("safekey", safekey));
                String userName = preferences.getString("username", "");
                params.add(new BasicNameValuePair("username", userName));
                String desname = preferences.getString("desname", "");
                params.add(new BasicNameValuePair("desname", desname));
                String desword = preferences.getString("desword", "");
                params.add(new BasicNameValuePair("desword", desword));
                params.add(new BasicNameValuePair("id",pid));
                String uid = preferences.getString("uid", "");
                params.add(new BasicNameValuePair("uid", uid));
                String userType = preferences.getInt("usertype", 0) + "";
                params.add(new BasicNameValuePair("usertype",userType));
                httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String resultString = EntityUtils.toString(entity);
                    JSONObject jsonObject = new JSONObject(resultString);

                    // optInt returns 0 when "error" is missing or not numeric, and handler's inner
                    // switch ignores 0.
                    error = jsonObject.optInt("error");
                    handler.sendEmptyMessage(DELSUCCESS);
                } else {
                    handler.sendEmptyMessage(FAIL);
                }
                
            } catch (Exception e) {
                // Exceptions here are only logged; no message is posted, so no toast appears.
                e.printStackTrace();
            }
            
        }
    };
    /**
     * Coordinates of the last tapped row, read when the user opens the job.
     */
    String x;
    String y;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes apartList, which is the list the current adapter wraps.
        partId = apartList.get(position).getJobid();
        pid = apartList.get(position).getId();
        x = apartList.get(position).getX(); 
        y = apartList.get(position).getY();
        dialogShow();
        
    }
    /**
     * Offers three actions for the row onItemClick just recorded. Each button dismisses the dialog
     * first, then acts on the stored fields.
     */
    private void dialogShow() {
        SelectDialog.Builder builder = new SelectDialog.Builder(this);
        builder.setPositiveButton("查看职位", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens PartContent for the stored job id, along with the stored coordinates.
                Intent intent = new Intent(instance,PartContent.class);
                intent.putExtra("id", partId);
              
                // x and y are passed swapped
                intent.putExtra("x", y);
                intent.putExtra("y", x);
                
                startActivity(intent);
                
            }
        });
        
        builder.setNegativeButton("取消申请",new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The delete runs on a worker thread; its result comes back as DELSUCCESS or FAIL.
                new Thread(delRunnable).start();
                
            }
        });
        
        // This button only closes the dialog.
        builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.create().show();
    }
}
