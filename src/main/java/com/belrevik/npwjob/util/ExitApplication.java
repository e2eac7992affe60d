/*
 * Keeps a list of activities so that exit can finish all of them at once, together with the
 * calling context.
 */
package com.belrevik.npwjob.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Keeps the running activities so that the app can close them all. */
public class ExitApplication {

	private static ExitApplication instance;
	/**
	 * Holds each activity once, because addActivity skips duplicates.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void exit(Context context) {
		// Iterates over a copy because finish may lead to onDestroy, which in BaseActivity calls
		// removeActivity on this same list.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
		// Finishes the calling activity even when it never registered.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
