/*
 * Applies to and saves part-time jobs from PartContent, using the login helpers of PartTimeJobs,
 * and checks the part_apply and part_fav rows the stub server keeps for uid 10. Repeats, a passed
 * deadline, guests, companies and a seeker without a resume are each refused, checked by toast and
 * by row counts.
 */
package com.belrevik.npwjob.parttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;

import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** A seeker applies to (报名) and saves (收藏) a part-time job from its page. */
public class PartContentTest extends PartTimeJobs {

	/** The part-time job's page as PartTime opens it: id, x = latitude, y = longitude. */
	public static PartContent open(String id) throws Exception {
		// Builds the Intent from the stored part row and waits until the page shows that row's
		// name, so callers get a loaded page.
		JSONObject part = StubServer.store.get("part", id);
		Intent it = intent(PartContent.class).putExtra("id", id).putExtra("x", part.getString("y")).putExtra("y",
				part.getString("x"));
		PartContent page = start(PartContent.class, it);
		until(() -> text(page, R.id.part_name).equals(part.getString("name")));
		return page;
	}

	@Test
	public void seekerAppliesAndSaves() throws Exception {
		seeker();
		PartContent page = open("1");
		page.findViewById(R.id.part_apply).performClick();
		untilToast("申请成功");
		assertEquals("已报名", text(page, R.id.part_apply));
		// The application row records the job and its company, 3 here.
		JSONObject application = StubServer.store.first("part_apply", "uid", "10");
		assertEquals("1", application.getString("jobid"));
		assertEquals("3", application.getString("com_id"));

		page.findViewById(R.id.part_collect).performClick();
		untilToast("收藏成功");
		assertEquals("已收藏", text(page, R.id.part_collect));
		assertEquals("1", StubServer.store.first("part_fav", "uid", "10").getString("jobid"));
	}

	@Test
	public void applyingTwiceSavingTwiceAndAPassedDeadline() throws Exception {
		seeker();
		PartContent page = open("1");
		page.findViewById(R.id.part_apply_).performClick();
		untilToast("申请成功");
		page.findViewById(R.id.part_apply_).performClick();
		untilToast("您已经申请过该兼职");
		page.findViewById(R.id.part_collect).performClick();
		untilToast("收藏成功");
		page.findViewById(R.id.part_collect).performClick();
		untilToast("您已经收藏过该兼职");
		// Repeats are refused by toast and leave one row each.
		assertEquals(1, StubServer.store.where("part_apply", "uid", "10").size());
		assertEquals(1, StubServer.store.where("part_fav", "uid", "10").size());

		// Moving job 2's deadline into the past makes the apply button refuse it.
		StubServer.store.get("part", "2").put("deadline", "1600000000");
		open("2").findViewById(R.id.part_apply).performClick();
		untilToast("对不起，兼职申请已经截止");
		assertEquals(1, StubServer.store.where("part_apply", "uid", "10").size());
	}

	@Test
	public void guestCompanyAndSeekerWithoutResume() throws Exception {
		PartContent page = open("1");
		page.findViewById(R.id.part_apply).performClick();
		// A guest is sent to Login for both actions.
		assertEquals(Login.class.getName(), next().getComponent().getClassName());
		page.findViewById(R.id.part_collect).performClick();
		assertEquals(Login.class.getName(), next().getComponent().getClassName());

		loginAs("1", "yunfan", "123456", 2);
		page.findViewById(R.id.part_apply).performClick();
		untilToast("只有个人用户才能申请报名");
		page.findViewById(R.id.part_collect).performClick();
		untilToast("只有个人用户才能收藏");

		loginAs("10", "zhangwei", "123456", 1);
		page.findViewById(R.id.part_apply).performClick();
		untilToast("拥有一份简历才可以申请");
		// Neither the seeker nor the company got an application row.
		assertNull(StubServer.store.first("part_apply", "uid", "10"));
		assertNull(StubServer.store.first("part_apply", "uid", "1"));
	}
}
