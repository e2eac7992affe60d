/*
 * Checks that the company dashboard shows the name, the greeting and three counts from the store,
 * both as its own screen and on the Mine tab. Rows are inserted directly into the store before
 * login, and each screen is polled until every field matches.
 */
package com.belrevik.npwjob.centercom;

import static com.belrevik.npwjob.logreg.LoginTest.openMine;
import static com.belrevik.npwjob.logreg.LoginTest.text;
import static com.belrevik.npwjob.logreg.LoginTest.untilToast;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** The company's dashboard, in ComCenter (a "personal" icon) and on the Mine tab. */
public class ComCenterTest extends AppTest {

	static Intent comCenter() {
		return new Intent(RuntimeEnvironment.getApplication(), ComCenter.class);
	}

	/**
	 * True only when every field matches, so until() keeps idling while any count is still
	 * loading.
	 */
	static boolean shows(Activity a, String jobs, String pool, String talents) {
		return text(a, R.id.company_name).equals("北京云帆科技有限公司") && text(a, R.id.com_user_name).equals("您好！yunfan")
				&& text(a, R.id.job_num).equals(jobs) && text(a, R.id.talent_num).equals(pool)
				&& text(a, R.id.talents_num).equals(talents);
	}

	@Test
	public void companySeesItsNameAndCountsInComCenterAndOnTheMineTab() throws Exception {
		StubServer.store.insert("job", new JSONObject().put("uid", "1").put("name", "测试工程师").put("state", "0"));
		StubServer.store.insert("talent_pool", new JSONObject().put("uid", "10").put("cuid", "1").put("eid", "1"));
		StubServer.store.insert("userjob", new JSONObject().put("uid", "10").put("com_id", "1").put("job_id", "1")
				.put("is_browse", "1"));
		StubServer.store.insert("userjob", new JSONObject().put("uid", "10").put("com_id", "1").put("job_id", "2")
				.put("is_browse", "2"));
		// The job count is read from the store rather than fixed, because the store may hold other
		// jobs of uid 1 besides the one inserted.
		String jobs = String.valueOf(StubServer.store.where("job", "uid", "1").size());
		loginAs("1", "yunfan", "123456", 2);

		Activity centre = Robolectric.buildActivity(ComCenter.class, comCenter()).setup().get();
		// Two userjob rows, one for each is_browse value, together give the last figure of 2.
		until(() -> shows(centre, jobs, "1", "2"));
		Activity tabs = openMine().get();
		until(() -> shows(tabs, jobs, "1", "2"));
	}

	@Test
	public void aCompanyTheServerDoesNotKnowGetsNoSuchUser() throws Exception {
		// The test expects the server not to know uid 99.
		loginAs("99", "ghost", "123456", 2);
		Robolectric.buildActivity(ComCenter.class, comCenter()).setup();
		untilToast("没有此用户");
	}
}
