package com.belrevik.npwjob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belrevik.npwjob.util.DES2;

import stubserver.StubServer;

/** Base of the app's tests: a fresh stand-in server state, and a main looper idled until the answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.plain.clear();
	}

	/** The app sends its requests over https only. */
	@After
	public void noRequestOverPlainHttp() {
		assertEquals(Collections.emptySet(), StubServer.plain);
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

	/** Logs in as Login does: the 'loginstate' preferences of that user. */
	public static void loginAs(String uid, String username, String password, int usertype) {
		prefs("loginstate").edit().putString("uid", uid).putString("username", username)
				.putString("password", password).putInt("usertype", usertype)
				.putString("desname", DES2.encode("YOUR_KEY", username))
				.putString("desword", DES2.encode("YOUR_KEY", password)).putBoolean("state", true).commit();
	}

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
