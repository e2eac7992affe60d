/*
 * Registers a job seeker and a company through the register dialog, then checks the member row the
 * stub server stores, the loginstate preferences and the screen started next. A successful
 * registration logs the new member in at once, so uid is already set before any login; for the
 * seeker the test then clears it and logs in again to prove the stored password works. The failure
 * test counts member rows before and after, so no refused form may leave a row.
 */
package com.belrevik.npwjob.logreg;

import static com.belrevik.npwjob.logreg.LoginTest.login;
import static com.belrevik.npwjob.logreg.LoginTest.openMine;
import static com.belrevik.npwjob.logreg.LoginTest.type;
import static com.belrevik.npwjob.logreg.LoginTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonInfo;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** Register a job seeker (from Login) and a company (from the Mine tab). */
public class RegisterTest extends AppTest {

	/**
	 * Takes the next Intent Robolectric recorded as started; each call consumes one, so calls must
	 * follow the order in which screens were started.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks `register` and picks 个人用户 (positive) or 企业用户 (negative): the Intent that starts. */
	static Intent choose(Activity from, int button) {
		// The register button shows a dialog; its positive button leads to the seeker form, the
		// negative one to the company form.
		from.findViewById(R.id.register).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return next();
	}

	static void fill(Activity a, String name, String password, String confirm, String email, String mobile) {
		type(a, R.id.username, name);
		type(a, R.id.password, password);
		type(a, R.id.passconfirm, confirm);
		type(a, R.id.email, email);
		// Every field is typed, even empty ones, so each call fully replaces the previous values
		// on a reused form.
		type(a, R.id.mobile, mobile);
	}

	@Test
	public void seekerRegistersFromLoginAndCanLogIn() throws Exception {
		Activity login = Robolectric.buildActivity(Login.class,
				new Intent(RuntimeEnvironment.getApplication(), Login.class)).setup().get();
		Intent intent = choose(login, R.id.dialog_positive);
		assertEquals(UserRegister.class.getName(), intent.getComponent().getClassName());
		Activity reg = Robolectric.buildActivity(UserRegister.class, intent).setup().get();
		fill(reg, "lisi", "abc123", "abc123", "lisi@mail.example", "13512345678");
		reg.findViewById(R.id.submit).performClick();
		untilToast("恭喜您，注册成功");
		assertEquals(PersonInfo.class.getName(), next().getComponent().getClassName());
		// Registering from Login closes both the form and the Login screen behind it.
		assertTrue(reg.isFinishing() && login.isFinishing());
		JSONObject u = StubServer.store.first("member", "username", "lisi");
		// usertype is a string in the stored row, while loginstate keeps it as an int.
		assertEquals("1", u.getString("usertype"));
		assertEquals(u.getString("id"), prefs("loginstate").getString("uid", ""));

		prefs("loginstate").edit().clear().commit();
		login("lisi", "abc123");
		untilToast("登录成功");
		assertEquals(u.getString("id"), prefs("loginstate").getString("uid", ""));
	}

	@Test
	public void companyRegistersFromTheMineTabAndGetsItsCentre() throws Exception {
		Intent intent = choose(openMine().get(), R.id.dialog_negative);
		assertEquals(CompanyRegister.class.getName(), intent.getComponent().getClassName());
		Activity reg = Robolectric.buildActivity(CompanyRegister.class, intent).setup().get();
		fill(reg, "xinrui", "abc123", "abc123", "hr@xinrui.example", "13512345679");
		type(reg, R.id.comname, "杭州新锐网络有限公司");
		type(reg, R.id.comaddress, "杭州市西湖区文三路90号");
		reg.findViewById(R.id.submit).performClick();
		untilToast("恭喜您，注册成功");
		assertEquals(ComCenter.class.getName(), next().getComponent().getClassName());
		JSONObject u = StubServer.store.first("member", "username", "xinrui");
		assertEquals("2", u.getString("usertype"));
		assertEquals("杭州新锐网络有限公司", u.getString("name"));
		assertEquals("杭州市西湖区文三路90号", u.getString("address"));
		assertEquals(u.getString("id"), prefs("loginstate").getString("uid", ""));
		assertEquals(2, prefs("loginstate").getInt("usertype", 0));
	}

	@Test
	public void emptyFieldsMismatchBadMobileAndTakenNamesAreRefused() throws Exception {
		int members = StubServer.store.table("member").size();
		Activity reg = Robolectric.buildActivity(UserRegister.class).setup().get();
		// With both email and mobile empty the form is refused; later fills leave only the mobile
		// empty and get past this check, so the email is what is required here.
		fill(reg, "lisi", "abc123", "abc123", "", "");
		reg.findViewById(R.id.submit).performClick();
		untilToast("请正确填写注册信息");
		fill(reg, "lisi", "abc123", "abc124", "lisi@mail.example", "");
		reg.findViewById(R.id.submit).performClick();
		untilToast("两次输入的密码不一致");
		fill(reg, "lisi", "abc123", "abc123", "lisi@mail.example", "12345");
		reg.findViewById(R.id.submit).performClick();
		untilToast("手机号码格式不正确");
		// The name of a seeded member makes the server refuse it as taken.
		fill(reg, "zhangwei", "abc123", "abc123", "lisi@mail.example", "");
		reg.findViewById(R.id.submit).performClick();
		untilToast("账户名或邮箱已存在");

		Activity com = Robolectric.buildActivity(CompanyRegister.class).setup().get();
		fill(com, "xinrui", "abc123", "abc123", "hr@xinrui.example", "");
		// The company form also needs a company name and address, left empty here.
		com.findViewById(R.id.submit).performClick();
		untilToast("请将信息填写完整");
		assertEquals(members, StubServer.store.table("member").size());
		assertEquals("", prefs("loginstate").getString("uid", ""));
	}
}
