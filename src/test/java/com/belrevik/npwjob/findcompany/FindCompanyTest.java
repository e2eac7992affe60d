/*
 * Tests the company search screen under Robolectric against the stub server's seeded companies.
 * Filters are picked on separate picker screens. The helper stops the search screen, taps the
 * picker and restarts the screen, so the choice is applied on the way back. A company page lists
 * its jobs, and a tapped job starts PositionContent. A keyword with no match, and a uid with no
 * company record, each answer with a toast.
 */
package com.belrevik.npwjob.findcompany;

import static com.belrevik.npwjob.findjob.Screens.open;
import static com.belrevik.npwjob.findjob.Screens.shown;
import static com.belrevik.npwjob.findjob.Screens.started;
import static com.belrevik.npwjob.findjob.Screens.tap;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

/** FindCompany lists the companies, nature and industry narrow them, a company's page shows its jobs. */
public class FindCompanyTest extends AppTest {

	/**
	 * Kept as a controller so that pick() can move the screen through its lifecycle.
	 */
	ActivityController<FindCompany> screen;
	/**
	 * Read only after openFindCompany() has set it.
	 */
	ListView companies;

	/** As Home's 找企业 starts it. */
	void openFindCompany() {
		screen = Robolectric.buildActivity(FindCompany.class,
				new Intent(RuntimeEnvironment.getApplication(), FindCompany.class)).setup();
		companies = (ListView) screen.get().findViewById(R.id.companylist);
	}

	/** Taps a filter, picks name in the picker it opens, and comes back. */
	void pick(int filter, Class<? extends android.app.Activity> picker, String name) throws Exception {
		// The click starts the picker; the order stop, tap, restart is what makes the search
		// screen redo its query with the new filter.
		screen.get().findViewById(filter).performClick();
		screen.pause().stop();
		tap((ListView) open(picker).findViewById(R.id.listview), R.id.listview_item, name);
		screen.restart().resume();
	}

	@Test
	public void natureAndIndustryNarrowTheCompaniesAndOneOpensWithItsJobs() throws Exception {
		openFindCompany();
		// With no filter, the three seeded companies come in this order.
		until(() -> shown(companies, R.id.com_name)
				.equals(Arrays.asList("广州味道餐饮管理有限公司", "上海锦程贸易有限公司", "北京云帆科技有限公司")));

		// The nature filter drops the trading company.
		pick(R.id.find_com_pr, comscale.class, "民营企业");
		until(() -> shown(companies, R.id.com_name).equals(Arrays.asList("广州味道餐饮管理有限公司", "北京云帆科技有限公司")));
		pick(R.id.find_com_hy, Industry.class, "餐饮/酒店");
		until(() -> shown(companies, R.id.com_name).equals(Arrays.asList("广州味道餐饮管理有限公司")));
		// The industry button shows the chosen name.
		assertEquals("餐饮/酒店", ((TextView) screen.get().findViewById(R.id.find_com_hy)).getText().toString());

		tap(companies, R.id.com_name, "广州味道餐饮管理有限公司");
		CompanyActivity company = open(CompanyActivity.class);
		ListView jobs = (ListView) company.findViewById(R.id.com_joblist);
		until(() -> shown(jobs, R.id.job_name).equals(Arrays.asList("餐厅服务员（北京朝阳店）", "粤菜厨师", "门店店长")));
		assertEquals("广州味道餐饮管理有限公司", ((TextView) company.findViewById(R.id.com_name)).getText().toString());
		// The company page shows its contact phone.
		assertEquals("13700000003", ((TextView) company.findViewById(R.id.com_linkphone)).getText().toString());

		tap(jobs, R.id.job_name, "粤菜厨师");
		// The row passes the job's id to PositionContent; "粤菜厨师" has id 9.
		assertEquals("9", started(PositionContent.class).getStringExtra("id"));
	}

	@Test
	public void aKeywordWithoutMatchAndAnUnknownCompanySaySo() throws Exception {
		openFindCompany();
		until(() -> shown(companies, R.id.com_name).size() == 3);
		((TextView) screen.get().findViewById(R.id.edit_keywords)).setText("不存在的公司");
		screen.get().findViewById(R.id.img_keywords).performClick();
		until(() -> "没有该类型的企业列表".equals(ShadowToast.getTextOfLatestToast()));
		// After a search with no match, the list shows no rows.
		assertEquals(0, shown(companies, R.id.com_name).size());

		// uid "10" belongs to a seeker, so there is no company record and the page answers with a
		// toast.
		Intent person = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("uid", "10");
		Robolectric.buildActivity(CompanyActivity.class, person).setup();
		until(() -> "没有该企业信息".equals(ShadowToast.getTextOfLatestToast()));
	}
}
