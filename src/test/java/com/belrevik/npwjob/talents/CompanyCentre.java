package com.belrevik.npwjob.talents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.util.DES2;
import com.belrevik.npwjob.util.MyHttpUtil;

import stubserver.StubServer;

/** What the company-centre tests share: dictionaries, seekers with resumes, screens, lists, dialogs, requests. */
public abstract class CompanyCentre extends AppTest {

	public static final String API = "https://www.jobsite.example/api/app/index.php";

	/** Fills the local dictionaries (user, comscale, industry, function, city) as the first start's guide does. */
	public static void dictionaries() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		DBManager db = new DBManager(app);
		String feeds = app.HOST + "sub_station/index.php?key=" + app.key + "&m=";
		String[][] feed = { { "login_type_json&user=", "user", "user" }, { "comscale_get_json&w=0", "com", "comscale" },
				{ "Industry_json&w=0", "trade", "industry" }, { "browsetype_json&w=0", "job_post", "function" },
				{ "allcity_json", "city", "city" } };
		for (String[] f : feed) {
			db.addData(app.getData(MyHttpUtil.to_post(feeds + f[0], new HashMap<String, String>()), f[1]), f[2]);
		}
	}

	/** Adds a job seeker to the site; returns the uid. */
	public static String seeker(String uid, String name, String sex, String exp, String edu, String phone)
			throws Exception {
		StubServer.store.insert("member", new JSONObject().put("id", uid).put("username", "u" + uid)
				.put("password", "123456").put("usertype", "1").put("name", name).put("sex", sex).put("exp", exp)
				.put("edu", edu).put("birthday", "1995-06-01").put("telphone", phone).put("email", "u" + uid + "@mail.example")
				.put("address", "").put("photo", ""));
		return uid;
	}

	/** The seeker's default resume (intended job class and region ids); returns its id. */
	public static String resume(String uid, String jobClass, String province, String city, String three)
			throws Exception {
		return StubServer.store.insert("resume", new JSONObject().put("uid", uid).put("name", "我的简历").put("def_job", "1")
				.put("job_classid", jobClass).put("provinceid", province).put("cityid", city).put("three_cityid", three)
				.put("hy", "1").put("salary", "34").put("type", "40").put("report", "50").put("jobstatus", "62")
				.put("description", "").put("doc", "").put("hits", "0").put("lastupdate", "1702000000")).getString("id");
	}

	public static Intent intent(Class<?> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The Intent of the screen the app started last, checked to be screen. */
	public static Intent started(Class<?> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen the app started last from its Intent. */
	public static <T extends Activity> T open(Class<T> screen) {
		return start(screen, started(screen)).get();
	}

	/** Back from a picker: the caller restarts. */
	public static void back(ActivityController<?> caller) {
		caller.pause().stop().restart().resume();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The texts under id in the rows the list shows (as many as it was told of; headers and footers have none); a
	 * list whose data changed without telling it reads as not there yet.
	 */
	public static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		try {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < list.getCount(); i++) {
				View v = adapter.getView(i, null, list).findViewById(id);
				if (v instanceof TextView) {
					out.add(((TextView) v).getText().toString());
				}
			}
		} catch (IndexOutOfBoundsException e) {
			out.add("(changing)");
		}
		return out;
	}

	/** Waits until a row shows text under id, then taps it. */
	public static void tap(ListView list, int id, String text) throws Exception {
		until(() -> rows(list, id).contains(text));
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View v = row.findViewById(id);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
	}

	public static void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the view id of the dialog shown last (the SelectDialog's buttons, a dialog's sure/cancel). */
	public static void inDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Sends a request as the app does for the member uid (safekey, username, desname, desword, uid + params). */
	public static JSONObject post(String query, String uid, String... params) throws Exception {
		JSONObject m = StubServer.store.get("member", uid);
		Map<String, String> form = new HashMap<String, String>();
		form.put("safekey", DES2.encode("YOUR_KEY", "YOUR_KEY"));
		form.put("username", m.getString("username"));
		form.put("desname", DES2.encode("YOUR_KEY", m.getString("username")));
		form.put("desword", DES2.encode("YOUR_KEY", m.getString("password")));
		form.put("uid", uid);
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.put(params[i], params[i + 1]);
		}
		return new JSONObject(MyHttpUtil.to_post(API + "?" + query, form));
	}
}
