/*
 * Shows a list of saved talent entries and lets the user open or delete one. On create and on
 * every restart, a background thread posts the login fields kept in the loginstate preferences to
 * the talentpool endpoint. It parses the JSON list into TalentPoolInfo objects and passes them to
 * the main-thread handler, which replaces taList and sets a new TalentPoolAdapter. Tapping a row
 * stores its eid, uid and id in fields and opens a three-button dialog: viewing starts
 * ResumeContent, while deleting runs a second thread that posts id to talentpooldel. The delete
 * result code is left in the error field for the handler, which reloads the list on success.
 */
package com.belrevik.npwjob.collect;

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
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TalentPoolList extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageView back;
    private TextView title;
    MyApplication app;
    /**
     * Static reference set in onCreate and used as the Context and listener inside the handler and
     * the anonymous classes, where this would name the inner object.
     */
    private static TalentPoolList instance;
    private CustomProgressDialog pro;
    /**
     * Changed only inside handleMessage on the main thread; background threads build their own
     * list and pass it in the message.
     */
    List<TalentPoolInfo> taList = new ArrayList<TalentPoolInfo>();
    private TalentPoolAdapter mAdapter;
    private ListView listView;
    private LinearLayout ll_nolist;
    private TextView notice_nolist;
    private DBManager manager;
    /**
     * What codes sent by the background threads; handleMessage switches on the literal values 0 to
     * 3, which equal these constants.
     */
    protected final static int FAIL = 0;
    protected final static int SUCCESS = 1;
    protected final static int NOLIST = 2;
    protected final static int DELSUCCESS = 3;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and every branch may touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
                        .show();
                if (pro.isShowing())
                    pro.cancel();
                break;
            case 1:

                // Clearing before addAll keeps the same list object while replacing its rows. The
                // empty list the loader sends after NOLIST leaves taList empty.
                taList.clear();
                taList.addAll((List<TalentPoolInfo>) msg.obj);
                // A new adapter is built and set on every load rather than notifying the old one.
                mAdapter = new TalentPoolAdapter(taList, instance, manager);

                listView.setAdapter(mAdapter);
                if (pro.isShowing()) {
                    pro.cancel();
                }
                // Row taps are handled only once a load has reached SUCCESS at least once.
                listView.setOnItemClickListener(instance);
                break;
            case 2:
                // The result was null, so the empty notice is shown. The loader then sends SUCCESS
                // with an empty list, which empties the rows as well.
                ll_nolist.setVisibility(View.VISIBLE);
                notice_nolist.setText("您还没有收藏记录");
                if (pro.isShowing()) {
                    pro.cancel();
                }
                break;
            case 3:
                // error is written by delRunnable before it sends DELSUCCESS: 1 is success, 2
                // failure and 3 bad parameters, and any other code shows nothing.
                switch (error) {
                case 1:

                    Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();
                    // The hide, the thread start and the show all run within this one message, so
                    // the list is visible again before the reload finishes; the new rows come with
                    // the later SUCCESS message.
                    listView.setVisibility(View.GONE);

                    new Thread(runnable).start();
                    listView.setVisibility(View.VISIBLE);
                    break;
                case 2:

                    Toast.makeText(instance, "删除失败", Toast.LENGTH_LONG).show();
                    break;
                case 3:

                    // Falls through to default, which only breaks.
                    Toast.makeText(instance, "参数不正确", Toast.LENGTH_LONG).show();
                default:
                    break;
                }
                break;
            }

        };
    };
    /**
     * Set by onItemClick from the tapped row and read later by the view-resume button.
     */
    String eid;
    String uid;
    /**
     * Result code of the last delete response, written on the delete thread and read by the
     * DELSUCCESS branch.
     */
    private int error;
    /**
     * Id of the tapped entry; delRunnable reads it when its thread runs.
     */
    private String delId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_pool_list);

        try {
            // instance must be set first, because the progress dialog and later the handler and
            // the listeners use it.
            instance = this;
            app = (MyApplication) getApplication();
            pro = CustomProgressDialog.createDialog(instance);
            pro.setMessage("加载中，请稍候").show();
            // The load thread starts before initView, but its messages are handled only after
            // onCreate returns, because they run on this same main thread. So listView and the
            // notice views exist by the time they are needed.
            new Thread(runnable).start();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the list off the main thread and reports back only through handler messages. It sends
     * FAIL on a non-200 status or any exception, NOLIST when result is missing, and SUCCESS with
     * the parsed list for every 200 response that parses.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                HttpClient client = app.getHttpClient();
                String url = String.valueOf(app.url)
                        + "?m=com&c=talentpool";
                HttpPost httpPost = new HttpPost(url);
                SharedPreferences sp = getSharedPreferences("loginstate",
                        Context.MODE_PRIVATE);

                List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
                // safekey is computed the same way on every request. username, desname, desword
                // and uid come from the loginstate preferences, each defaulting to an empty
                // string.
                String safekey = DES2.encode("CHANGEME", "CHANGEME");
                postParams.add(new BasicNameValuePair("safekey", safekey));
                String username = sp.getString("username", "");
                postParams.add(new BasicNameValuePair("username", username));
                String desname = sp.getString("desname", "");
                postParams.add(new BasicNameValuePair("desname", desname));
                String desword = sp.getString("desword", "");
                postParams.add(new BasicNameValuePair("desword", desword));
                String uid = sp.getString("uid", "");
                postParams.add(new BasicNameValuePair("uid", uid));
                // Stored as an int preference, 0 when absent, and sent as text, e.g. 0 becomes
                // "0".
                String currentPage = sp.getInt("currentPage", 0) + "";

                postParams
                        .add(new BasicNameValuePair("currentPage", currentPage));

                httpPost.setEntity(new UrlEncodedFormEntity(postParams,
                        "UTF-8"));
                HttpResponse response = client.execute(httpPost);

                // Only status 200 is parsed; any other status sends FAIL without reading the body.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String x = EntityUtils.toString(entity);
                    JSONObject json = new JSONObject(x);
                    JSONObject result = json.optJSONObject("result");
                    List<TalentPoolInfo> loaded = new ArrayList<TalentPoolInfo>();

                    // optJSONObject returns null when result is absent or not an object, which is
                    // reported as NOLIST. A result with no list array makes getJSONArray throw,
                    // which ends in FAIL.
                    if (result == null) {
                        handler.sendEmptyMessage(NOLIST);
                    } else {
                        JSONArray list = result.getJSONArray("list");

                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            TalentPoolInfo ta = new TalentPoolInfo();
                            ta.setId(obj.optString("id"));
                            ta.setName(obj.optString("name"));
                            ta.setEid(obj.optString("eid"));
                            ta.setUid(obj.optString("uid"));
                            ta.setExp(obj.optString("exp"));
                            ta.setReport(obj.optString("report"));
                            ta.setJobname(obj.optString("jobname"));
                            ta.setSex(obj.optString("sex"));
                            ta.setStatus(obj.optString("status"));
                            ta.setHeight(obj.optString("height"));
                            ta.setWage(obj.optString("wage"));
                            ta.setMarriage(obj.optString("marriage"));
                            ta.setEdu(obj.optString("edu"));
                            ta.setAge(obj.optString("age"));
                            ta.setEmail(obj.optString("email"));
                            ta.setPhoto(obj.optString("photo"));
                            ta.setCtime(obj.optString("ctime"));
                            // optInt yields 0 when useridmsg is missing or not a number, so the
                            // adapter treats such a row like a 0 from the server.
                            ta.setUseridmsg(obj.optInt("useridmsg"));

                            loaded.add(ta);
                        }
                    }

                    // Sent after both branches above, so NOLIST is always followed by SUCCESS with
                    // an empty list.
                    handler.obtainMessage(SUCCESS, loaded).sendToTarget();
                } else {
                    handler.sendEmptyMessage(FAIL);
                }

            } catch (Exception e) {
                // Network, parsing and JSON errors all end here as FAIL.
                handler.sendEmptyMessage(FAIL);
                e.printStackTrace();
            }

        }
    };

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        // instance is this activity, so the back button reaches onClick below.
        back.setOnClickListener(instance);
        title = (TextView) findViewById(R.id.title);
        title.setText("收藏的人才");
        listView = (ListView) findViewById(R.id.talent_list);
        ll_nolist = (LinearLayout) findViewById(R.id.ll_nolist);
        notice_nolist = (TextView) findViewById(R.id.nolist_notice);
    }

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
    protected void onRestart() {
        super.onRestart();
        try {
            // Reloads whenever the activity comes back, e.g. after ResumeContent closes. The
            // progress dialog is not shown again, and the handler cancels it only if it is
            // showing.
            new Thread(runnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is shown before the fields are set. This works because its buttons read eid,
        // uid and delId only when clicked, after this method has returned.
        dialogShow();
        eid = taList.get(position).getEid();
        uid = taList.get(position).getUid();
        delId = taList.get(position).getId();

    }

    private void dialogShow() {
        final SelectDialog.Builder builder = new SelectDialog.Builder(this);

        // Opens ResumeContent with the tapped row's eid as the id extra and its uid as the uid
        // extra.
        builder.setPositiveButton("查看简历",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(instance,
                                    ResumeContent.class);

                            intent.putExtra("id", eid);
                            intent.putExtra("uid", uid);

                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        // The delete runs on its own thread, and its outcome arrives as DELSUCCESS or FAIL.
        builder.setNegativeButton("删除收藏",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new Thread(delRunnable).start();
                    }
                });
        builder.setNeutralButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        builder.create().show();

    }

    /**
     * Deletes the entry whose id is in delId, sending the same login fields as the loader plus id.
     * It stores the response's error code and sends DELSUCCESS; a non-200 status or an exception
     * sends FAIL.
     */
    Runnable delRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                HttpClient client = app.getHttpClient();
                String url = String.valueOf(app.url)
                        + "?m=com&c=talentpooldel";
                HttpPost httpPost = new HttpPost(url);
                SharedPreferences sp = getSharedPreferences("loginstate",
                        Context.MODE_PRIVATE);
                List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
                String safekey = DES2.encode("CHANGEME", "CHANGEME");
                postParams.add(new BasicNameValuePair("safekey", safekey));
                String username = sp.getString("username", "");
                postParams.add(new BasicNameValuePair("username", username));
                String desname = sp.getString("desname", "");
                postParams.add(new BasicNameValuePair("desname", desname));
                String desword = sp.getString("desword", "");
                postParams.add(new BasicNameValuePair("desword", desword));
                String uid = sp.getString("uid", "");
                postParams.add(new BasicNameValuePair("uid", uid));
                // delId is read when the thread runs, so it holds the most recently tapped row.
                postParams.add(new BasicNameValuePair("id", delId));

                httpPost.setEntity(new UrlEncodedFormEntity(postParams,
                        "UTF-8"));
                HttpResponse response = client.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String x = EntityUtils.toString(entity);
                    JSONObject json = new JSONObject(x);
                    // optInt gives 0 when error is missing, which matches no handler case, so no
                    // toast is shown.
                    error = json.optInt("error");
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
