/*
 * Saves job 2 for seeker 10 directly through the fav endpoint, then checks the saved-jobs screen
 * reached from Mine. Setting the stored job's state to 0 makes its row show 审核中. The row's dialog
 * opens PositionContent for id 2 or deletes the entry, after which the empty notice shows and no
 * fav_job rows remain for uid 10.
 */
package com.belrevik.npwjob.collect;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** The seeker's saved jobs: open one, remove them. */
public class CollectPostTest extends AppTest {

	@Test
	public void seekerOpensAndRemovesSavedJobs() throws Exception {
		seeker();
		post("?m=job&c=fav", "uid", "10", "id", "2");
		StubServer.store.get("job", "2").put("state", "0");

		CollectPost screen = fromMine(CollectPost.class).get();
		ListView list = (ListView) screen.findViewById(R.id.joblist);
		until(() -> rows(list, R.id.job_name).size() == 1);
		// The four columns are joined with | so that a single assertion shows which cell differs.
		assertEquals("Java后端工程师|审核中|北京云帆科技有限公司|【海淀区】", rows(list, R.id.job_name).get(0) + "|"
				+ rows(list, R.id.is_check).get(0) + "|" + rows(list, R.id.com_name).get(0) + "|"
				+ rows(list, R.id.com_city).get(0));

		tapRow(list, R.id.job_name, "Java后端工程师");
		tapDialog(R.id.select_positive);
		assertEquals("2", started(PositionContent.class).getStringExtra("id"));

		tapRow(list, R.id.job_name, "Java后端工程师");
		tapDialog(R.id.select_negative);
		untilToast("删除收藏成功");
		until(() -> screen.findViewById(R.id.ll_nolist).getVisibility() == View.VISIBLE);
		assertEquals("暂无收藏记录", text(screen, R.id.nolist_notice));
		assertEquals(0, StubServer.store.where("fav_job", "uid", "10").size());
	}
}
