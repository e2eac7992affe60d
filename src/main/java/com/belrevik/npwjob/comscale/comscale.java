/*
 * Lets the user pick one option from a server-supplied list, such as a company-scale choice, and
 * saves the choice to shared preferences. onCreate shows a progress dialog and starts a worker
 * thread that POSTs to the portal API. The worker reads the JSON reply into two fields: comScale,
 * the ordered option codes, and name, which maps each code to its label. It then messages the
 * handler, which runs on the UI thread, attaches the adapter and closes the dialog. Tapping a row
 * stores the label and code under preference keys taken from the launching intent, then closes the
 * screen.
 */
package com.belrevik.npwjob.comscale;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so the activity can register itself (through instance) for
 * the back button and for list taps.
 */
public class comscale extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView;
	private CustomProgressDialog pro;
	private DBManager manager;
	private Intent intent;
	/**
	 * Maps each option code, as a string, to its display label from the comclass_name object;
	 * every adapter and click lookup goes through it.
	 */
	private Map<String, String> name;
	/**
	 * Option codes in server order. A list position indexes this array, and the code found there
	 * is the key into name.
	 */
	private String[] comScale;
	private MyApplication app;
	private ImageView img_back;
	private TextView tv_title;
	/**
	 * Message codes the worker thread sends to handler. SUCCESS means both comScale and name are
	 * filled.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private String selectComScale;
	/**
	 * Static reference set in onCreate, used as Context and listener inside the anonymous Handler,
	 * Runnable and adapter.
	 */
	private static comscale instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			// The dialog is shown before the worker starts, and each handler branch cancels it.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后").show();
			manager = new DBManager(instance);
			// The network load runs off the UI thread, and its result reaches the screen only
			// through handler messages.
			new Thread(runnable).start();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		intent = getIntent();
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title shown is whatever the launching intent passed as the title extra.
		tv_title.setText(getIntent().getStringExtra("title"));
		listView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				try {
					// The adapter is built only after data arrives, because getCount reads
					// comScale.length, which is unset until the worker finishes.
					listView.setAdapter(new ComscaleAdapter());
					listView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case FAIL:
				try {
					// On failure no adapter is set, so the list stays empty; only a toast is
					// shown.
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		};
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {

				Map<String, String> params = new HashMap<String, String>();

				params.put("m", "public");

				params.put("c", "com");

				// query string built from params; the request below uses its own URL
				StringBuffer s = new StringBuffer("https://www.jobportal.example/api/app/index.php");

				if (params != null) {

					s.append("?");

					Set keys = params.keySet();

					for (Iterator i = keys.iterator(); i.hasNext();) {

						try {

							String key = (String) i.next();

							s.append(key).append("=")

							.append(URLEncoder.encode(params.get(key), "UTF-8"))

							.append("&");

						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();

						}

					}

					// Drops the trailing '&', for example "c=com&m=public&" becomes
					// "c=com&m=public". Pair order follows HashMap iteration, not insertion.
					s.deleteCharAt(s.length() - 1);
				}

				HttpClient httpclient = app.getHttpClient();

				String path = "https://www.jobportal.example/api/app/index.php"
						+ "?m=public&c=com";
				HttpPost httpPost = new HttpPost(path);

				List<NameValuePair> pairs2 = new ArrayList<NameValuePair>();

				// A safekey produced by DES2.encode goes in the form body as the request's only
				// pair.
				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");

				pairs2.add(new BasicNameValuePair("safekey", safekey));
				httpPost.setEntity(new UrlEncodedFormEntity(pairs2, "UTF-8"));

				HttpResponse httpResponse = httpclient.execute(httpPost);
				// Only HTTP 200 is parsed. Any other status reports FAIL.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String MytargetStation = EntityUtils.toString(httpResponse
							.getEntity());

					// The body passes through PhpYunUtil.unescapeUnicode before it is handed to
					// the JSON parser.
					String jsonstring1 = PhpYunUtil
							.unescapeUnicode(MytargetStation);

					JSONObject json = new JSONObject(jsonstring1);

					JSONObject jsonComdata = json.getJSONObject("comdata");
					
					// The intent's key extra chooses which array inside comdata to show. A missing
					// array throws JSONException, and the catch turns that into FAIL.
					JSONArray jEmployStage = jsonComdata.getJSONArray(intent
							.getStringExtra("key"));
					int length = jEmployStage.length();
					comScale = new String[length];
					for (int i = 0; i < length; i++) {
						// Each element must be an integer and is stored as its decimal string so
						// it matches the string keys of comclass_name, e.g. 12 becomes "12".
						comScale[i] = String.valueOf(jEmployStage.getInt(i));

					}

					JSONObject jsonObj = json.getJSONObject("comclass_name");
					Iterator<?> it = jsonObj.keys();
					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String key = it.next().toString();
						String value = jsonObj.getString(key);
						name.put(key, value);
					}

					// Sent only after both comScale and name are assigned, so the UI thread never
					// sees half the data through this path.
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

	public class ComscaleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comScale.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when a code has no label in name.
			return name.get(comScale[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// View-holder pattern. A recycled row already carries its holder as its tag, so
				// findViewById runs only for newly inflated rows.
				ComscaleHolder holder = null;
				if (convertView == null) {
					holder = new ComscaleHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselect, null);
					holder.tv_item = (TextView) convertView
							.findViewById(R.id.listview_item);
					convertView.setTag(holder);
				} else {
					holder = (ComscaleHolder) convertView.getTag();
				}

				// If a code has no label, toString throws, the catch absorbs it, and the row keeps
				// whatever text it had.
				holder.tv_item.setText(name.get(
						comScale[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ComscaleHolder {
			TextView tv_item;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Looks up the label for the tapped code. Both values are saved below.
			selectComScale = name.get(comScale[position]);

			SharedPreferences sharedPreferences = getSharedPreferences("job",
					MODE_PRIVATE);

			SharedPreferences.Editor edit = sharedPreferences.edit();

			// Key names come from the intent extras key, keyid, sp and spid. For a tapped code
			// "12" labelled X, the key and sp entries get X and the keyid and spid entries get
			// "12".
			edit.putString(intent.getStringExtra("key"), selectComScale);
			
			edit.putString(intent.getStringExtra("keyid"), comScale[position]);
			
			edit.putString(intent.getStringExtra("sp"), selectComScale);
			edit.putString(intent.getStringExtra("spid"), comScale[position]);
			
			// commit writes synchronously, so the values are stored before finish returns control
			// to the calling screen.
			edit.commit();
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
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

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
