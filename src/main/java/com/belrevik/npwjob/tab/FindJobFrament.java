/*
 * Shows a job search screen whose list is filled page by page from results fetched on background
 * threads, with filters for area, job function, salary and more kept in the "city" and "job"
 * shared preferences by the screens it opens. Each fetch is built by getRunnable, which passes the
 * keyword, page number and isRefresh flag to JobFindErhtml.getHashMap, parses successful results
 * with PareList and posts the list change back through handler. The page counter start and the
 * isRefresh flag are shared between UI callbacks and worker threads, and they decide which page is
 * fetched and where the list scrolls. onResume reads the stored filters into the header labels and
 * reloads page 1, so returning from a filter screen runs the search again. Pulling down replaces
 * the list with page 1, pulling up appends the next page, and both filter stores are cleared when
 * the fragment is destroyed.
 */
package com.belrevik.npwjob.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.cityinfo.CitySearch;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.findjob.FindJobAdapter;
import com.belrevik.npwjob.findjob.JobInfo;
import com.belrevik.npwjob.functioninfo.JobFunction;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找职位Frament
 * 
 */
public class FindJobFrament extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    // 定义pop
    private PopupWindow mWindow;
    // 搜索
    EditText edit_job_key;
    private TextView tv_jobkey_search;
    private TextView tv_address;
    private TextView tv_function;
    private TextView tv_salary;
    private TextView tv_more;
    // more对话框
    private TextView tv_hy;
    private TextView tv_edu;
    private TextView tv_exp;
    private TextView tv_sex;
    private TextView tv_report;
    private TextView tv_clear;
    /**
     * 结果集
     */
    private XListView jobListView;
    /**
     * Backing list shared with mAdapter; every change to it happens in UI callbacks or in
     * runnables posted to handler, and mAdapter is notified after each change.
     */
    List<JobInfo> jobList = new ArrayList<JobInfo>();
    private FindJobAdapter mAdapter;
    /**
     * Used only to delay the pull-to-refresh and load-more work by 2000 ms; fetch results come
     * back through the separate handler field.
     */
    private Handler mHandler;
    MyApplication app;
    private DBManager manager;
    /**
     * Loading dialog shown when the activity is created; every branch of handler cancels it if it
     * is still showing.
     */
    private CustomProgressDialog pro;

    // 请求成功
    protected static final int SUCCESS = 1;
    // 请求失败
    protected static final int FAIL = 0;
    // 无数据
    protected static final int NOLIST = 2;
    // 加载下拉/上拉的标识
    boolean isRefresh = true;
    // 当前页码
    private int start = 0;
    // 记录加载量
    int prarm = 10;

    // 按关键字重新查询第一页
    Runnable runnable = new Runnable() {
        // Sets start to 1 and then runs the page-1 fetch directly on the calling thread, so
        // callers start it on a new Thread; flay 1 makes the result replace the list instead of
        // appending to it.
        @Override
        public void run() {
            start = 1;
            getRunnable(1, 1, isRefresh).run();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findjob, container,
                false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // 全局变量
            app = (MyApplication) getActivity().getApplication();
            // 加载框
            pro = CustomProgressDialog.createDialog(getActivity());
            // The dialog stays up until handler receives its first SUCCESS, FAIL or NOLIST
            // message.
            pro.setMessage("加载中，请稍候").show();
            // 缓存管理
            manager = new DBManager(getActivity());
            // listview适配器
            mAdapter = new FindJobAdapter(jobList, getActivity(), manager);
            // 初始化控件
            initView();
            // 初始hadler
            mHandler = new Handler();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the search button and the filter labels to onClick, and registers this fragment as the
     * XListView listener so pull gestures reach onRefresh and onLoadMore.
     */
    private void initView() {
        // 搜索
        edit_job_key = (EditText) getActivity()
                .findViewById(R.id.edit_job_key);
        tv_jobkey_search = (TextView) getActivity().findViewById(
                R.id.tv_jobkey_search);
        tv_jobkey_search.setOnClickListener(this);
        // 地区
        tv_address = (TextView) getActivity().findViewById(R.id.find_address);
        tv_address.setOnClickListener(this);
        // 职能
        tv_function = (TextView) getActivity().findViewById(R.id.find_function);
        tv_function.setOnClickListener(this);
        // 薪资
        tv_salary = (TextView) getActivity().findViewById(R.id.find_salary);
        tv_salary.setOnClickListener(this);
        // 更多
        tv_more = (TextView) getActivity().findViewById(R.id.find_more);
        tv_more.setOnClickListener(this);
        // 添加listview
        jobListView = (XListView) getActivity().findViewById(R.id.joblist);
        // 设置下拉刷新和上拉加载
        jobListView.setPullRefreshEnable(true);
        jobListView.setPullLoadEnable(true);
        // 设置监听器
        jobListView.setXListViewListener(this);

    }

    /**
     * 获取数据
     */
    private void geneItems() {
        // Starts one background fetch of the next page: start is pre-incremented, so from 0 it
        // requests page 1 and from 1 it requests page 2, and flay 0 appends the results to
        // jobList.
        try {
            int i = 0;
            while (i != 1) {
                new Thread(getRunnable(0, ++start, false)).start();
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param flay
     *            控制下拉和上拉
     * @param page
     *            控制页码
     * @return Runnable
     */
    private Runnable getRunnable(final int flay, final int page, boolean refreshAll) {
        // Builds the fetch task; flay 1 clears jobList before adding the page, and any other value
        // appends. The network call and parsing run on whatever thread executes the task, while
        // the list change and the SUCCESS message are posted to handler. The live isRefresh field,
        // not the argument, is what getHashMap receives at run time.
        return new Runnable() {
            @Override
            public void run() {

                Map<String, String> hashMap = new HashMap<String, String>();
                try {
                    // The keyword is read from the EditText when the task runs, so the current
                    // text also applies to fetches started by a pull gesture.
                    hashMap = JobFindErhtml
                            .getHashMap(getActivity(), edit_job_key.getText().toString(), page, isRefresh);
                    // The "error" code decides the outcome: "0" means results, "2" means no
                    // results, and any other value, or an exception such as a missing "error" key,
                    // is reported as FAIL.
                    if (hashMap.get("error").equals("0")) {
                        final List<JobInfo> items = PareList.parseFind_Job(hashMap, manager);
                        // jobList is changed inside this posted runnable, so the adapter never
                        // sees a change made on the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 判断是不是下拉刷新，是就清空之前的数据
                                if (flay == 1) {
                                    jobList.clear();
                                    jobList.addAll(items);

                                } else {
                                    jobList.addAll(items);

                                }
                                mAdapter.notifyDataSetChanged();
                                // Sent after the list change, so by the time SUCCESS is handled
                                // jobList already holds the new page.
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        });

                    } else if (hashMap.get("error").equals("2")) {
                        handler.sendEmptyMessage(NOLIST);
                    } else {
                        handler.sendEmptyMessage(FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }

            }
        };
    }

    /**
     * Runs on the thread that constructed the fragment and turns the three result codes into UI
     * updates; it also runs the list changes that getRunnable posts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:// 请求数据成功
                    // The adapter is attached again and the item click listener replaced after
                    // every successful page.
                    jobListView.setAdapter(mAdapter);

                    // 判断有无数据，少于10的时候，没有上拉加载效果
                    if (jobList.size() < 10) {

                        // With fewer than 10 items, for example 7 after the first page, pull-up
                        // loading is turned off; 10 or more turns it back on.
                        jobListView.setPullLoadEnable(false);
                    } else {
                        jobListView.setPullLoadEnable(true);
                    }
                    /**
                     * 等于true 则加载，否则跳到到相应的位置
                     */
                    if (!isRefresh) {

                        // When appending, scrolls to the first row of the newly added block: with
                        // 20 items and prarm 10, the selection is row 10, provided each page holds
                        // prarm items.
                        jobListView.setSelection(jobList.size() - prarm);

                    }
                    jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // 跳转到职位详情
                            try {
                                Intent intent = new Intent(getActivity(),
                                        PositionContent.class);

                                // The position is offset by one, so row 1 of the list view maps to
                                // jobList index 0.
                                intent.putExtra("id", jobList.get(position - 1).getId());

                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (pro.isShowing()) {
                        pro.cancel();
                    }
                    break;
                case FAIL:// 请求数据失败
                    Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_LONG).show();

                    if (pro.isShowing()) {
                        pro.cancel();
                    }
                    break;
                case NOLIST:// 无数据
                    mAdapter.notifyDataSetChanged();
                    // A start below 2 means the empty answer came for page 1, so the user is told
                    // no such jobs exist; for later pages the list only stops offering pull-up
                    // loading.
                    if (start < 2) {
                        Toast.makeText(getActivity(), "没有该类型职位",
                                Toast.LENGTH_LONG).show();

                    } else {

                        jobListView.setPullLoadEnable(false);

                    }

                    if (pro.isShowing()) {
                        pro.cancel();
                    }
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        // 条件选择页面的Intent
        Intent mIntent = new Intent(getActivity(), comscale.class);
        switch (v.getId()) {
            // A keyword search switches to refresh mode and empties the list at once, then fetches
            // page 1 in the background.
            case R.id.tv_jobkey_search: {
                // 执行查询
                isRefresh = true;
                jobList.clear();
                mAdapter.notifyDataSetChanged();
                new Thread(runnable).start();
                break;
            }
            case R.id.find_address: // 地区

                // 先清空
                SharedPreferences citySp = getActivity().getSharedPreferences("city",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor cityEditor = citySp.edit();
                // The stored area is wiped before CitySearch opens, so each area choice starts
                // empty.
                cityEditor.clear().commit();

                Intent addressIntent = new Intent(getActivity(), CitySearch.class);
                addressIntent.putExtra("title", "选择地区");
                startActivity(addressIntent);

                break;

            case R.id.find_function: // 职能
                Intent intentFunction = new Intent(getActivity(),
                        JobFunction.class);
                intentFunction.putExtra("title", "选择职能");
                startActivity(intentFunction);
                break;
            case R.id.find_salary: // 薪资
                // 封装所对应的key，跳转
                mIntent.putExtra("key", app.job_salary);
                // comscale receives the preference key for the chosen value and the same key with
                // "id" appended for its id.
                mIntent.putExtra("keyid", app.job_salary + "id");
                mIntent.putExtra("title", "月薪选择");
                startActivity(mIntent);
                break;
            case R.id.find_more:
                initPopupWindow(v);
                break;
            case R.id.hy:
                // 点击行业，跳转到行业
                Intent industryIntent = new Intent(getActivity(),
                        Industry.class);
                industryIntent.putExtra("title", "选择行业");
                startActivity(industryIntent);

                // Each popup item closes the popup and drops the reference, so the next tap on
                // "more" builds a new one.
                if (mWindow != null && mWindow.isShowing()) {
                    mWindow.dismiss();
                    mWindow = null;
                }
                break;
            case R.id.edu:

                mIntent.putExtra("key", app.job_edu);
                mIntent.putExtra("keyid", app.job_edu + "id");
                mIntent.putExtra("title", "学历要求");
                startActivity(mIntent);

                if (mWindow != null && mWindow.isShowing()) {
                    mWindow.dismiss();
                    mWindow = null;
                }
                break;
            case R.id.exp:

                mIntent.putExtra("key", app.job_exp);
                mIntent.putExtra("keyid", app.job_exp + "id");
                mIntent.putExtra("title", "工作经验");
                startActivity(mIntent);

                if (mWindow != null && mWindow.isShowing()) {
                    mWindow.dismiss();
                    mWindow = null;
                }
                break;
            case R.id.sex:

                mIntent.putExtra("key", app.job_sex);
                mIntent.putExtra("keyid", app.job_sex + "id");
                mIntent.putExtra("title", "性别选择");
                startActivity(mIntent);

                if (mWindow != null && mWindow.isShowing()) {
                    mWindow.dismiss();
                    mWindow = null;
                }
                break;
            case R.id.report:

                mIntent.putExtra("key", app.job_report);
                mIntent.putExtra("keyid", app.job_report + "id");
                mIntent.putExtra("title", "报道时间");
                startActivity(mIntent);

                if (mWindow != null && mWindow.isShowing()) {
                    mWindow.dismiss();
                    mWindow = null;
                }
                break;
            case R.id.clear: {

                SharedPreferences sp = getActivity().getSharedPreferences("job",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear().commit();
                // Clears every job and area filter, resets the labels to their placeholder text
                // and runs the page-1 search again with the current keyword.
                tv_function.setText("职能");
                tv_salary.setText("薪资");

                SharedPreferences csp = getActivity().getSharedPreferences(
                        "city", Context.MODE_PRIVATE);
                SharedPreferences.Editor cEditor = csp.edit();
                cEditor.clear().commit();
                tv_address.setText("地区");
                new Thread(runnable).start();

                if (mWindow != null && mWindow.isShowing()) {
                    mWindow.dismiss();
                    mWindow = null;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 初始化pop
     * 
     * @param v
     */
    private void initPopupWindow(View v) {
        // Inflates the "more" filter menu, shows it below the clicked view and routes each of its
        // items back into onClick.
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.more_popup_dialog_find, null);

        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置透明背景
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置好后这里一定要设置这个
        mWindow.setTouchable(true);
        mWindow.showAsDropDown(v);

        tv_hy = (TextView) contentView.findViewById(R.id.hy);
        tv_hy.setOnClickListener(this);
        tv_edu = (TextView) contentView.findViewById(R.id.edu);
        tv_edu.setOnClickListener(this);
        tv_exp = (TextView) contentView.findViewById(R.id.exp);
        tv_exp.setOnClickListener(this);
        tv_sex = (TextView) contentView.findViewById(R.id.sex);
        tv_sex.setOnClickListener(this);
        tv_report = (TextView) contentView.findViewById(R.id.report);
        tv_report.setOnClickListener(this);
        tv_clear = (TextView) contentView.findViewById(R.id.clear);
        tv_clear.setOnClickListener(this);

    }

    /**
     * Runs when the fragment first appears and after returning from any filter screen, so stored
     * filter choices take effect by reloading from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("测试", "onResume");
        try {
            setValue();
            jobList.clear();
            isRefresh = true;
            // start is reset to 0 so that geneItems increments it and requests page 1; because
            // jobList was just cleared, the appended page becomes the whole list.
            start = 0;
            geneItems();
            jobListView.setPullLoadEnable(true);
            jobListView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            jobListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取存放过滤条件的值，并设置
     */
    private void setValue() {
        // 地区选择
        SharedPreferences citySp = getActivity().getSharedPreferences("city",
                Context.MODE_PRIVATE);
        // The label shows the most specific stored area: three_city first, then city, then
        // province, otherwise the placeholder text.
        String province = citySp.getString("province", "");
        String city = citySp.getString("city", "");
        String town = citySp.getString("three_city", "");
        // 设置地区选择的key
        if (town != null && !town.equals("")) {
            tv_address.setText(town);
        } else if (city != null && !city.equals("")) {
            tv_address.setText(city);
        } else if (province != null && !province.equals("")) {
            tv_address.setText(province);
        } else {
            tv_address.setText("地区");
        }
        // 职位选择
        SharedPreferences sp = getActivity().getSharedPreferences("job",
                Context.MODE_PRIVATE);
        String job1 = sp.getString("job1", "");
        String job1_son = sp.getString("job1_son", "");
        String job_post = sp.getString("job_post", "");

        // Job function follows the same order: job_post, then job1_son, then job1; if none is
        // stored, the label keeps its current text.
        if (job_post != null && !job_post.equals("")) {
             tv_function.setText(job_post);
        } else if (!job1_son.equals("") && job1_son != null) {
            tv_function.setText(job1_son);

        } else if (job1 != null && !job1.equals("")) {
            tv_function.setText(job1);
        }
        // 月薪选择
        String salary = sp.getString(app.job_salary,
                "");
        // 设置月薪选择的key
        if (!salary.equals("") && salary != null) {
             // The salary label is changed only when a value is stored under app.job_salary.
             tv_salary.setText(salary);
        }

    }

    // 下拉刷新数据
    @Override
    public void onRefresh() {
        try {
            // After a 2000 ms delay, restarts at page 1 with flay 1 so the fetched page replaces
            // the list. The refresh indicator is stopped right after the thread starts, not when
            // its results arrive.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isRefresh = true;
                    // 先删除在添加
                    start = 1;
                    new Thread(getRunnable(1, 1, isRefresh)).start();
                    mAdapter.notifyDataSetChanged();
                    if (jobList != null) {
                        System.out.println("start刷新" + start);
                        onLoad();
                    }

                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends both pull animations and sets the header's last-refresh text; each pull callback calls
     * it after starting its fetch.
     */
    private void onLoad() {
        try {
            jobListView.stopRefresh();
            jobListView.stopLoadMore();
            jobListView.setRefreshTime("刚刚");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载更多数据
    @Override
    public void onLoadMore() {
        try {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    System.err.println("start加载" + start);
                    // With isRefresh false, handler scrolls to the new block on SUCCESS; the flag
                    // is set before geneItems, so getHashMap also receives false for this fetch.
                    isRefresh = false;
                    geneItems();
                    jobListView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    jobListView.setVisibility(View.VISIBLE);

                    onLoad();
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {

        // Closes the DBManager that mAdapter and PareList use, and clears both filter stores so
        // the next instance of this screen starts without filters.
        super.onDestroy();
        try {
            manager.close();

            // 清空地址选择
            SharedPreferences citySp = getActivity().getSharedPreferences(
                    "city", Context.MODE_PRIVATE);
            SharedPreferences.Editor cityEditor = citySp.edit();
            // 清空职能选择
            SharedPreferences sp = getActivity().getSharedPreferences("job",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.clear().commit();
            cityEditor.clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
