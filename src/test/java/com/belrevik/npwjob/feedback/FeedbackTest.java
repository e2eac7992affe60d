/*
 * Tests the seeker's feedback screen under Robolectric against the stub server. A message is
 * written in a dialog that the screen's feedback button opens. The tests check the trimmed text in
 * the store, the list row with its unread status, and the detail screen. Blank input is refused,
 * and rows of other users stay out of the list.
 */
package com.belrevik.npwjob.feedback;

import static com.belrevik.npwjob.jobfair.InfoScreens.intent;
import static com.belrevik.npwjob.jobfair.InfoScreens.open;
import static com.belrevik.npwjob.jobfair.InfoScreens.shown;
import static com.belrevik.npwjob.jobfair.InfoScreens.started;
import static com.belrevik.npwjob.jobfair.InfoScreens.tap;
import static com.belrevik.npwjob.jobfair.InfoScreens.text;
import static com.belrevik.npwjob.jobfair.InfoScreens.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;

import stubserver.StubServer;

/** Mine 帮助反馈 → Feedback: send a message, see it listed, open it. */
public class FeedbackTest extends AppTest {

	/**
	 * The dialog is returned so that a caller can check whether it stayed open after submitting.
	 */
	static Dialog write(Feedback screen, String content) {
		screen.findViewById(R.id.feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.feed_back_Content)).setText(content);
		dialog.findViewById(R.id.submit).performClick();
		return dialog;
	}

	@Test
	public void seekerSendsFeedbackAndReadsItBack() throws Exception {
		// Role 1 is the seeker account used throughout these tests.
		loginAs("10", "zhangwei", "123456", 1);
		Feedback screen = open(Feedback.class, intent(Feedback.class));
		ListView list = (ListView) screen.findViewById(R.id.feedBackList);
		// The list has no adapter until its first load answers, so the writes wait for it.
		until(() -> list.getAdapter() != null);
		// The surrounding spaces check that the sent content is trimmed.
		write(screen, "  希望增加夜班岗位的筛选  ");
		untilToast("发布成功");
		List<JSONObject> stored = StubServer.store.where("feedback", "uid", "10");
		assertEquals(1, stored.size());
		assertEquals("希望增加夜班岗位的筛选", stored.get(0).getString("content"));
		until(() -> shown(list, R.id.comname).equals(Arrays.asList("希望增加夜班岗位的筛选")));
		// The status column of a fresh message reads "未读".
		assertEquals(Arrays.asList("未读"), shown(list, R.id.comaddress));
		tap(list, R.id.comname, "希望增加夜班岗位的筛选");

		// Tapping the row only recorded an Intent; the detail screen is built from it.
		FeedBackContent content = open(FeedBackContent.class, started(FeedBackContent.class));
		assertEquals("希望增加夜班岗位的筛选", text(content, R.id.liuyan_content));
	}

	@Test
	public void emptyFeedbackIsRefusedAndOthersMessagesAreNotListed() throws Exception {
		// A message from user "1"; seeker "10" must not see it in the list.
		StubServer.store.insert("feedback", new JSONObject().put("uid", "1").put("username", "yunfan")
				.put("content", "企业留言").put("status", "1"));
		loginAs("10", "zhangwei", "123456", 1);
		Feedback screen = open(Feedback.class, intent(Feedback.class));
		ListView list = (ListView) screen.findViewById(R.id.feedBackList);
		until(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		Dialog dialog = write(screen, "   ");
		untilToast("亲，您想和我们说什么呢");
		// A refused message leaves the dialog open, and the store gets no row for the seeker.
		assertTrue(dialog.isShowing());
		assertTrue(StubServer.store.where("feedback", "uid", "10").isEmpty());
	}
}
