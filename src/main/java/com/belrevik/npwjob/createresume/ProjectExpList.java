/*
 * Shows the project-experience entries of the resume whose eid arrives in the launching intent,
 * and lets the user add, edit or delete them. A background runnable posts eid to the getproject
 * action and parses the JSON array into ResumeProjectInfo objects. It hands the list to a
 * main-thread Handler, which replaces projectExpList and sets a new SkillSimpleAdapter. Tapping a
 * row stores that entry's fields and opens a dialog: edit starts ProjectExp with those fields as
 * extras, and delete runs deleteRunnable, whose error code 1 triggers a reload. The list is also
 * reloaded in onRestart, so returning from ProjectExp shows saved changes.
 */
package com.belrevik.npwjob.createresume;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeProjectInfo;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 项目经验展示
 * 
 * 
 */
public class ProjectExpList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Raw response text of the last list request, written on the loader thread.
	 */
	protected String			docBody;
	/**
	 * Code from the delete response, set on the worker thread before DELETESUCCESS is sent. 1
	 * reloads the list, and 2 and 3 show failure toasts.
	 */
	private int					error;
	/**
	 * Handler message codes; DELETESUCCESS means a delete reply with HTTP 200 was parsed, and the
	 * actual outcome is carried in error.
	 */
	protected static final int	SUCCESS			= 1;
	protected static final int	FAIL			= 0;

	protected static final int	NOTFIND			= 2;

	protected static final int	PARAMERROR		= 3;

	protected static final int	DELETESUCCESS	= 4;

	private static ProjectExpList		instance;

	/**
	 * Backing list for the adapter; it is changed only in the handler on the main thread, and
	 * cleared and refilled on each SUCCESS.
	 */
	List<ResumeProjectInfo>		projectExpList		= new ArrayList<ResumeProjectInfo>();

	private ListView			projectListView;

	private LinearLayout		add;

	/**
	 * Set together in onItemClick. The edit button passes all of these except pro_sys to
	 * ProjectExp, and delete sends only project_id.
	 */
	private String				pro_name;					// 当前要删除的的项目经验名称
	private String				pro_sdate;					// 当前要删除的的项目经验开始时间
	private String				pro_edate;					// 当前要删除的的项目经验结束时间
	private String				pro_post;					// 当前要删除的的项目经验职位
	private String				pro_sys;					// 当前要删除的的项目经验系统
	private String				pro_content;				// 当前要删除的的项目经验描述内容

	private ImageView			back;

	private TextView			title, tv_add;

	private String				project_id;

	MyApplication			app;

	/**
	 * Progress dialog shown while loading or deleting. The handler cancels it once an outcome is
	 * shown, but after a successful delete it stays up until the reload's message arrives.
	 */
	private CustomProgressDialog	pro;

	/**
	 * Runs on the main thread. Worker threads only post message codes or the parsed list here, and
	 * all widget changes happen in this method.
	 */
	Handler						handler				= new Handler()
													{
														public void handleMessage(Message msg)
														{
															try
															{
																switch (msg.what)
																{
																case FAIL:// 网络异常
																	Toast.makeText(instance, "网络异常，请重试",
																			Toast.LENGTH_SHORT).show();
																	if (pro.isShowing())
																	{
																		pro.cancel();
																	}

																	break;
																case SUCCESS:
																	projectExpList.clear();
																	// msg.obj is the list built by the loader thread. A
																	// new adapter is set on each load, and the item
																	// click listener is registered only once data has
																	// arrived.
																	projectExpList.addAll((List<ResumeProjectInfo>) msg.obj);
																	projectListView.setAdapter(new SkillSimpleAdapter());
																	if (pro.isShowing())
																	{
																		pro.cancel();
																	}
																	projectListView.setOnItemClickListener(instance);
																	break;
																case NOTFIND:
																	Toast.makeText(instance, "没有查到该简历",
																			Toast.LENGTH_SHORT).show();
																	if (pro.isShowing())
																	{
																		pro.cancel();
																	}
																	break;
																case DELETESUCCESS:
																	switch (error)
																	{
																	case 1:
																		// error 1 means the delete succeeded; reloading
																		// brings the list back in step with the server while
																		// the progress dialog keeps showing.
																		new Thread(runnable).start();
																		break;
																	case 2:
																		Toast.makeText(instance, "删除失败，请重试",
																				Toast.LENGTH_SHORT).show();
																		if (pro.isShowing())
																		{
																			pro.cancel();
																		}
																		break;
																	case 3:
																		Toast.makeText(instance, "参数错误，请重试",
																				Toast.LENGTH_SHORT).show();
																		if (pro.isShowing())
																		{
																			pro.cancel();
																		}
																		break;
																	}
																	break;
																}
															}
															catch (Exception e)
															{
																e.printStackTrace();
															}
														};
													};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		try
		{
			instance = this;
			app = (MyApplication) getApplication();
			// The progress dialog is shown before the load thread starts. The thread's answer is
			// handled only after onCreate returns, because the handler runs on this same main
			// thread, so initView has set projectListView by then.
			pro = CustomProgressDialog.createDialog(ProjectExpList.this);
			pro.setMessage("加载中，请稍后").show();
			new Thread(runnable).start();
			initView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面控件
	 */

	private void initView()
	{
		try
		{
			back = (ImageView) this.findViewById(R.id.back);
			back.setOnClickListener(instance);

			title = (TextView) this.findViewById(R.id.tv_title);
			// The screen title comes from the intent's title extra.
			title.setText(this.getIntent().getStringExtra("title"));

			projectListView = (ListView) this.findViewById(R.id.optionList);

			add = (LinearLayout) this.findViewById(R.id.add);
			add.setOnClickListener(instance);

			tv_add = (TextView) this.findViewById(R.id.addtext);
			tv_add.setText("添加项目经验");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/* 功能：返回本页面时重新加载项目经验列表 */
	protected void onRestart()
	{
		super.onRestart();
		try
		{
			// A fresh dialog replaces pro each time the activity returns to the foreground, for
			// example after ProjectExp finishes, and the list is loaded again.
			pro = CustomProgressDialog.createDialog(ProjectExpList.this);
			pro.setMessage("加载中，请稍候").show();
			new Thread(runnable).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 功能：解析从后台传来的数据
	 */

	Runnable	runnable	= new Runnable()
							{
								// Sends only eid to getproject. A 200 body must be a JSON array of
								// objects that each hold id, uid, name, sdate, edate, title,
								// content and sys, or the whole load ends in FAIL. An empty array
								// gives an empty list.
								public void run()
								{
									try
									{
										String eid = ProjectExpList.this.getIntent().getStringExtra("eid");
										String APIURL = "https://www.recruit.example";
										APIURL += "/api/app/index.php";
										String url = APIURL + ("?c=getproject");
										HttpPost httppost = new HttpPost(url);
										List<NameValuePair> params = new ArrayList<NameValuePair>();

										params.add(new BasicNameValuePair("eid", eid));
										HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
										httppost.setEntity(entity);
										HttpClient hc = app.getHttpClient();
										HttpResponse hr = hc.execute(httppost);
										// Any non-200 status is reported as NOTFIND, the
										// resume-not-found toast, rather than as a network error.
										if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
										{
											HttpEntity entityA = hr.getEntity();
											docBody = EntityUtils.toString(entityA);

											JSONArray jsonArray = new JSONArray(docBody);

											ResumeProjectInfo info = null;
											JSONObject jsonobject;
											final List<ResumeProjectInfo> list = new ArrayList<ResumeProjectInfo>();
											for (int i = 0; i < jsonArray.length(); i++)
											{
												info = new ResumeProjectInfo();
												jsonobject = jsonArray.getJSONObject(i);
												info.setId(jsonobject.getString("id"));
												info.setUid(jsonobject.getString("uid"));
												info.setName(jsonobject.getString("name"));
												info.setSdate(jsonobject.getString("sdate"));
												info.setEdate(jsonobject.getString("edate"));
												info.setTitle(jsonobject.getString("title"));
												info.setContent(jsonobject.getString("content"));
												info.setSys(jsonobject.getString("sys"));
												list.add(info);
											}
											// The list travels as msg.obj, so the worker thread
											// never touches projectExpList directly.
											handler.obtainMessage(SUCCESS, list).sendToTarget();
										}
										else
										{
											// 没有查找到该简历
											handler.sendEmptyMessage(NOTFIND);
										}
									}
									catch (Exception e)
									{
										handler.sendEmptyMessage(FAIL);
										e.printStackTrace();
									}
								}
							};

	/**
	 * Reads projectExpList directly, so it is only queried on the main thread, where the handler
	 * changes that list; each row shows just the entry's name.
	 */
	public class SkillSimpleAdapter extends BaseAdapter
	{

		public int getCount()
		{
			return projectExpList.size();
		}

		public Object getItem(int position)
		{
			return projectExpList.get(position);
		}

		public long getItemId(int position)
		{
			// The row id is the list position, not the entry's server id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				ViewHolder vh = null;
				// Reuses recycled rows: a view is inflated only when convertView is null, and its
				// ViewHolder tag caches the name TextView for later reuse.
				if (convertView == null)
				{
					vh = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo, null);
					vh.title = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(vh);
				}
				else
				{
					vh = (ViewHolder) convertView.getTag();
				}

				vh.title.setText(projectExpList.get(position).getName());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder
		{
			// 条目的名称
			TextView	title;
		}

	}

	/* 功能：记下点击的项目经验数据，包括name，sdate，edate，title，content，并弹出操作对话框 */

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes projectExpList, which has the same order the adapter displays.
		project_id = projectExpList.get(position).getId();
		pro_name = projectExpList.get(position).getName();
		pro_sdate = projectExpList.get(position).getSdate();
		pro_edate = projectExpList.get(position).getEdate();
		pro_sys = projectExpList.get(position).getSys();
		pro_post = projectExpList.get(position).getTitle();
		pro_content = projectExpList.get(position).getContent();
		dialogShow();
	}

	/**
	 * 功能：点击条目后弹出修改/删除对话框
	 */

	private void dialogShow()
	{
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("修改项目经验", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// The id extra puts ProjectExp into edit mode; sdate and edate are passed exactly
				// as the server sent them, and ProjectExp parses them as seconds.
				Intent intent = new Intent(instance, ProjectExp.class);
				// 修改操作
				intent.putExtra("id", project_id);
				intent.putExtra("name", pro_name);
				intent.putExtra("sdate", pro_sdate);
				intent.putExtra("edate", pro_edate);
				intent.putExtra("title", pro_post);
				intent.putExtra("content", pro_content);
				intent.putExtra("eid", ProjectExpList.this.getIntent().getStringExtra("eid"));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("删除项目经验", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Reuses the progress dialog created in onCreate or onRestart; the handler cancels
				// it when the delete outcome or the reload arrives.
				pro.setMessage("删除中，请稍候").show();
				// Delete runs off the main thread; its reply comes back to the handler as
				// DELETESUCCESS or FAIL.
				new Thread(deleteRunnable).start();
			}
		});

		builder.setNeutralButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/*
	 * 单击后退按钮结束当前Activity，单击添加按钮打开添加项目经验页面
	 */

	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
			case R.id.back:
				finish();
				break;
			case R.id.add:
				// Adds a new entry: only eid is passed, so ProjectExp finds no id and saves the
				// entry as new.
				Intent intent = new Intent(instance, ProjectExp.class);
				intent.putExtra("eid", this.getIntent().getStringExtra("eid"));
				this.startActivity(intent);
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts to del_resume with table=project and the stored project_id, plus uid, safekey and the
	 * login values from the loginstate preferences.
	 */
	Runnable	deleteRunnable	= new Runnable()
								{
									public void run()
									{
										try
										{
											String url = "https://www.recruit.example";
											url += "/api/app/index.php";
											String deleteUrl = url + ("?c=del_resume");
											HttpPost httppost = new HttpPost(deleteUrl); // 创建HttpPost对象
											SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
											String uid = sp.getString("uid", "");
											List<NameValuePair> params = new ArrayList<NameValuePair>(); // 如果传递参数个数比较多的话可以对传递的参数进行封装
											params.add(new BasicNameValuePair("id", project_id));
											params.add(new BasicNameValuePair("table", "project"));
											params.add(new BasicNameValuePair("uid", uid));
											String secs = DES2.encode("KEY_HERE", "KEY_HERE");
											params.add(new BasicNameValuePair("safekey", secs));
											String desname = sp.getString("desname", "");
											params.add(new BasicNameValuePair("desname", desname));
											String username = sp.getString("username", "");
											params.add(new BasicNameValuePair("username", username));
											String desword = sp.getString("desword", "");
											params.add(new BasicNameValuePair("desword", desword));
											HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
											httppost.setEntity(entity); // 设置请求参数
											HttpClient hc = app.getHttpClient();
											HttpResponse httpResponse = hc.execute(httppost); // 向服务器端发送请求
											if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
											{
												HttpEntity httpEntity = httpResponse.getEntity();
												String body = EntityUtils.toString(httpEntity);
												JSONObject jsonobject = new JSONObject(body);
												// A missing or non-numeric error field makes
												// parseInt throw, which sends FAIL; for example, an
												// error of "1" gives 1, and the handler then reloads
												// the list.
												error = Integer.parseInt(jsonobject.optString("error"));
												handler.sendEmptyMessage(DELETESUCCESS);
											}
											else
											{
												handler.sendEmptyMessage(FAIL);
											}
										}
										catch (Exception e)
										{
											handler.sendEmptyMessage(FAIL);
											e.printStackTrace();
										}
									}
								};
}
