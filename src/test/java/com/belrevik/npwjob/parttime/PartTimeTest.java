/*
 * Robolectric tests of the part-time job list and its detail screen against StubServer. open loads
 * the dictionaries, starts the list and waits for the four seeded jobs. The tests then narrow the
 * list by type, area, billing cycle and keyword, and open one job to check its detail fields and
 * map centre. The second test first inserts one copy of job 1 with state 0 and one with edate
 * 1500000000, and neither copy appears in any list it checks.
 */
package com.belrevik.npwjob.parttime;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** Browse part-time jobs (home grid 店铺招聘), narrow them by type, area and billing cycle, open one. */
public class PartTimeTest extends PartTimeJobs {

	static ActivityController<PartTime> open() throws Exception {
		dictionaries();
		ActivityController<PartTime> screen = Robolectric.buildActivity(PartTime.class, intent(PartTime.class)).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.partlist);
		// containsAll lets the wait pass even when extra rows are present; exact rows are asserted
		// only after filtering.
		until(() -> rows(list, R.id.part_name).containsAll(Arrays.asList("周末餐厅服务员", "商场促销导购", "校园传单派发", "高中数学家教")));
		return screen;
	}

	@Test
	public void seekerFiltersByTypeAndAreaAndOpensTheJob() throws Exception {
		ActivityController<PartTime> screen = open();
		PartTime partTime = screen.get();
		ListView list = (ListView) partTime.findViewById(R.id.partlist);
		partTime.findViewById(R.id.part_type).performClick();
		pick("家教");
		partTime.findViewById(R.id.part_address).performClick();
		// The area button starts a picker; the test writes that picker's result straight into the
		// city preferences instead of driving the picker screen.
		assertEquals("区域选择", next().getStringExtra("title"));
		prefs("city").edit().putString("provinceid", "1").putString("province", "北京").putString("cityid", "2")
				.putString("city", "北京市").putString("three_cityid", "3").putString("three_city", "东城区").commit();
		// Pause then resume stands for returning from the picker, after which only the job
		// matching both the type and the district may remain.
		screen.pause().resume();
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("高中数学家教")));
		assertEquals("家教", text(partTime, R.id.part_type));
		assertEquals("东城区", text(partTime, R.id.part_address));
		// Salary and address rows show formatted text, not raw stored fields.
		assertEquals(Arrays.asList("80元/小时"), rows(list, R.id.part_salary));
		assertEquals(Arrays.asList("北京市-东城区"), rows(list, R.id.part_address));

		tapRow(list, R.id.part_name, "高中数学家教");
		Intent it = next();
		PartContent content = start(PartContent.class, it);
		until(() -> text(content, R.id.part_name).equals("高中数学家教"));
		assertEquals("北京云帆科技有限公司", text(content, R.id.part_issuer));
		assertEquals("80元/小时", text(content, R.id.part_salary));
		assertEquals("月结", text(content, R.id.part_cycle));
		assertEquals("北京市-东城区", text(content, R.id.part_city));
		assertEquals("6次", text(content, R.id.part_hits));
		MapView map = (MapView) content.findViewById(R.id.bmapView);
		// The detail map must be centred on the job's coordinates to within 0.001 degrees.
		assertEquals(39.917, map.getMap().getTarget().latitude, 1e-3);
		assertEquals(116.418, map.getMap().getTarget().longitude, 1e-3);
	}

	@Test
	public void billingCycleKeywordAndOnlyPublishedJobs() throws Exception {
		// Copies of job 1 that differ only in id and name plus state 0, or plus an edate, so any
		// difference in listing comes from those fields.
		StubServer.store.insert("part", new JSONObject(StubServer.store.get("part", "1").toString()).put("id", "90")
				.put("name", "周末餐厅迎宾").put("state", "0"));
		StubServer.store.insert("part", new JSONObject(StubServer.store.get("part", "1").toString()).put("id", "91")
				.put("name", "餐厅收银员").put("edate", "1500000000"));
		ActivityController<PartTime> screen = open();
		PartTime partTime = screen.get();
		ListView list = (ListView) partTime.findViewById(R.id.partlist);
		partTime.findViewById(R.id.part_cycle).performClick();
		pick("日结");
		screen.pause().resume();
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("周末餐厅服务员", "校园传单派发")));

		type(partTime, R.id.et_keywords, "餐厅");
		partTime.findViewById(R.id.img_keywords).performClick();
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("周末餐厅服务员")));
		type(partTime, R.id.et_keywords, "家教");
		partTime.findViewById(R.id.img_keywords).performClick();
		// A keyword with no match empties the list and shows the no-list toast.
		untilToast("没有店铺列表");
		assertEquals(Arrays.asList(), rows(list, R.id.part_name));
	}
}
