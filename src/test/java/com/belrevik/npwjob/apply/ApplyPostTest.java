/*
 * Tests the seeker's job applications list. Two applications are posted for one resume, and the
 * company with uid 1 views the resume, so one row reads as viewed. The test then opens one job and
 * withdraws both applications. After each step it checks the list, the empty notice and the
 * server's userjob rows.
 */
package com.belrevik.npwjob.apply;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** The seeker follows his job applications, opens one and withdraws them. */
public class ApplyPostTest extends AppTest {

	@Test
	public void seekerSeesOpensAndWithdrawsHisApplications() throws Exception {
		seeker();
		String eid = resume("10", "Java开发", "1").getString("id");
		post("?m=job&c=apply", "uid", "10", "job_id", "1", "eid", eid);
		post("?m=job&c=apply", "uid", "10", "job_id", "5", "eid", eid);
		post("?m=resume&c=content", "uid", "1", "usertype", "2", "id", eid);

		ApplyPost screen = fromMine(ApplyPost.class).get();
		ListView list = (ListView) screen.findViewById(R.id.joblist);
		until(() -> rows(list, R.id.job_name).size() == 2);
		// Row order is not asserted, so the index of one job is looked up and the other row is
		// taken as 1 - android.
		int android = rows(list, R.id.job_name).indexOf("Android开发工程师");
		assertEquals("企业已查看", rows(list, R.id.is_check).get(android));
		assertEquals("企业未查看", rows(list, R.id.is_check).get(1 - android));
		assertEquals("北京云帆科技有限公司", rows(list, R.id.com_name).get(android));

		tapRow(list, R.id.job_name, "Android开发工程师");
		tapDialog(R.id.select_positive);
		assertEquals("1", started(PositionContent.class).getStringExtra("id"));

		tapRow(list, R.id.job_name, "Android开发工程师");
		tapDialog(R.id.select_negative);
		untilToast("取消申请成功");
		// Idles the main looper a further 100 ms so that work posted with a delay after the toast
		// runs before the list is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		until(() -> rows(list, R.id.job_name).toString().equals("[销售代表（北京办事处）]"));
		// After one withdrawal, exactly one userjob row is left for uid 10.
		assertEquals(1, StubServer.store.where("userjob", "uid", "10").size());

		tapRow(list, R.id.job_name, "销售代表（北京办事处）");
		tapDialog(R.id.select_negative);
		until(() -> screen.findViewById(R.id.ll_nolist).getVisibility() == View.VISIBLE);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("暂无申请记录", text(screen, R.id.nolist_notice));
		assertEquals(0, StubServer.store.where("userjob", "uid", "10").size());
	}
}
