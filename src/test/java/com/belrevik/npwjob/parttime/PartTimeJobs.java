package com.belrevik.npwjob.parttime;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.MyHttpUtil;

import stubserver.StubServer;

/** What the part-time tests share: the dictionaries, a seeker's resume, lists, dialogs and toasts. */
public abstract class PartTimeJobs extends AppTest {

	/** Fills the part-time classes and the regions as the first start's guide does. */
	public static void dictionaries() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		DBManager db = new DBManager(app);
		// Both feeds are fetched with empty POST bodies and stored under the names the screens
		// read.
		String feeds = app.HOST + "sub_station/index.php?key=" + app.key + "&m=";
		db.addData(app.getData(MyHttpUtil.to_post(feeds + "jobtype_json&w=0", new HashMap<String, String>()),
				"partclass"), "partclass");
		db.addData(app.getData(MyHttpUtil.to_post(feeds + "allcity_json", new HashMap<String, String>()), "city"),
				"city");
	}

	/** A resume of the seeker in the server's store; returns its id. */
	public static String resume(String uid) throws Exception {
		// Holds only the fields the part-time screens read. insert returns the stored row with its
		// new id.
		return StubServer.store.insert("resume", new JSONObject().put("uid", uid).put("name", "我的简历")
				.put("def_job", "1").put("job_classid", "3").put("provinceid", "1").put("cityid", "2")
				.put("three_cityid", "5").put("lastupdate", "1702000000")).getString("id");
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into an EditText; the screen lays itself out before the user's next tap, as it does for a user. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		// Idling the main looper runs what setText posted, so the next click sees the text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The texts of view id in the list's rows (as the user sees them scrolling through); the screens fill their
	 * lists on threads, so a list that changes while it is read counts as not there yet.
	 */
	public static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		try {
			// The adapter is read afresh on each pass, because a screen may replace it while it
			// fills.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list).findViewById(id);
				// instanceof skips rows without the view, and views of another type, instead of
				// throwing.
				if (v instanceof TextView) {
					out.add(((TextView) v).getText().toString());
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// A list that changes during the read gets a marker row. It then matches nothing, and
			// until tries again.
			out.add("(changing)");
		}
		return out;
	}

	/** Taps the row that shows text in view id. */
	public static void tapRow(ListView list, int id, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View v = row.findViewById(id);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				// Position and id both come from the list's own adapter, headers included.
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// Fails listing the rows there were, to show what the list held.
		throw new AssertionError("no row " + text + " in " + rows(list, id));
	}

	/** Taps a button of the action sheet (SelectDialog) the screen shows: select_positive, _negative, _neutral. */
	public static void sheet(int button) {
		// Buttons are looked up in the latest dialog, so call this right after the screen shows
		// the sheet.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** The seeker zhangwei with a resume, logged in. */
	public static String seeker() throws Exception {
		loginAs("10", "zhangwei", "123456", 1);
		// Each call adds a new resume for uid 10.
		return resume("10");
	}

	/** Picks name in the PartTimeInfo picker the screen has just started. */
	public static void pick(String name) throws Exception {
		// The picker is built from the Intent just started, which next() consumes.
		PartTimeInfo picker = start(PartTimeInfo.class, next());
		ListView choices = (ListView) picker.findViewById(R.id.listview);
		// The choices load on a thread, so wait for the name before tapping.
		until(() -> rows(choices, R.id.listview_item).contains(name));
		tapRow(choices, R.id.listview_item, name);
	}
}
