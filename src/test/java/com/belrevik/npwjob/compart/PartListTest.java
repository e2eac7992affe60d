/*
 * Covers the company side of part-time jobs in PartList and IssuePart, plus the seeker search that
 * finds a new post. A new job is filled in through the pickers, the city preferences, the map and
 * three date dialogs. The stored row is then checked field by field and found again through
 * PartTime, filtered by district. Other tests edit one field of a seeded job and check that the
 * rest survive, delete a job together with its applications, show the notice for a company without
 * jobs, and post with only a name.
 */
package com.belrevik.npwjob.compart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.parttime.IssuePart;
import com.belrevik.npwjob.parttime.PartContent;
import com.belrevik.npwjob.parttime.PartTime;
import com.belrevik.npwjob.parttime.PartTimeJobs;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** A company posts (with a place on the map), edits and deletes its part-time jobs (Mine 兼职管理). */
public class PartListTest extends PartTimeJobs {

	/**
	 * Loads the dictionaries, logs in company 1 and waits until its two seeded jobs are listed in
	 * this order, so callers start from a loaded list. It returns the controller so tests can
	 * cycle the list's lifecycle.
	 */
	static ActivityController<PartList> openList() throws Exception {
		dictionaries();
		loginAs("1", "yunfan", "123456", 2);
		ActivityController<PartList> screen = Robolectric.buildActivity(PartList.class, intent(PartList.class)).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.partlist);
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("校园传单派发", "高中数学家教")));
		return screen;
	}

	/**
	 * DatePickerDialog months are zero-based, so month is given as 1 to 12 and lowered by one
	 * before the positive button confirms; a month of 3 selects index 2.
	 */
	static void date(Activity a, int row, int year, int month, int day) {
		a.findViewById(row).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Turns yyyy-MM-dd into whole seconds since the epoch, read in the JVM's default time zone, to
	 * match the stored sdate, edate and deadline. Dividing the milliseconds by 1000 drops any
	 * remainder; in UTC, 1970-01-02 yields 86400.
	 */
	static String seconds(String day) throws Exception {
		return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000);
	}

	@Test
	public void companyPostsAJobThatASeekerFindsAndOpens() throws Exception {
		ActivityController<PartList> partList = openList();
		partList.get().findViewById(R.id.issue_part).performClick();
		// The tap only queues an intent, so IssuePart is built from next() with a controller the
		// test keeps for the lifecycle cycle below.
		ActivityController<IssuePart> controller = Robolectric.buildActivity(IssuePart.class, next()).setup();
		IssuePart form = controller.get();
		assertEquals("发布", text(form, R.id.issue));
		form.findViewById(R.id.ll_type).performClick();
		pick("餐厅服务");
		form.findViewById(R.id.ll_sex).performClick();
		pick("性别不限");
		form.findViewById(R.id.ll_salarytype).performClick();
		pick("元/小时");
		form.findViewById(R.id.ll_billing).performClick();
		pick("周结");
		form.findViewById(R.id.ll_city).performClick();
		// The city tap only starts Province. The test writes the choice into the city preferences
		// itself, then restarts and resumes the form, after which it must show 上海-上海市-徐汇区.
		assertEquals(Province.class.getName(), next().getComponent().getClassName());
		prefs("city").edit().putString("provinceid", "10").putString("province", "上海").putString("cityid", "11")
				.putString("city", "上海市").putString("three_cityid", "13").putString("three_city", "徐汇区").commit();
		controller.pause().stop().restart().start().resume();
		assertEquals("餐厅服务", text(form, R.id.tv_type));
		assertEquals("上海-上海市-徐汇区", text(form, R.id.tv_city));
		MapView map = (MapView) form.findViewById(R.id.bmapView);
		// A zero latitude means the map has not yet moved to its start point, so the tap waits for
		// it.
		until(() -> map.getMap().getTarget().latitude != 0);
		// An ACTION_UP 40 pixels right of the map centre places the point. The stored y is then
		// expected to be 39.915, while x only has to fall between 116.404 and 116.41, since a
		// pixel offset gives no exact longitude.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f + 40,
				map.getHeight() / 2f, 0));
		type(form, R.id.et_number, "3");
		type(form, R.id.worktime, "每天 18:00-22:00");
		date(form, R.id.ll_sdate, 2030, 1, 10);
		date(form, R.id.ll_edate, 2030, 3, 10);
		type(form, R.id.et_salary, "25");
		// Waiting for the single overlay confirms that the tap placed a point before submitting.
		until(() -> map.getMap().getOverlays().size() == 1);
		type(form, R.id.et_address, "上海市徐汇区漕溪北路88号");
		type(form, R.id.et_require, "负责点单和制作饮品");
		date(form, R.id.ll_end_apply, 2030, 1, 5);
		type(form, R.id.et_linkman, "李静");
		type(form, R.id.et_linkphone, "13800000001");

		// The first submit has an empty name and must fail with 参数错误; the second, after a name is
		// typed, succeeds and finishes the form.
		form.findViewById(R.id.issue).performClick();
		untilToast("参数错误");
		type(form, R.id.et_name, "奶茶店店员");
		form.findViewById(R.id.issue).performClick();
		untilToast("发布成功");
		assertTrue(form.isFinishing());
		JSONObject part = StubServer.store.first("part", "name", "奶茶店店员");
		assertEquals("1", part.getString("uid"));
		// The picked labels are stored as dictionary ids: 餐厅服务 as type 4, 性别不限 as sex 11, 元/小时 as
		// salary_type 16 and 周结 as billing_cycle 22.
		assertEquals("4", part.getString("type"));
		assertEquals("11", part.getString("sex"));
		assertEquals("16", part.getString("salary_type"));
		assertEquals("22", part.getString("billing_cycle"));
		assertEquals("10|11|13", part.getString("provinceid") + "|" + part.getString("cityid") + "|"
				+ part.getString("three_cityid"));
		assertEquals(seconds("2030-01-10"), part.getString("sdate"));
		assertEquals(seconds("2030-03-10"), part.getString("edate"));
		assertEquals(seconds("2030-01-05"), part.getString("deadline"));
		assertEquals(39.915, Double.parseDouble(part.getString("y")), 1e-6);
		double longitude = Double.parseDouble(part.getString("x"));
		assertTrue(longitude > 116.404 && longitude < 116.41);

		// Cycling the list's lifecycle makes it reload, and the new job must come first and show
		// 已审核.
		partList.pause().stop().restart().start().resume();
		ListView list = (ListView) partList.get().findViewById(R.id.partlist);
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("奶茶店店员", "校园传单派发", "高中数学家教")));
		assertEquals("已审核", rows(list, R.id.part_state).get(0));

		// Clearing loginstate makes the search run with no one logged in.
		prefs("loginstate").edit().clear().commit();
		ActivityController<PartTime> search = Robolectric.buildActivity(PartTime.class, intent(PartTime.class)).setup();
		ListView found = (ListView) search.get().findViewById(R.id.partlist);
		until(() -> rows(found, R.id.part_name).contains("奶茶店店员"));
		search.get().findViewById(R.id.part_address).performClick();
		prefs("city").edit().putString("provinceid", "10").putString("cityid", "11").putString("three_cityid", "13")
				.putString("three_city", "徐汇区").commit();
		// After the district preferences change, pause and resume apply the filter, which leaves
		// only the new job.
		search.pause().resume();
		until(() -> rows(found, R.id.part_name).equals(Arrays.asList("奶茶店店员")));
		tapRow(found, R.id.part_name, "奶茶店店员");
		PartContent page = start(PartContent.class, next());
		until(() -> text(page, R.id.part_name).equals("奶茶店店员"));
		assertEquals("25元/小时", text(page, R.id.part_salary));
		// The detail page's map centre must equal the stored longitude, so the tapped point makes
		// the round trip.
		assertEquals(longitude, ((MapView) page.findViewById(R.id.bmapView)).getMap().getTarget().longitude, 1e-6);
	}

	@Test
	public void companyEditsAndDeletesAJob() throws Exception {
		ListView list = (ListView) openList().get().findViewById(R.id.partlist);
		tapRow(list, R.id.part_name, "高中数学家教");
		sheet(R.id.select_positive);
		Intent edit = next();
		// The positive sheet choice opens IssuePart for job 4 in edit mode, which shows the 修改兼职
		// title and the 提交操作 button.
		assertEquals("4", edit.getStringExtra("id"));
		IssuePart form = start(IssuePart.class, edit);
		until(() -> text(form, R.id.et_name).equals("高中数学家教"));
		assertEquals("修改兼职", text(form, R.id.title));
		assertEquals("家教", text(form, R.id.tv_type));
		assertEquals("北京-北京市-东城区", text(form, R.id.tv_city));
		assertEquals("提交操作", text(form, R.id.issue));
		type(form, R.id.et_salary, "90");
		form.findViewById(R.id.issue).performClick();
		untilToast("发布成功");
		// Only the salary was changed, so the type, district, deadline and coordinates must keep
		// their seeded values after the submit.
		JSONObject part = StubServer.store.get("part", "4");
		assertEquals("90", part.getString("salary"));
		assertEquals("5", part.getString("type"));
		assertEquals("3", part.getString("three_cityid"));
		assertEquals("1893456000", part.getString("deadline"));
		assertEquals(116.418, Double.parseDouble(part.getString("x")), 1e-6);
		assertEquals(39.917, Double.parseDouble(part.getString("y")), 1e-6);

		// An application for job 4 is added so the test can check that the delete removes it along
		// with the job.
		StubServer.store.insert("part_apply", new JSONObject().put("uid", "10").put("jobid", "4").put("com_id", "1"));
		tapRow(list, R.id.part_name, "高中数学家教");
		sheet(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.part_name).equals(Arrays.asList("校园传单派发")));
		assertNull(StubServer.store.get("part", "4"));
		assertNull(StubServer.store.first("part_apply", "jobid", "4"));
	}

	@Test
	public void companyWithoutJobsSeesTheNotice() throws Exception {
		// With part row 1 removed, company 3's list must show the no-jobs notice.
		StubServer.store.delete("part", "1");
		loginAs("3", "weidao", "123456", 2);
		PartList screen = start(PartList.class, intent(PartList.class));
		until(() -> text(screen, R.id.nolist_notice).equals("您还没有发布店铺招聘"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_nolist).getVisibility());
	}

	@Test
	public void companyPostsAJobWithoutPickingACity() throws Exception {
		// Unlike the first test, this form is started directly and only the name is typed, yet the
		// post succeeds and belongs to company 1.
		loginAs("1", "yunfan", "123456", 2);
		IssuePart form = start(IssuePart.class, intent(IssuePart.class));
		type(form, R.id.et_name, "仓库临时搬运");
		form.findViewById(R.id.issue).performClick();
		untilToast("发布成功");
		assertEquals("1", StubServer.store.first("part", "name", "仓库临时搬运").getString("uid"));
	}
}
