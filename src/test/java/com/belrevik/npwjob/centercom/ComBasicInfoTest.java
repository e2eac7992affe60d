/*
 * Robolectric tests of the company profile screen against StubServer, run after the dictionaries
 * load and a usertype 2 account logs in. They check that the stored profile is shown, that picker
 * choices come back into their fields and that saving writes them to the member record. They also
 * check that text containing slashes, spaces or question marks is stored unchanged, that an empty
 * required field blocks the save, and that a personal account gets a no-such-user toast.
 */
package com.belrevik.npwjob.centercom;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.npwjob.cityinfo.City;
import com.belrevik.npwjob.cityinfo.Province;
import com.belrevik.npwjob.cityinfo.Town;
import com.belrevik.npwjob.comscale.comscale;
import com.belrevik.npwjob.industry.Industry;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.talents.CompanyCentre;

import stubserver.StubServer;

/** The company edits its profile (path-style app_type/704 and 705) with the pickers. */
public class ComBasicInfoTest extends CompanyCentre {

	/**
	 * Waits until the company name field is filled, which shows the profile reply has been
	 * applied; asserting earlier would read empty fields.
	 */
	ActivityController<ComBasicInfo> open() throws Exception {
		ActivityController<ComBasicInfo> c = start(ComBasicInfo.class, intent(ComBasicInfo.class));
		until(() -> text(c.get(), R.id.et_comname).length() > 0);
		return c;
	}

	@Test
	public void theProfileIsShownAndSavedWithThePickedIndustryScaleAndRegion() throws Exception {
		dictionaries();
		loginAs("1", "yunfan", "123456", 2);
		ActivityController<ComBasicInfo> c = open();
		ComBasicInfo screen = c.get();
		assertEquals("北京云帆科技有限公司", text(screen, R.id.et_comname));
		assertEquals("计算机/互联网", text(screen, R.id.tv_hy));
		assertEquals("50-200人", text(screen, R.id.tv_mun));
		assertEquals("北京北京市", text(screen, R.id.tv_city));
		assertEquals("010-62345678", text(screen, R.id.et_linkstyle));

		screen.findViewById(R.id.layout_hy).performClick();
		tap((ListView) open(Industry.class).findViewById(R.id.listview), R.id.listview_item, "教育/培训");
		// Returns to the profile screen so that the picked value is read back into its field
		// before the next picker opens.
		back(c);
		screen.findViewById(R.id.layout_mun).performClick();
		tap((ListView) open(comscale.class).findViewById(R.id.listview), R.id.listview_item, "200-500人");
		back(c);
		screen.findViewById(R.id.layout_city).performClick();
		tap((ListView) open(Province.class).findViewById(R.id.citylistview), R.id.listview_item, "广东");
		tap((ListView) open(City.class).findViewById(R.id.citylistview), R.id.listview_item, "广州");
		// All three levels are picked, yet the field shows only province plus city, as the
		// assertion below expects.
		tap((ListView) open(Town.class).findViewById(R.id.citylistview), R.id.listview_item, "天河区");
		back(c);
		assertEquals("教育/培训", text(screen, R.id.tv_hy));
		assertEquals("200-500人", text(screen, R.id.tv_mun));
		assertEquals("广东广州", text(screen, R.id.tv_city));
		((EditText) screen.findViewById(R.id.et_address)).setText("广州市天河路1号");
		((EditText) screen.findViewById(R.id.et_content)).setText("在线教育/培训");

		screen.findViewById(R.id.btn_save).performClick();
		untilToast("保存成功");
		// Read straight from the StubServer store, so this checks what the server received rather
		// than what the screen displays.
		JSONObject com = StubServer.store.get("member", "1");
		// Picks are saved as ids (industry 5, scale 14, province 20, city 21), while linkman keeps
		// its seeded value because it was not edited.
		assertEquals("5", com.getString("hy"));
		assertEquals("14", com.getString("mun"));
		assertEquals("20", com.getString("provinceid"));
		assertEquals("21", com.getString("cityid"));
		assertEquals("广州市天河路1号", com.getString("address"));
		assertEquals("在线教育/培训", com.getString("content"));
		assertEquals("李静", com.getString("linkman"));
	}

	@Test
	public void aNameAddressPhoneAndMailWithSlashSpaceOrQuestionMarkAreSavedAsTyped() throws Exception {
		dictionaries();
		loginAs("1", "yunfan", "123456", 2);
		ComBasicInfo screen = open().get();
		((EditText) screen.findViewById(R.id.et_comname)).setText("云帆科技/北京分公司");
		((EditText) screen.findViewById(R.id.et_address)).setText("中关村大街1号 A座?3层");
		((EditText) screen.findViewById(R.id.et_linkstyle)).setText("010-62345678/9");
		((EditText) screen.findViewById(R.id.et_email)).setText("hr/sales@yunfan.example");
		// Each value contains a slash, space or question mark, all of which carry meaning in a
		// URL; the store must hold them exactly as typed.
		screen.findViewById(R.id.btn_save).performClick();
		untilToast("保存成功");
		JSONObject com = StubServer.store.get("member", "1");
		assertEquals("云帆科技/北京分公司", com.getString("name"));
		assertEquals("中关村大街1号 A座?3层", com.getString("address"));
		assertEquals("010-62345678/9", com.getString("linkphone"));
		assertEquals("hr/sales@yunfan.example", com.getString("linkmail"));
	}

	@Test
	public void anEmptyRequiredFieldIsRefusedAndAPersonHasNoProfile() throws Exception {
		dictionaries();
		loginAs("1", "yunfan", "123456", 2);
		ComBasicInfo screen = open().get();
		((EditText) screen.findViewById(R.id.et_linkman)).setText("");
		screen.findViewById(R.id.btn_save).performClick();
		untilToast("请将信息填写完整");
		// A refused save must not reach the server, so the stored linkman is unchanged.
		assertEquals("李静", StubServer.store.get("member", "1").getString("linkman"));

		// A usertype 1 account has no company profile, so opening the screen must end in the
		// no-such-user toast.
		loginAs("10", "zhangwei", "123456", 1);
		start(ComBasicInfo.class, intent(ComBasicInfo.class));
		untilToast("没有此用户");
	}
}
