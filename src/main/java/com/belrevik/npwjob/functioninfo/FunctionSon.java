/*
 * Shows the child categories of one parent category picked on the previous screen, and records
 * which child the user taps. onCreate shows a progress dialog, starts runnable on a background
 * thread, and lets initView read the parent id and title from the launching Intent. runnable posts
 * a safekey to the job endpoint and parses the reply into three fields: function from job_index,
 * functionName from job_type (category id to child ids) and name from job_name (id to display
 * name). It then messages handler, which attaches FunctionAdapter on SUCCESS or shows a toast on
 * FALSE. A tap saves the child to the "job" preferences, then either opens FunctionPost for the
 * next level or closes this screen and Function.instance.
 */
package com.belrevik.npwjob.functioninfo;

import android.app.Activity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/**
 * 期望职位子分类展示界面
 */
public class FunctionSon extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Static so that handler, the adapter, the listeners and other screens can reach the live
	 * activity as a Context and listener.
	 */
	public static FunctionSon instance = null;

	private ImageView img_back = null; // 返回按钮

	private ListView listView = null; // 子分类列表

	private String[] function = null; // 父分类id

	/**
	 * Reassigned for each job_type key during parsing, so after the loop it holds only the last
	 * key's array; functionName keeps every array.
	 */
	private String[] functionValues = null;

	/**
	 * Category id to the ids of its children, all as strings; an id with no entry has no deeper
	 * level, which onItemClick relies on.
	 */
	private Map<String, String[]> functionName = null;

	/**
	 * Parent id from the "functionkey" extra; selects which functionName array the list shows.
	 */
	private String functionKey = null;

	private MyApplication app = null; // 项目进程

	private TextView title = null;

	/**
	 * Category id to display name, filled from job_name.
	 */
	private Map<String, String> name = null;

	private String selectName = null;;

	protected static final int SUCCESS = 1;

	protected static final int FALSE = 0;

	private CustomProgressDialog pro = null;// 加载进度条

	private DBManager manager = null; // 数据库

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);

		// 将抛出的错误进行捕捉代码
		try {
			instance = this;
			app = (MyApplication) getApplication();

			// 进度条
			pro = CustomProgressDialog.createDialog(instance);
			// Shown before the thread starts; both handler branches cancel it, so every outcome of
			// the load closes it.
			pro.setMessage("数据加载中，请稍后").show();

			// 执行数据加载函数
			new Thread(runnable).start();

			// 打开数据库
			this.manager = new DBManager(instance);

			// Running initView after the thread starts is fine: handler was created on the main
			// thread, so its messages wait until onCreate returns, and listView and functionKey
			// are set by then.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用于数据加载的数据方法
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// These two pairs become a query string in url; HashMap order decides which pair comes
			// first.
			Map<String, String> data = new HashMap<String, String>();
			// 头信息
			data.put("m", "public");
			data.put("c", "job");

			// 将头信息与具体数据进行拼接
			StringBuffer url = new StringBuffer(app.api_url);
			if (data != null) {
				url.append("?");
				Set<String> keys = data.keySet();
				for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
					try {
						String name = iter.next();
						url.append(name);
						url.append("=");
						url.append(URLEncoder.encode(data.get(name), "UTF-8"));
						url.append("&");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
				// Each pair ends with "&", so the last character is always "&" here, e.g.
				// "?m=public&c=job&" becomes "?m=public&c=job".
				url.deleteCharAt(url.length() - 1);
			}

			try {
				// 加载httpclient
				HttpClient HttpClient = app.getHttpClient();
				// PHP接口
				String uri1 = app.api_url;

				// The request line carries the fixed query and the form body carries only safekey.
				uri1 = uri1 + "?m=public&c=job";
				HttpPost httpRequest1 = new HttpPost(uri1);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();

				// 数据加密处理
				String datatime = "CHANGEME";
				// safekey is DES2.encode given datatime as both of its arguments.
				String K_key = DES2.encode(datatime, datatime);

				params1.add(new BasicNameValuePair("safekey", K_key));
				httpRequest1.setEntity(new UrlEncodedFormEntity(params1,
						HTTP.UTF_8));

				// 发送请求，接收响应
				HttpResponse httpResponse1 = HttpClient.execute(httpRequest1);

				// 获取返回
				if (httpResponse1.getStatusLine().getStatusCode() == 200) {
					// 取出回应字符串
					String strResult = EntityUtils.toString(httpResponse1
							.getEntity());
					// The body goes through PhpYunUtil.unescapeUnicode before it is parsed as
					// JSON.
					String strResults = PhpYunUtil.unescapeUnicode(strResult);

					// 获取数据
					// 对json数据进行解析
					JSONObject jsonObject = new JSONObject(strResults);

					// 父分类
					JSONArray array = jsonObject.getJSONArray("job_index");

					int indexlength = array.length();
					function = new String[indexlength];
					for (int x = 0; x < indexlength; x++) {
						int id = array.getInt(x);
						function[x] = String.valueOf(id);
					}

					JSONObject job_type = jsonObject.getJSONObject("job_type");

					Iterator<?> it = job_type.keys();
					functionName = new HashMap<String, String[]>();

					// 获取子分类的所有内容
					while (it.hasNext()) {
						String key = it.next().toString();
						JSONArray ja = job_type.getJSONArray(key);
						int value = ja.length();

						functionValues = new String[value];
						for (int i = 0; i < value; i++) {
							// getInt then String.valueOf turns 35 into "35", so child ids can be
							// used as string keys into name and functionName; a non-numeric entry
							// throws and ends in FALSE.
							int id = ja.getInt(i);
							functionValues[i] = String.valueOf(id);
						}
						functionName.put(key, functionValues);
					}

					JSONObject job_name = jsonObject.getJSONObject("job_name");

					Iterator<?> sonKey = job_name.keys();
					name = new HashMap<String, String>();
					while (sonKey.hasNext()) {
						String key = sonKey.next().toString();
						String funct = job_name.getString(key);
						name.put(key, funct);
					}
					// Sent only after functionName and name are both assigned, because handler and
					// the adapter read them.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FALSE);
				}
			} catch (Exception e) {
				// A network error or any missing JSON key lands here, so the dialog still closes
				// and a toast is shown.
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();
			}
		}
	};

	/**
	 * 定义一个handler让数据加载结束后自动调用，从而调用数据填充函数
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:

					// The adapter is made only now because it reads functionName, which is null
					// until parsing finishes.
					listView.setAdapter(new FunctionAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					// The click listener is set after the adapter, so onItemClick never runs
					// before the maps exist.
					listView.setOnItemClickListener(instance);
					break;

				case FALSE:
					// The list is left empty; nothing retries the load.
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 页面基本信息的初始化操作包括初始化控件等
	 */
	private void initView() {
		// 获取intent对象
		Intent intent = getIntent();
		// 获取functionkey值
		functionKey = intent.getStringExtra("functionkey");

		img_back = (ImageView) findViewById(R.id.back);

		img_back.setOnClickListener(instance);

		title = (TextView) findViewById(R.id.tv_title);
		title.setText(intent.getStringExtra("title"));

		listView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * listview的监听事件，用于点击事件的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 根据key值得到对应的内容
		try {
			// The position indexes the same array the adapter shows, e.g. functionKey "1" mapped
			// to ["35","36"] and position 1 gives "36".
			String key = functionName.get(functionKey)[position];

			// 根据key获取对应的分类名
			selectName = name.get(key);

			// 初始化缓存对象
			SharedPreferences share = getSharedPreferences("job",
					Activity.MODE_PRIVATE);
			// 初始化编辑缓存对象
			SharedPreferences.Editor editor = share.edit();
			// 编辑缓存存储数据
			editor.putString("job1_sonid", key);
			// Stores both the child id and its display name; commit writes them synchronously
			// before any screen closes.
			editor.putString("job1_son", selectName);
			// 提交数据
			editor.commit();

			// 如果第三级没有内容就直接返回首页
			if (functionName.get(key) == null) {
				// When the chosen id has no functionName entry there is no third level, so both
				// this screen and Function.instance are closed.
				finish();
				Function.instance.finish();
			} else {
				// 执行跳转
				Intent intent = new Intent(instance, FunctionPost.class);
				// The chosen id becomes the next screen's parent key and its name becomes that
				// screen's title.
				intent.putExtra("functionkey", key);
				intent.putExtra("title", selectName);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听事件，用于各个控件的所有点击事件
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back: // 如果点击的是返回控件
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * listview的适配器方法
	 */
	public class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is the length of the parent's child array; if functionKey has no
			// entry, this call throws.
			return functionName.get(functionKey).length;
		}

		@Override
		public Object getItem(int position) {
			String key = functionName.get(functionKey)[position];
			return name.get(key);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				FunctionHolder fHolder = null;
				// Rows are inflated only when the ListView has none to recycle; recycled rows
				// carry their holder in the tag.
				if (convertView == null) {

					fHolder = new FunctionHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselect, null);
					fHolder.tv_functionItem = (TextView) convertView
							.findViewById(R.id.listview_item);
					convertView.setTag(fHolder);
				} else {
					fHolder = (FunctionHolder) convertView.getTag();
				}
				String key = functionName.get(functionKey)[position];
				// If the id has no name, the exception is caught and the row is returned with
				// whatever text it already had.
				fHolder.tv_functionItem.setText(name.get(key).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * 内部类，利用ViewHolder优化
		 */
		class FunctionHolder {
			TextView tv_functionItem;
		}
	}

	/**
	 * 关闭数据库
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases the DBManager that onCreate opened.
			this.manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
