/*
 * Drives the app under Robolectric from its launch activity to the tab screen and prints the
 * visible texts. Each screen is built from the intent the previous one started, so the steps
 * follow the app's own navigation. The waits let background loading finish before anything is
 * tapped or read.
 */
package com.belrevik.npwjob;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.Loading;
import com.belrevik.npwjob.phpyun.LoadingActivity;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.tab.TabActivity;

/**
 * The start: runs the program under Robolectric against the stand-in server, from the launcher
 * through the guide (the six dictionaries) to the tabs, and prints what the screen shows.
 * Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Loading guide = Robolectric.buildActivity(Loading.class, next).setup().get();
		System.out.println("== " + next.getComponent().getShortClassName() + ": loading the dictionaries");
		((ViewPager) guide.findViewById(R.id.guide_activity_viewpager)).setCurrentItem(2);
		View go = guide.findViewById(R.id.guide_activity_btn);
		// Waits up to the 15 s limit of until() for the button to become enabled, and only then
		// clicks it.
		until(go::isEnabled);
		go.performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
		ListView jobs = (ListView) tabs.findViewById(R.id.job_list);
		ListView companies = (ListView) tabs.findViewById(R.id.com_list);
		// Both lists must have rows before printing, or the dump would miss the loaded jobs and
		// companies.
		until(() -> jobs.getChildCount() > 0 && companies.getChildCount() > 0);
		System.out.println("== " + next.getComponent().getShortClassName() + " shows:");
		print(tabs.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first and prints each non-empty text; a view that is not VISIBLE
	 * is skipped with its whole subtree.
	 */
	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
