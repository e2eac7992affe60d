/*
 * Has a seeker save part-time job 2 from its detail page, then checks that CollectPart lists it
 * with its name, pay, company and area, opens it, and removes it. Both actions go through the
 * row's choice sheet. Opening passes the job id and its x and y as string extras. Removing shows
 * the empty notice and leaves no part_fav row for uid 10.
 */
package com.belrevik.npwjob.collect;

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

/** My saved part-time jobs (Mine 收藏兼职): the list, opening one, removing it. */
public class CollectPartTest extends PartTimeJobs {

	@Test
	public void seekerSeesOpensAndRemovesASavedJob() throws Exception {
		seeker();
		PartContentTest.open("2").findViewById(R.id.part_collect).performClick();
		untilToast("收藏成功");

		// The saved row only appears after the list loads, so the later assertions first wait on
		// the name column.
		CollectPart screen = start(CollectPart.class, intent(CollectPart.class));
		ListView list = (ListView) screen.findViewById(R.id.joblist);
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("商场促销导购")));
		assertEquals(Arrays.asList("150元/天"), rows(list, R.id.part_status));
		assertEquals(Arrays.asList("上海锦程贸易有限公司"), rows(list, R.id.com_name));
		assertEquals(Arrays.asList("【北京市-西城区】"), rows(list, R.id.part_city));

		// Each row tap opens a sheet: the positive choice opens the job, the negative one deletes
		// the saved entry.
		tapRow(list, R.id.part_name, "商场促销导购");
		sheet(R.id.select_positive);
		Intent it = next();
		assertEquals(PartContent.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("id"));
		assertEquals("39.913", it.getStringExtra("x"));
		assertEquals("116.372", it.getStringExtra("y"));

		tapRow(list, R.id.part_name, "商场促销导购");
		sheet(R.id.select_negative);
		untilToast("删除收藏成功");
		until(() -> screen.findViewById(R.id.ll_nolist).getVisibility() == View.VISIBLE);
		assertEquals("您还没有收藏店铺", text(screen, R.id.nolist_notice));
		assertNull(StubServer.store.first("part_fav", "uid", "10"));
	}
}
