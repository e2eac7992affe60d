/*
 * Tests the seeker dashboard on the Mine tab and in PersonCenter, the logout path from settings,
 * and an unknown account. The counts come from rows inserted straight into the store before login,
 * and each screen is polled until all counts match. Logout is driven from SettingActivity while
 * PersonCenter is stopped, and PersonCenter is expected to react when it comes back.
 */
package com.belrevik.npwjob.centeruser;

import static com.belrevik.npwjob.logreg.LoginTest.openMine;
import static com.belrevik.npwjob.logreg.LoginTest.text;
import static com.belrevik.npwjob.logreg.LoginTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;

import stubserver.Store;
import stubserver.StubServer;

/** The job seeker's dashboard, on the Mine tab and in PersonCenter (a "personal" icon). */
public class PersonCenterTest extends AppTest {

	static Intent personCenter() {
		return new Intent(RuntimeEnvironment.getApplication(), PersonCenter.class);
	}

	/**
	 * All four values must match at once, so a half-loaded screen keeps until() waiting.
	 */
	static boolean counts(Activity a, String user, String notices, String applied, String saved) {
		return text(a, R.id.user_name).equals(user) && text(a, R.id.notice_num).equals(notices)
				&& text(a, R.id.apply_num).equals(applied) && text(a, R.id.fav_num).equals(saved);
	}

	@Test
	public void seekerSeesHisCountsOnTheMineTabAndInPersonCenter() throws Exception {
		Store s = StubServer.store;
		s.insert("userjob", new JSONObject().put("uid", "10").put("job_id", "1").put("com_id", "1").put("is_browse", "1"));
		s.insert("userjob", new JSONObject().put("uid", "10").put("job_id", "5").put("com_id", "2").put("is_browse", "2"));
		s.insert("fav_job", new JSONObject().put("uid", "10").put("job_id", "2").put("com_id", "1"));
		s.insert("invite", new JSONObject().put("uid", "10").put("fid", "1").put("is_browse", "1"));
		s.insert("invite", new JSONObject().put("uid", "10").put("fid", "2").put("is_browse", "2"));
		loginAs("10", "zhangwei", "123456", 1);

		Activity tabs = openMine().get();
		// For usertype 1 the person hub is visible and the company hub is gone.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_hub_person).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.layout_hub_compaby).getVisibility());
		// Expected: 1 notice from the two invite rows, 2 applications and 1 saved job.
		until(() -> counts(tabs, "zhangwei", "1", "2", "1"));

		Activity centre = Robolectric.buildActivity(PersonCenter.class, personCenter()).setup().get();
		until(() -> counts(centre, "zhangwei", "1", "2", "1"));
	}

	@Test
	public void loggingOutInSettingsSendsPersonCenterToLogin() throws Exception {
		loginAs("10", "zhangwei", "123456", 1);
		ActivityController<PersonCenter> centre = Robolectric.buildActivity(PersonCenter.class, personCenter()).setup();
		centre.get().findViewById(R.id.layout_setting).performClick();
		Intent intent = shadowOf(centre.get()).getNextStartedActivity();
		Activity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// PersonCenter is paused and stopped first, as it would be under the settings screen, so
		// the logout happens while it is in the background.
		centre.pause().stop();
		SettingActivityTest.logout(setting, AlertDialog.BUTTON_POSITIVE);
		// Bringing it back to the front is expected to make it finish and start Login.
		centre.restart().start().resume();
		assertTrue(centre.get().isFinishing());
		assertEquals(Login.class.getName(), shadowOf(centre.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAccountTheServerDoesNotKnowGetsNoSuchUser() throws Exception {
		loginAs("99", "ghost", "123456", 1);
		Robolectric.buildActivity(PersonCenter.class, personCenter()).setup();
		untilToast("没有此用户");
		// Clears the first screen's toast, so the second wait needs a new toast from the Mine tab.
		ShadowToast.reset();
		openMine();
		untilToast("没有此用户");
	}
}
