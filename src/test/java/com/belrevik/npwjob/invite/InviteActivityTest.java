/*
 * Tests, on the company side, sending an interview invitation from a candidate's resume, under
 * Robolectric against the stub server. A company logs in, opens the resume and follows its invite
 * button. InviteActivity opens with the resume id and the seeker uid, and is prefilled with the
 * company's contact details. A job is chosen in a dialog that lists the company's open jobs.
 * Sending stores an invite row, after which the resume shows it as invited and the seeker's
 * invitation list includes it. The tests also check the refusals: no job chosen, the same job
 * twice, and a company with no open jobs.
 */
package com.belrevik.npwjob.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.npwjob.interview.InterviewInvitation;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;
import com.belrevik.npwjob.talents.CompanyCentre;

import stubserver.StubServer;

/** A company invites a candidate to an interview (getattr, m=resume&c=post, m=resume&c=invite). */
public class InviteActivityTest extends CompanyCentre {

	/** ResumeContent (as the talent search opens it) → 面试邀请 → InviteActivity, prefilled. */
	InviteActivity inviteFromResume(String id) throws Exception {
		// The resume is opened the way the talent search starts it, with its id and the owner's
		// uid.
		ResumeContent resume = start(ResumeContent.class, intent(ResumeContent.class, "id", id, "uid", "10")).get();
		// Waits until the resume's layout is in place and its name has loaded.
		until(() -> resume.findViewById(R.id.name) != null && text(resume, R.id.name).equals("张伟"));
		resume.findViewById(R.id.layout_invite).performClick();
		Intent intent = started(InviteActivity.class);
		// The invite screen receives the resume id as "eid".
		assertEquals(id, intent.getStringExtra("eid"));
		assertEquals("10", intent.getStringExtra("uid"));
		InviteActivity invite = start(InviteActivity.class, intent).get();
		// The contact fields fill in after a server answer, so the prefill is awaited here.
		until(() -> text(invite, R.id.linkman).length() > 0);
		return invite;
	}

	/** The job list of the job-choice dialog, null until it shows. */
	ListView jobChoice() {
		// Returns null while no dialog has been shown yet.
		return ShadowDialog.getLatestDialog() == null ? null
				: (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.job_select_listview);
	}

	@Test
	public void theInvitationIsStoredAndTheCandidateSeesIt() throws Exception {
		// A resume of seeker "10", whose id is passed through all the later screens.
		String id = resume("10", "4", "1", "2", "6");
		loginAs("1", "yunfan", "123456", 2);
		InviteActivity invite = inviteFromResume(id);
		assertEquals("李静", text(invite, R.id.linkman));
		assertEquals("010-62345678", text(invite, R.id.linktel));
		assertEquals("北京市海淀区中关村大街27号", text(invite, R.id.interview_address));

		invite.findViewById(R.id.ll_position).performClick();
		until(() -> jobChoice() != null && rows(jobChoice(), R.id.job_select_name).size() == 5);
		// The choice holds five jobs and leaves out "运维工程师".
		assertEquals(false, rows(jobChoice(), R.id.job_select_name).contains("运维工程师"));
		ListView first = jobChoice();
		inDialog(R.id.cancel);
		invite.findViewById(R.id.ll_position).performClick();
		// After cancelling, the test waits for a new dialog instance so that it does not read rows
		// from the one it closed.
		until(() -> jobChoice() != null && jobChoice() != first && !rows(jobChoice(), R.id.job_select_name).isEmpty());
		assertEquals(5, rows(jobChoice(), R.id.job_select_name).size());
		tap(jobChoice(), R.id.job_select_name, "Java后端工程师");
		// The picked job's name is shown on the invite form.
		assertEquals("Java后端工程师", text(invite, R.id.position_name));
		((EditText) invite.findViewById(R.id.interview_time)).setText("2030-06-01 10:00");
		((EditText) invite.findViewById(R.id.interview_mark)).setText("请带上作品");
		invite.findViewById(R.id.invite).performClick();
		untilToast("邀请成功");
		// A successful invite closes the screen.
		assertTrue(invite.isFinishing());
		JSONObject row = StubServer.store.first("invite", "uid", "10");
		assertEquals("1", row.getString("fid"));
		// Stores the picked job's id, which is "2" for "Java后端工程师".
		assertEquals("2", row.getString("jobid"));
		assertEquals(id, row.getString("eid"));
		assertEquals("请带上作品", row.getString("content"));
		ResumeContent again = start(ResumeContent.class, intent(ResumeContent.class, "id", id, "uid", "10")).get();
		// Reopening the resume shows that an invitation was sent.
		until(() -> again.findViewById(R.id.invite) != null && text(again, R.id.invite).equals("已邀请面试"));

		// The seeker now sees the invitation from the company.
		loginAs("10", "zhangwei", "123456", 1);
		InterviewInvitation mine = start(InterviewInvitation.class, intent(InterviewInvitation.class)).get();
		ListView list = (ListView) mine.findViewById(R.id.joblist);
		until(() -> rows(list, R.id.com_name).equals(Arrays.asList("北京云帆科技有限公司")));
	}

	@Test
	public void withoutAJobOrTwiceForTheSameJobNothingIsSent() throws Exception {
		String id = resume("10", "4", "1", "2", "6");
		loginAs("1", "yunfan", "123456", 2);
		InviteActivity invite = inviteFromResume(id);
		invite.findViewById(R.id.invite).performClick();
		// Sending without a chosen job is refused, and nothing is stored.
		untilToast("参数不正确");
		assertEquals(0, StubServer.store.table("invite").size());

		invite = inviteFromResume(id);
		invite.findViewById(R.id.ll_position).performClick();
		until(() -> jobChoice() != null && rows(jobChoice(), R.id.job_select_name).size() == 5);
		tap(jobChoice(), R.id.job_select_name, "产品经理");
		invite.findViewById(R.id.invite).performClick();
		untilToast("邀请成功");
		invite = inviteFromResume(id);
		invite.findViewById(R.id.ll_position).performClick();
		until(() -> jobChoice() != null && rows(jobChoice(), R.id.job_select_name).size() == 5);
		tap(jobChoice(), R.id.job_select_name, "产品经理");
		invite.findViewById(R.id.invite).performClick();
		// A second invite for the same job and resume is refused, leaving one row.
		untilToast("已邀请，不能重复邀请");
		assertEquals(1, StubServer.store.table("invite").size());

		for (String job : new String[] { "5", "6", "7" }) {
			// These three jobs are closed by setting "state" to "0".
			StubServer.store.get("job", job).put("state", "0");
		}
		loginAs("2", "jincheng", "123456", 2);
		invite = inviteFromResume(id);
		invite.findViewById(R.id.ll_position).performClick();
		// Opening the job choice then reports that company "2" has no jobs.
		untilToast("您还没有招聘职位");
	}
}
