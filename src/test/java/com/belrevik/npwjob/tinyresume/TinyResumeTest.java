/*
 * Robolectric tests of the tiny-resume screens against the stub server's tiny_resume table, in the
 * same shape as the tiny-recruit tests but with three differences the helpers encode. The zone
 * loads the person dictionary first, the search screen shows the whole list before a keyword is
 * typed, and editing asks for the password before the form opens rather than at submit. Experience
 * is chosen in the UserInfo picker and stored as a dictionary id, not as the text shown. Row "1"
 * is 刘强 with password 123456.
 */
package com.belrevik.npwjob.tinyresume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.tinyrecruit.TinyPosts;
import com.belrevik.npwjob.userinfo.UserInfo;

import stubserver.StubServer;

/** Tiny resumes (home grid 普工专区) — browse, search, read; post, edit, refresh, delete with the password. */
public class TinyResumeTest extends TinyPosts {

	static ActivityController<TinyResume> zone() throws Exception {
		// The dictionary is fetched before the screen starts, so it is in place when the rows and
		// the experience picker are built; each call fetches it again.
		userDictionary();
		return Robolectric.buildActivity(TinyResume.class, intent(TinyResume.class)).setup();
	}

	static ListView list(TinyResume zone) {
		return (ListView) zone.findViewById(R.id.tinylist);
	}

	/** Opens the search from the zone, waits for its first (empty keyword) list, then types keyword. */
	static ListView search(TinyResume zone, String keyword) throws Exception {
		click(zone, R.id.keywords);
		KeyWord search = start(KeyWord.class, next());
		ListView found = (ListView) search.findViewById(R.id.searchlist);
		// The expected count is read from the store at call time, so after a new post it waits for
		// three rows, not two.
		int all = StubServer.store.table("tiny_resume").size();
		until(() -> rows(found, R.id.name_tiny_resume).size() == all);
		((EditText) search.findViewById(R.id.keywords)).setText(keyword);
		return found;
	}

	static TinyResumContent open(ListView list, String name) throws Exception {
		tapRow(list, R.id.name_tiny_resume, name);
		TinyResumContent resume = start(TinyResumContent.class, next());
		// Waiting on the name makes sure the detail has loaded before callers read its other
		// fields.
		until(() -> text(resume, R.id.tr_name).equals(name));
		return resume;
	}

	/** 修改 with the right password: the form, once it shows the resume. */
	static IssueTinyResume edit(TinyResumContent resume, String password) throws Exception {
		click(resume, R.id.tr_modify);
		sure(password);
		// The form is only started after the 密码正确 toast, and the 修改 label shows it has loaded the
		// resume.
		untilToast("密码正确");
		IssueTinyResume form = start(IssueTinyResume.class, next());
		until(() -> text(form, R.id.fabu).equals("修改"));
		return form;
	}

	@Test
	public void guestBrowsesSearchesAndReadsAResume() throws Exception {
		TinyResume zone = zone().get();
		until(() -> rows(list(zone), R.id.name_tiny_resume).equals(Arrays.asList("周敏", "刘强")));
		// Each row also shows the job and the experience as text.
		assertEquals(Arrays.asList("收银员", "叉车司机"), rows(list(zone), R.id.hy_tiny_resume));
		assertEquals(Arrays.asList("1年以下", "3-5年"), rows(list(zone), R.id.exp_tiny_resume));
		TinyResumContent resume = open(list(zone), "刘强");
		assertEquals("叉车司机", text(resume, R.id.tr_job));
		assertEquals("3-5年", text(resume, R.id.tr_exp));
		// The open above is 刘强's first view, so the counter reads 1.
		assertEquals("浏览：1", text(resume, R.id.tr_hits));
		assertEquals("持叉车操作证，五年仓库叉车经验，能吃苦，可倒班。", text(resume, R.id.tr_production));
		assertEquals("登录后查看联系方式", text(resume, R.id.tr_tel));

		search(zone, "厨师");
		untilToast("很抱歉，没有找到满足条件的职位");
		ListView found = search(zone, "收银");
		until(() -> rows(found, R.id.name_tiny_resume).equals(Arrays.asList("周敏")));
		// Logging in before opening 周敏 makes the number show instead of the placeholder.
		loginAs("10", "zhangwei", "123456", 1);
		TinyResumContent other = open(found, "周敏");
		assertEquals("13500004444", text(other, R.id.tr_tel));
		assertEquals("收银员", text(other, R.id.tr_job));
	}

	@Test
	public void postIsListedFoundAndEditedAfterThePassword() throws Exception {
		ActivityController<TinyResume> screen = zone();
		TinyResume zone = screen.get();
		until(() -> rows(list(zone), R.id.name_tiny_resume).size() == 2);
		click(zone, R.id.issue_tiny);
		screen.pause().stop();
		// The form's controller is kept so it can be stopped while UserInfo runs and resumed
		// afterwards, which is when the picked experience shows.
		ActivityController<IssueTinyResume> form = Robolectric.buildActivity(IssueTinyResume.class, next()).setup();
		IssueTinyResume issue = form.get();
		((EditText) issue.findViewById(R.id.name)).setText("王芳");
		click(issue, R.id.woman);
		// The experience row opens the UserInfo picker instead of a text field.
		click(issue, R.id.exp_layout);
		form.pause().stop();
		UserInfo picker = start(UserInfo.class, next());
		ListView choices = (ListView) picker.findViewById(R.id.listview);
		until(() -> rows(choices, R.id.listview_item).contains("1年以下"));
		tapRow(choices, R.id.listview_item, "1年以下");
		form.restart().start().resume();
		assertEquals("1年以下", text(issue, R.id.showexp));
		((EditText) issue.findViewById(R.id.job)).setText("保洁员");
		((EditText) issue.findViewById(R.id.mobile)).setText("13600006666");
		((EditText) issue.findViewById(R.id.production)).setText("做过两年写字楼保洁，认真细致。");
		click(issue, R.id.fabu);
		sure("654321");
		untilToast("恭喜您，发布成功");
		assertTrue(issue.isFinishing());
		JSONObject row = StubServer.store.first("tiny_resume", "name", "王芳");
		// Woman and 1年以下 are stored as the ids "153" and "12", not as their text.
		assertEquals("153", row.getString("sex"));
		assertEquals("12", row.getString("exp"));
		assertEquals("654321", row.getString("password"));

		screen.restart().start().resume();
		// New posts come first, so 王芳 is listed before the two seeded resumes.
		until(() -> rows(list(zone), R.id.name_tiny_resume).equals(Arrays.asList("王芳", "周敏", "刘强")));
		ListView found = search(zone, "保洁");
		until(() -> rows(found, R.id.name_tiny_resume).equals(Arrays.asList("王芳")));
		TinyResumContent resume = open(found, "王芳");
		click(resume, R.id.tr_modify);
		sure("000000");
		// With the wrong password no form opens, and the same detail is used for the right
		// password next.
		untilToast("密码不正确");
		IssueTinyResume edit = edit(resume, "654321");
		assertEquals("王芳", text(edit, R.id.name));
		assertEquals("1年以下", text(edit, R.id.showexp));
		((EditText) edit.findViewById(R.id.job)).setText("家政保洁员");
		// In edit mode fabu saves at once, since the password was checked before the form opened.
		click(edit, R.id.fabu);
		untilToast("修改成功");
		assertEquals("家政保洁员", row.getString("job"));
		// The edit keeps the sex stored at posting.
		assertEquals("153", row.getString("sex"));
		assertTrue(edit.isFinishing() && resume.isFinishing());

		// another resume's edit keeps its own experience (3-5年), not the last pick; a new post starts from none
		TinyResumContent other = open(list(zone), "刘强");
		IssueTinyResume editOther = edit(other, "123456");
		click(editOther, R.id.fabu);
		untilToast("修改成功");
		// Row "1" is 刘强, and its experience id must still be "14" after this save.
		assertEquals("14", StubServer.store.get("tiny_resume", "1").getString("exp"));
		click(zone, R.id.issue_tiny);
		IssueTinyResume fresh = start(IssueTinyResume.class, next());
		assertEquals("", text(fresh, R.id.showexp));
		((EditText) fresh.findViewById(R.id.name)).setText("李梅");
		click(fresh, R.id.woman);
		((EditText) fresh.findViewById(R.id.job)).setText("服务员");
		((EditText) fresh.findViewById(R.id.mobile)).setText("13600007777");
		click(fresh, R.id.fabu);
		sure("111111");
		untilToast("恭喜您，发布成功");
		assertEquals("", StubServer.store.first("tiny_resume", "name", "李梅").getString("exp"));
	}

	@Test
	public void refreshAndDeleteTakeThePassword() throws Exception {
		JSONObject row = StubServer.store.get("tiny_resume", "1");
		TinyResume zone = zone().get();
		until(() -> rows(list(zone), R.id.name_tiny_resume).size() == 2);
		TinyResumContent resume = open(list(zone), "刘强");
		click(resume, R.id.tr_update);
		sure("");
		untilToast("密码不能为空");
		click(resume, R.id.tr_update);
		sure("000000");
		untilToast("密码不正确");
		// Here the refresh stamp is the field time, not lastupdate as for tiny recruits.
		assertEquals("1796522400", row.getString("time"));
		click(resume, R.id.tr_update);
		sure("123456");
		untilToast("刷新成功");
		assertNotEquals("1796522400", row.getString("time"));
		// zone() builds a new zone, so the list is read fresh after the refresh, and 刘强 now comes
		// first.
		TinyResume again = zone().get();
		until(() -> rows(list(again), R.id.name_tiny_resume).equals(Arrays.asList("刘强", "周敏")));

		click(resume, R.id.tr_del);
		sure("000000");
		// As for recruits, deleting has its own wrong-password text.
		untilToast("密码不正确，请重试");
		assertNotNull(StubServer.store.get("tiny_resume", "1"));
		click(resume, R.id.tr_del);
		sure("123456");
		untilToast("删除成功");
		assertNull(StubServer.store.get("tiny_resume", "1"));
		assertTrue(resume.isFinishing());
	}
}
