/*
 * Checks the list of invitations a company sent and who may delete an invitation. invitation()
 * stores invite rows directly, with fid as the inviting company and uid as the candidate. The main
 * test fills the dictionaries, stores two invitations from company 1, opens ComInviteList, opens
 * one resume and deletes the other invitation. The second test posts delinvite as a stranger, with
 * no id, and as the candidate, and checks the store after each.
 */
package com.belrevik.npwjob.talents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;

import stubserver.StubServer;

/** The invitations a company sent (m=resume&c=invitelist), opening the resume and deleting one. */
public class ComInviteListTest extends CompanyCentre {

	/**
	 * Stores an unviewed invitation (is_browse "1") from company to person for the given resume
	 * and job; returns its id.
	 */
	static String invitation(String company, String person, String eid, String job, String jobname) throws Exception {
		return StubServer.store.insert("invite", new JSONObject().put("fid", company).put("fname", "北京云帆科技有限公司")
				.put("uid", person).put("eid", eid).put("jobid", job).put("jobname", jobname).put("content", "")
				.put("intertime", "2030-06-01 10:00").put("interview_time", "1906596000").put("address", "")
				.put("linkman", "李静").put("linktel", "010-62345678").put("datetime", "1702000000")
				.put("is_browse", "1")).getString("id");
	}

	@Test
	public void sentInvitationsAreListedOpenTheResumeAndOneIsDeleted() throws Exception {
		// Unlike the other list tests in this package, this one fills the local dictionaries
		// first.
		dictionaries();
		String zhang = resume("10", "4", "1", "2", "6");
		String li = resume(seeker("11", "李娜", "153", "14", "25", "13500000011"), "22", "20", "21", "22");
		invitation("1", "10", zhang, "1", "Android开发工程师");
		String toLi = invitation("1", "11", li, "2", "Java后端工程师");
		loginAs("1", "yunfan", "123456", 2);
		ComInviteList screen = start(ComInviteList.class, intent(ComInviteList.class)).get();
		ListView list = (ListView) screen.findViewById(R.id.resume_list);
		// Set comparisons, since the two rows may come back in either order.
		until(() -> new HashSet<String>(rows(list, R.id.resume_name)).equals(new HashSet<String>(Arrays.asList("张伟", "李娜"))));
		assertEquals(new HashSet<String>(Arrays.asList("Android开发工程师", "Java后端工程师")),
				new HashSet<String>(rows(list, R.id.resume_job_name)));
		assertEquals(new HashSet<String>(Arrays.asList("男", "女")), new HashSet<String>(rows(list, R.id.resume_sex)));
		// Both invitations are unviewed, so whichever row is first reads 未查看.
		assertEquals("未查看", rows(list, R.id.resume_isbrowse).get(0));

		tap(list, R.id.resume_name, "张伟");
		// The positive button opens the invited resume with its id and the candidate's uid.
		inDialog(R.id.select_positive);
		Intent open = started(ResumeContent.class);
		assertEquals(zhang, open.getStringExtra("id"));
		assertEquals("10", open.getStringExtra("uid"));

		tap(list, R.id.resume_name, "李娜");
		inDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.resume_name).equals(Arrays.asList("张伟")));
		// A deleted invitation is removed from the store, not marked.
		assertNull(StubServer.store.get("invite", toLi));
	}

	@Test
	public void onlyTheInvitingCompanyOrTheCandidateDeletesAnInvitation() throws Exception {
		String zhang = resume("10", "4", "1", "2", "6");
		String id = invitation("1", "10", zhang, "1", "Android开发工程师");
		// Company 2 neither sent nor received it: error 2.
		assertEquals(2, post("m=resume&c=delinvite", "2", "id", id).getInt("error"));
		// Company 1 with no id: error 3.
		assertEquals(3, post("m=resume&c=delinvite", "1").getInt("error"));
		// The candidate, uid 10, deletes it with error 1, and the row is gone.
		assertEquals(1, post("m=resume&c=delinvite", "10", "id", id).getInt("error"));
		assertNull(StubServer.store.get("invite", id));
	}
}
