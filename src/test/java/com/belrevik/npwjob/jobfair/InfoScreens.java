package com.belrevik.npwjob.jobfair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;

/** Test helpers of the info screens (job fairs, news, feedback): started screens, list rows, toasts. */
public final class InfoScreens {

	public static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The Intent of the screen the app started last, checked to be cls. */
	public static Intent started(Class<?> cls) {
		// getNextStartedActivity pops the intent, so each call checks the next screen started. If
		// nothing was started, the check fails with a null class name.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts the rows show under textId (headers and footers have none). */
	public static List<String> shown(AbsListView list, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		try {
			// Each row is built fresh by getView, so rows scrolled off screen are read too. A null
			// adapter gives an empty list.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				TextView text = (TextView) adapter.getView(i, null, list).findViewById(textId);
				if (text != null) {
					out.add(text.getText().toString());
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// A list being refilled on another thread gets a marker row. It then never equals an
			// expected list, and until tries again.
			out.add("(changing)");
		}
		return out;
	}

	/** Waits until the list shows a row with text under textId, then taps it. */
	public static void tap(AbsListView list, int textId, String text) throws Exception {
		// Waiting first lets the rows load. The text is then looked up again in the adapter the
		// list holds now.
		AppTest.until(() -> shown(list, textId).contains(text));
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView t = (TextView) row.findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
	}

	public static void untilToast(String text) throws Exception {
		AppTest.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
