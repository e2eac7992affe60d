/*
 * Checks the company screen listing applications to its jobs, from listing through preview and
 * invitation to deletion. application() writes userjob rows straight into the stub store, copying
 * the job's name, and applicants() reads each list row back as one space-joined string. The main
 * test opens the applicant list as company 1 and previews 张伟's resume. The preview should mark the
 * application as viewed and can start an invitation. The test then deletes 李娜's application. The
 * second test posts the delete as the wrong and then the right company.
 */
package com.belrevik.npwjob.talents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.belrevik.npwjob.invite.InviteActivity;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.PreviewResume;

import stubserver.StubServer;

/** Applicants to the company's jobs (m=resume&c=apply) → PreviewResume → invite; deleting an application. */
public class ComHrListTest extends CompanyCentre {

	/**
	 * Stores an unviewed application (is_browse "1") with the job's name copied from the job row;
	 * returns the new row's id.
	 */
	static String application(String person, String eid, String job, String company) throws Exception {
		JSONObject j = StubServer.store.get("job", job);
		return StubServer.store.insert("userjob", new JSONObject().put("uid", person).put("job_id", job)
				.put("job_name", j.getString("name")).put("com_id", company).put("eid", eid)
				.put("datetime", "1702000000").put("is_browse", "1")).getString("id");
	}

	/**
	 * The expected six columns of 张伟's row, as applicants() joins them.
	 */
	static final String ZHANG = "张伟 男 1-3年 本科 Android开发 Android开发工程师";

	/** Each row: the applicant's name, sex, experience, education, intended job and the job applied to. */
	static Set<String> applicants(ListView list) {
		Set<String> out = new HashSet<String>();
		// rows() rebuilds every row view on each call, so each row costs one rebuild per column
		// here.
		for (int i = 0; i < rows(list, R.id.resume_name).size(); i++) {
			StringBuilder row = new StringBuilder();
			for (int id : new int[] { R.id.resume_name, R.id.resume_sex, R.id.resume_exp, R.id.resume_edu,
					R.id.resume_intent, R.id.resume_job_name }) {
				// Only the first column goes in without a leading space, giving single spaces
				// between columns.
				row.append(row.length() == 0 ? "" : " ").append(rows(list, id).get(i));
			}
			out.add(row.toString());
		}
		return out;
	}

	@Test
	public void applicantsAreListedTheirResumeOpensAndAnApplicationIsDeleted() throws Exception {
		String zhang = resume("10", "4", "1", "2", "6");
		String li = resume(seeker("11", "李娜", "153", "14", "25", "13500000011"), "22", "20", "21", "22");
		String fromZhang = application("10", zhang, "1", "1");
		// Both applications go to company 1 but to different jobs, so the job-name column tells
		// them apart.
		String fromLi = application("11", li, "2", "1");
		loginAs("1", "yunfan", "123456", 2);
		ComHrList screen = start(ComHrList.class, intent(ComHrList.class)).get();
		ListView list = (ListView) screen.findViewById(R.id.resume_list);
		until(() -> new HashSet<String>(rows(list, R.id.resume_name)).equals(new HashSet<String>(Arrays.asList("张伟", "李娜"))));
		// is_browse "1" shows as 未查看 on both rows.
		assertEquals(Arrays.asList("未查看", "未查看"), rows(list, R.id.resume_isbrowse));
		assertEquals(new HashSet<String>(Arrays.asList(ZHANG, "李娜 女 3-5年 硕士 销售代表 Java后端工程师")), applicants(list));

		tap(list, R.id.resume_name, "张伟");
		inDialog(R.id.select_positive);
		Intent intent = started(PreviewResume.class);
		assertEquals(zhang, intent.getStringExtra("id"));
		assertEquals("10", intent.getStringExtra("uid"));
		PreviewResume preview = start(PreviewResume.class, intent).get();
		until(() -> preview.findViewById(R.id.name) != null && text(preview, R.id.name).equals("张伟"));
		// Opening the preview marks the application as viewed: is_browse becomes "2".
		assertEquals("2", StubServer.store.get("userjob", fromZhang).getString("is_browse"));
		preview.findViewById(R.id.layout_invite).performClick();
		Intent invite = started(InviteActivity.class);
		// The invitation screen gets the resume id as "eid" and the seeker's uid.
		assertEquals(zhang, invite.getStringExtra("eid"));
		assertEquals("10", invite.getStringExtra("uid"));

		tap(list, R.id.resume_name, "李娜");
		inDialog(R.id.select_negative);
		untilToast("删除成功");
		until(() -> rows(list, R.id.resume_name).equals(Arrays.asList("张伟")));
		assertEquals(Collections.singleton(ZHANG), applicants(list));
		// Unlike the view records, a deleted application is removed from the store.
		assertNull(StubServer.store.get("userjob", fromLi));
	}

	@Test
	public void anotherCompanyCannotDeleteTheApplication() throws Exception {
		String zhang = resume("10", "4", "1", "2", "6");
		String id = application("10", zhang, "1", "1");
		// Company 2 gets error 2 and the row survives; the owning company then gets 1, and only
		// then is the row gone.
		assertEquals(2, post("m=resume&c=deluserjob", "2", "id", id, "usertype", "2").getInt("error"));
		assertNotNull(StubServer.store.get("userjob", id));
		assertEquals(1, post("m=resume&c=deluserjob", "1", "id", id, "usertype", "2").getInt("error"));
		assertNull(StubServer.store.get("userjob", id));
	}
}
