/*
 * Lists the child categories of one parent key and lets the user check up to five of them. It
 * loads the same category data as Function: a worker thread fills function, functionName and name,
 * then signals the handler. The handler binds FunctionAdapter to the children of functionKey,
 * which comes from the launching intent. The chosen IDs live in selectList, taken from and written
 * back to MyApplication, and a collapsible panel lists them through SelectAdapter with an "n/5"
 * counter. Save closes this screen and the two earlier ones through their static instances.
 */
package com.belrevik.npwjob.functioninfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.PhpYunUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/* 搜索条件 职位 */
public class FunctionPost extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/** 全局 **/
	private ListView listView;
	private ImageView img_back;
	private TextView title;
	private String[] function; // 求职意向ID(用于提交)
	private Map<String, String> name; // 求职意向中文
	private MyApplication app;
	private DBManager manager;
	private CustomProgressDialog pro;
	private String selectName; // 当前选择的求职意向值
	/**
	 * Private, unlike Function's, and used as the context and listener for this screen's views and
	 * adapters.
	 */
	private static FunctionPost instance;
	/**
	 * Shared between getView and onItemClick; onItemClick overwrites it with the clicked row's
	 * holder before reading the checkbox.
	 */
	private FunctionAdapter.FunctionHolder fHolder;
	private Button save;
	
	private LinearLayout clickLayout;//已选展开/收起布局
	private ListView selectListView;//选择list布局
	private LinearLayout selectLayout;//已选布局
	private TextView selectSize;//已选数目
	private SelectAdapter adapter;//已选适配器
	/**
	 * Comes from app.getList in onCreate, is changed in place and handed back with app.setList.
	 * setSelect handles it being null.
	 */
	private List<String> selectList;//存储已选符合选择条件的 职位数据
	
	/** 消息处理 **/
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	/** 用于二级职位分类其他 **/
	private String functionKey;
	/** 全国职位分类数据 **/
	private Map<String, String[]> functionName;
	/**
	 * Reassigned for every job_type key; a new array is made each time, so each map entry keeps
	 * its own values.
	 */
	private String[] functionValues = null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// FunctionAdapter reads functionName.get(functionKey), so the intent's key
					// must appear in job_type for rows to show.
					listView.setAdapter(new FunctionAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					listView.setOnItemClickListener(instance);
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					// FunctionPost.this.pro is the same dialog the SUCCESS branch cancels.
					if (FunctionPost.this.pro.isShowing()) {
						FunctionPost.this.pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conditions);
		try {
			// Assigned before initView, which registers instance as the listener on several views.
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(FunctionPost.this);
			pro.setMessage("数据加载中，请稍后").show();
			// Read before setSelect, which decides from it whether the panel is usable.
			selectList = app.getList();
			new Thread(runnable).start();
			initView();
			// Runs after initView because it uses selectLayout, selectSize, clickLayout and
			// selectListView.
			setSelect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// 获取上一层的二级分类Key
		Intent intent = getIntent();
		// Parent category ID from the launching screen; FunctionAdapter and onItemClick index
		// functionName with it.
		functionKey = intent.getStringExtra("functionkey");

		// 后退
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		// 标题
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(intent.getStringExtra("title"));
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(instance);
		
		clickLayout = (LinearLayout) findViewById(R.id.select_layout);
		clickLayout.setOnClickListener(instance);
		selectSize = (TextView) findViewById(R.id.select_size);
		selectLayout = (LinearLayout) findViewById(R.id.layout_select_listview);
		selectListView = (ListView) findViewById(R.id.select_listview);
		listView = (ListView) findViewById(R.id.listview);
	}

	/* 设置被选择的数据 */
	private void setSelect() {
		try {
			adapter = new SelectAdapter();
			//判断list是否为空
			if (selectList == null) {
				//如果为空。则隐藏布局，否则就显示
				selectLayout.setVisibility(View.GONE);
				//设置数目
				selectSize.setText(new StringBuilder("0/5").append(" 展开").toString());
				//设置layout不可点击
				clickLayout.setEnabled(false);
				clickLayout.setFocusable(false);
			} else {
				//设置已选数目
				selectSize.setText(new StringBuilder(String.valueOf(selectList
						.size())).append("/5").append(" 展开").toString());
				// 设置已选list的适配器
				selectListView.setAdapter(adapter);
				// 设置点击事件
				selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						//将数据从list中移除
						selectList.remove(arg2);
						//通知适配器更新
						adapter.notifyDataSetChanged();
						//设置布局的数目
						selectSize.setText(new StringBuilder(String
								.valueOf(selectList.size())).append("/5").append(" 收起").toString());
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/** 获取职位分类 **/
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "job");
			StringBuffer sb = new StringBuffer("https://www.jobportal.example/api/app/index.php");
			if (params != null) {
				sb.append("?");
				Set<String> keys = params.keySet();
				for (Iterator i = keys.iterator(); i.hasNext();) {
					String key;
					try {
						key = (String) i.next();
						sb.append(key);
						sb.append("=");
						sb.append(URLEncoder.encode(params.get(key),
								"UTF-8"));
						sb.append("&");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Removes the trailing '&' left by the loop above.
				sb.deleteCharAt(sb.length() - 1);

			}
			try {
				HttpClient client = app.getHttpClient();
				String urlpath = "https://www.jobportal.example/api/app/index.php" + "?m=public&c=job";
				HttpPost request = new HttpPost(urlpath);
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				// safekey is DES2.encode of constant arguments, posted as a UTF-8 form field.
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				postParams.add(new BasicNameValuePair("safekey", safekey));
				request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
				HttpResponse response = client.execute(request);
				// Non-200 responses and any exception, such as a missing JSON key, report FAIL.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					String json = PhpYunUtil.unescapeUnicode(result);
					JSONObject job = new JSONObject(json);

					JSONArray job_index = job.getJSONArray("job_index");
					int length = job_index.length();
					function = new String[length];
					for (int i = 0; i < length; i++) {
						// IDs become strings to match the JSON object keys used by job_type and
						// job_name.
						function[i] = String.valueOf(job_index.getInt(i));
					}
					// 职位分类的二级分类
					JSONObject fuctionJsonObject = job.getJSONObject("job_type");

					Iterator<?> interator = fuctionJsonObject.keys();
					functionName = new HashMap<String, String[]>();
					while (interator.hasNext()) {
						String functionKey = interator.next().toString();
						JSONArray array = fuctionJsonObject
								.getJSONArray(functionKey);
						int length_1 = array.length();
						functionValues = new String[length_1];
						for (int i = 0; i < length_1; i++) {
							functionValues[i] = String
									.valueOf(array.getInt(i));
						}
						functionName.put(functionKey, functionValues);

					}

					// 中文名称
					JSONObject job_name = job.getJSONObject("job_name");
					int length_1 = job_name.length();
					Iterator<?> it = job_name.keys();
					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String key = it.next().toString();
						String value = job_name.getString(key);
						name.put(key, value);

					}
					// SUCCESS follows only after function, functionName and name are all filled.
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

	/** 职位分类适配器 **/
	public class FunctionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count is the number of children of functionKey. With job_type {"35":[101,102]}
			// and functionKey "35", there are two rows.
			return functionName.get(functionKey).length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(functionName.get(functionKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					fHolder = new FunctionHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselects, null);
					// 职位类别名称
					fHolder.textView = (TextView) convertView
							.findViewById(R.id.text_item);
					// CheckBox
					fHolder.checkBox = (CheckBox) convertView
							.findViewById(R.id.checked_item);
					convertView.setTag(fHolder);
				} else {
					fHolder = (FunctionHolder) convertView.getTag();
				}
				// 判断是否被选中
				if (selectList.contains(functionName.get(functionKey)[position]
						.toString())) {
					fHolder.checkBox.setChecked(true);
				} else {
					fHolder.checkBox.setChecked(false);
				}
				fHolder.textView.setText(name.get(
						functionName.get(functionKey)[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class FunctionHolder {
			TextView textView;
			CheckBox checkBox;
		}
	}

	/* ListView 子项点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// 获取职位中文名称
			selectName = name.get(functionName.get(functionKey)[position]);

			// 将用户选择的求职意向存储到session中
			SharedPreferences preferences = getSharedPreferences("function",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			// The last clicked ID and name are stored in the "function" preferences whether the
			// click adds or removes the item.
			edit.putString("job_postid",
					functionName.get(functionKey)[position]); // 意向ID
			edit.putString("job_post", selectName); // 意向职位名称
			edit.commit();
			
			// The tag of the clicked row, so the checkbox toggled is the one on screen.
			fHolder = (FunctionAdapter.FunctionHolder) view.getTag();
			//判断是否已经选择
			if (fHolder.checkBox.isChecked()) {
				fHolder.checkBox.setChecked(false);
				//判断已选中数据是否包含
				if(selectList.contains(functionName.get(functionKey)[position])) {
					// remove(Object) removes by ID value, e.g. "101", not by index.
					selectList.remove(functionName.get(functionKey)[position]);
				}
				app.setList(selectList);
				//编辑已选列表数据
				setSelect();
					
			} else {
				//判断已选中数据是否超过
				if(selectList.size() < 5) {
					fHolder.checkBox.setChecked(true);
					//将选择数据添加入已选列表
					selectList.add(functionName.get(functionKey)[position]);
				} else {
					Toast.makeText(instance, "最多只能选择5个项目", Toast.LENGTH_SHORT).show();
				}
				// The list is written back and the panel refreshed on both paths, including the
				// rejected sixth pick.
				app.setList(selectList);
				//编辑已选列表数据
				setSelect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.save:
				finish();
				Function.instance.finish();
				// Both earlier screens are closed through their static instances, which must have
				// been created before this screen.
				FunctionSon.instance.finish();
				break;
			//点击选择
			case R.id.select_layout:
				String names = selectSize.getText().toString();
				// The last two characters of the counter hold the panel state; "3/5 展开" yields
				// "展开", so the panel opens and the label becomes "3/5 收起".
				String lastText = names.substring(names.length() - 2, names.length());
				//判断已选列表数据状态
				if(lastText.equals("展开")) {
					selectSize.setText(new StringBuilder(String.valueOf(selectList.size())).append("/5").append(" 收起").toString());
					selectLayout.setVisibility(View.VISIBLE);
				} else if (lastText.equals("收起")) {
					selectSize.setText(new StringBuilder(String.valueOf(selectList.size())).append("/5").append(" 展开").toString());
					selectLayout.setVisibility(View.GONE);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 管理资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager that SelectAdapter queries.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 已选项目适配器 */
	public class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectList.size();
		}

		@Override
		public Object getItem(int position) {
			return selectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				SelectHolder sh;
				if (view == null) {
					sh = new SelectHolder();
					view = View.inflate(instance, R.layout.select_item, null);
					sh.textView = (TextView) view
							.findViewById(R.id.select_item_textview);

					view.setTag(sh);
				} else {
					sh = (SelectHolder) view.getTag();
				}
				
				// The label is the text manager.query returns for the stored ID with "function".
				sh.textView.setText(manager.query(selectList.get(position), "function"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		class SelectHolder {

			TextView textView;
		}

	}
}
