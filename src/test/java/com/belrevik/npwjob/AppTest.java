package com.belrevik.npwjob;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import stubserver.StubServer;

/** Base of the app's tests: a fresh stand-in server state, and a main looper idled until the answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Idles the main looper until done() holds (work runs on threads and is handed to Handlers). */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
