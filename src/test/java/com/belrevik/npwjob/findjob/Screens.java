package com.belrevik.npwjob.findjob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;

/** Test helpers: the screen the app started, and the rows a list shows. */
public final class Screens {

	/** The Intent of the screen the app started last, checked to be cls. */
	public static Intent started(Class<?> cls) {
		// getNextStartedActivity takes the Intent off the queue. Each start can be checked once,
		// and later calls see the next one or null.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Comparing names makes "nothing started" fail as an assertion rather than a
		// NullPointerException.
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen the app started last from its Intent. */
	public static <T extends Activity> T open(Class<T> cls) {
		// Consumes the started Intent, so don't call started() for the same start before this.
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** The texts the list's rows show under textId (headers and footers have none). */
	public static List<String> shown(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list without an adapter yields an empty result, so until() can poll before the first
		// load.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row each call. Rows lacking textId (headers,
			// footers) are skipped.
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(textId);
			if (text != null) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}

	/** Waits until the list shows a row with text under textId, then taps it. */
	public static void tap(final ListView list, final int textId, String text) throws Exception {
		AppTest.until(() -> shown(list, textId).contains(text));
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView t = (TextView) row.findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				// i is the adapter position, headers included, which is what performItemClick
				// expects.
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
	}
}
