/*
 * Drives the grid on each card of the resume centre against the stub server. Setup gives the
 * seeker two resumes, the first as default, and a work entry on the second only. grid taps an
 * entry on a named card and remembers the dialog on top, so choose can wait for the new
 * resume-select dialog rather than an old one. Tests read the rows held in first and second after
 * server calls and expect them to show the changes.
 */
package com.belrevik.npwjob.resume;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.createresume.Purpose;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.userinfo.UserInfo;

import stubserver.StubServer;

/** Refresh, set as default, preview and delete a resume from its card in the resume centre. */
public class ResumeFragmentTest extends AppTest {

	JSONObject first, second;

	@Before
	public void seekerWithTwoResumes() throws Exception {
		seeker();
		dictionaries();
		first = resume("10", "Java开发", "1");
		second = resume("10", "销售代表", "0");
		// The work entry belongs to the second resume only, so its preview lists one employer and
		// the first resume's preview hides the work section.
		StubServer.store.insert("resume_work", new JSONObject().put("eid", second.getString("id")).put("uid", "10")
				.put("name", "锦程贸易").put("title", "销售").put("content", "").put("sdate", "1420070400")
				.put("edate", "1451606400"));
	}

	/** The cards (one page of the pager each) the resume centre shows. */
	static int cards(ResumeCenter center) {
		return ((ViewGroup) center.findViewById(R.id.nav_viewpager)).getChildCount();
	}

	/** The resume centre, once it shows both cards. */
	static ResumeCenter center() throws Exception {
		return centerController().get();
	}

	static ActivityController<ResumeCenter> centerController() throws Exception {
		ActivityController<ResumeCenter> center = fromMine(ResumeCenter.class);
		// Waits for both cards so every test starts with the pager filled.
		until(() -> cards(center.get()) == 2);
		return center;
	}

	Dialog shown;

	/** Taps an entry of the grid on the card that shows name. */
	void grid(ResumeCenter center, String name, int entry) {
		shown = ShadowDialog.getLatestDialog();
		ViewGroup pager = (ViewGroup) center.findViewById(R.id.nav_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View card = pager.getChildAt(i);
			if (name.equals(((TextView) card.findViewById(R.id.resume_name)).getText().toString())) {
				GridView grid = (GridView) card.findViewById(R.id.gv_resume_manager);
				// Entry positions the tests use: 0 refresh, 1 set default, 3 preview, 4 change
				// intention, 5 delete; the position also serves as the item id.
				grid.performItemClick(grid.getAdapter().getView(entry, null, grid), entry, entry);
				return;
			}
		}
		throw new AssertionError("no card " + name);
	}

	/** Picks a resume in the resume-select dialog the grid entry opens. */
	void choose(String name) throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview) != null);
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview),
				R.id.resume_select_name, name);
	}

	@Test
	public void seekerRefreshesSetsDefaultAndDeletesAResume() throws Exception {
		ResumeCenter center = center();
		assertEquals("Java开发", text(center, R.id.resume_name));
		assertEquals("浏览次数：3", text(center, R.id.hits_resume));

		grid(center, "Java开发", 0);
		// The Java开发 card's entry acts on whichever resume the dialog picks, here the second,
		// whose lastupdate must leave its seeded value.
		choose("销售代表");
		untilToast("刷新成功");
		assertNotEquals("1700000000", second.getString("lastupdate"));

		grid(center, "Java开发", 1);
		choose("销售代表");
		untilToast("设置成功");
		// After set default the flags swap: first 0, second 1.
		assertEquals("0|1", first.getString("def_job") + "|" + second.getString("def_job"));

		grid(center, "Java开发", 5);
		choose("销售代表");
		// The neutral button confirms the delete, after which the test waits for the centre to
		// finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		until(center::isFinishing);
		assertEquals(null, StubServer.store.get("resume", second.getString("id")));
		assertTrue(StubServer.store.where("resume_work", "eid", second.getString("id")).isEmpty());
		// Deleting the default also removes its work rows, and the remaining resume gets def_job 1
		// back.
		assertEquals("1", first.getString("def_job"));

		ResumeCenter again = fromMine(ResumeCenter.class).get();
		until(() -> cards(again) == 1);
		assertEquals("是否默认：默认", text(again, R.id.isDef_resume));
	}

	@Test
	public void eachCardPreviewsItsOwnResume() throws Exception {
		ResumeCenter center = center();
		grid(center, "销售代表", 3);
		PreviewResume preview = open(PreviewResume.class);
		// Waits until the work list has an adapter before its rows are read.
		until(() -> ((ListView) preview.findViewById(R.id.worklist)).getAdapter() != null);
		assertEquals("张伟", text(preview, R.id.name));
		assertEquals("Java工程师,Android开发", text(preview, R.id.classid));
		assertEquals("[锦程贸易]", rows((ListView) preview.findViewById(R.id.worklist), R.id.work_com_name).toString());

		grid(center, "Java开发", 3);
		PreviewResume other = open(PreviewResume.class);
		until(() -> ((ListView) other.findViewById(R.id.worklist)).getAdapter() != null);
		// The Java开发 resume has no work rows, so its preview must hide the work section.
		assertEquals(View.GONE, other.findViewById(R.id.workexp).getVisibility());
	}

	@Test
	public void seekerChangesTheIntentionOfAResume() throws Exception {
		ActivityController<ResumeCenter> center = centerController();
		grid(center.get(), "销售代表", 4);
		ActivityController<Purpose> purpose = Robolectric.buildActivity(Purpose.class, started(Purpose.class)).setup();
		Purpose p = purpose.get();
		// Waits for the stored salary, trailing space included as the screen shows it, before
		// reading the other fields.
		until(() -> text(p, R.id.salary).equals("5001-8000 "));
		assertEquals("工作意向|销售代表|计算机/互联网 |Java工程师,Android开发|北京北京市海淀区", text(p, R.id.tv_title) + "|"
				+ text(p, R.id.resumuname) + "|" + text(p, R.id.hangye) + "|" + text(p, R.id.job_classid) + "|"
				+ text(p, R.id.address));
		type(p, R.id.resumuname, "销售经理");
		p.findViewById(R.id.salary_layout).performClick();
		pick(UserInfo.class, R.id.listview, "8001-10000");
		back(purpose);
		p.findViewById(R.id.save).performClick();
		untilToast("保存成功");
		// Only name and salary changed: salary 34 became 35 with the 8001-10000 pick, and the
		// other ids keep their seeded values.
		assertEquals("销售经理|35|1|3,4|1|2|6", second.getString("name") + "|" + second.getString("salary") + "|"
				+ second.getString("hy") + "|" + second.getString("job_classid") + "|" + second.getString("provinceid")
				+ "|" + second.getString("cityid") + "|" + second.getString("three_cityid"));

		// back runs the centre's restart path, which the wait expects to reload both cards with
		// the new name.
		back(center);
		until(() -> cards(center.get()) == 2 && names(center.get()).contains("销售经理"));
	}

	static List<String> names(ResumeCenter center) {
		List<String> out = new ArrayList<String>();
		ViewGroup pager = (ViewGroup) center.findViewById(R.id.nav_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			out.add(((TextView) pager.getChildAt(i).findViewById(R.id.resume_name)).getText().toString());
		}
		return out;
	}
}
