/*
 * Tests the list of companies that viewed the seeker's resume. Two companies view it; one row then
 * opens its company, and the same row is deleted.
 */
package com.belrevik.npwjob.centeruser;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.findcompany.CompanyActivity;
import com.belrevik.npwjob.phpyun.R;

/** The companies that viewed the seeker's resume: open one, delete records. */
public class BeBrowseActivityTest extends AppTest {

	@Test
	public void seekerSeesWhichCompaniesViewedHisResume() throws Exception {
		seeker();
		String eid = resume("10", "Java开发", "1").getString("id");
		post("?m=resume&c=content", "uid", "1", "usertype", "2", "id", eid);
		post("?m=resume&c=content", "uid", "3", "usertype", "2", "id", eid);

		BeBrowseActivity screen = fromMine(BeBrowseActivity.class).get();
		ListView list = (ListView) screen.findViewById(R.id.joblist);
		until(() -> rows(list, R.id.job_name).size() == 2);
		// In this list the com_name view shows the resume name, with the prefix the screen adds.
		assertEquals("简历名称：Java开发", rows(list, R.id.com_name).get(0));

		tapRow(list, R.id.job_name, "广州味道餐饮管理有限公司");
		tapDialog(R.id.select_positive);
		// The company opened is uid 3, the second viewer posted above.
		assertEquals("3", started(CompanyActivity.class).getStringExtra("uid"));

		tapRow(list, R.id.job_name, "广州味道餐饮管理有限公司");
		tapDialog(R.id.select_negative);
		untilToast("删除成功");
		// After the deletion, only the company with uid 1 is left.
		until(() -> rows(list, R.id.job_name).toString().equals("[北京云帆科技有限公司]"));
	}
}
