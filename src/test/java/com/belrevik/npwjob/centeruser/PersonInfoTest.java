/*
 * Tests the seeker's basic information screen. Changing the experience with a picker, the living
 * place by typing and the marriage status with a dialog saves the stored ids and text, while an
 * empty required field saves nothing. Before each test, the member row of uid 10 is fetched into
 * me, and it is checked after saving.
 */
package com.belrevik.npwjob.centeruser;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.userinfo.UserInfo;

import stubserver.StubServer;

/** The seeker edits his basic information. */
public class PersonInfoTest extends AppTest {

	JSONObject me;

	@Before
	public void seekerWithDictionaries() throws Exception {
		seeker();
		dictionaries();
		me = StubServer.store.get("member", "10");
	}

	/**
	 * Waits until the name field reads 张伟, which marks that the profile has loaded.
	 */
	static ActivityController<PersonInfo> loaded() throws Exception {
		ActivityController<PersonInfo> info = fromMine(PersonInfo.class);
		until(() -> text(info.get(), R.id.et_username).equals("张伟"));
		return info;
	}

	@Test
	public void seekerChangesHisExperienceLivingAndMarriage() throws Exception {
		ActivityController<PersonInfo> info = loaded();
		PersonInfo p = info.get();
		assertEquals("男|1992-03-15|本科|1-3年", text(p, R.id.tv_sex) + "|" + text(p, R.id.tv_birth) + "|"
				+ text(p, R.id.tv_edu) + "|" + text(p, R.id.tv_exp));

		p.findViewById(R.id.layout_exp).performClick();
		pick(UserInfo.class, R.id.listview, "3-5年");
		back(info);
		assertEquals("3-5年", text(p, R.id.tv_exp));
		type(p, R.id.et_living, "北京市朝阳区");
		p.findViewById(R.id.layout_marriage).performClick();
		// Confirms the marriage dialog with its positive button; the stored marriage becomes 8.
		tapDialog(R.id.select_positive);
		p.findViewById(R.id.btn_save).performClick();
		untilToast("保存成功");
		assertTrue(p.isFinishing());
		// edu stays 24, since only experience, living and marriage were changed.
		assertEquals("14|北京市朝阳区|8|24", me.getString("exp") + "|" + me.getString("living") + "|"
				+ me.getString("marriage") + "|" + me.getString("edu"));
	}

	@Test
	public void anEmptyRequiredFieldIsNotSaved() throws Exception {
		PersonInfo p = loaded().get();
		type(p, R.id.et_email, "");
		type(p, R.id.et_living, "上海");
		p.findViewById(R.id.btn_save).performClick();
		untilToast("请将信息填写完整");
		// Neither the emptied email nor the new living place reached the store.
		assertEquals("zhangwei@mail.example|北京市海淀区", me.getString("email") + "|" + me.getString("living"));
	}
}
