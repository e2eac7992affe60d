/*
 * Robolectric tests of the company's list of seekers who viewed its jobs, against StubServer. A
 * seeker opening job 1 creates the viewing record. The company then sees that viewer, refreshes
 * without the row doubling, opens and downloads the resume, which reveals the phone and records
 * the download, and deletes the record, which only flags it. When another company posts the same
 * delete, the reply is error 2 and the record gains no com_del.
 */
package com.belrevik.npwjob.talents;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrevik.npwjob.job.PositionContent;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.ResumeContent;

import stubserver.StubServer;

/** Who viewed the company's jobs (m=com&c=bebrowse): the viewer's resume, its download, deleting the record. */
public class ComBeBroListTest extends CompanyCentre {

	/** The seeker zhangwei opens job 1 of company 1. */
	static void zhangWeiViewsJob1() throws Exception {
		// Opening the job as this seeker is what creates the look_job record that the company list
		// reads.
		loginAs("10", "zhangwei", "123456", 1);
		PositionContent job = start(PositionContent.class, intent(PositionContent.class, "id", "1")).get();
		until(() -> text(job, R.id.job_name).equals("Android开发工程师"));
	}

	@Test
	public void theViewerIsListedItsResumeDownloadedAndTheRecordDeleted() throws Exception {
		// Seeds a resume for uid 10 and keeps its returned id, which later identifies the download
		// record by eid.
		String id = resume("10", "4", "1", "2", "6");
		zhangWeiViewsJob1();
		loginAs("1", "yunfan", "123456", 2);
		ComBeBroList screen = start(ComBeBroList.class, intent(ComBeBroList.class)).get();
		ListView list = (ListView) screen.findViewById(R.id.resume_list);
		until(() -> rows(list, R.id.resume_name).equals(Arrays.asList("张伟")));
		assertEquals("Android开发工程师", rows(list, R.id.resume_job_name).get(0));
		assertEquals("1-3年", rows(list, R.id.resume_exp).get(0));
		// A manual refresh must not duplicate the viewer row.
		screen.onRefresh();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		until(() -> rows(list, R.id.resume_name).equals(Arrays.asList("张伟")));
		// An extra idle lets late callbacks run before checking that the empty-state view stays
		// hidden.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_nolist).getVisibility());

		tap(list, R.id.resume_name, "张伟");
		inDialog(R.id.select_positive);
		Intent intent = started(ResumeContent.class);
		assertEquals("10", intent.getStringExtra("uid"));
		ResumeContent resume = start(ResumeContent.class, intent).get();
		until(() -> resume.findViewById(R.id.name) != null && text(resume, R.id.name).equals("张伟"));
		// Downloading makes the phone row visible and stores a down_resume row tying this resume
		// to company 1.
		resume.findViewById(R.id.down_link).performClick();
		until(() -> resume.findViewById(R.id.layout_link_telphone).getVisibility() == View.VISIBLE);
		assertEquals("13600000010", text(resume, R.id.telphone));
		assertEquals("1", StubServer.store.first("down_resume", "eid", id).getString("comid"));

		tap(list, R.id.resume_name, "张伟");
		inDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> screen.findViewById(R.id.ll_nolist).getVisibility() == View.VISIBLE);
		assertEquals("您的职位暂时还没用被浏览", text(screen, R.id.notice));
		// Deleting from the company side only flags the record: it stays in look_job with com_del
		// set to 1.
		assertEquals("1", StubServer.store.first("look_job", "jobid", "1").getString("com_del"));
	}

	@Test
	public void anotherCompanyCannotDeleteTheRecord() throws Exception {
		zhangWeiViewsJob1();
		String look = StubServer.store.first("look_job", "jobid", "1").getString("id");
		assertEquals(2, post("m=com&c=look_job_del", "2", "ids", look).getInt("error"));
		// The refused delete leaves the record without a com_del key at all.
		assertEquals(false, StubServer.store.get("look_job", look).has("com_del"));
	}
}
