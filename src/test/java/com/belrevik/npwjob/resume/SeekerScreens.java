package com.belrevik.npwjob.resume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** What the seeker-centre tests share: the dictionaries, the Mine hub, lists, dialogs, pickers and store rows. */
public final class SeekerScreens {

	/** Fills the local dictionaries from the site's feeds, as the first start's guide does. */
	public static void dictionaries() throws Exception {
		// Fills four tables: user, industry, function and city.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		DBManager db = new DBManager(app);
		// Every feed URL shares the host, the key and the m parameter; only the feed name and its
		// options differ.
		String feeds = app.HOST + "sub_station/index.php?key=" + app.key + "&m=";
		db.addData(app.getData(get(feeds + "login_type_json&user="), "user"), "user");
		db.addData(app.getData(get(feeds + "Industry_json&w=0"), "trade"), "industry");
		db.addData(app.getData(get(feeds + "browsetype_json&w=0"), "job_post"), "function");
		db.addData(app.getData(get(feeds + "allcity_json"), "city"), "city");
		db.close();
	}

	/** Sends a form to the site's API as another screen of the app would (e.g. a company's or a job page's). */
	public static JSONObject post(String query, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// The pairs are read as name, value; a trailing name without a value is dropped.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		HttpURLConnection c = (HttpURLConnection) new URL(app.url + query).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response sends the request, and HttpURLConnection throws here on an error
		// status.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The seeker zhangwei, logged in as the Login screen leaves him. */
	public static void seeker() {
		AppTest.loginAs("10", "zhangwei", "123456", 1);
	}

	/**
	 * Starts a screen of the seeker's Mine hub with the Intent MineFrament builds for it (the tabs themselves are
	 * not started: HomeFragment's banner thread floods the main looper under Robolectric's paused clock).
	 */
	public static <T extends Activity> ActivityController<T> fromMine(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
	}

	/** The Intent of the screen the app started last, checked to be screen. */
	public static Intent started(Class<?> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A missing Intent fails this assertion with the expected screen's name instead of a
		// NullPointerException.
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen the app started last. */
	public static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** Comes back to a screen that another one covered (onRestart). */
	public static void back(ActivityController<?> screen) {
		// Runs the whole pause-to-resume cycle so that onRestart is called.
		screen.pause().stop().restart().start().resume();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void untilToast(String text) throws Exception {
		try {
			AppTest.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Rethrows with the last toast shown, so a failure shows what the app said instead.
			throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The texts of view id in the list's rows; a list that changes while it is read counts as not there yet. */
	public static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		try {
			// A list without an adapter yet gives an empty result, and the count is read again on
			// every step.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list).findViewById(id);
				// A row without a TextView for id adds "", so positions stay aligned with the
				// adapter.
				out.add(v instanceof TextView ? ((TextView) v).getText().toString() : "");
			}
		} catch (IndexOutOfBoundsException e) {
			// The marker makes any equality check fail, so until reads the list again.
			out.add("(changing)");
		}
		return out;
	}

	/** Waits for the row that shows text in view id and taps it. */
	public static void tapRow(ListView list, int id, String text) throws Exception {
		// Waits first, then finds the position in adapter order so the click reports the right
		// row.
		AppTest.until(() -> rows(list, id).contains(text));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View v = row.findViewById(id);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
	}

	/** Taps a button of the dialog on top (an action sheet's select_positive/_negative/_neutral, ...). */
	public static void tapDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Picks name in the list picker (UserInfo, Industry, Function, Province, ...) the screen has just started. */
	public static <T extends Activity> T pick(Class<T> picker, int listId, String name) throws Exception {
		return pick(picker, listId, R.id.listview_item, name);
	}

	public static <T extends Activity> T pick(Class<T> picker, int listId, int itemId, String name) throws Exception {
		// Builds the picker from the last started Intent, so it must run straight after the tap
		// that started it.
		T screen = open(picker);
		tapRow((ListView) screen.findViewById(listId), itemId, name);
		return screen;
	}

	/** A resume of uid in the server's store. */
	public static JSONObject resume(String uid, String name, String def) throws Exception {
		// Fixed ids for the other fields; hits 3 shows as "浏览次数：3", and lastupdate is what a
		// refresh must change. Returns the stored row.
		return StubServer.store.insert("resume", new JSONObject().put("uid", uid).put("name", name)
				.put("def_job", def).put("hy", "1").put("job_classid", "3,4").put("provinceid", "1")
				.put("cityid", "2").put("three_cityid", "6").put("salary", "34").put("type", "40")
				.put("report", "51").put("jobstatus", "62").put("hits", "3").put("doc", "")
				.put("description", "").put("lastupdate", "1700000000"));
	}

	private SeekerScreens() {
	}
}
