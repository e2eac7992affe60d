/*
 * Lists the applications returned by the resume userjob endpoint and lets the user open the job or
 * withdraw the application. onCreate shows a progress dialog and starts runnable. From the worker
 * thread, runnable fills applyList in place and then posts SUCCESS, NO_LIST or FAIL to handler. On
 * the main thread, handler binds a new ApplyPostAdapter over that same list. Tapping a row records
 * its job id and record id for the dialog's buttons. Withdrawing runs deleteRunnable, and handler
 * turns its error code into a toast and, for code 1, an emptied list and a reload.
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
import com.belrevik.npwjob.job.PositionContent;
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
 * 投递的职位
 * 
 */
public class ApplyPost extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView img_back;
    private TextView tv_title, nolist_notice;
    private ListView jobListView;
    private CustomProgressDialog pro;
    MyApplication app;
    private LinearLayout ll_nolist;
    /**
     * Filled in place by runnable and wrapped by the adapter. It must be empty when runnable
     * starts, because rows are inserted at indexes 0 to n-1.
     */
    List<ApplyPostInfo> applyList = new ArrayList<ApplyPostInfo>();
    /**
     * Message codes for handler: runnable sends FAIL, NO_LIST or SUCCESS, and deleteRunnable sends
     * DELSUCCESS or FAIL.
     */
    protected static final int FAIL = 0;
    protected static final int SUCCESS = 1;
    protected static final int NO_LIST = 2;
    protected static final int DELSUCCESS = 3;
    /**
     * Assigned first in onCreate and used as the Context and listener, so readers must run after
     * onCreate.
     */
    private static ApplyPost instance = null;
    /**
     * Scratch row object, reassigned by runnable for each JSON element.
     */
    ApplyPostInfo ai;
    /**
     * Job id of the last tapped row, passed to PositionContent.
     */
    private String jobId;
    /**
     * Record id of the last tapped row, sent as "id" by deleteRunnable.
     */
    private String aid;
    /**
     * Set on deleteRunnable's thread before DELSUCCESS is posted. 1 means withdrawn, 2 and 3 give
     * failure toasts, and other values show nothing.
     */
    private int error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_post);
        try {
            instance = ApplyPost.this;
            app = (MyApplication) getApplication();
            pro = CustomProgressDialog.createDialog(instance);
            pro.setMessage("加载中，请稍后").show();
            // The result arrives as a queued handler message, which runs only after onCreate and
            // initView have returned, so the views exist by then.
            new Thread(runnable).start();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        try {
            img_back = (ImageView) findViewById(R.id.back);
            img_back.setOnClickListener(instance);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText("申请的职位");
            jobListView = (ListView) findViewById(R.id.joblist);
            ll_nolist = (LinearLayout) findViewById(R.id.ll_nolist);
            nolist_notice = (TextView) findViewById(R.id.nolist_notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.back:
                ApplyPost.this.finish();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread during construction, so handleMessage runs there and may change
     * views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case FAIL:
                    Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    if (pro.isShowing()) {
                        pro.cancel();
                    }
                    break;
                case SUCCESS:

                    // SUCCESS carries no object; the adapter wraps applyList, which runnable has
                    // already filled.
                    ApplyPostAdapter adapter = new ApplyPostAdapter(applyList, instance);
                    jobListView.setAdapter(adapter);
                    if (pro.isShowing()) {
                        pro.cancel();
                    }
                    // Clicks are enabled only after rows exist, so onItemClick always finds the
                    // tapped position.
                    jobListView.setOnItemClickListener(instance);
                    break;
                case NO_LIST:
                    ll_nolist.setVisibility(View.VISIBLE);
                    nolist_notice.setText("暂无申请记录");
                    if (pro.isShowing()) {
                        pro.cancel();
                    }
                    break;

                case DELSUCCESS:
                    switch (error) {
                    case 1:
                        Toast.makeText(instance, "取消申请成功", Toast.LENGTH_LONG).show();
                        jobListView.setVisibility(View.GONE);
                        // The adapter is detached and the list cleared before runnable restarts.
                        // runnable inserts at index i, so on a non-empty list the new rows would
                        // land ahead of the old ones instead of replacing them.
                        jobListView.setAdapter(null);
                        applyList.clear();
                        new Thread(runnable).start();
                        jobListView.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        Toast.makeText(instance, "删除失败", Toast.LENGTH_LONG).show();
                        break;

                    case 3:
                        Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG).show();
                        break;
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * Worker-thread load. Any exception, including a body that is not a JSON array, posts FAIL.
     */
    Runnable runnable = new Runnable() {

        public void run() {
            try {
                HttpClient client = app.getHttpClient();
                String url = app.url + "?m=resume&c=userjob";
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // Login fields are read from these preferences; missing strings are sent empty and
                // a missing usertype as 0.
                SharedPreferences sp = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
                // safekey is computed by DES2.encode from two literals on each request and sent
                // with the other fields.
                String safekey = DES2.encode("SAFE_KEY_PLACEHOLDER","SAFE_KEY_PLACEHOLDER");
                list.add(new BasicNameValuePair("safekey", safekey));
                String desname = sp.getString("desname", "");
                list.add(new BasicNameValuePair("desname", desname));
                String username = sp.getString("username", "");
                list.add(new BasicNameValuePair("username", username));
                String desword = sp.getString("desword", "");
                list.add(new BasicNameValuePair("desword", desword));
                String uid = sp.getString("uid", "");
                list.add(new BasicNameValuePair("uid", uid));
                String usertype = sp.getInt("usertype", 0)+"";
                list.add(new BasicNameValuePair("usertype", usertype));
                httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                HttpResponse response = client.execute(httpPost);
                int code = response.getStatusLine().getStatusCode();
                String result = null;
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    JSONArray array = new JSONArray(result);
                    if(array.length() == 0){
                        handler.sendEmptyMessage(NO_LIST);
                        // Returning here ensures SUCCESS is never posted for an empty result.
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        ai = new ApplyPostInfo();
                        // optJSONObject returns null for a non-object element, and the optString
                        // call that follows then throws, which ends in FAIL.
                        JSONObject jsobj = array.optJSONObject(i);
                        ai.setCityid(jsobj.optString("cityid"));
                        ai.setCom_name(jsobj.optString("com_name"));
                        ai.setDateTime(jsobj.optString("datetime"));
                        ai.setId(jsobj.optString("id"));
                        ai.setIs_browse(jsobj.optString("is_browse"));
                        ai.setJob_name(jsobj.optString("job_name"));
                        ai.setJob_id(jsobj.optString("job_id"));
                        ai.setProvinceid(jsobj.optString("provinceid"));
                        ai.setThree_cityid(jsobj.optString("three_cityid"));
                        ai.setIs_reply(jsobj.optString("is_reply"));
                        ai.setC_unread(jsobj.optString("c_unread"));
                        // Inserts into the list the activity binds later. On an empty list this is
                        // a plain append: three elements fill indexes 0, 1 and 2.
                        applyList.add(i, ai);
                    }
                    // Posted only after every row is added, so handler sees the complete list.
                    handler.sendEmptyMessage(SUCCESS);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes applyList, the same list the adapter displays.
        jobId = applyList.get(position).getJob_id();
        aid = applyList.get(position).getId();
        dialogShow();

    }

    /**
     * Offers three actions for the row onItemClick just recorded. Each button dismisses the dialog
     * before acting on the stored ids.
     */
    private void dialogShow() {
        SelectDialog.Builder builder = new SelectDialog.Builder(this);
        builder.setPositiveButton("查看职位", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens PositionContent with only the job id.
                Intent intent = new Intent(instance, PositionContent.class);
                intent.putExtra("id", jobId);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("取消申请", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The withdrawal runs on a worker thread; handler receives DELSUCCESS or FAIL.
                new Thread(deleteRunnable).start();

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
     * Withdraws the record whose id is in aid. It sends the same login fields as runnable plus
     * that id, and here an exception also posts FAIL.
     */
    Runnable deleteRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                HttpClient httpClient = app.getHttpClient();
                String url = app.url + "?m=resume&c=deluserjob";
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                SharedPreferences preferences = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
                String safekey = DES2.encode("SAFE_KEY_PLACEHOLDER","SAFE_KEY_PLACEHOLDER");
                
                params.add(new BasicNameValuePair("safekey", safekey));
                String desname = preferences.getString("desname", "");
                params.add(new BasicNameValuePair("desname", desname));
                String username = preferences.getString("username", "");
                params.add(new BasicNameValuePair("username", username));
                String desword = preferences.getString("desword", "");
                params.add(new BasicNameValuePair("desword", desword));
                params.add(new BasicNameValuePair("id",aid));
                String userType = preferences.getInt("usertype", 0) + "";
                params.add(new BasicNameValuePair("usertype",userType));
                String uid = preferences.getString("uid", "");
                params.add(new BasicNameValuePair("uid",uid));
                httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String resultString = EntityUtils.toString(entity);
                    JSONObject jsonObject = new JSONObject(resultString);

                    // optInt yields 0 for a missing or non-numeric "error", which handler's inner
                    // switch ignores.
                    error = jsonObject.optInt("error");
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
}
