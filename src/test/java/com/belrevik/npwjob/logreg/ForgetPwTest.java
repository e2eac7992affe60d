/*
 * Drives password recovery through ForgetPw's stages: user name with picture code, then a code
 * sent by SMS or mail, then the new password, plus Login's dialog that sends a new password by
 * SMS. The sent code is read back from the stub server's repass rows, and password changes are
 * checked on member 10. Each stage's layout appears only after the step before succeeds, so the
 * tests wait for it or for a toast before moving on.
 */
package com.belrevik.npwjob.logreg;

import static com.belrevik.npwjob.logreg.LoginTest.login;
import static com.belrevik.npwjob.logreg.LoginTest.openMine;
import static com.belrevik.npwjob.logreg.LoginTest.text;
import static com.belrevik.npwjob.logreg.LoginTest.type;
import static com.belrevik.npwjob.logreg.LoginTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.view.Code;

import stubserver.StubServer;

/** Recover a forgotten password (ForgetPw from the Mine tab; Login's SMS dialog). */
public class ForgetPwTest extends AppTest {

	/**
	 * True when the view is VISIBLE; used to tell which stage's layout ForgetPw is showing.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Step 1: user name and picture code. */
	static void askFor(Activity pw, String username) {
		type(pw, R.id.et_forgotName, username);
		// Types the picture code the Code singleton currently holds, so the check passes without
		// reading the image.
		type(pw, R.id.et_code, Code.getInstance().getCode());
		pw.findViewById(R.id.btn_next_getLink).performClick();
	}

	/**
	 * Reads the code from the first repass row stored for this user name.
	 */
	static String sentCode(String username) throws Exception {
		return StubServer.store.first("repass", "username", username).getString("code");
	}

	@Test
	public void seekerResetsThePasswordBySmsCodeAndLogsIn() throws Exception {
		Activity tabs = openMine().get();
		tabs.findViewById(R.id.forgot).performClick();
		// The Mine tab's forgot link only records an Intent; ForgetPw is built from it here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity pw = Robolectric.buildActivity(ForgetPw.class, intent).setup().get();
		askFor(pw, "zhangwei");
		until(() -> shown(pw, R.id.layout_send));
		assertEquals("选择密保邮箱zhangwei@mail.example", text(pw, R.id.r_mail));
		assertEquals("选择绑定手机号13600000010", text(pw, R.id.r_phone));

		pw.findViewById(R.id.r_phone).performClick();
		pw.findViewById(R.id.btn_next_getCode).performClick();
		untilToast("短信验证已发送成功");
		assertEquals("我们将向您的绑定手机13600000010发送验证码短信", text(pw, R.id.code_notice));
		type(pw, R.id.code, sentCode("zhangwei"));
		pw.findViewById(R.id.btn_next_pw).performClick();
		// No wait is used here, so the code must be checked on the click itself and the password
		// layout must show at once.
		assertTrue(shown(pw, R.id.layout_password));

		type(pw, R.id.et_newPw, "newpass1");
		type(pw, R.id.et_newPwC, "newpass1");
		pw.findViewById(R.id.btn_submit_pw).performClick();
		untilToast("密码修改成功");
		// The new password is read straight from member 10's row, which is zhangwei's.
		assertEquals("newpass1", StubServer.store.get("member", "10").getString("password"));
		pw.findViewById(R.id.login).performClick();
		assertEquals(Login.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		login("zhangwei", "newpass1");
		untilToast("登录成功");
	}

	@Test
	public void wrongPictureCodeUnknownUserWrongCodeAndMismatchAreRefused() throws Exception {
		Activity pw = Robolectric.buildActivity(ForgetPw.class).setup().get();
		type(pw, R.id.et_forgotName, "zhangwei");
		type(pw, R.id.et_code, "????");
		pw.findViewById(R.id.btn_next_getLink).performClick();
		// Asserted without waiting: a wrong picture code must be refused on the click itself.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		askFor(pw, "nobody");
		untilToast("没有此用户");

		askFor(pw, "zhangwei");
		until(() -> shown(pw, R.id.layout_send));
		pw.findViewById(R.id.r_mail).performClick();
		pw.findViewById(R.id.btn_next_getCode).performClick();
		untilToast("邮件验证已发送成功");
		String code = sentCode("zhangwei");
		// Moves the main looper's clock 61 seconds on, so the re-send button's countdown runs out
		// and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(pw.findViewById(R.id.reGetCode).isEnabled());
		// The re-send toast may repeat the text already shown, so the wait is on the toast count
		// growing rather than on its text.
		int toasts = ShadowToast.shownToastCount();
		pw.findViewById(R.id.reGetCode).performClick();
		until(() -> ShadowToast.shownToastCount() > toasts);
		// A re-send keeps the code already stored, so the earlier code stays valid.
		assertEquals(code, sentCode("zhangwei"));
		type(pw, R.id.code, "000000");
		pw.findViewById(R.id.btn_next_pw).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(pw, R.id.code, code);
		pw.findViewById(R.id.btn_next_pw).performClick();
		type(pw, R.id.et_newPw, "newpass1");
		type(pw, R.id.et_newPwC, "newpass2");
		pw.findViewById(R.id.btn_submit_pw).performClick();
		untilToast("密码不一致，请重新填写");
		// Mismatched entries leave the seeded password unchanged.
		assertEquals("123456", StubServer.store.get("member", "10").getString("password"));
	}

	@Test
	public void loginSendsANewPasswordBySms() throws Exception {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.forgot).performClick();
		// Login's forgot link opens an AlertDialog whose view is the EditText for the user name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("nobody");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilToast("该用户不存在");
		login.findViewById(R.id.forgot).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(again).getView()).setText("zhangwei");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilToast("新密码已经发送到您手机上，请注意查收");
		// Only checks that the stored password changed; the new value itself is not known to the
		// test.
		assertNotEquals("123456", StubServer.store.get("member", "10").getString("password"));
	}
}
