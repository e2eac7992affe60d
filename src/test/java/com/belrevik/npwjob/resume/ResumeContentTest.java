/*
 * Checks who sees a seeker's contact details on ResumeContent. A company sees them after its
 * download records a down_resume row, or when the seeker has applied to it; guests and personal
 * accounts keep them hidden. open waits for the resume's name before a test reads the screen, and
 * contactsShown takes one layout's visibility as the answer.
 */
package com.belrevik.npwjob.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.talents.CompanyCentre;

import stubserver.StubServer;

/** A company downloads a resume (m=resume&c=down) to see its contacts, then calls. */
public class ResumeContentTest extends CompanyCentre {

	/** ResumeContent as the talent search opens it (id, uid), once the resume is shown. */
	static ResumeContent open(String id, String uid) throws Exception {
		ResumeContent screen = start(ResumeContent.class, intent(ResumeContent.class, "id", id, "uid", uid)).get();
		until(() -> screen.findViewById(R.id.name) != null && text(screen, R.id.name).equals("张伟"));
		return screen;
	}

	static boolean contactsShown(ResumeContent screen) {
		return screen.findViewById(R.id.layout_link_telphone).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aDownloadShowsTheContactsAndTheCallDials() throws Exception {
		dictionaries();
		String id = resume("10", "4", "1", "2", "6");
		// The last argument 2 logs in as a company; the personal account below logs in with 1.
		loginAs("1", "yunfan", "123456", 2);
		ResumeContent screen = open(id, "10");
		assertEquals("本科", text(screen, R.id.edu));
		assertEquals("Android开发", text(screen, R.id.classid));
		assertEquals(false, contactsShown(screen));
		assertEquals("点击下载简历查看联系方式", text(screen, R.id.down_link));

		screen.findViewById(R.id.down_link).performClick();
		until(() -> contactsShown(screen));
		assertEquals("13600000010", text(screen, R.id.telphone));
		assertEquals("zhangwei@mail.example", text(screen, R.id.email));
		// The download is stored under the logged-in company's uid 1.
		assertEquals("1", StubServer.store.first("down_resume", "eid", id).getString("comid"));

		screen.findViewById(R.id.layout_call).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600000010", call.getDataString());

		// A second open shows the contacts at once, from the stored download row.
		ResumeContent again = open(id, "10");
		assertEquals(true, contactsShown(again));
	}

	@Test
	public void contactsStayHiddenFromPersonsAndGuestsAndShowToACompanyAppliedTo() throws Exception {
		String id = resume("10", "4", "1", "2", "6");
		ResumeContent guest = open(id, "10");
		assertEquals(View.VISIBLE, guest.findViewById(R.id.layout_link_unlogin).getVisibility());
		guest.findViewById(R.id.layout_call).performClick();
		// A guest's call tap must start Login; started asserts that class.
		started(Login.class);

		seeker("11", "李娜", "153", "14", "25", "13500000011");
		loginAs("11", "u11", "123456", 1);
		ResumeContent person = open(id, "10");
		assertEquals(false, contactsShown(person));
		person.findViewById(R.id.layout_collect).performClick();
		untilToast("只有企业用户才能收藏");
		// The personal account's taps left no download row for the resume.
		assertNull(StubServer.store.first("down_resume", "eid", id));

		// An application from seeker 10 to company 2 with is_browse 1; once company 2 opens the
		// resume the contacts show without a download and is_browse reads 2.
		StubServer.store.insert("userjob", new JSONObject().put("uid", "10").put("job_id", "5").put("com_id", "2")
				.put("eid", id).put("datetime", "1702000000").put("is_browse", "1"));
		loginAs("2", "jincheng", "123456", 2);
		assertEquals(true, contactsShown(open(id, "10")));
		assertEquals("2", StubServer.store.first("userjob", "eid", id).getString("is_browse"));
	}
}
