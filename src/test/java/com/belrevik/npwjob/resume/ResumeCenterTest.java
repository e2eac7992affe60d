/*
 * Walks a logged-in seeker through creating resumes from the resume centre against the stub
 * server. A tap queues an Intent, started or pick builds that screen, and back(purpose) runs
 * Purpose's restart path after its pickers so it shows what they chose. Results are checked on
 * screen and in the server's store; the second test seeds five resumes and expects a sixth to be
 * refused without a new row.
 */
package com.belrevik.npwjob.resume;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.cityinfo.City;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.cityinfo.Town;
import com.belrevik.npwjob.createresume.Purpose;
import com.belrevik.npwjob.functioninfo.Function;
import com.belrevik.npwjob.functioninfo.FunctionPost;
import com.belrevik.npwjob.functioninfo.FunctionSon;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.userinfo.UserInfo;

import stubserver.StubServer;

/** A seeker without a resume creates one (its job intention) from the resume centre. */
public class ResumeCenterTest extends AppTest {

	/**
	 * Each test starts logged in as user 10 with the local dictionaries that the pickers read.
	 */
	@Before
	public void seekerWithDictionaries() throws Exception {
		seeker();
		dictionaries();
	}

	static Dialog untilDialog(String message) throws Exception {
		// The conditions are chained so a missing dialog or message view ends the check before
		// getText runs; the wait ends only once the exact message shows.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message))
						.getText().toString()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void seekerCreatesAResumeWithItsJobIntention() throws Exception {
		ActivityController<ResumeCenter> first = fromMine(ResumeCenter.class);
		untilDialog("您还没有简历，请创建");
		tapDialog(R.id.dialog_positive);
		ActivityController<Purpose> purpose = Robolectric.buildActivity(Purpose.class,
				started(Purpose.class)).setup();
		Purpose p = purpose.get();
		assertEquals("求职意向", text(p, R.id.tv_title));
		type(p, R.id.resumuname, "Java开发");

		p.findViewById(R.id.hangye_layout).performClick();
		pick(Industry.class, R.id.listview, "计算机/互联网");
		p.findViewById(R.id.job_classid_layout).performClick();
		pick(Function.class, R.id.listview, "计算机/互联网");
		// The job class is a three-level chain; FunctionPost takes several rows, which its save
		// button hands back, giving the comma-joined text asserted below.
		pick(FunctionSon.class, R.id.listview, "软件开发");
		FunctionPost post = open(FunctionPost.class);
		tapRow((ListView) post.findViewById(R.id.listview), R.id.text_item, "Java工程师");
		tapRow((ListView) post.findViewById(R.id.listview), R.id.text_item, "Android开发");
		post.findViewById(R.id.save).performClick();
		p.findViewById(R.id.address_layout).performClick();
		pick(Province.class, R.id.citylistview, "北京");
		pick(City.class, R.id.citylistview, "北京市");
		pick(Town.class, R.id.citylistview, "海淀区");
		p.findViewById(R.id.salary_layout).performClick();
		pick(UserInfo.class, R.id.listview, "5001-8000");
		// Runs Purpose's restart path only after every picker has finished, so each chosen value
		// is on screen for the assertions.
		back(purpose);
		assertEquals("计算机/互联网", text(p, R.id.hangye));
		assertEquals("Java工程师,Android开发", text(p, R.id.job_classid));
		assertEquals("北京市海淀区", text(p, R.id.address));
		assertEquals("5001-8000", text(p, R.id.salary));

		p.findViewById(R.id.save).performClick();
		untilToast("保存成功");
		List<JSONObject> mine = StubServer.store.where("resume", "uid", "10");
		assertEquals(1, mine.size());
		JSONObject r = mine.get(0);
		// Fields are joined with | so one assertion shows every difference; job_classid 3,4 holds
		// the two posts picked, and def_job 1 marks the seeker's only resume as default.
		assertEquals("Java开发|1|3,4|1|2|6|34|1", r.getString("name") + "|" + r.getString("hy") + "|"
				+ r.getString("job_classid") + "|" + r.getString("provinceid") + "|" + r.getString("cityid") + "|"
				+ r.getString("three_cityid") + "|" + r.getString("salary") + "|" + r.getString("def_job"));

		// The next queued Intent, checked by started, must be a fresh ResumeCenter opened by the
		// save.
		ActivityController<ResumeCenter> created = Robolectric.buildActivity(ResumeCenter.class,
				started(ResumeCenter.class)).setup();
		ResumeCenter center = created.get();
		until(() -> center.findViewById(R.id.resume_name) != null
				&& "Java开发".equals(text(center, R.id.resume_name)));
		assertEquals("是否默认：默认", text(center, R.id.isDef_resume));

		// Back from the new centre: the first one shows the card too
		created.pause().stop().destroy();
		// The new centre is destroyed first, so only the first centre's restart path can bring the
		// new card onto its screen.
		back(first);
		until(() -> first.get().findViewById(R.id.resume_name) != null
				&& "Java开发".equals(text(first.get(), R.id.resume_name)));
	}

	@Test
	public void anEmptyNameAndAResumeBeyondTheLimitAreRefused() throws Exception {
		// Five resumes for user 10 with only the first as default; the test expects a sixth to be
		// refused.
		for (int i = 0; i < 5; i++) {
			resume("10", "简历" + i, i == 0 ? "1" : "0");
		}
		ResumeCenter center = fromMine(ResumeCenter.class).get();
		until(() -> ((ViewGroup) center.findViewById(R.id.nav_viewpager)).getChildCount() > 0);
		center.findViewById(R.id.create).performClick();
		ActivityController<Purpose> purpose = Robolectric.buildActivity(Purpose.class,
				started(Purpose.class)).setup();
		Purpose p = purpose.get();
		p.findViewById(R.id.save).performClick();
		// Saving with nothing filled must first give the incomplete-form toast.
		untilToast("信息填写不完整，请正确填写");

		type(p, R.id.resumuname, "第六份简历");
		p.findViewById(R.id.job_classid_layout).performClick();
		pick(Function.class, R.id.listview, "销售/客服");
		pick(FunctionSon.class, R.id.listview, "销售");
		FunctionPost post = open(FunctionPost.class);
		tapRow((ListView) post.findViewById(R.id.listview), R.id.text_item, "销售代表");
		post.findViewById(R.id.save).performClick();
		back(purpose);
		p.findViewById(R.id.save).performClick();
		// With a name and one post set, the save is refused for the resume count and the store
		// still holds exactly five rows.
		untilToast("对不起，您的简历数已超过系统设置");
		assertEquals(5, StubServer.store.where("resume", "uid", "10").size());
	}
}
