/*
 * Tests the job detail screen under Robolectric against the stub server. A guest is sent to Login
 * to apply or save, and the company name opens the company page. A logged-in seeker saves the job
 * and applies after choosing one of their resumes from a dialog. Both results appear on the
 * screen, in the store and in the seeker's applied and saved lists. Applying is refused for a
 * seeker without a resume, for a closed job, for a second try on the same job, and for a company
 * account.
 */
package com.belrevik.npwjob.job;

import static com.belrevik.npwjob.findjob.Screens.shown;
import static com.belrevik.npwjob.findjob.Screens.started;
import static com.belrevik.npwjob.findjob.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.apply.ApplyPost;
import com.belrevik.npwjob.collect.CollectPost;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** A job's details, saving it, applying with a chosen resume; guests go to Login. */
public class PositionContentTest extends AppTest {

	/** As every job list starts it. */
	static PositionContent position(String id) throws Exception {
		// Every job list opens this screen with only the job's "id".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionContent.class).putExtra("id", id);
		PositionContent screen = Robolectric.buildActivity(PositionContent.class, intent).setup().get();
		// The details come from the server, so the helper returns only once the job name is
		// filled.
		until(() -> text(screen, R.id.job_name).length() > 0);
		return screen;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A resume of the seeker, put straight into the server's store. */
	static JSONObject resume(String uid, String name, String def) throws Exception {
		// "def_job" marks the default resume; "lastupdate" is a fixed time in epoch seconds.
		return StubServer.store.insert("resume", new JSONObject().put("uid", uid).put("name", name).put("def_job", def)
				.put("lastupdate", "1702000000"));
	}

	/** The resume choice the screen shows once the seeker's resumes are in. */
	static ListView resumeDialog() throws Exception {
		// The dialog appears only after the seeker's resumes have loaded, so the wait requires it
		// to be showing and to hold the resume list.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview) != null);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview);
	}

	static void toast(String text) throws Exception {
		// Polls until the latest toast reads the given text.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guestSeesTheJobAndIsSentToLoginToApplyOrSave() throws Exception {
		PositionContent screen = position("1");
		assertEquals("Android开发工程师", text(screen, R.id.job_name));
		assertEquals("北京云帆科技有限公司", text(screen, R.id.job_comname));
		// The view count is shown with the suffix "次".
		assertEquals("87次", text(screen, R.id.job_hits));

		screen.findViewById(R.id.job_apply).performClick();
		// Both actions send a guest to Login instead of acting.
		started(Login.class);
		screen.findViewById(R.id.job_collect).performClick();
		started(Login.class);
		// The company name opens the company page, passing the company's uid.
		screen.findViewById(R.id.job_comname).performClick();
		assertEquals("1", started(CompanyActivity.class).getStringExtra("uid"));
	}

	@Test
	public void seekerSavesTheJobAndAppliesWithTheChosenResumeAndFindsBothInTheirLists() throws Exception {
		loginAs("10", "zhangwei", "123456", 1);
		resume("10", "软件开发", "1");
		// The second resume is the one chosen below, so the stored application must carry its id
		// as "eid".
		JSONObject second = resume("10", "产品经理", "0");
		PositionContent screen = position("2");

		screen.findViewById(R.id.job_collect).performClick();
		toast("收藏成功");
		// After saving, the button text changes to "已收藏".
		assertEquals("已收藏", text(screen, R.id.job_collect));

		screen.findViewById(R.id.job_apply).performClick();
		tap(resumeDialog(), R.id.resume_select_name, "产品经理");
		toast("申请成功");
		assertEquals("已申请", text(screen, R.id.job_apply));
		List<JSONObject> applied = StubServer.store.where("userjob", "uid", "10");
		assertEquals(1, applied.size());
		// A single application for job "2", made with the chosen resume.
		assertEquals("2", applied.get(0).getString("job_id"));
		assertEquals(second.getString("id"), applied.get(0).getString("eid"));

		// Built without extras; the lists load the logged-in seeker's applied and saved jobs.
		ApplyPost applications = Robolectric.buildActivity(ApplyPost.class).setup().get();
		until(() -> shown((ListView) applications.findViewById(R.id.joblist), R.id.job_name).contains("Java后端工程师"));
		CollectPost saved = Robolectric.buildActivity(CollectPost.class).setup().get();
		until(() -> shown((ListView) saved.findViewById(R.id.joblist), R.id.job_name).contains("Java后端工程师"));

		PositionContent again = position("2");
		// A fresh screen reads both states back from the server.
		assertEquals("已申请", text(again, R.id.job_apply));
		assertEquals("已收藏", text(again, R.id.job_collect));
	}

	@Test
	public void applyingIsRefusedWithoutResumeForCompaniesForClosedJobsAndTwice() throws Exception {
		loginAs("10", "zhangwei", "123456", 1);
		PositionContent screen = position("1");
		screen.findViewById(R.id.job_apply).performClick();
		// With no resume, applying stops before any resume choice is shown.
		toast("您还没有简历，请先创建简历");

		resume("10", "软件开发", "1");
		PositionContent closed = position("12");
		closed.findViewById(R.id.job_apply).performClick();
		tap(resumeDialog(), R.id.resume_select_name, "软件开发");
		// Job "12" is closed, so applying fails and nothing is stored.
		toast("申请失败，请重试");
		assertTrue(StubServer.store.where("userjob", "uid", "10").isEmpty());

		// An earlier application to job "1" is put in directly, so that the screen's application
		// reads as a repeat.
		StubServer.store.insert("userjob", new JSONObject().put("uid", "10").put("job_id", "1").put("com_id", "1"));
		screen.findViewById(R.id.job_apply).performClick();
		tap(resumeDialog(), R.id.resume_select_name, "软件开发");
		toast("您已经申请过该职位");
		assertEquals(1, StubServer.store.where("userjob", "uid", "10").size());

		loginAs("1", "yunfan", "123456", 2);
		screen.findViewById(R.id.job_apply).performClick();
		// Read straight after the click with no wait: a company account is refused before any
		// request is sent.
		assertEquals("只有个人用户才能申请职位", ShadowToast.getTextOfLatestToast());
	}
}
