/*
 * Tests the list of jobs the seeker viewed, which is built by posting job details as uid 10. It
 * checks reopening and deleting entries, and that a recycled row view does not keep a hiring
 * label.
 */
package com.belrevik.npwjob.centeruser;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

/** The jobs the seeker viewed: open one again, delete records. */
public class BrowseActivityTest extends AppTest {

	@Test
	public void seekerOpensAndDeletesViewedJobs() throws Exception {
		seeker();
		post("?m=job&c=detail", "uid", "10", "id", "1");
		post("?m=job&c=detail", "uid", "10", "id", "6");

		BrowseActivity screen = fromMine(BrowseActivity.class).get();
		ListView list = (ListView) screen.findViewById(R.id.joblist);
		until(() -> rows(list, R.id.job_name).size() == 2);
		// Rows are looked up by name, since their order is not asserted.
		int i = rows(list, R.id.job_name).indexOf("区域销售经理");
		// The company, place and state of one row are joined with bars, so a single assertion
		// checks all three.
		assertEquals("上海锦程贸易有限公司|上海市 - 浦东新区|招聘中", rows(list, R.id.com_name).get(i) + "|"
				+ rows(list, R.id.address).get(i) + "|" + rows(list, R.id.job_state).get(i));

		tapRow(list, R.id.job_name, "区域销售经理");
		tapDialog(R.id.select_positive);
		assertEquals("6", started(PositionContent.class).getStringExtra("id"));

		tapRow(list, R.id.job_name, "区域销售经理");
		tapDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.job_name).toString().equals("[Android开发工程师]"));
		// Opening the screen again checks that the deletion reached the server and not just the
		// adapter.
		ListView again = (ListView) fromMine(BrowseActivity.class).get().findViewById(R.id.joblist);
		until(() -> rows(again, R.id.job_name).toString().equals("[Android开发工程师]"));
	}

	@Test
	public void aRowReusedForAClosedJobDoesNotSayHiring() throws Exception {
		seeker();
		post("?m=job&c=detail", "uid", "10", "id", "1");
		post("?m=job&c=detail", "uid", "10", "id", "12");

		ListView list = (ListView) fromMine(BrowseActivity.class).get().findViewById(R.id.joblist);
		until(() -> rows(list, R.id.job_name).size() == 2);
		List<String> names = rows(list, R.id.job_name);
		int hiring = names.indexOf("Android开发工程师"), closed = names.indexOf("运维工程师");
		// Passes the hiring row's view as convertView for the closed job, so any field the adapter
		// left unset would keep the hiring text; an empty state text shows that it is cleared.
		View reused = list.getAdapter().getView(closed, list.getAdapter().getView(hiring, null, list), list);
		assertEquals("", ((TextView) reused.findViewById(R.id.job_state)).getText().toString());
	}
}
