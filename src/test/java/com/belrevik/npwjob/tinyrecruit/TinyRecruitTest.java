/*
 * Robolectric tests that drive the tiny-recruit screens against the stub server's once_job table:
 * the board's list, the KeyWord search, the TinyRecruitContent detail and the IssueTinyRecruit
 * form for posting and editing. Each step that loads data or shows a toast is awaited with until,
 * and then both the screens and the rows in StubServer.store are checked. Posting, editing,
 * refreshing and deleting all pass the post's own password through the dialog that sure fills in.
 * The seeded data holds two posts, and row "1" is 周末商场促销员 with password 123456.
 */
package com.belrevik.npwjob.tinyrecruit;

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
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** Tiny recruits (home grid 找兼职) — browse, search, read; post, edit, refresh, delete with the password. */
public class TinyRecruitTest extends TinyPosts {

	/**
	 * The controller is returned, not just the activity, so a test can pause and stop the board
	 * while a child screen runs and restart it afterwards.
	 */
	static ActivityController<TinyRecruit> board() {
		return Robolectric.buildActivity(TinyRecruit.class, intent(TinyRecruit.class)).setup();
	}

	static ListView list(TinyRecruit board) {
		return (ListView) board.findViewById(R.id.tinylist);
	}

	/**
	 * The board's keyword view starts KeyWord, and the search follows from the typed text alone,
	 * so callers wait for its list or toast after this returns.
	 */
	static KeyWord search(TinyRecruit board, String keyword) {
		click(board, R.id.keywords);
		KeyWord search = start(KeyWord.class, next());
		((EditText) search.findViewById(R.id.keywords)).setText(keyword);
		return search;
	}

	@Test
	public void guestBrowsesSearchesAndReadsAPost() throws Exception {
		TinyRecruit board = board().get();
		// The seeded order puts 餐厅午市兼职服务员 first; the refresh test expects this order to flip.
		until(() -> rows(list(board), R.id.trc_name).equals(Arrays.asList("餐厅午市兼职服务员", "周末商场促销员")));
		tapRow(list(board), R.id.trc_name, "周末商场促销员");
		TinyRecruitContent post = start(TinyRecruitContent.class, next());
		until(() -> text(post, R.id.trc_name).equals("周末商场促销员"));
		assertEquals("锦程贸易中关村门店", text(post, R.id.trc_comname));
		assertEquals("王女士", text(post, R.id.trc_man));
		// This detail load is the post's first view, so the counter reads 1.
		assertEquals("被浏览：1次", text(post, R.id.trc_hits));
		assertEquals("登录后查看联系方式", text(post, R.id.trc_tel));
		// A guest sees a placeholder instead of the number, and tapping it opens Login.
		click(post, R.id.trc_tel);
		assertEquals(Login.class.getName(), next().getComponent().getClassName());

		search(board, "家教");
		untilToast("很抱歉，没有找到满足条件的职位");
		KeyWord search = search(board, "餐厅");
		ListView found = (ListView) search.findViewById(R.id.searchlist);
		until(() -> rows(found, R.id.trc_name).equals(Arrays.asList("餐厅午市兼职服务员")));
		// Logging in before the tap means the detail loaded next shows the real phone number.
		loginAs("10", "zhangwei", "123456", 1);
		tapRow(found, R.id.trc_name, "餐厅午市兼职服务员");
		TinyRecruitContent other = start(TinyRecruitContent.class, next());
		until(() -> text(other, R.id.trc_tel).equals("13700002222"));
		assertEquals("每天十一点至十四点，时薪二十元，包工作餐，有餐饮经验优先。", text(other, R.id.trc_require));
	}

	@Test
	public void emptyBoardClosesWithItsMessage() throws Exception {
		// With no posts the board toasts its message and finishes. The search reached from it then
		// gives its own empty-list toast, which differs from the no-match one.
		StubServer.store.table("once_job").clear();
		TinyRecruit board = board().get();
		untilToast("没有兼职信息");
		assertTrue(board.isFinishing());
		search(board, "餐厅");
		untilToast("没有微招聘列表");
	}

	@Test
	public void postIsListedFoundAndEditedWithItsPassword() throws Exception {
		ActivityController<TinyRecruit> screen = board();
		TinyRecruit board = screen.get();
		until(() -> rows(list(board), R.id.trc_name).size() == 2);
		click(board, R.id.issue_tiny);
		// Stopping the board here lets the restart further down run its start and resume again,
		// which reloads the list with the new post.
		screen.pause().stop();
		IssueTinyRecruit issue = start(IssueTinyRecruit.class, next());
		((EditText) issue.findViewById(R.id.jobname)).setText("超市理货员");
		((EditText) issue.findViewById(R.id.companyname)).setText("云帆便利店");
		((EditText) issue.findViewById(R.id.linkman)).setText("赵先生");
		((EditText) issue.findViewById(R.id.phone)).setText("13600005555");
		((EditText) issue.findViewById(R.id.require)).setText("夜班理货，时薪二十五元。");
		click(issue, R.id.edate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 5 becomes the sixth month in the field.
		date.updateDate(2030, 5, 30);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> text(issue, R.id.edate).equals("2030-06-30"));
		click(issue, R.id.issue);
		sure("654321");
		untilToast("添加成功");
		assertTrue(issue.isFinishing());
		// The store row is the live object, so the later asserts on its title see the edits
		// without fetching it again.
		JSONObject row = StubServer.store.first("once_job", "title", "超市理货员");
		assertEquals("654321", row.getString("password"));
		assertEquals("云帆便利店", row.getString("companyname"));

		screen.restart().start().resume();
		until(() -> rows(list(board), R.id.trc_name).contains("超市理货员"));
		ListView found = (ListView) search(board, "理货").findViewById(R.id.searchlist);
		until(() -> rows(found, R.id.trc_name).equals(Arrays.asList("超市理货员")));
		tapRow(found, R.id.trc_name, "超市理货员");
		TinyRecruitContent post = start(TinyRecruitContent.class, next());
		until(() -> text(post, R.id.trc_name).equals("超市理货员"));
		// Opening the edit asks no password here: the form loads the post and relabels its button
		// 修改, and the password is only asked at submit.
		click(post, R.id.trc_modify);
		IssueTinyRecruit edit = start(IssueTinyRecruit.class, next());
		until(() -> text(edit, R.id.issue).equals("修改"));
		assertEquals("2030-06-30", text(edit, R.id.edate));
		assertEquals("夜班理货，时薪二十五元。", text(edit, R.id.require));
		((EditText) edit.findViewById(R.id.jobname)).setText("超市夜班理货员");
		click(edit, R.id.issue);
		sure("000000");
		// A wrong password leaves the stored title as it was and keeps the form open for another
		// try.
		untilToast("修改出错，请稍后再试");
		assertEquals("超市理货员", row.getString("title"));
		click(edit, R.id.issue);
		sure("654321");
		untilToast("修改成功");
		assertEquals("超市夜班理货员", row.getString("title"));
		assertTrue(edit.isFinishing() && post.isFinishing());
	}

	@Test
	public void refreshAndDeleteTakeThePostsPassword() throws Exception {
		JSONObject row = StubServer.store.get("once_job", "1");
		// The detail is opened straight from an intent carrying id "1", without going through the
		// board.
		TinyRecruitContent post = start(TinyRecruitContent.class, intent(TinyRecruitContent.class).putExtra("id", "1"));
		until(() -> text(post, R.id.trc_name).equals("周末商场促销员"));
		click(post, R.id.trc_update);
		sure("");
		untilToast("密码不能为空");
		click(post, R.id.trc_update);
		sure("000000");
		untilToast("密码不正确");
		// A wrong password must leave lastupdate untouched.
		assertEquals("1796430600", row.getString("lastupdate"));
		click(post, R.id.trc_update);
		sure("123456");
		untilToast("刷新成功");
		assertNotEquals("1796430600", row.getString("lastupdate"));
		TinyRecruit board = board().get();
		// After the refresh, the refreshed post comes first, the reverse of the seeded order.
		until(() -> rows(list(board), R.id.trc_name).equals(Arrays.asList("周末商场促销员", "餐厅午市兼职服务员")));

		click(post, R.id.trc_del);
		sure("000000");
		// Deleting shows a different wrong-password text from refreshing.
		untilToast("密码不正确，请重试");
		assertNotNull(StubServer.store.get("once_job", "1"));
		click(post, R.id.trc_del);
		sure("123456");
		untilToast("删除成功");
		assertNull(StubServer.store.get("once_job", "1"));
		assertTrue(post.isFinishing());
	}
}
