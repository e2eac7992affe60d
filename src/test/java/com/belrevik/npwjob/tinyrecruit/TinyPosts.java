package com.belrevik.npwjob.tinyrecruit;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.MyHttpUtil;

/** What the tiny-post tests share: screens, list rows, the password dialog and toasts. */
public abstract class TinyPosts extends AppTest {

	/** Fills the person dictionary (sex, experience) as the first start's guide does. */
	public static void userDictionary() throws Exception {
		// TinyResumeTest calls this before opening its screens, whose rows and forms show sex and
		// experience names.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		String feed = app.HOST + "sub_station/index.php?m=login_type_json&user=&key=" + app.key;
		new DBManager(app).addData(app.getData(MyHttpUtil.to_post(feed, new HashMap<String, String>()), "user"),
				"user");
	}

	/**
	 * setup() runs create, start and resume, so the screen is already showing when it is returned.
	 */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * Each call takes the intent off Robolectric's queue: a second call gives the next one, or
	 * null if there is none.
	 */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the password into the dialog the screen shows and confirms. */
	public static void sure(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		// Drops earlier toasts, so a repeated message such as 密码不正确 is only matched once this
		// confirm shows it again.
		ShadowToast.reset();
		dialog.findViewById(R.id.sure).performClick();
	}

	/** The texts of view id in the list's rows; a list that changes while it is read counts as not there yet. */
	public static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		try {
			// A list with no adapter yet gives no rows.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list).findViewById(id);
				if (v instanceof TextView) {
					out.add(((TextView) v).getText().toString());
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// The marker makes every equality check in until fail, so the caller waits and reads
			// the list again.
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
				// Passes the row, position and id, so the list's item listener gets what a real
				// tap gives.
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list, id));
	}
}
