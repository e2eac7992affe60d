/*
 * Tests the seeker's part-time applications screen end to end. Applying from the job page creates
 * the one row. Tapping the row offers a sheet: its positive choice opens the job, and its negative
 * choice cancels the application, which empties both the list and the store.
 */
package com.belrevik.npwjob.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrevik.npwjob.parttime.PartContent;
import com.belrevik.npwjob.parttime.PartContentTest;
import com.belrevik.npwjob.parttime.PartTimeJobs;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** My part-time applications (Mine 申请兼职): the list, opening the job, cancelling. */
public class ApplyPartTest extends PartTimeJobs {

	@Test
	public void seekerSeesOpensAndCancelsAnApplication() throws Exception {
		seeker();
		PartContentTest.open("1").findViewById(R.id.part_apply).performClick();
		untilToast("申请成功");

		ApplyPart screen = start(ApplyPart.class, intent(ApplyPart.class));
		ListView list = (ListView) screen.findViewById(R.id.joblist);
		// Waiting on the whole name list covers loading and also checks that there is exactly one
		// row.
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("周末餐厅服务员")));
		assertEquals(Arrays.asList("未查看"), rows(list, R.id.part_status));
		assertEquals(Arrays.asList("广州味道餐饮管理有限公司"), rows(list, R.id.com_name));
		assertEquals(Arrays.asList("【北京-北京市-朝阳区】"), rows(list, R.id.part_city));

		tapRow(list, R.id.part_name, "周末餐厅服务员");
		sheet(R.id.select_positive);
		// The started intent must carry the job id and the x and y extras that the row came with.
		Intent it = next();
		assertEquals(PartContent.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		assertEquals("39.935", it.getStringExtra("x"));
		assertEquals("116.455", it.getStringExtra("y"));

		tapRow(list, R.id.part_name, "周末餐厅服务员");
		sheet(R.id.select_negative);
		untilToast("取消申请成功");
		until(() -> screen.findViewById(R.id.ll_nolist).getVisibility() == View.VISIBLE);
		assertEquals("您还没有报名的店铺", text(screen, R.id.nolist_notice));
		// Besides the screen, the part_apply row for uid 10 must be gone from the server's store.
		assertNull(StubServer.store.first("part_apply", "uid", "10"));
	}
}
