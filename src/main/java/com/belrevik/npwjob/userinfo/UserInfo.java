/*
 * Lets the user pick one value for a profile field from a list sent by the server and saves the
 * choice. The runnable posts to the public/user endpoint. It reads the id array under userdata
 * named by the "key" extra into comScale, and the id-to-label object userclass_name into name,
 * then signals handler. On SUCCESS the handler sets a UserAdapter whose rows show the label for
 * each id. A tap saves the label and the id into the "user" preferences under the key names passed
 * as extras, then closes the screen.
 */
package com.belrevik.npwjob.userinfo;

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

public class UserInfo extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Codes from the worker thread to handler; neither message carries data.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private ListView listView;
	private ImageView img_back;
	private static UserInfo instance;
	private TextView tv_title;
	private DBManager manager;
	/**
	 * Ids as strings in server order; the row count comes from their number.
	 */
	private String[] comScale;
	/**
	 * Maps each id string to the label shown for it.
	 */
	private Map<String, String> name;
	private String selectName;
	private MyApplication app;
	private CustomProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);

			// 加载数据显示进度
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后").show();

			// The worker starts before initView, but listView is only used in handler, which runs
			// on the main thread after onCreate has returned.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			listView = (ListView) findViewById(R.id.listview);
			img_back = (ImageView) findViewById(R.id.back);
			img_back.setOnClickListener(instance);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(getIntent().getStringExtra("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
							.show();

					// 解除刷新对话框，显示列表
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case SUCCESS:
					listView.setAdapter(new UserAdapter());

					// 解除刷新对话框，显示列表
					if (pro.isShowing()) {
						pro.cancel();
					}
					listView.setOnItemClickListener(instance);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 定义需要使用的map集合，也就是键值对的集合，可以实现get，set等方法、
			HashMap<String, String> params = new HashMap<String, String>();
			// 把需要取到的值分别设置为健值对的形式
			params.put("m", "public");
			params.put("c", "user");
			// This query string is only printed; the request below uses a fixed URL with the same
			// two parameters.
			StringBuffer sb = new StringBuffer(
					"https://www.jobsite.example/api/app/index.php");
			// 将key值遍历，使得所有的map集合都会变成如下形式：key=value
			if (params != null) {
				sb.append("?");
				Set<String> keys = params.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					try {
						String key = it.next();
						sb.append(key).append("=")
								.append(URLEncoder.encode(params.get(key), "UTF-8"))
								.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				sb.deleteCharAt(sb.length() - 1);
				System.out.println("路径：  " + sb.toString());
			}
			try {
				HttpClient client = app.getHttpClient();
				// 定义Post提交的地址
				HttpPost post = new HttpPost("https://www.jobsite.example/api/app/index.php" + "?m=public&c=user");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// The POST body holds only safekey, made by DES2.encode from BASE_KEY.
				String BASE_KEY = "YOUR_SAFE_KEY";
				// 需要进行DES加密
				String token = DES2.encode(BASE_KEY, BASE_KEY);
				pairs.add(new BasicNameValuePair("safekey", token));
				UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
						pairs, HTTP.UTF_8);
				post.setEntity(encodedFormEntity);

				// 请求网络
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					// 取服务器返回的json字符串
					String result = EntityUtils.toString(response.getEntity());
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(result));
					result = PhpYunUtil.unescapeUnicode(result);
					JSONObject object = new JSONObject(result);
					JSONObject userData = object.getJSONObject("userdata");
					// The "key" extra picks which array under userdata is read. Each element is
					// read as an int and stored as its decimal string, so 3 becomes "3", the form
					// of the keys in userclass_name.
					JSONArray array = userData.getJSONArray(getIntent()
							.getStringExtra("key"));
					comScale = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						comScale[i] = String.valueOf(array.getInt(i));
						System.out.println("dddddddd" + comScale[i]);
					}
					JSONObject userclass=object.getJSONObject("userclass_name");
					userclass.length();
					// Copies every entry of userclass_name into name so labels can be looked up by
					// id string.
					Iterator<?> iterator=	userclass.keys();
					name= new HashMap<String,String>();
					while (iterator.hasNext()) {
						// 获得key
						String key = iterator.next().toString();
						String value =userclass.getString(key);
						name.put(key, value);
						
					}
					System.out.println(name.size());

					// 发送结果到主线程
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

	/**
	 * Rows follow comScale, and each row shows name.get(id). An id with no label throws on
	 * toString; the exception is caught and printed, and the row gets no new text.
	 */
	public class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comScale.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(comScale[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				UserHolder holder = null;
				// Reuses the holder stored in the tag of a recycled row, so findViewById runs only
				// when a row view is first inflated.
				if (convertView == null) {
					holder = new UserHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselect, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.listview_item);
					convertView.setTag(holder);
				} else {
					holder = (UserHolder) convertView.getTag();
				}
				holder.textView.setText(name.get(comScale[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class UserHolder {
			TextView textView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			// One commit saves the label under the names given by the key and sp extras, and the
			// id under the names given by keyid and spid.
			selectName = name.get(comScale[position]);
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString((getIntent().getStringExtra("key")),
					selectName);
			editor.putString((getIntent().getStringExtra("keyid")),
					comScale[position]);
			editor.putString((getIntent().getStringExtra("sp")),
					selectName);
			editor.putString((getIntent().getStringExtra("spid")),
					comScale[position]);
			// commit writes before finish, so the screen that opened this one can read the values
			// when it resumes.
			editor.commit();
			finish();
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

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
