/*
 * Checks the launch path and the tab host. The first launch passes through the Loading guide,
 * whose start button is expected to work once it has set all six isskip flags; those preferences
 * persist within the test, so a second launch goes straight to TabActivity. The second test clicks
 * through the four tabs and recreates the host to count its restored pages.
 */
package com.belrevik.npwjob.phpyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.tab.TabActivity;

/** The first start fills the six dictionaries, a second start goes straight to the tabs. */
public class FirstStartTest extends AppTest {

	/**
	 * allFlags is true only when every one of these keys is set in the isskip preferences; a
	 * missing key reads as false.
	 */
	static final String[] FLAGS = { "bUser", "bCom", "bIndustry", "bFunction", "bCity", "bPart" };

	static boolean allFlags() {
		for (String f : FLAGS) {
			if (!prefs("isskip").getBoolean(f, false)) {
				return false;
			}
		}
		return true;
	}

	/** Starts the launcher and returns the Intent it hands on. */
	static Intent launch() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstStartFillsDictionariesAndSecondSkipsTheGuide() throws Exception {
		Intent loading = launch();
		assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
		Loading guide = Robolectric.buildActivity(Loading.class, loading).setup().get();
		((ViewPager) guide.findViewById(R.id.guide_activity_viewpager)).setCurrentItem(2);
		View go = guide.findViewById(R.id.guide_activity_btn);
		// Waits for all six flags before checking the button, which the assertion expects to be
		// enabled by then.
		until(FirstStartTest::allFlags);
		assertTrue(go.isEnabled());

		DBManager db = new DBManager(guide);
		// One known id per dictionary table confirms each feed was stored under the expected table
		// name, e.g. partclass id 2 reads 促销导购.
		assertEquals("男", db.query("152", "user"));
		assertEquals("北京", db.query("1", "city"));
		assertEquals("Java工程师", db.query("3", "function"));
		assertEquals("面议", db.query("46", "comscale"));
		assertEquals("计算机/互联网", db.query("1", "industry"));
		assertEquals("促销导购", db.query("2", "partclass"));

		go.performClick();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(TabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// launch() runs again with the flags still set, and the Loading it hands on must go
		// straight to TabActivity.
		Robolectric.buildActivity(Loading.class, launch()).setup();
		assertEquals(TabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFourTabsSwitch() throws Exception {
		ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
		TabActivity tabs = screen.get();
		// Each pair is a tab button and a view only that tab's page holds; for each tap, every
		// other tab's view must be absent or hidden, and home comes last so the search-bar check
		// runs on it.
		int[][] tabAndView = { { R.id.ll_find, R.id.joblist }, { R.id.ll_search, R.id.talents_list },
				{ R.id.ll_mine, R.id.layout_islogin }, { R.id.ll_home, R.id.job_list } };
		for (int[] t : tabAndView) {
			tabs.findViewById(t[0]).performClick();
			until(() -> tabs.findViewById(t[1]) != null && tabs.findViewById(t[1]).isShown());
			for (int[] other : tabAndView) {
				View v = tabs.findViewById(other[1]);
				assertTrue(other == t || v == null || !v.isShown());
			}
		}
		// the home tab's search bar shows below the action bar
		int[] at = new int[2];
		tabs.findViewById(R.id.et_keywords).getLocationInWindow(at);
		assertTrue(at[1] >= tabs.getActionBar().getHeight());

		// recreated (a rotation), the tabs show the restored home page only
		screen.recreate();
		// Idling runs the work the recreated host posted; exactly one child holding job_list means
		// the home page was not restored twice.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pages = (ViewGroup) screen.get().findViewById(R.id.fl_content);
		int homes = 0;
		for (int i = 0; i < pages.getChildCount(); i++) {
			homes += pages.getChildAt(i).findViewById(R.id.job_list) != null ? 1 : 0;
		}
		assertEquals(1, homes);
	}
}
