/*
 * Drives a logged-in company through the Mine tab into SettingActivity and checks both answers of
 * the log-out confirmation. The logout helper clicks the log-out button, answers the newest alert
 * dialog with the given button, then idles the main looper so any work the click posted runs
 * before the test asserts. Cancelling keeps the saved uid and leaves the screen open; confirming
 * shows a toast, finishes the screen and empties the loginstate preferences.
 */
package com.belrevik.npwjob.centeruser;

import static com.belrevik.npwjob.logreg.LoginTest.openMine;
import static com.belrevik.npwjob.logreg.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.tab.TabActivity;

/** Settings and log out, from the company hub of the Mine tab. */
public class SettingActivityTest extends AppTest {

	/**
	 * button is an AlertDialog button constant such as BUTTON_POSITIVE; it is applied to the
	 * latest dialog shown, so nothing else may open a dialog between the two clicks.
	 */
	public static void logout(Activity setting, int button) {
		setting.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void companyLogsOutAndTheMineTabShowsTheLoginFormAgain() throws Exception {
		loginAs("1", "yunfan", "123456", 2);
		ActivityController<TabActivity> tabs = openMine();
		tabs.get().findViewById(R.id.layout_com_setting).performClick();
		// The hub tap only queues an intent, so the test builds SettingActivity itself from that
		// same intent.
		Intent intent = shadowOf(tabs.get()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		Activity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertEquals("yunfan", text(setting, R.id.setting_user));

		logout(setting, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", prefs("loginstate").getString("uid", ""));
		assertFalse(setting.isFinishing());

		// Pausing the tab first lets the later resume act like a return to it, which is when the
		// Mine tab must show the login form instead of the company hub.
		tabs.pause();
		logout(setting, AlertDialog.BUTTON_POSITIVE);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
		assertTrue(prefs("loginstate").getAll().isEmpty());
		tabs.resume();
		assertEquals(View.VISIBLE, tabs.get().findViewById(R.id.layout_islogin).getVisibility());
		assertEquals(View.GONE, tabs.get().findViewById(R.id.layout_hub_compaby).getVisibility());
	}
}
