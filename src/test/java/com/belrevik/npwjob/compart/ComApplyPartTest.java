/*
 * Has a seeker apply to part-time job 3, then opens ComApplyPart as two companies. The company
 * without that job sees an empty list; the other sees the applicant's job name, view status, sex,
 * age, education and phone. From the row sheet, the company opens ResumeContent with the resume id
 * or deletes the application. The refresh test stores a second application and checks that the
 * list grows by exactly one row.
 */
package com.belrevik.npwjob.compart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belrevik.npwjob.parttime.PartContentTest;
import com.belrevik.npwjob.parttime.PartTimeJobs;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;

import stubserver.StubServer;

/** A company reviews the applications to its part-time jobs (Mine 兼职应聘). */
public class ComApplyPartTest extends PartTimeJobs {

	/**
	 * Logs in the given company with user type 2 before opening a fresh ComApplyPart, so the
	 * screen opens as that company.
	 */
	static ListView open(String uid, String username) throws Exception {
		loginAs(uid, username, "123456", 2);
		ComApplyPart screen = start(ComApplyPart.class, intent(ComApplyPart.class));
		return (ListView) screen.findViewById(R.id.resume_list);
	}

	@Test
	public void companySeesTheApplicantOpensTheResumeAndDeletes() throws Exception {
		String resume = seeker();
		PartContentTest.open("3").findViewById(R.id.part_apply).performClick();
		untilToast("申请成功");

		ListView other = open("3", "weidao");
		// An attached adapter shows the load has finished, so the empty row list means there are
		// no rows, not a pending request.
		until(() -> other.getAdapter() != null);
		assertEquals(Collections.emptyList(), rows(other, R.id.resume_name));
		ListView list = open("1", "yunfan");
		until(() -> rows(list, R.id.resume_name).equals(Arrays.asList("张伟")));
		assertEquals(Arrays.asList("校园传单派发"), rows(list, R.id.resume_job_name));
		assertEquals(Arrays.asList("未查看"), rows(list, R.id.resume_isbrowse));
		assertEquals(Arrays.asList("男"), rows(list, R.id.resume_sex));
		// The expected age is the current year minus 1992, so a run 30 years after that year
		// expects 30岁; computing it here keeps the test independent of the year it runs.
		assertEquals(Arrays.asList((Calendar.getInstance().get(Calendar.YEAR) - 1992) + "岁"), rows(list, R.id.resume_exp));
		assertEquals(Arrays.asList("本科"), rows(list, R.id.resume_edu));
		assertEquals(Arrays.asList("13600000010"), rows(list, R.id.resume_intent));

		tapRow(list, R.id.resume_name, "张伟");
		sheet(R.id.select_positive);
		Intent it = next();
		assertEquals(ResumeContent.class.getName(), it.getComponent().getClassName());
		assertEquals(resume, it.getStringExtra("id"));

		tapRow(list, R.id.resume_name, "张伟");
		sheet(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.resume_name).isEmpty());
		assertNull(StubServer.store.first("part_apply", "uid", "10"));
	}

	@Test
	public void refreshShowsANewApplicationAndEachOnlyOnce() throws Exception {
		seeker();
		StubServer.store.insert("part_apply", new JSONObject().put("uid", "10").put("jobid", "3").put("com_id", "1")
				.put("status", "1").put("datetime", "1790000000"));
		ListView list = open("1", "yunfan");
		until(() -> rows(list, R.id.resume_job_name).equals(Arrays.asList("校园传单派发")));
		StubServer.store.insert("part_apply", new JSONObject().put("uid", "10").put("jobid", "4").put("com_id", "1")
				.put("status", "1").put("datetime", "1780000000"));
		((ComApplyPart) list.getContext()).onRefresh();
		// Advancing the main looper two seconds runs delayed work that onRefresh posted, before
		// the test waits for the new row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		until(() -> rows(list, R.id.resume_job_name).contains("高中数学家教"));
		// The first application has the larger datetime (1790000000 against 1780000000) and stays
		// first, and each application appears exactly once.
		assertEquals(Arrays.asList("校园传单派发", "高中数学家教"), rows(list, R.id.resume_job_name));
	}
}
