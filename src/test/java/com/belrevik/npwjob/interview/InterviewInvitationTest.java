/*
 * Tests the seeker's interview invitations under Robolectric. Invitations are put straight into
 * the stub store, then read, accepted, refused and deleted through InterviewInvitation and
 * InterviewContent. Answers change the stored "is_browse" value: "3" after accepting and "4" after
 * refusing, starting from "1". Each step is checked on screen and in the store.
 */
package com.belrevik.npwjob.interview;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** Interview invitations the seeker received: read, accept, refuse, delete. */
public class InterviewInvitationTest extends AppTest {

	/** An invitation as a company's InviteActivity leaves it in the server. */
	static JSONObject invite(String company, String name, String job, String jobName) throws Exception {
		// Every invitation goes to seeker "10", and "fid" holds the inviting company's uid.
		// Because the returned objects are kept, the tests can later read "is_browse" from them.
		return StubServer.store.insert("invite", new JSONObject().put("fid", company).put("fname", name)
				.put("uid", "10").put("eid", "").put("jobid", job).put("jobname", jobName).put("content", "请带简历")
				.put("intertime", "2026-12-20 上午10点").put("interview_time", "1797732000")
				.put("address", "中关村大街27号").put("linkman", "李静").put("linktel", "010-62345678")
				.put("datetime", "1796000000").put("is_browse", "1"));
	}

	@Test
	public void seekerAcceptsRefusesAndDeletesInvitations() throws Exception {
		seeker();
		JSONObject yunfan = invite("1", "北京云帆科技有限公司", "1", "Android开发工程师");
		JSONObject jincheng = invite("2", "上海锦程贸易有限公司", "5", "销售代表（北京办事处）");

		ActivityController<InterviewInvitation> screen = fromMine(InterviewInvitation.class);
		ListView list = (ListView) screen.get().findViewById(R.id.joblist);
		until(() -> rows(list, R.id.com_name).size() == 2);
		// The row order is not assumed; the index of the row is looked up by company name.
		int i = rows(list, R.id.com_name).indexOf("北京云帆科技有限公司");
		assertEquals("尚未回复", rows(list, R.id.operation).get(i));
		// Everything up to "面试：" is dropped from the row text, leaving the job in 【】.
		assertEquals("【Android开发工程师】", rows(list, R.id.ivcontent).get(i).replaceAll(".*面试：", ""));

		tapRow(list, R.id.com_name, "北京云帆科技有限公司");
		// The positive button of the row dialog opens the invitation, and the negative button
		// deletes it.
		tapDialog(R.id.select_positive);
		InterviewContent content = open(InterviewContent.class);
		until(() -> text(content, R.id.position_name).equals("Android开发工程师"));
		assertEquals("北京云帆科技有限公司|2026-12-20 上午10点|李静|请带简历", text(content, R.id.company_name) + "|"
				+ text(content, R.id.iv_ctime) + "|" + text(content, R.id.iv_linkman) + "|" + text(content, R.id.iv_mark));
		content.findViewById(R.id.agree).performClick();
		// Accepting shows "已同意", hides the answer buttons and stores "is_browse" "3".
		until(() -> text(content, R.id.result).equals("已同意"));
		assertEquals(View.GONE, content.findViewById(R.id.layout_option).getVisibility());
		assertEquals("3", yunfan.getString("is_browse"));
		content.findViewById(R.id.layout_company).performClick();
		// The company block opens the company page, using the invitation's "fid" as uid.
		assertEquals("1", started(CompanyActivity.class).getStringExtra("uid"));

		back(screen);
		// Back on the list, the accepted row shows its new status.
		until(() -> rows(list, R.id.operation).contains("已同意"));
		tapRow(list, R.id.com_name, "上海锦程贸易有限公司");
		tapDialog(R.id.select_positive);
		InterviewContent other = open(InterviewContent.class);
		until(() -> text(other, R.id.position_name).equals("销售代表（北京办事处）"));
		other.findViewById(R.id.refuse).performClick();
		until(() -> text(other, R.id.result).equals("已拒绝"));
		// Refusing stores "is_browse" "4".
		assertEquals("4", jincheng.getString("is_browse"));

		back(screen);
		tapRow(list, R.id.com_name, "上海锦程贸易有限公司");
		tapDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.com_name).toString().equals("[北京云帆科技有限公司]"));
		// Deletion removes the row, so a lookup by its id finds nothing.
		assertEquals(null, StubServer.store.get("invite", jincheng.getString("id")));
	}
}
