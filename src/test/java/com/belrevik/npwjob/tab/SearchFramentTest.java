/*
 * Drives the Talents tab's resume search and the resume screen it opens. openTalentsTab fills the
 * local dictionaries and stores three resumes, then opens the tab and waits until all three names
 * show. Each test changes the region, keyword or experience through the tab's views and pickers
 * and waits for the expected names. Pickers are applied by pausing and resuming the tab. It
 * extends CompanyCentre for its seeker, resume, screen and list helpers. The last test skips the
 * setup to check the empty case.
 */
package com.belrevik.npwjob.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.cityinfo.City2Search;
import com.belrevik.npwjob.cityinfo.City3Search;
import com.belrevik.npwjob.cityinfo.CitySearch;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;
import com.belrevik.npwjob.talents.CompanyCentre;
import com.belrevik.npwjob.userinfo.UserInfo;

/** Tabs → Talents: the resume search (app.getResumeFlag) filters by region, keyword and experience; a row opens the resume. */
public class SearchFramentTest extends CompanyCentre {

	/**
	 * Set by openTalentsTab or directly by the empty-case test before any helper reads them.
	 */
	ActivityController<TabActivity> tabs;
	ListView talents;
	/**
	 * The resume id of 李娜, which the resume screen must receive.
	 */
	String liNa;

	void openTalentsTab() throws Exception {
		// The local dictionaries are filled before any screen starts.
		dictionaries();
		// Seeker 10 is not created here, and the list is later expected to show him as 张伟.
		resume("10", "4", "1", "2", "6");
		// 李娜's region ids are 20/21/22, while the other two resumes share province 1 and city 2.
		liNa = resume(seeker("11", "李娜", "153", "14", "25", "13500000011"), "22", "20", "21", "22");
		resume(seeker("12", "王强", "152", "12", "23", "13500000012"), "3", "1", "2", "5");
		tabs = Robolectric.buildActivity(TabActivity.class).setup();
		tabs.get().findViewById(R.id.ll_search).performClick();
		until(() -> tabs.get().findViewById(R.id.talents_list) != null);
		talents = (ListView) tabs.get().findViewById(R.id.talents_list);
		// Compared as sets because the order of rows is not fixed.
		until(() -> new HashSet<String>(names()).equals(new HashSet<String>(Arrays.asList("张伟", "李娜", "王强"))));
	}

	java.util.List<String> names() {
		return rows(talents, R.id.name_resume);
	}

	/**
	 * Sets the keyword and taps the search button; an empty string clears the keyword filter.
	 */
	void search(String keyword) {
		((TextView) tabs.get().findViewById(R.id.edit_talent_key)).setText(keyword);
		tabs.get().findViewById(R.id.tv_talentkey_search).performClick();
	}

	@Test
	public void thePickedRegionFiltersAndARowOpensTheResume() throws Exception {
		openTalentsTab();
		tabs.get().findViewById(R.id.search_address).performClick();
		tap((ListView) open(CitySearch.class).findViewById(R.id.citylistview), R.id.listview_item, "广东");
		tap((ListView) open(City2Search.class).findViewById(R.id.citylistview), R.id.listview_item, "广州");
		tap((ListView) open(City3Search.class).findViewById(R.id.citylistview), R.id.listview_item, "天河区");
		// Resuming the tab runs the search again with the picked region.
		tabs.pause().resume();
		until(() -> names().equals(Collections.singletonList("李娜")));
		assertEquals("天河区", ((TextView) tabs.get().findViewById(R.id.search_address)).getText().toString());

		tap(talents, R.id.name_resume, "李娜");
		Intent intent = started(ResumeContent.class);
		// The row carries both the resume id and the owner's uid.
		assertEquals(liNa, intent.getStringExtra("id"));
		assertEquals("11", intent.getStringExtra("uid"));
		// Builds the resume screen from the exact Intent the tap produced.
		ResumeContent resume = Robolectric.buildActivity(ResumeContent.class, intent).setup().get();
		until(() -> resume.findViewById(R.id.sex) != null && text(resume, R.id.name).equals("李娜"));
		assertEquals("女", text(resume, R.id.sex));
		assertEquals("销售代表", text(resume, R.id.classid));
		// No loginAs in this test, so the unlogged-in contact layout shows and the phone row is
		// hidden.
		assertEquals(View.VISIBLE, resume.findViewById(R.id.layout_link_unlogin).getVisibility());
		assertEquals(View.GONE, resume.findViewById(R.id.layout_link_telphone).getVisibility());
	}

	@Test
	public void keywordAndExperienceFilterAndNoMatchIsSaid() throws Exception {
		openTalentsTab();
		search("Java");
		until(() -> names().equals(Collections.singletonList("王强")));

		// Clearing the keyword must bring back all three resumes before the experience filter is
		// tried alone.
		search("");
		until(() -> names().size() == 3);
		tabs.get().findViewById(R.id.search_exp).performClick();
		tap((ListView) open(UserInfo.class).findViewById(R.id.listview), R.id.listview_item, "3-5年");
		tabs.pause().resume();
		// With no keyword, "3-5年" leaves only 李娜.
		until(() -> names().equals(Collections.singletonList("李娜")));
		assertEquals("3-5年", ((TextView) tabs.get().findViewById(R.id.search_exp)).getText().toString());

		search("潜水员");
		// The toast and the emptied list are waited for separately, since they need not appear in
		// the same step.
		until(() -> "没有该类型人才".equals(ShadowToast.getTextOfLatestToast()));
		until(() -> names().isEmpty());
	}

	@Test
	public void withNoResumesTheLoadingDialogClosesAndNoMatchIsSaid() throws Exception {
		// No dictionaries or resumes are added, so the first search finds nothing.
		tabs = Robolectric.buildActivity(TabActivity.class).setup();
		tabs.get().findViewById(R.id.ll_search).performClick();
		until(() -> tabs.get().findViewById(R.id.talents_list) != null);
		// Taken right after the tab opens, so it is the dialog shown while the first search runs
		// and not a later one.
		Dialog loading = ShadowDialog.getLatestDialog();
		talents = (ListView) tabs.get().findViewById(R.id.talents_list);
		untilToast("没有该类型人才");
		// The loading dialog must close even when the search returns no rows.
		assertFalse("the loading dialog is still shown", loading.isShowing());
		assertEquals(0, names().size());
	}
}
