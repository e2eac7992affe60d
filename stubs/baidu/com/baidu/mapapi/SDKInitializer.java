// Stand-in for the Baidu map and location SDK, which can't be had: only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context c) {
		// This only keeps the context; the SDK also starts its map engine here.
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
