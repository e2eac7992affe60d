/*
 * Base activity that registers itself with ExitApplication in onCreate and unregisters in
 * onDestroy, so ExitApplication.exit can finish every screen that extends it.
 */
package com.belrevik.npwjob.util;

import android.app.Activity;
import android.os.Bundle;

import java.text.SimpleDateFormat;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** Date text in the given format → Unix seconds (0 when it does not parse). */
	protected long Date2TimeStamp(String date, String format) {
		try {
			// getTime is in milliseconds, and integer division truncates, so 1999 ms becomes 1 s.
			// Parsing uses the default time zone, and a parse failure returns 0.
			return new SimpleDateFormat(format).parse(date).getTime() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
