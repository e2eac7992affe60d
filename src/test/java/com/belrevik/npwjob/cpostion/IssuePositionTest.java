/*
 * Company 3 fills IssuePosition through each picker chain and a date dialog, then submits. The
 * chains cover industry, job function in three levels, province-city-district, and salary range.
 * The test checks the stored job's owner and the id behind each picked label, reopens the job by
 * id to confirm the end date, and finds it through the job list API by keyword and city. The
 * second test checks that an empty name and a seeker's login both leave the job table unchanged.
 */
package com.belrevik.npwjob.cpostion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.npwjob.cityinfo.City;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.cityinfo.Town;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.functioninfo.JobFuctionPost;
import com.belrevik.npwjob.functioninfo.JobFunction;
import com.belrevik.npwjob.functioninfo.JobFunctionSon;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.talents.CompanyCentre;
import com.belrevik.npwjob.util.MyHttpUtil;

import stubserver.StubServer;

/** A company posts a job (BaseUrl.company_job_add) with the pickers; seekers find it. */
public class IssuePositionTest extends CompanyCentre {

	@Test
	public void aPostedJobBelongsToTheCompanyAndSeekersFindItInItsRegion() throws Exception {
		dictionaries();
		loginAs("3", "weidao", "123456", 2);
		// The 发布职位 title extra starts an empty form whose submit button reads 发布.
		ActivityController<IssuePosition> c = start(IssuePosition.class, intent(IssuePosition.class, "title", "发布职位"));
		IssuePosition screen = c.get();
		assertEquals("发布", text(screen, R.id.issue));
		((EditText) screen.findViewById(R.id.et_jobname)).setText("外卖销售代表");
		// Each layout click leads into a picker chain; the test taps one label on every screen of
		// that chain through open(...) and then calls back(c) to return to the form.
		screen.findViewById(R.id.layout_hy).performClick();
		tap((ListView) open(Industry.class).findViewById(R.id.listview), R.id.listview_item, "餐饮/酒店");
		back(c);
		screen.findViewById(R.id.layout_post).performClick();
		tap((ListView) open(JobFunction.class).findViewById(R.id.listview), R.id.listview_item, "销售/客服");
		tap((ListView) open(JobFunctionSon.class).findViewById(R.id.listview), R.id.listview_item, "销售");
		tap((ListView) open(JobFuctionPost.class).findViewById(R.id.listview), R.id.listview_item, "销售代表");
		back(c);
		screen.findViewById(R.id.layout_city).performClick();
		tap((ListView) open(Province.class).findViewById(R.id.citylistview), R.id.listview_item, "广东");
		tap((ListView) open(City.class).findViewById(R.id.citylistview), R.id.listview_item, "广州");
		tap((ListView) open(Town.class).findViewById(R.id.citylistview), R.id.listview_item, "天河区");
		back(c);
		screen.findViewById(R.id.layout_salary).performClick();
		tap((ListView) open(comscale.class).findViewById(R.id.listview), R.id.listview_item, "5001-8000");
		back(c);
		assertEquals("销售代表", text(screen, R.id.tv_post));
		assertEquals("5001-8000", text(screen, R.id.tv_salary));
		((EditText) screen.findViewById(R.id.et_desc)).setText("负责外卖平台推广");
		screen.findViewById(R.id.layout_edate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so (2027, 5, 30) selects the sixth month and
		// tv_edate must read 2027-06-30.
		picker.updateDate(2027, 5, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> text(screen, R.id.tv_edate).equals("2027-06-30"));

		screen.findViewById(R.id.issue).performClick();
		untilToast("发布/更新成功");
		assertTrue(screen.isFinishing());
		List<JSONObject> mine = StubServer.store.where("job", "name", "外卖销售代表");
		assertEquals(1, mine.size());
		JSONObject job = mine.get(0);
		assertEquals("3", job.getString("uid"));
		// The picked labels are stored as ids: 餐饮/酒店 as hy 9, 销售代表 as job_post 22, 广东, 广州 and 天河区
		// as 20, 21 and 22, and 5001-8000 as salary 45.
		assertEquals("9", job.getString("hy"));
		assertEquals("22", job.getString("job_post"));
		assertEquals("20", job.getString("provinceid"));
		assertEquals("21", job.getString("cityid"));
		assertEquals("22", job.getString("three_cityid"));
		assertEquals("45", job.getString("salary"));
		// Reopening by id with the 职位详情 title loads the stored job, so the end date must survive
		// the round trip.
		IssuePosition reopened = start(IssuePosition.class,
				intent(IssuePosition.class, "id", job.getString("id"), "title", "职位详情")).get();
		until(() -> text(reopened, R.id.et_jobname).equals("外卖销售代表"));
		assertEquals("2027-06-30", text(reopened, R.id.tv_edate));

		Map<String, String> search = new HashMap<String, String>();
		search.put("keyword", "销售");
		search.put("cityid", "21");
		// The search goes straight to the list API with keyword 销售 and cityid 21, and only the new
		// job must come back, with company 3's name.
		JSONArray found = new JSONObject(MyHttpUtil.to_post(API + "?m=job&c=list", search)).getJSONArray("list");
		assertEquals(1, found.length());
		assertEquals("外卖销售代表", found.getJSONObject(0).getString("name"));
		assertEquals("广州味道餐饮管理有限公司", found.getJSONObject(0).getString("com_name"));
	}

	@Test
	public void aJobWithoutNameOrFromAPersonIsNotPosted() throws Exception {
		// The table size is read first so that both failed submits can be checked against it.
		int jobs = StubServer.store.table("job").size();
		loginAs("3", "weidao", "123456", 2);
		IssuePosition screen = start(IssuePosition.class, intent(IssuePosition.class, "title", "发布职位")).get();
		screen.findViewById(R.id.issue).performClick();
		untilToast("请将信息填写完整");

		// A user logged in with type 1 enters a name but must get the failure toast, and no job is
		// added.
		loginAs("10", "zhangwei", "123456", 1);
		screen = start(IssuePosition.class, intent(IssuePosition.class, "title", "发布职位")).get();
		((EditText) screen.findViewById(R.id.et_jobname)).setText("家教");
		screen.findViewById(R.id.issue).performClick();
		untilToast("发布/更新失败，请重试");
		assertEquals(jobs, StubServer.store.table("job").size());
	}
}
