/*
 * Checks the list of resumes a company viewed, and who may delete those view records. Company 1
 * opens a resume, which should record the view, and the list screen then shows that resume's
 * fields. Both dialog buttons are tried from the list: open the resume, then delete. The second
 * test inserts a record directly and posts deletes as another company and with no ids.
 */
package com.belrevik.npwjob.talents;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;

import stubserver.StubServer;

/** The resumes a company viewed (m=com&c=look_resume), opening one and deleting the record. */
public class ComBroResumeListTest extends CompanyCentre {

	@Test
	public void aViewedResumeIsListedOpensAndIsDeleted() throws Exception {
		String id = resume("10", "4", "1", "2", "6");
		loginAs("1", "yunfan", "123456", 2);
		// Opening the resume as a logged-in company is what should record the view.
		ResumeContent seen = start(ResumeContent.class, intent(ResumeContent.class, "id", id, "uid", "10")).get();
		until(() -> seen.findViewById(R.id.name) != null && text(seen, R.id.name).equals("张伟"));

		ComBroResumeList screen = start(ComBroResumeList.class, intent(ComBroResumeList.class)).get();
		ListView list = (ListView) screen.findViewById(R.id.resume_list);
		until(() -> rows(list, R.id.resume_name).equals(Arrays.asList("张伟")));
		assertEquals("1-3年", rows(list, R.id.resume_exp).get(0));
		assertEquals("本科", rows(list, R.id.resume_edu).get(0));
		assertEquals("Android开发", rows(list, R.id.resume_intent).get(0));
		// Only checks that the view time is shown, since its value depends on when the view was
		// recorded.
		assertEquals(false, rows(list, R.id.resume_datetime).get(0).isEmpty());

		tap(list, R.id.resume_name, "张伟");
		// The positive button opens the resume; the Intent carries its id.
		inDialog(R.id.select_positive);
		Intent open = started(ResumeContent.class);
		assertEquals(id, open.getStringExtra("id"));

		tap(list, R.id.resume_name, "张伟");
		inDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> screen.findViewById(R.id.ll_nolist).getVisibility() == View.VISIBLE);
		assertEquals("您还没有浏览过的人才", text(screen, R.id.notice));
		// The record is kept and marked com_del "1", not removed.
		assertEquals("1", StubServer.store.first("look_resume", "eid", id).getString("com_del"));
	}

	@Test
	public void anotherCompanyCannotDeleteTheRecord() throws Exception {
		String id = resume("10", "4", "1", "2", "6");
		// Recorded as viewed by company 1, so the posts below test other callers.
		String look = StubServer.store.insert("look_resume", new JSONObject().put("uid", "1").put("eid", id)
				.put("touid", "10").put("datetime", "1702000000")).getString("id");
		// Company 2 gets error 2 and the record stays unmarked.
		assertEquals(2, post("m=com&c=look_resume_del", "2", "ids", look).getInt("error"));
		assertEquals(false, StubServer.store.get("look_resume", look).has("com_del"));
		// With no ids at all the server answers error 3.
		assertEquals(3, post("m=com&c=look_resume_del", "1").getInt("error"));
	}
}
