/*
 * Seeker 10 asks about job 1 from PositionContent. Company 1 then presses the same ask button,
 * which leads to ConsultList, replies in a dialog, and opens the answered question in
 * ConsultContent. The second test checks that a seeker is turned away, a logged-out user is sent
 * to Login, and an empty reply is refused. It also checks that a reply posted with uid 2 returns
 * error 2 and leaves the reply empty.
 */
package com.belrevik.npwjob.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.talents.CompanyCentre;

import stubserver.StubServer;

/** A seeker asks about a job (PositionContent 咨询); the company, through the same 咨询, answers in ConsultList and reads it in ConsultContent. */
public class ConsultListTest extends CompanyCentre {

	/**
	 * Logs in seeker 10, waits for job 1 to load, opens the ask dialog, types the question into
	 * ask_content and confirms, then returns once the success toast shows.
	 */
	static void zhangWeiAsksAboutJob1(String question) throws Exception {
		loginAs("10", "zhangwei", "123456", 1);
		PositionContent job = start(PositionContent.class, intent(PositionContent.class, "id", "1")).get();
		until(() -> text(job, R.id.job_name).equals("Android开发工程师"));
		job.findViewById(R.id.job_ask).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ask_content)).setText(question);
		inDialog(R.id.sure);
		untilToast("咨询成功，请等待企业回复");
	}

	@Test
	public void theCompanyRepliesAndReadsTheAnsweredQuestion() throws Exception {
		zhangWeiAsksAboutJob1("周末需要加班吗？");
		loginAs("1", "yunfan", "123456", 2);
		PositionContent job = start(PositionContent.class, intent(PositionContent.class, "id", "1")).get();
		until(() -> text(job, R.id.job_name).equals("Android开发工程师"));
		job.findViewById(R.id.job_ask).performClick();
		// For the company, the ask button starts ConsultList instead of showing a dialog, so the
		// test builds that screen from the started intent.
		ConsultList screen = start(ConsultList.class, started(ConsultList.class)).get();
		ListView list = (ListView) screen.findViewById(R.id.sundry_listview);
		until(() -> rows(list, R.id.job_name).equals(Arrays.asList("Android开发工程师")));
		assertEquals("张伟:周末需要加班吗？", rows(list, R.id.username_content).get(0));

		// A tap on an unanswered row opens the reply dialog; after the reply is sent, the row
		// shows it with the 回复： prefix.
		tap(list, R.id.job_name, "Android开发工程师");
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.replay_content)).setText("不需要");
		inDialog(R.id.sure);
		untilToast("回复成功");
		until(() -> rows(list, R.id.replay).equals(Arrays.asList("回复：不需要")));
		assertEquals("不需要", StubServer.store.first("consult", "jobid", "1").getString("reply"));

		// A tap on the answered row starts ConsultContent instead, with the question in the
		// content extra.
		tap(list, R.id.job_name, "Android开发工程师");
		Intent read = started(ConsultContent.class);
		assertEquals("周末需要加班吗？", read.getStringExtra("content"));
		ConsultContent content = start(ConsultContent.class, read).get();
		assertTrue(text(content, R.id.liuyan_content).contains("不需要"));
	}

	@Test
	public void onlyTheCompanyAnswersItsQuestionsAndNotWithAnEmptyReply() throws Exception {
		zhangWeiAsksAboutJob1("有班车吗？");
		String id = StubServer.store.first("consult", "jobid", "1").getString("id");
		// Seeker 10 is still logged in here, so ConsultList refuses with the non-company toast.
		start(ConsultList.class, intent(ConsultList.class));
		untilToast("您是非企业用户，请返回");
		prefs("loginstate").edit().clear().commit();
		start(ConsultList.class, intent(ConsultList.class));
		started(Login.class);

		loginAs("1", "yunfan", "123456", 2);
		ConsultList screen = start(ConsultList.class, intent(ConsultList.class)).get();
		ListView list = (ListView) screen.findViewById(R.id.sundry_listview);
		tap(list, R.id.job_name, "Android开发工程师");
		// Confirming without typing a reply must be refused with 请将信息填写完整.
		inDialog(R.id.sure);
		untilToast("请将信息填写完整");

		assertEquals(2, post("m=job&c=reply_zixun", "2", "id", id, "content", "可以").getInt("error"));
		assertEquals("", StubServer.store.get("consult", id).getString("reply"));
	}
}
