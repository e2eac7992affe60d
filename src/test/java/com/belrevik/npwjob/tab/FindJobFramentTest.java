/*
 * Drives the Find tab under Robolectric and checks the job list after each filter change, page
 * load and keyword search. openFindTab builds TabActivity, switches to the Find tab and waits for
 * ten rows, so every test starts from a loaded first page. The tests then act on picker screens or
 * tab views and wait for the list to settle. back() pauses and resumes the tab so it searches
 * again. The tab controller and list view are shared fields, set by openFindTab before anything
 * else reads them.
 */
package com.belrevik.npwjob.tab;

import static com.belrevik.npwjob.findjob.Screens.open;
import static com.belrevik.npwjob.findjob.Screens.shown;
import static com.belrevik.npwjob.findjob.Screens.started;
import static com.belrevik.npwjob.findjob.Screens.tap;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.cityinfo.City2Search;
import com.belrevik.npwjob.cityinfo.City3Search;
import com.belrevik.npwjob.cityinfo.CitySearch;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

/** On the Find tab: the pickers' choices filter the job list, paging, no match. */
public class FindJobFramentTest extends AppTest {

	/**
	 * Set by openFindTab; back() and the tests drive the same activity through it.
	 */
	ActivityController<TabActivity> tabs;
	ListView jobs;

	/** Tabs → Find; waits for the first page. */
	void openFindTab() throws Exception {
		// setup() runs the activity through create, start and resume before the tab is switched.
		tabs = Robolectric.buildActivity(TabActivity.class).setup();
		tabs.get().findViewById(R.id.ll_find).performClick();
		// The list belongs to the Find tab, so it only exists after the click above has taken
		// effect.
		until(() -> tabs.get().findViewById(R.id.joblist) != null);
		jobs = (ListView) tabs.get().findViewById(R.id.joblist);
		// Ten rows is the first page; the other test expects exactly one more row after loading
		// more.
		until(() -> shown(jobs, R.id.job_name).size() == 10);
	}

	/** Back from a picker: the tab resumes and searches again. */
	void back() {
		// Only pause then resume, with no stop, since the tab's search is triggered on resume.
		tabs.pause().resume();
	}

	@Test
	public void pickedSalaryAndDistrictFilterTheListAndARowOpensTheJob() throws Exception {
		openFindTab();

		tabs.get().findViewById(R.id.find_salary).performClick();
		comscale salary = open(comscale.class);
		// The tap waits until the picker shows this range, then clicks that row.
		tap((ListView) salary.findViewById(R.id.listview), R.id.listview_item, "8001-10000");
		back();
		// The salary pick leaves three jobs, checked in this exact order.
		until(() -> shown(jobs, R.id.job_name).equals(Arrays.asList("Android开发工程师", "区域销售经理", "门店店长")));
		assertEquals("8001-10000", ((TextView) tabs.get().findViewById(R.id.find_salary)).getText().toString());

		tabs.get().findViewById(R.id.find_address).performClick();
		CitySearch province = open(CitySearch.class);
		// Each picker level is started by the tap on the level above, so province, city and
		// district must be opened in this order.
		tap((ListView) province.findViewById(R.id.citylistview), R.id.listview_item, "北京");
		City2Search city = open(City2Search.class);
		tap((ListView) city.findViewById(R.id.citylistview), R.id.listview_item, "北京市");
		City3Search district = open(City3Search.class);
		tap((ListView) district.findViewById(R.id.citylistview), R.id.listview_item, "海淀区");
		back();
		// The salary pick still shows, and the district narrows the three jobs to one.
		until(() -> shown(jobs, R.id.job_name).equals(Arrays.asList("Android开发工程师")));
		assertEquals("海淀区", ((TextView) tabs.get().findViewById(R.id.find_address)).getText().toString());

		tap(jobs, R.id.job_name, "Android开发工程师");
		// The row tap starts the job screen with the job's id as a string extra, "1" here.
		assertEquals("1", started(PositionContent.class).getStringExtra("id"));
	}

	@Test
	public void loadMoreBringsTheNextPageAndAKeywordWithoutMatchSaysSo() throws Exception {
		openFindTab();

		// Clicking the list footer asks for the next page.
		tabs.get().findViewById(R.id.xlistview_footer_content).performClick();
		// Advances the main looper two seconds, so main-thread tasks posted with a delay of up to
		// that long run before the wait.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		until(() -> shown(jobs, R.id.job_name).size() == 11);
		// Index 10 is the first row beyond the ten-row first page, so it came from page two.
		assertEquals("门店店长", shown(jobs, R.id.job_name).get(10));

		((TextView) tabs.get().findViewById(R.id.edit_job_key)).setText("潜水员");
		tabs.get().findViewById(R.id.tv_jobkey_search).performClick();
		// A keyword with no match shows this toast, and the list is then expected empty.
		until(() -> "没有该类型职位".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shown(jobs, R.id.job_name).size());
	}
}
