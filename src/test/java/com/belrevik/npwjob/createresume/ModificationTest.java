/*
 * Drives the resume editing screens under Robolectric against the stub server, for a logged-in
 * seeker who owns one resume. Each section is opened from the Modification menu. Every later
 * screen is built from the Intent the previous click recorded, so a click must come before the
 * matching build. The add helper walks one item from list to form to save and back to the list.
 * The tests then check the preview, editing and deleting items, and that each list holds only the
 * opened resume's rows.
 */
package com.belrevik.npwjob.createresume;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.resume.PreviewResume;
import com.belrevik.npwjob.userinfo.UserInfo;

import stubserver.StubServer;

/** The seeker fills the sections of a resume (work, education, training, skills, projects, other). */
public class ModificationTest extends AppTest {

	/**
	 * Created again before each test; its "id" and "name" are what the menu and preview are
	 * started with.
	 */
	JSONObject resume;

	/**
	 * Runs before every test, so each test starts as seeker "10" with a fresh resume.
	 */
	@Before
	public void seekerWithAResume() throws Exception {
		seeker();
		// Loaded before the resume, since the education form's degree picker and the preview read
		// these lists.
		dictionaries();
		// The returned row carries the "id" the store gave it, which every later screen is keyed
		// by.
		resume = resume("10", "Java开发", "1");
	}

	/** Modification as ResumeFragment's 修改简历 starts it for a resume. */
	static Modification modification(JSONObject resume) throws Exception {
		// setup() takes the screen through create, start and resume, so its first load has already
		// been sent when this returns.
		return Robolectric.buildActivity(Modification.class,
				new Intent(RuntimeEnvironment.getApplication(), Modification.class)
						.putExtra("title", resume.getString("name")).putExtra("id", resume.getString("id")))
				.setup().get();
	}

	/** Picks a date in the DatePickerDialog the field opens. */
	static void date(Activity form, int field, int year, int month, int day) {
		// The click must open a dialog; if the latest dialog is not a DatePickerDialog, the cast
		// below throws.
		form.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 0 is January and month 6 is July.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the callbacks the positive button posted, so the field shows the date before the
		// next step.
		ShadowLooper.idleMainLooper();
	}

	/** Saves the form and waits for its answer. */
	static void save(Activity form, String toast) throws Exception {
		// Clears earlier toasts so that the wait below looks only at the answer to this save.
		ShadowToast.reset();
		form.findViewById(R.id.save).performClick();
		untilToast(toast);
	}

	/**
	 * The section's own fields, typed after the shared name field; it may throw so that it can
	 * call helpers that wait.
	 */
	interface Fill {
		void in(Activity form) throws Exception;
	}

	/** Opens a section from the menu, adds an item through its form and waits until the list shows it. */
	static <L extends Activity, F extends Activity> void add(Modification menu, int section, Class<L> list,
			Class<F> form, String name, Fill fill) throws Exception {
		menu.findViewById(section).performClick();
		// The menu click only records an Intent, so the list screen is built from it here; the
		// controller is kept so the screen can be brought back to the front later.
		ActivityController<L> items = Robolectric.buildActivity(list, started(list)).setup();
		items.get().findViewById(R.id.add).performClick();
		// Built from the Intent that the add click recorded.
		F f = open(form);
		type(f, R.id.et_name, name);
		fill.in(f);
		save(f, "保存成功");
		// The form has answered, and the list returns to the front; the wait then polls until its
		// rows include the new name.
		back(items);
		until(() -> rows((ListView) items.get().findViewById(R.id.optionList), R.id.name).contains(name));
	}

	/**
	 * Gives start 2015-01-05 and end 2017-07-01, because the months are zero-based.
	 */
	static void dates(Activity form) {
		date(form, R.id.layout_sdate, 2015, 0, 5);
		date(form, R.id.layout_edate, 2017, 6, 1);
	}

	@Test
	public void seekerFillsEverySectionAndThePreviewShowsThem() throws Exception {
		Modification menu = modification(resume);
		assertEquals("Java开发", text(menu, R.id.tv_title));
		add(menu, R.id.work, WorkExpList.class, WorkExp.class, "云帆科技", f -> {
			dates(f);
			type(f, R.id.et_title, "Android开发");
			type(f, R.id.et_content, "开发招聘App");
		});
		add(menu, R.id.edu, EduExpList.class, EduExp.class, "北京大学", f -> {
			dates(f);
			type(f, R.id.et_specialty, "计算机");
			// The degree comes from a picker screen: this click starts it and pick() chooses "本科"
			// there.
			f.findViewById(R.id.layout_education).performClick();
			pick(UserInfo.class, R.id.listview, "本科");
		});
		add(menu, R.id.training, TrainExpList.class, TrainExp.class, "达内培训", f -> {
			dates(f);
			type(f, R.id.et_title, "Java");
			type(f, R.id.et_content, "Java EE 课程");
		});
		// The "5" typed here shows in the preview as "5年".
		add(menu, R.id.skill, SkillList.class, Skill.class, "Java", f -> type(f, R.id.et_longtime, "5"));
		add(menu, R.id.project, ProjectExpList.class, ProjectExp.class, "招聘App", f -> {
			dates(f);
			type(f, R.id.et_title, "组长");
			type(f, R.id.et_content, "客户端开发");
		});
		add(menu, R.id.other, OtherExpList.class, OtherExp.class, "爱好", f -> type(f, R.id.et_content, "跑步"));

		PreviewResume preview = Robolectric.buildActivity(PreviewResume.class,
				new Intent(RuntimeEnvironment.getApplication(), PreviewResume.class).putExtra("title", "Java开发")
						.putExtra("id", resume.getString("id"))).setup().get();
		// Waits only for the adapter of the other-items list, which is filled last; the remaining
		// lists are read straight after.
		until(() -> ((ListView) preview.findViewById(R.id.otherlist)).getAdapter() != null);
		assertEquals("[云帆科技]", shown(preview, R.id.worklist, R.id.work_com_name));
		// Start and end are shown as yyyy-MM-dd joined by " 至 ".
		assertEquals("[2015-01-01 至 2017-07-01]", shown(preview, R.id.worklist, R.id.work_date));
		assertEquals("[北京大学]", shown(preview, R.id.edulist, R.id.edu_school));
		assertEquals("[本科]", shown(preview, R.id.edulist, R.id.edu_degree));
		assertEquals("[达内培训]", shown(preview, R.id.trainlist, R.id.train_name));
		assertEquals("[5年]", shown(preview, R.id.skillList, R.id.skill_long_time));
		assertEquals("[招聘App]", shown(preview, R.id.projectlist, R.id.project_name));
		assertEquals("[跑步]", shown(preview, R.id.otherlist, R.id.content));
	}

	@Test
	public void listsShowTheOpenedResumeAndItsItemsAreEditedAndDeleted() throws Exception {
		// A second resume of the same seeker, so the later lists can prove they filter by the
		// resume that was opened.
		JSONObject other = resume("10", "销售代表", "0");
		String a = resume.getString("id"), b = other.getString("id");
		// Unlike date(), LocalDate months start at 1; day(2015, 1, 5) is local midnight on 5
		// January 2015, in epoch seconds.
		String from = day(2015, 1, 5), to = day(2017, 7, 1);
		// Stored directly with both dates. The check after the edit reads this same object, so it
		// expects the store to update it in place.
		JSONObject work = StubServer.store.insert("resume_work", new JSONObject().put("eid", a).put("uid", "10")
				.put("name", "云帆科技").put("title", "Android开发").put("content", "").put("sdate", from)
				.put("edate", to));
		// Each row is {section, owning resume id, name}; both resumes get one education and one
		// skill item.
		for (String[] row : new String[][] { { "edu", a, "北京大学" }, { "edu", b, "复旦大学" }, { "skill", a, "Java" },
				{ "skill", b, "英语" } }) {
			StubServer.store.insert("resume_" + row[0], new JSONObject().put("eid", row[1]).put("uid", "10")
					.put("name", row[2]).put("sdate", from).put("edate", to).put("longtime", "3"));
		}
		modification(resume).findViewById(R.id.work).performClick();
		ActivityController<WorkExpList> works = Robolectric.buildActivity(WorkExpList.class,
				started(WorkExpList.class)).setup();
		ListView list = (ListView) works.get().findViewById(R.id.optionList);
		// Tapping a row opens a choice dialog: the positive button edits the item, and the
		// negative button deletes it.
		tapRow(list, R.id.name, "云帆科技");
		tapDialog(R.id.select_positive);
		WorkExp edit = open(WorkExp.class);
		assertEquals("云帆科技", text(edit, R.id.et_name));
		type(edit, R.id.et_title, "高级Android开发");
		save(edit, "保存成功");
		// Only the title was changed; the dates must come back from the save as they were stored.
		assertEquals("高级Android开发|" + from + "|" + to, work.getString("title") + "|" + work.getString("sdate")
				+ "|" + work.getString("edate"));

		works.get().findViewById(R.id.add).performClick();
		WorkExp undated = open(WorkExp.class);
		type(undated, R.id.et_name, "锦程贸易");
		// A new item with a name but no dates is refused, and the store still holds a single work
		// row.
		save(undated, "保存失败，请重试");
		assertEquals(1, StubServer.store.where("resume_work", "eid", a).size());

		back(works);
		tapRow(list, R.id.name, "云帆科技");
		tapDialog(R.id.select_negative);
		// Passes only once the server row is gone and the list has redrawn with no rows.
		until(() -> StubServer.store.where("resume_work", "eid", a).isEmpty()
				&& rows(list, R.id.name).isEmpty());

		// Opened for the second resume, so its lists must show only the rows whose eid is b.
		Modification menu = modification(other);
		menu.findViewById(R.id.edu).performClick();
		EduExpList edu = open(EduExpList.class);
		until(() -> rows((ListView) edu.findViewById(R.id.optionList), R.id.name).size() == 1);
		assertEquals("[复旦大学]", rows((ListView) edu.findViewById(R.id.optionList), R.id.name).toString());
		menu.findViewById(R.id.skill).performClick();
		SkillList skills = open(SkillList.class);
		until(() -> rows((ListView) skills.findViewById(R.id.optionList), R.id.name).size() == 1);
		assertEquals("[英语]", rows((ListView) skills.findViewById(R.id.optionList), R.id.name).toString());
	}

	@Test
	public void deletingTheLastOtherItemLeavesNoRow() throws Exception {
		// The only item in this section for the resume.
		StubServer.store.insert("resume_other", new JSONObject().put("eid", resume.getString("id")).put("uid", "10")
				.put("name", "爱好").put("content", "跑步"));
		modification(resume).findViewById(R.id.other).performClick();
		ListView list = (ListView) open(OtherExpList.class).findViewById(R.id.optionList);
		tapRow(list, R.id.name, "爱好");
		tapDialog(R.id.select_negative);
		// With no items left, the reload of the list answers with this toast instead of rows.
		untilToast("没有查到该简历");
		assertEquals(0, list.getCount());
	}

	static String day(int year, int month, int day) {
		// Returned as a string because the store's date fields hold epoch seconds as text.
		return String.valueOf(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
	}

	static String shown(Activity a, int list, int text) {
		// List.toString gives "[a, b]", which is the form the preview assertions compare against.
		return rows((ListView) a.findViewById(list), text).toString();
	}
}
