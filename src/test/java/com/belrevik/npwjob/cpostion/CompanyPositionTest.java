/*
 * Robolectric tests of a company's own job list and the edit form it opens, checked against the
 * StubServer store. The first test lists company 2's three jobs, edits one job's name and end
 * date, and confirms that the store changed without gaining a job; it then deletes another job.
 * The second test shows that a form opened on another company's job loads nothing and fails to
 * save. A direct delete of that job returns error 2 and leaves the job in place.
 */
package com.belrevik.npwjob.cpostion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.talents.CompanyCentre;

import stubserver.StubServer;

/** The company's positions — list (m=com&c=job), edit (company_job / company_job_edit), delete (m=com&c=deljob). */
public class CompanyPositionTest extends CompanyCentre {

	@Test
	public void listsItsJobsEditsOneAndDeletesAnother() throws Exception {
		dictionaries();
		loginAs("2", "jincheng", "123456", 2);
		ActivityController<CompanyPosition> c = start(CompanyPosition.class, intent(CompanyPosition.class));
		ListView list = (ListView) c.get().findViewById(R.id.job_list);
		// Compared as sets so the test does not depend on row order.
		until(() -> new HashSet<String>(rows(list, R.id.job_name))
				.equals(new HashSet<String>(Arrays.asList("销售代表（北京办事处）", "区域销售经理", "会计"))));

		tap(list, R.id.job_name, "会计");
		// The row dialog's positive button leads to editing; its negative button deletes, which is
		// used further down.
		inDialog(R.id.select_positive);
		Intent edit = started(IssuePosition.class);
		assertEquals("7", edit.getStringExtra("id"));
		IssuePosition form = start(IssuePosition.class, edit).get();
		until(() -> text(form, R.id.et_jobname).equals("会计"));
		assertEquals("提交操作", text(form, R.id.issue));
		assertEquals("上海上海市", text(form, R.id.tv_city));
		((EditText) form.findViewById(R.id.et_jobname)).setText("总账会计");
		form.findViewById(R.id.layout_edate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 5 is June and the field reads 2027-06-30.
		picker.updateDate(2027, 5, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> text(form, R.id.tv_edate).equals("2027-06-30"));
		form.findViewById(R.id.issue).performClick();
		untilToast("发布/更新成功");
		assertEquals("总账会计", StubServer.store.get("job", "7").getString("name"));
		// edate is stored in seconds, so it is multiplied by 1000 for java.sql.Date, whose
		// toString gives yyyy-mm-dd in the JVM's default time zone.
		assertEquals("2027-06-30", new Date(Long.parseLong(StubServer.store.get("job", "7").getString("edate")) * 1000).toString());
		assertEquals("11", StubServer.store.get("job", "7").getString("cityid"));
		// Still three jobs for uid 2, so the edit updated job 7 rather than inserting a new job.
		assertEquals(3, StubServer.store.where("job", "uid", "2").size());

		// Going back lets the list reload so that it shows the new name.
		back(c);
		until(() -> rows(list, R.id.job_name).contains("总账会计"));
		tap(list, R.id.job_name, "区域销售经理");
		inDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.job_name).size() == 2 && !rows(list, R.id.job_name).contains("区域销售经理"));
		assertNull(StubServer.store.get("job", "6"));
	}

	@Test
	public void anotherCompanysJobCanBeNeitherEditedNorDeleted() throws Exception {
		loginAs("2", "jincheng", "123456", 2);
		// Job 1 belongs to another company, so loading it as uid 2 yields the no-job-list toast.
		IssuePosition form = start(IssuePosition.class, intent(IssuePosition.class, "id", "1", "title", "职位详情")).get();
		until(() -> ShadowToast.showedToast("没有职位列表"));
		((EditText) form.findViewById(R.id.et_jobname)).setText("冒名职位");
		form.findViewById(R.id.issue).performClick();
		untilToast("发布/更新失败，请重试");
		assertEquals("Android开发工程师", StubServer.store.get("job", "1").getString("name"));

		// Posted directly as uid 2, without the screen; error 2 is the refusal, and job 1 must
		// still exist afterwards.
		assertEquals(2, post("m=com&c=deljob", "2", "ids", "1").getInt("error"));
		assertNotNull(StubServer.store.get("job", "1"));
	}
}
