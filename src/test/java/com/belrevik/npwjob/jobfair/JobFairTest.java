/*
 * Walks the job fair screens as a guest, against the fairs, companies and booths the stub server
 * holds. Robolectric only records the Intent a screen starts, so each next screen is built from
 * the Intent that started() takes from that record, in the order the screens were started. Rows
 * arrive asynchronously, so each screen is waited on with until() before its contents are checked.
 */
package com.belrevik.npwjob.jobfair;

import static com.belrevik.npwjob.jobfair.InfoScreens.intent;
import static com.belrevik.npwjob.jobfair.InfoScreens.open;
import static com.belrevik.npwjob.jobfair.InfoScreens.shown;
import static com.belrevik.npwjob.jobfair.InfoScreens.started;
import static com.belrevik.npwjob.jobfair.InfoScreens.tap;
import static com.belrevik.npwjob.jobfair.InfoScreens.text;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** Job fairs (home grid 招聘会) → a fair's details → the companies taking part → a company's page. */
public class JobFairTest extends AppTest {

	@Test
	public void guestOpensAFairItsCompaniesAndACompanyPage() throws Exception {
		JobFair fairs = open(JobFair.class, intent(JobFair.class));
		ListView list = (ListView) fairs.findViewById(R.id.job_fair_list);
		// Waits for the full list in this exact order; equals rather than contains, so a row too
		// many or out of place keeps the wait going.
		until(() -> shown(list, R.id.job_fair_title).equals(Arrays.asList("春季人才交流大会", "北京年末专场招聘会", "冬季网络招聘会")));
		tap(list, R.id.job_fair_title, "北京年末专场招聘会");

		JobFairContent fair = open(JobFairContent.class, started(JobFairContent.class));
		until(() -> text(fair, R.id.job_fair_title).equals("北京年末专场招聘会"));
		assertEquals("2026-12-20 09:00 至 2026-12-20 16:00", text(fair, R.id.job_fair_time));
		assertEquals("北京市海淀区人才市场一层大厅", text(fair, R.id.job_fair_address));
		assertEquals("海淀区人才服务中心", text(fair, R.id.job_fair_organizers));
		fair.findViewById(R.id.job_fair_company).performClick();

		JobFairCompany companies = open(JobFairCompany.class, started(JobFairCompany.class));
		ListView comList = (ListView) companies.findViewById(R.id.jobfiar_com_list);
		until(() -> shown(comList, R.id.jobfair_company_name).equals(Arrays.asList("北京云帆科技有限公司", "上海锦程贸易有限公司")));
		// Booth numbers come in the same row order as the names above, so A08 belongs to the
		// Beijing company and B12 to the Shanghai one.
		assertEquals(Arrays.asList("A08", "B12"), shown(comList, R.id.jobfair_boothid));
		assertEquals("北京年末专场招聘会", text(companies, R.id.job_fair_title));
		tap(comList, R.id.jobfair_company_name, "上海锦程贸易有限公司");
		assertEquals("2", started(CompanyActivity.class).getStringExtra("uid"));
	}

	@Test
	public void statusFollowsTheStartTimeAndAFairWithoutCompanies() throws Exception {
		// Start and end times are stored as strings of Unix seconds, so the current time is
		// divided down from milliseconds; the first fair runs from an hour ago to an hour ahead.
		long now = System.currentTimeMillis() / 1000;
		StubServer.store.insert("fair", new JSONObject().put("title", "今日现场招聘会").put("address", "会展中心")
				.put("starttime", String.valueOf(now - 3600)).put("endtime", String.valueOf(now + 3600)));
		StubServer.store.insert("fair", new JSONObject().put("title", "十年后招聘会").put("address", "会展中心")
				.put("starttime", String.valueOf(now + 315360000)).put("endtime", String.valueOf(now + 315370000)));
		JobFair fairs = open(JobFair.class, intent(JobFair.class));
		ListView list = (ListView) fairs.findViewById(R.id.job_fair_list);
		until(() -> shown(list, R.id.job_fair_title).contains("今日现场招聘会"));
		// Positions are looked up rather than fixed, as the new fairs join the seeded ones in an
		// order the test does not pin; the status list is indexed with the title positions, which
		// holds only while every row has both a title and a status view.
		int started = shown(list, R.id.job_fair_title).indexOf("今日现场招聘会");
		int upcoming = shown(list, R.id.job_fair_title).indexOf("十年后招聘会");
		assertEquals("已开始", shown(list, R.id.job_fair_status).get(started));
		assertEquals("预定中", shown(list, R.id.job_fair_status).get(upcoming));

		tap(list, R.id.job_fair_title, "十年后招聘会");
		JobFairContent fair = open(JobFairContent.class, started(JobFairContent.class));
		until(() -> text(fair, R.id.job_fair_title).equals("十年后招聘会"));
		// The details screen words a future fair differently from the list's 预定中.
		assertEquals("未开始：", text(fair, R.id.job_fair_status));
		fair.findViewById(R.id.job_fair_company).performClick();
		JobFairCompany companies = open(JobFairCompany.class, started(JobFairCompany.class));
		// With no companies for this fair, the companies screen shows the tv_findjob message
		// instead of rows, so the wait is on its visibility.
		until(() -> companies.findViewById(R.id.tv_findjob).getVisibility() == View.VISIBLE);
		assertEquals("暂无公司报名！", text(companies, R.id.tv_findjob));
	}
}
