/*
 * Gives the whole app one place for its settings and its logged-in user. Eleven public string
 * fields hold one API entry address, and others hold form and dictionary key names. onCreate opens
 * the "loginstate" preferences, copies the user into public fields and keeps that copy current
 * through a change listener. One lazily built HttpClient is shared by every caller; getResumeFlag
 * uses it to post a search and map the JSON list into TalentsAttribute objects. getUid,
 * getUsername and isEmployed read the preferences opened in onCreate, so they work only after
 * onCreate has run.
 */
package com.belrevik.npwjob.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.belrevik.npwjob.talents.TalentsAttribute;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Global state of the app: server addresses, form and dictionary key names,
 * the logged-in user (SharedPreferences "loginstate") and one shared HttpClient.
 */
public class MyApplication extends Application {

	/**
	 * Each of the eleven alias fields below starts from this value, so changing it here moves them
	 * all. They are public and non-final, so one screen may still overwrite a single alias.
	 */
	private static final String API = "https://www.jobsite.example/api/app/index.php";

	// API entry (the screens append ?m=..&c=..)
	public String url = API;
	public String path = API;
	public String URL = API;
	public String BASEPATH = API;
	public String api_url = API;
	public String WebUrl = API;
	public String index = API;
	public String appDir = API;
	public String A = API;
	public String baseURL = API;
	public String ipString = API;

	// site root + "app/site/" (9 characters, stripped by LoadingActivity)
	public String HOST = "https://www.jobsite.example/app/site/";
	public String key = "npwjob";
	public String mkey = "APP_MKEY";
	public String m_key = "shake";

	// path-style company API
	public String domain = "https://www.jobsite.example/phpyun/";
	public String md5 = "npwjob";
	public String mVersion = "1";

	/**
	 * Same text as the preference file name that onCreate opens literally; onCreate does not read
	 * this field, so changing it alone would not move where the login is stored.
	 */
	public String USERMEG = "loginstate";

	// dictionary keys of the pickers (also SharedPreferences keys)
	public String JOB_NUMBER = "job_number";
	public String JOB_SALARY = "job_salary";
	public String JOB_TYPE = "job_type";
	public String JOB_EXP = "job_exp";
	public String JOB_EDU = "job_edu";
	public String JOB_REPORT = "job_report";
	public String JOB_AGE = "job_age";
	public String JOB_SEX = "job_sex";
	public String JOB_MARRIAGE = "job_marriage";
	/**
	 * These lower-case fields hold the same strings as their upper-case twins above, so either
	 * name reaches the same dictionary or preference key.
	 */
	public String job_salary = "job_salary";
	public String job_edu = "job_edu";
	public String job_exp = "job_exp";
	public String job_sex = "job_sex";
	public String job_report = "job_report";
	public String job_pr = "job_pr";
	public String job_mun = "job_mun";
	public String part_type = "part_type";
	public String part_sex = "part_sex";
	public String part_salary_type = "part_salary_type";
	public String part_billing_cycle = "part_billing_cycle";

	// job intention of a resume
	public String getEditResumeInfo = "?c=get_expect";
	public String savejobObjective = "?c=save_expect";
	public String desname = "desname";
	public String desword = "desword";
	public String username = "username";
	public String purpose = "name";
	public String user_hy = "hy";
	public String user_salary = "salary";
	public String hyClassid = "job_classid";
	public String Ptype = "type";
	public String hop_status = "jobstatus";
	public String report = "report";

	// job search filters
	public static String jobfunction = "";
	/**
	 * Static, unlike the fields around them, so these filters belong to the process rather than to
	 * the Application object and start empty in each new process.
	 */
	public static String address = "";
	public static String comsale = "";
	public static String jobexp = "";
	public static String jobegucation = "";
	public static String jobsex = "";
	public static String jobtime = "";
	public static String jobcon = "";

	// logged-in user for the feedback service, kept in step with "loginstate"
	public String loginName = "";
	public String password = "";
	public String logintype = "";

	/**
	 * Null until the first getHttpClient call builds it; after that the same instance is returned.
	 */
	private HttpClient httpClient;
	/**
	 * setList stores the caller's own list object, so later changes the caller makes to it show
	 * through getList.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Null until onCreate opens it, which is why every getter that reads it depends on onCreate
	 * having run.
	 */
	private SharedPreferences loginstate;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
	 * referenced nowhere else could be garbage-collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener loginListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String k) {
			// Any changed key reloads all three fields, so a commit that touches only uid still
			// refreshes them.
			readLogin();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		loginstate = getSharedPreferences("loginstate", MODE_PRIVATE);
		// Registered here so that later logins and logouts refresh loginName, password and
		// logintype without restarting the app.
		loginstate.registerOnSharedPreferenceChangeListener(loginListener);
		// Initial load; the listener fires only on later changes, so without this call the fields
		// would stay empty until the next write.
		readLogin();
		// Uses the default configuration; ImageLoader throws if a screen displays an image before
		// init, so init must run at app start.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Missing keys give empty strings, and an absent usertype becomes the text "0".
	 */
	private void readLogin() {
		loginName = loginstate.getString("username", "");
		password = loginstate.getString("password", "");
		logintype = String.valueOf(loginstate.getInt("usertype", 0));
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build a client. The thread-safe
	 * connection manager lets this single client serve parallel requests, up to 10 per host route.
	 */
	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Timeouts are in milliseconds: 10 s to connect, 20 s waiting for data, and 10 s
			// waiting for a free pooled connection once all 10 for a route are busy.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			ConnManagerParams.setTimeout(params, 10000);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
			SchemeRegistry registry = new SchemeRegistry();
			// Only these two schemes are registered, so a URL with any other scheme fails at
			// execute.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}

	public String getServerPath() {
		// Site root only, without the API path that the url fields carry.
		return "https://www.jobsite.example/";
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public String getUid() {
		// Returns an empty string when no user is stored.
		return loginstate.getString("uid", "");
	}

	public String getUsername() {
		return loginstate.getString("username", "");
	}

	public boolean isEmployed() {
		// Only usertype 2 gives true; a missing value (0), 1 or anything else gives false.
		return loginstate.getInt("usertype", 0) == 2;
	}

	/** id → name of one sub_station dictionary feed; null on failure. */
	public HashMap<String, String> getData(String json, String type) {
		// The type chooses which top-level JSON object holds the names; for example "trade" reads
		// industry_name. Any type outside the six returns null before any parsing.
		String name;
		if (type.equals("city")) {
			name = "city_name";
		} else if (type.equals("job_post")) {
			name = "job_name";
		} else if (type.equals("partclass")) {
			name = "partclass_name";
		} else if (type.equals("trade")) {
			name = "industry_name";
		} else if (type.equals("com")) {
			name = "comclass_name";
		} else if (type.equals("user")) {
			name = "userclass_name";
		} else {
			return null;
		}
		try {
			// The keys of that object become map keys and their values are read as strings, so
			// {"job_name":{"3":"x","4":"y"}} with type job_post gives 3→x and 4→y. A missing
			// object or malformed JSON falls into the catch and returns null.
			JSONObject names = new JSONObject(json).getJSONObject(name);
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<?> it = names.keys();
			while (it.hasNext()) {
				// org.json object keys are Strings, so this cast holds.
				String id = (String) it.next();
				map.put(id, names.getString(id));
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Resume search; fills out and returns true when the request failed. */
	public boolean getResumeFlag(List<TalentsAttribute> out, Map<String, String> query) {
		// Returns false on success. out is cleared and refilled only after the whole reply has
		// parsed, so any failure leaves the caller's list as it was.
		try {
			// Uses the public url field, so a screen that overwrote it redirects this search too.
			HttpPost post = new HttpPost(url + "?m=resume&c=search");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null query posts an empty form.
			if (query != null) {
				for (Map.Entry<String, String> entry : query.entrySet()) {
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = getHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Consuming the entity releases the pooled connection back to the manager;
				// otherwise it would stay leased until the connection-manager timeout.
				response.getEntity().consumeContent();
				return true;
			}
			JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
			// A missing list array counts as zero results: out is emptied and false is returned.
			JSONArray array = obj.optJSONArray("list");
			List<TalentsAttribute> found = new ArrayList<TalentsAttribute>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				TalentsAttribute ta = new TalentsAttribute();
				// optString gives an empty string for absent fields, so no attribute is left null.
				ta.setId(o.optString("id"));
				ta.setUid(o.optString("uid"));
				ta.setPhoto(o.optString("photo"));
				ta.setName(o.optString("name"));
				ta.setSex(o.optString("sex"));
				ta.setAge(o.optString("age"));
				ta.setProvinceid(o.optString("provinceid"));
				ta.setCityid(o.optString("cityid"));
				ta.setExp(o.optString("exp"));
				ta.setJob_classid(o.optString("job_classid"));
				found.add(ta);
			}
			out.clear();
			out.addAll(found);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
}
