/*
 * Checks that the home tab lists the newest jobs and companies from the stub server and opens a
 * detail screen on a tap. The test inserts a job stamped with the current time, builds TabActivity
 * and waits until both lists have adapters with rows. It then taps row 0 of each list and reads
 * the Intent the application started. That Intent is compared with the store: the job's id, and
 * the id of the company member whose lastupdate is highest. text() flattens a row's view tree into
 * one string for the content check.
 */
package com.belrevik.npwjob.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** The home tab shows the newest jobs and companies the server holds; a tap opens one. */
public class HomeFragmentTest extends AppTest {

	@Test
	public void homeShowsNewestJobsAndCompaniesAndOpensThem() throws Exception {
		// lastupdate is the current time in seconds, so this job should sort ahead of the stored
		// ones and appear in row 0.
		JSONObject job = new JSONObject().put("uid", "2").put("name", "仓库管理员").put("state", "1")
				.put("provinceid", "1").put("cityid", "2").put("salary", "46").put("edate", "1893456000")
				.put("lastupdate", String.valueOf(System.currentTimeMillis() / 1000));
		// Inserted before the activity is built, so the home tab's first fetch already sees it.
		StubServer.store.insert("job", job);
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		ListView jobs = (ListView) tabs.findViewById(R.id.job_list);
		ListView companies = (ListView) tabs.findViewById(R.id.com_list);
		// Both lists fill asynchronously, so the test waits until each has an adapter with at
		// least one row.
		until(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() > 0 && companies.getAdapter() != null
				&& companies.getAdapter().getCount() > 0);

		assertEquals(10, jobs.getAdapter().getCount());
		assertTrue(text(jobs.getAdapter().getView(0, null, jobs)).contains("仓库管理员"));
		// Every member with usertype "2" is expected as a row, so the company count follows the
		// store.
		assertEquals(StubServer.store.where("member", "usertype", "2").size(), companies.getAdapter().getCount());

		// Position 0 with id 0 is the newest job that row 0 was checked to show.
		jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PositionContent.class.getName(), open.getComponent().getClassName());
		// The job had no "id" when it was built, so this reads the id the store's insert wrote
		// into the same object.
		assertEquals(job.getString("id"), open.getStringExtra("id"));

		companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
		open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), open.getComponent().getClassName());
		List<JSONObject> newest = StubServer.store.where("member", "usertype", "2");
		// Sorts by lastupdate as strings, newest first; this matches numeric order only while the
		// stamps have equal digit counts.
		newest.sort((a, b) -> b.optString("lastupdate").compareTo(a.optString("lastupdate")));
		// The company screen receives the company's member id under the "uid" extra.
		assertEquals(newest.get(0).getString("id"), open.getStringExtra("uid"));
	}

	/**
	 * Concatenates a TextView's text, then recurses into a ViewGroup's children with a space after
	 * each; any other view adds nothing.
	 */
	static String text(android.view.View row) {
		StringBuilder out = new StringBuilder();
		if (row instanceof TextView) {
			out.append(((TextView) row).getText());
		}
		if (row instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
				out.append(text(((android.view.ViewGroup) row).getChildAt(i))).append(' ');
			}
		}
		return out.toString();
	}
}
