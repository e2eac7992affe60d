/*
 * Shows part-time job applications in a pull-to-refresh XListView, loading them one page at a time
 * from the applyList endpoint. Loader threads built by getRunnable post the login fields from
 * loginstate plus a page number and parse each page into ComApplyPartInfo items. They append the
 * items to cpList through showRows and then signal the main-thread handler, which sets the
 * adapter, switches load-more and scrolls to the new page. The start and refresh fields carry the
 * paging state between onRefresh, onLoadMore, geneItems and the handler. Tapping a row offers to
 * view the resume or delete the application; a successful delete clears the list and reloads it
 * through the runnable field.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ComApplyPart extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Static reference set in onCreate and used as the Context and listener inside the anonymous
     * classes.
     */
    private static ComApplyPart instance;
    MyApplication app;
    private ImageView back;
    private TextView title;
    private CustomProgressDialog pro;
    private XListView listView;
    /**
     * The adapter's backing list. It is changed only on the main thread, through showRows, the
     * handler and the delayed refresh.
     */
    List<ComApplyPartInfo> cpList = new ArrayList<ComApplyPartInfo>();
    protected final static int FAIL = 0;
    protected final static int SUCCESS = 1;
    protected final static int NOLIST = 2;
    protected final static int DELSUCCESS = 3;
    private ComApplyPartAdapter mAdapter;
    private LinearLayout ll_notice;
    /**
     * Row chosen in onItemClick; its resume field becomes the id sent to ResumeContent.
     */
    ComApplyPartInfo cap;
    String userid;
    /**
     * Id of the tapped application, sent by delRunnable.
     */
    String pid;
    /**
     * Last page requested. geneItems increments it before each request, so the first load asks for
     * page 1, and refresh or delete set it back to 1.
     */
    private int start = 0;
    /**
     * True while the list is being rebuilt from page 1 and false for load-more. The SUCCESS branch
     * scrolls only when it is false, and runnable sends SUCCESS only when it is true.
     */
    private boolean refresh = true;
    private DBManager manager;
    private int error;
    /**
     * Created in onCreate on the main thread and used to delay refresh and load-more by 2000 ms.
     */
    private Handler mHandler;
    /**
     * Page size used to find the first row of a newly appended page; it equals the 10 used in the
     * load-more check.
     */
    int prarm = 10;
    /**
     * Bound to the main looper, so every branch may touch views. The showRows posts and the
     * messages share its queue and are handled in the order they were sent.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Toast.makeText(instance, "网络异常，请稍候重试", Toast.LENGTH_LONG)
                        .show();
                if (pro.isShowing()) {
                    pro.cancel();
                }
                break;
            case 1:
                // By the time SUCCESS is handled, the showRows post sent just before it has
                // already appended the page, because both pass through this handler's queue in
                // order.
                listView.setVisibility(View.VISIBLE);
                // The adapter is attached here on every SUCCESS rather than once in initView.
                listView.setAdapter(mAdapter);
                // A total under 10 rows turns load-more off, e.g. 7 rows; 10 or more turns it on,
                // e.g. 23 rows after a last page of 3.
                if (cpList.size() < 10) {

                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                if (!refresh) {
                    // After load-more, this scrolls to the first row of the new page: with 20 rows
                    // and prarm 10, the selection is 10.
                    listView.setSelection(cpList.size() - prarm);
                }
                if (pro.isShowing()) {
                    pro.cancel();
                }

                // Attached on the first SUCCESS and attached again on each later one.
                listView.setOnItemClickListener(instance);
                break;
            case 2:
                // start below 2 means page 1 came back with no result, so the notice replaces the
                // list; for later pages only load-more is turned off. The loader sends SUCCESS
                // right after, and that branch sets the list visible.
                if (start < 2) {
                    ll_notice.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setPullLoadEnable(false);
                }

                if (pro.isShowing()) {
                    pro.cancel();
                }
                break;
            case 3:
                // error holds the code stored by delRunnable: 1 is success, 2 failure and 3 bad
                // parameters, and other codes do nothing.
                switch (error) {
                case 1:
                    Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG).show();
                    listView.setVisibility(View.GONE);
                    // Clearing and notifying before the reload removes the old rows at once. start
                    // and refresh then go back to the page-1 state, so runnable sends SUCCESS and
                    // no scroll happens.
                    cpList.clear();
                    mAdapter.notifyDataSetChanged();
                    start = 1;
                    refresh = true;
                    // runnable takes its page from the currentPage preference, not from start.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_list);
        try {
            instance = this;
            app = (MyApplication) getApplication();
            pro = CustomProgressDialog.createDialog(instance);
            pro.setMessage("加载中，请稍候").show();
            // Must exist before any refresh or load-more callback, because both post their work
            // through it.
            mHandler = new Handler();
            // Built before the first load so showRows has an adapter to notify; it wraps cpList
            // itself.
            mAdapter = new ComApplyPartAdapter(cpList, instance, manager);
            initView();
            // Starts the first load: start goes from 0 to 1, so page 1 is requested.
            geneItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {

            back = (ImageView) findViewById(R.id.back);
            back.setOnClickListener(instance);
            title = (TextView) findViewById(R.id.title);
            title.setText("兼职报名");

            listView = (XListView) findViewById(R.id.resume_list);
            // Load-more starts on; the SUCCESS and NOLIST branches change it later.
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
            // A pull-down calls onRefresh and a pull-up calls onLoadMore on this activity.
            listView.setXListViewListener(instance);
            ll_notice = (LinearLayout) findViewById(R.id.ll_nolist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds a page of applications to the list on the main thread. */
    private void showRows(final List<ComApplyPartInfo> items) {
        // Posting through handler puts the append in the same queue as the SUCCESS message sent
        // after it, so the append runs first.
        handler.post(new Runnable() {

            @Override
            public void run() {
                cpList.addAll(items);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reload used after a delete. It sends the same request and does the same parsing as
     * getRunnable, but the page comes from the currentPage preference and SUCCESS is sent only
     * while refresh is true.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {

                HttpClient client = app.getHttpClient();
                String url = String.valueOf(app.url)
                        + "?m=part&c=applyList";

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
                // Defaults to 1 when absent, unlike getRunnable, which uses its start argument.
                String currentPage = sp.getInt("currentPage", 1) + "";

                postParams
                        .add(new BasicNameValuePair("currentPage", currentPage));
                httpPost.setEntity(new UrlEncodedFormEntity(postParams,
                        "UTF-8"));

                HttpResponse response = client.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String x = EntityUtils.toString(entity);
                    JSONObject json = new JSONObject(x);
                    JSONObject result = json.optJSONObject("result");
                    // A missing or non-object result sends NOLIST; a result without a list array
                    // throws and ends in FAIL.
                    if (result == null) {
                        handler.sendEmptyMessage(NOLIST);
                    } else {
                        JSONArray list = result.getJSONArray("list");
                        List<ComApplyPartInfo> items = new ArrayList<ComApplyPartInfo>();

                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            ComApplyPartInfo cp = new ComApplyPartInfo();

                            cp.setId(obj.optString("id"));
                            cp.setLinkman(obj.optString("linkman"));
                            cp.setResume(obj.optString("resume"));
                            cp.setEmail(obj.optString("email"));
                            cp.setOfficeaddr(obj.optString("officeaddr"));
                            cp.setOfficeprov(obj.optString("officeprov"));
                            cp.setOfficecity(obj.optString("officecity"));
                            cp.setOfficearea(obj.optString("officearea"));
                            cp.setYtel(obj.optString("ytel"));
                            cp.setMobile(obj.optString("mobile"));
                            cp.setHopeposition(obj.optString("hopeposition"));
                            cp.setHopearea(obj.optString("hopearea"));
                            cp.setInfo(obj.optString("info"));
                            cp.setState(obj.optString("state"));
                            cp.setCtime(obj.optString("ctime"));
                            cp.setJobid(obj.optString("jobid"));
                            cp.setName(obj.optString("name"));
                            cp.setStatus(obj.optString("status"));
                            cp.setSex(obj.optString("sex"));
                            cp.setAge(obj.optString("age"));
                            cp.setEdu(obj.optString("edu"));
                            cp.setTelphone(obj.optString("telphone"));
                            cp.setJob_name(obj.optString("job_name"));
                            // parea holds one string made of province, city and area joined with
                            // no separator, e.g. "A" + "B" + "C" gives "ABC". A missing part adds
                            // an empty string.
                            List<String> plist = new ArrayList<String>();
                            plist.add(obj.optString("officeprov")
                                    + obj.optString("officecity")
                                    + obj.optString("officearea"));
                            cp.setParea(plist);
                            items.add(cp);
                        }
                        // Rows are appended to cpList, not swapped in, so callers clear it first
                        // when starting over.
                        showRows(items);
                    }

                    // Sent after either branch above, so NOLIST is followed by SUCCESS whenever
                    // refresh is true.
                    if (refresh) {
                        handler.sendEmptyMessage(SUCCESS);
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
     * Requests the next page. The loop body runs once and pre-increments start, so each call asks
     * for page start + 1 and leaves start at that page.
     */
    private void geneItems() {
        for (int i = 0; i != 1; ++i) {
            try {
                // The argument captures the new value of start, so later changes to the field do
                // not change this request.
                new Thread(getRunnable(0, ++start, false)).start();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * The request uses only the start argument. Whether the handler scrolls depends on the refresh
     * field at the moment SUCCESS is handled.
     */
    private Runnable getRunnable(final int kind, final int start,
            final boolean refresh) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {

                    HttpClient client = app.getHttpClient();
                    String url = String.valueOf(app.url)
                            + "?m=part&c=applyList";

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
                    // The parameter start shadows the field, so the page is fixed when the
                    // Runnable is built, e.g. getRunnable(1, 1, true) posts currentPage 1.
                    String currentPage = start + "";

                    postParams.add(new BasicNameValuePair("currentPage",
                            currentPage));

                    httpPost.setEntity(new UrlEncodedFormEntity(postParams,
                            "UTF-8"));

                    HttpResponse response = client.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        String x = EntityUtils.toString(entity);
                        JSONObject json = new JSONObject(x);
                        JSONObject result = json.optJSONObject("result");
                        if (result == null) {
                            handler.sendEmptyMessage(NOLIST);
                        } else {
                            JSONArray list = result.getJSONArray("list");
                            List<ComApplyPartInfo> items = new ArrayList<ComApplyPartInfo>();

                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                ComApplyPartInfo cp = new ComApplyPartInfo();

                                cp.setId(obj.optString("id"));
                                cp.setLinkman(obj.optString("linkman"));
                                cp.setResume(obj.optString("resume"));
                                cp.setEmail(obj.optString("email"));
                                cp.setOfficeaddr(obj.optString("officeaddr"));
                                cp.setOfficeprov(obj.optString("officeprov"));
                                cp.setOfficecity(obj.optString("officecity"));
                                cp.setOfficearea(obj.optString("officearea"));
                                cp.setYtel(obj.optString("ytel"));
                                cp.setMobile(obj.optString("mobile"));
                                cp.setHopeposition(obj
                                        .optString("hopeposition"));
                                cp.setHopearea(obj.optString("hopearea"));
                                cp.setInfo(obj.optString("info"));
                                cp.setState(obj.optString("state"));
                                cp.setCtime(obj.optString("ctime"));
                                cp.setJobid(obj.optString("jobid"));
                                cp.setName(obj.optString("name"));
                                cp.setStatus(obj.optString("status"));
                                cp.setSex(obj.optString("sex"));
                                cp.setAge(obj.optString("age"));
                                cp.setEdu(obj.optString("edu"));
                                cp.setTelphone(obj.optString("telphone"));
                                cp.setJob_name(obj.optString("job_name"));
                                List<String> plist = new ArrayList<String>();
                                plist.add(obj.optString("officeprov")
                                        + obj.optString("officecity")
                                        + obj.optString("officearea"));
                                cp.setParea(plist);
                                items.add(cp);
                            }
                            showRows(items);
                        }

                        // Unlike in runnable, SUCCESS is sent whatever refresh is, and also after
                        // NOLIST.
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        handler.sendEmptyMessage(FAIL);
                    }

                } catch (Exception e) {
                    // Network and JSON errors both end here as FAIL.
                    handler.sendEmptyMessage(FAIL);
                    e.printStackTrace();
                }
            }
        };
        return r;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has a header row before the first item
        pid = cpList.get(position - 1).getId();
        cap = cpList.get(position - 1);
        // The dialog buttons read pid and cap only when clicked, so setting them first keeps them
        // valid until the next tap.
        dialogShow();
    }

    private void dialogShow() {
        SelectDialog.Builder builder = new SelectDialog.Builder(this);

        builder.setPositiveButton("查看简历",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(instance, ResumeContent.class);
                        // cap.getResume() supplies the only extra, id, for ResumeContent.
                        intent.putExtra("id", cap.getResume());
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton("删除申请",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Runs the delete off the main thread; the handler shows the outcome.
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
     * Deletes the application whose id is pid, adding usertype from the preferences (0 when
     * absent) to the login fields. It then stores the error code and sends DELSUCCESS; a non-200
     * status sends FAIL.
     */
    Runnable delRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                HttpClient client = app.getHttpClient();
                String url = String.valueOf(app.url)
                        + "?m=part&c=delapply";

                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                SharedPreferences sp = getSharedPreferences("loginstate",
                        Context.MODE_PRIVATE);
                String safekey = DES2.encode("CHANGEME", "CHANGEME");
                nvps.add(new BasicNameValuePair("safekey", safekey));
                String username = sp.getString("username", "");
                nvps.add(new BasicNameValuePair("username", username));
                String desname = sp.getString("desname", "");
                nvps.add(new BasicNameValuePair("desname", desname));
                String desword = sp.getString("desword", "");
                nvps.add(new BasicNameValuePair("desword", desword));
                nvps.add(new BasicNameValuePair("id", pid));
                String uid = sp.getString("uid", "");
                nvps.add(new BasicNameValuePair("uid", uid));
                String usertype = sp.getInt("usertype", 0) + "";
                nvps.add(new BasicNameValuePair("usertype", usertype));
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                HttpResponse response = client.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String x = EntityUtils.toString(entity);
                    JSONObject json = new JSONObject(x);
                    error = json.optInt("error");
                    handler.sendEmptyMessage(DELSUCCESS);
                } else {
                    handler.sendEmptyMessage(FAIL);
                }

            } catch (Exception e) {
                // An exception here is only logged; the handler gets no message, so no toast
                // appears.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRefresh() {
        try {
            // After a 2000 ms delay on the main thread, the page-1 state is restored, the list is
            // emptied and a page-1 loader starts. The adapter is notified right away so the old
            // rows disappear before the new page arrives.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refresh = true;
                    cpList.clear();
                    start = 1;
                    new Thread(getRunnable(1, start, refresh)).start();
                    mAdapter.notifyDataSetChanged();
                    if (cpList != null) {
                        // The pull animations stop at once, without waiting for the loader thread.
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

            // Stops both the footer and header animations, since either refresh or load-more may
            // have started one.
            listView.stopLoadMore();
            listView.stopRefresh();

            listView.setRefreshTime("刚刚");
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
                    // With refresh false, SUCCESS scrolls to the new page. geneItems then requests
                    // page start + 1, e.g. page 2 after the first load.
                    refresh = false;
                    geneItems();
                    // Notifies with the current rows only; the new page is added later by
                    // showRows.
                    mAdapter.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
