/*
 * Logs in company 1, saves a seeded resume to its talent pool from ResumeContent, and follows it
 * into TalentPoolList. There the row can open the resume again or be deleted. The second test
 * checks that a second save of the same resume is refused and that a delete sent as another uid
 * leaves the row in place.
 */
package com.belrevik.npwjob.collect;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;
import com.belrevik.npwjob.talents.CompanyCentre;

import stubserver.StubServer;

/** A company saves a resume to its talent pool (m=com&c=savetalentpool), lists and deletes it. */
public class TalentPoolListTest extends CompanyCentre {

	/**
	 * Opens ResumeContent for the given resume id with owner uid 10. It waits until the name view
	 * exists and reads 张伟, so callers can rely on a loaded page.
	 */
	ResumeContent resumeScreen(String id) throws Exception {
		ResumeContent screen = start(ResumeContent.class, intent(ResumeContent.class, "id", id, "uid", "10")).get();
		until(() -> screen.findViewById(R.id.name) != null && text(screen, R.id.name).equals("张伟"));
		return screen;
	}

	@Test
	public void aSavedResumeIsListedOpensAndIsDeleted() throws Exception {
		String id = resume("10", "4", "1", "2", "6");
		loginAs("1", "yunfan", "123456", 2);
		ResumeContent resume = resumeScreen(id);
		resume.findViewById(R.id.layout_collect).performClick();
		untilToast("收藏成功");
		assertEquals("已收藏", text(resume, R.id.collect));
		assertEquals("1", StubServer.store.first("talent_pool", "eid", id).getString("cuid"));
		// A fresh screen must also show 已收藏, so the saved state comes back from the server and not
		// only from the earlier click.
		ResumeContent again = resumeScreen(id);
		until(() -> text(again, R.id.collect).equals("已收藏"));

		TalentPoolList pool = start(TalentPoolList.class, intent(TalentPoolList.class)).get();
		ListView list = (ListView) pool.findViewById(R.id.talent_list);
		until(() -> rows(list, R.id.resume_name).equals(Collections.singletonList("张伟")));
		// A resume that has just been saved shows 未邀请 in the resume_isbrowse column.
		assertEquals("未邀请", rows(list, R.id.resume_isbrowse).get(0));
		assertEquals("本科", rows(list, R.id.resume_edu).get(0));
		assertEquals("Android开发", rows(list, R.id.resume_intent).get(0));

		tap(list, R.id.resume_name, "张伟");
		inDialog(R.id.select_positive);
		Intent open = started(ResumeContent.class);
		assertEquals(id, open.getStringExtra("id"));
		assertEquals("10", open.getStringExtra("uid"));

		tap(list, R.id.resume_name, "张伟");
		inDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.resume_name).isEmpty());
		assertEquals(0, StubServer.store.table("talent_pool").size());
	}

	@Test
	public void aResumeIsSavedOnceAndOnlyItsCompanyDeletesIt() throws Exception {
		String id = resume("10", "4", "1", "2", "6");
		loginAs("1", "yunfan", "123456", 2);
		ResumeContent resume = resumeScreen(id);
		resume.findViewById(R.id.layout_collect).performClick();
		untilToast("收藏成功");
		resume.findViewById(R.id.layout_collect).performClick();
		untilToast("收藏失败，请返回");
		assertEquals(1, StubServer.store.table("talent_pool").size());

		String row = StubServer.store.first("talent_pool", "eid", id).getString("id");
		// The delete is sent with 2, the uid jincheng logs in with elsewhere, not with 1, the
		// company that saved the row. The reply's error is 2 and the table still holds one row.
		assertEquals(2, post("m=com&c=talentpooldel", "2", "id", row).getInt("error"));
		assertEquals(1, StubServer.store.table("talent_pool").size());
	}
}
