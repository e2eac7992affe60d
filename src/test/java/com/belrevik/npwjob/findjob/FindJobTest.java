/*
 * Robolectric tests of the job search screen against StubServer. A keyword from Home lists the
 * matching jobs, a three-level job class pick narrows them, the search button filters again, and
 * tapping a row starts PositionContent with that job's id. Other cases cover a keyword with no
 * match, which must end in a toast, and loading a second page that appends the eleventh job and
 * hides the footer.
 */
package com.belrevik.npwjob.findjob;

import static com.belrevik.npwjob.findjob.Screens.open;
import static com.belrevik.npwjob.findjob.Screens.shown;
import static com.belrevik.npwjob.findjob.Screens.started;
import static com.belrevik.npwjob.findjob.Screens.tap;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.functioninfo.JobFuctionPost;
import com.belrevik.npwjob.functioninfo.JobFunction;
import com.belrevik.npwjob.functioninfo.JobFunctionSon;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

/** From Home: FindJob{keyword} shows the keyword's jobs, a picked job class narrows them, a row opens the job. */
public class FindJobTest extends AppTest {

	/** As Home's search box starts it. */
	static ActivityController<FindJob> findJob(String keyword) {
		// setup runs create, start and resume, so the first request is already under way when the
		// controller is returned.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindJob.class).putExtra("keyword", keyword);
		return Robolectric.buildActivity(FindJob.class, intent).setup();
	}

	@Test
	public void keywordFromHomeThenAPickedJobClassNarrowTheListAndARowOpensTheJob() throws Exception {
		ActivityController<FindJob> screen = findJob("工程师");
		ListView jobs = (ListView) screen.get().findViewById(R.id.joblist);
		until(() -> shown(jobs, R.id.job_name).equals(Arrays.asList("Android开发工程师", "Java后端工程师", "软件测试工程师")));

		screen.get().findViewById(R.id.search_function).performClick();
		// Paused and stopped while the picker screens run, as when they cover it; restart and
		// resume below then bring it back with the picked class applied.
		screen.pause().stop();
		JobFunction top = open(JobFunction.class);
		tap((ListView) top.findViewById(R.id.listview), R.id.listview_item, "计算机/互联网");
		JobFunctionSon son = open(JobFunctionSon.class);
		tap((ListView) son.findViewById(R.id.listview), R.id.listview_item, "软件开发");
		JobFuctionPost post = open(JobFuctionPost.class);
		tap((ListView) post.findViewById(R.id.listview), R.id.listview_item, "Java工程师");
		screen.restart().resume();
		// With the class applied the list shows ten rows, the same page size the load-more test
		// sees.
		until(() -> shown(jobs, R.id.job_name).size() == 10);
		assertEquals("Java工程师", ((TextView) screen.get().findViewById(R.id.search_function)).getText().toString());

		// Searching again with the class still set leaves only the job matching both the keyword
		// and the class.
		screen.get().findViewById(R.id.imgKeywords).performClick();
		until(() -> shown(jobs, R.id.job_name).equals(Arrays.asList("Java后端工程师")));

		tap(jobs, R.id.job_name, "Java后端工程师");
		// The id extra carries the job's id as a string.
		assertEquals("2", started(PositionContent.class).getStringExtra("id"));
	}

	@Test
	public void keywordWithoutMatchSaysSo() throws Exception {
		findJob("潜水员");
		until(() -> "没有工作列表".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loadMoreAddsTheLastJobAndStops() throws Exception {
		// An empty keyword lists every job; the first page holds ten of the eleven.
		FindJob screen = findJob("").get();
		ListView jobs = (ListView) screen.findViewById(R.id.joblist);
		until(() -> shown(jobs, R.id.job_name).size() == 10);
		View more = screen.findViewById(R.id.xlistview_footer_content);
		List<String> firstPage = shown(jobs, R.id.job_name);

		more.performClick();
		// Idling two seconds of looper time runs any delayed footer callbacks before polling
		// starts.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The footer disappears once no further jobs remain.
		until(() -> more.getVisibility() == View.GONE);
		List<String> all = shown(jobs, R.id.job_name);
		assertEquals(11, all.size());
		// The first ten rows keep their order, so the new page is appended rather than merged or
		// reloaded.
		assertEquals(firstPage, all.subList(0, 10));
	}
}
