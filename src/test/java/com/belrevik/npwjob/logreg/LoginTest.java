/*
 * Tests logging in from the Mine tab and from the Login screen, and shares its small helpers with
 * the other login and register tests. Success is read from the loginstate shared preferences the
 * app writes (uid, usertype and the DES2-encoded name or password) and from which Mine tab layout
 * is visible. Each login sends a request to the stub server, so results are awaited through the
 * toast.
 */
package com.belrevik.npwjob.logreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.tab.TabActivity;
import com.belrevik.npwjob.util.DES2;

/** Log in from the Mine tab (remember me) and from the Login screen, both kinds of user. */
public class LoginTest extends AppTest {

	/** Starts the app's tabs and opens the Mine tab. */
	public static ActivityController<TabActivity> openMine() throws Exception {
		// setup() runs the activity to resumed; the Mine tab's content appears only after the
		// click, so the wait is for the login layout to exist.
		ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
		tabs.get().findViewById(R.id.ll_mine).performClick();
		until(() -> tabs.get().findViewById(R.id.layout_islogin) != null);
		return tabs;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds a fresh Login screen on each call, fills the name and password fields and taps log
	 * in, leaving the caller to wait for the outcome.
	 */
	static Activity login(String name, String password) throws Exception {
		Activity login = Robolectric.buildActivity(Login.class,
				new Intent(RuntimeEnvironment.getApplication(), Login.class)).setup().get();
		type(login, R.id.lname, name);
		type(login, R.id.lpword, password);
		login.findViewById(R.id.l_login).performClick();
		return login;
	}

	@Test
	public void companyLogsInOnTheMineTabAndIsRemembered() throws Exception {
		Activity tabs = openMine().get();
		type(tabs, R.id.lname, "yunfan");
		type(tabs, R.id.lpword, "123456");
		((CheckBox) tabs.findViewById(R.id.remeberpassword)).setChecked(true);
		tabs.findViewById(R.id.l_login).performClick();
		untilToast("登录成功");
		assertEquals("1", prefs("loginstate").getString("uid", ""));
		assertEquals(2, prefs("loginstate").getInt("usertype", 0));
		// The remembered password is stored DES2-encoded with this key.
		assertEquals(DES2.encode("CHANGEME", "123456"), prefs("loginstate").getString("desword", ""));
		assertEquals(View.GONE, tabs.findViewById(R.id.layout_islogin).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_hub_compaby).getVisibility());
		until(() -> text(tabs, R.id.company_name).equals("北京云帆科技有限公司"));

		// Clearing loginstate logs the company out; the name and password still refilled on the
		// new Mine tab show that remember-me data is kept outside loginstate.
		prefs("loginstate").edit().clear().commit();
		Activity again = openMine().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_islogin).getVisibility());
		assertEquals("yunfan", text(again, R.id.lname));
		assertEquals("123456", text(again, R.id.lpword));
	}

	@Test
	public void seekerLogsInOnTheLoginScreen() throws Exception {
		Activity login = login("zhangwei", "123456");
		untilToast("登录成功");
		assertEquals("10", prefs("loginstate").getString("uid", ""));
		assertEquals(1, prefs("loginstate").getInt("usertype", 0));
		assertEquals(DES2.encode("YOUR_KEY", "zhangwei"), prefs("loginstate").getString("desname", ""));
		// On success the Login screen finishes itself.
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordUnknownUserAndEmptyFieldsAreRefused() throws Exception {
		login("zhangwei", "654321");
		untilToast("密码错误");
		login("nobody", "123456");
		untilToast("用户名不存在");
		Activity tabs = openMine().get();
		type(tabs, R.id.lname, "zhangwei");
		// The password field is left empty, so the form is refused and no uid is stored.
		tabs.findViewById(R.id.l_login).performClick();
		untilToast("请将信息填写完整");
		assertEquals("", prefs("loginstate").getString("uid", ""));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_islogin).getVisibility());
	}
}
