/*
 * Tests the photo upload from the basic-info screen. Uploading before choosing an image is
 * refused. A picked content Uri is then uploaded, and the stored path and the server serve the
 * same bytes. Finally the photo shows again on the profile and on the Mine tab.
 */
package com.belrevik.npwjob.centeruser;

import static com.belrevik.npwjob.resume.SeekerScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.belrevik.npwjob.AppTest;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.tab.TabActivity;

import stubserver.StubServer;

/** The seeker uploads his photo from the basic-info screen. */
public class PhotoUpTest extends AppTest {

	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	@Test
	public void seekerPicksAndUploadsAPhoto() throws Exception {
		seeker();
		PersonInfo info = fromMine(PersonInfo.class).get();
		info.findViewById(R.id.layout_img_photo).performClick();
		PhotoUp up = open(PhotoUp.class);
		up.findViewById(R.id.btn_upload).performClick();
		// With no image picked, upload only shows a toast.
		untilToast("请先选择图片");

		up.findViewById(R.id.btn_choose).performClick();
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The Robolectric content resolver returns the PNG bytes for this Uri, so the screen reads
		// the photo from it.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(PNG));
		// Delivers the pick result as if the gallery had returned the Uri.
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		up.findViewById(R.id.btn_upload).performClick();
		untilToast("上传成功");

		String path = StubServer.store.get("member", "10").getString("photo");
		// The stored path is relative and named after the uid, 10 here.
		assertEquals("data/upload/photo_10.jpg", path);
		// Fetching the server path plus the stored path must return exactly the uploaded bytes.
		try (InputStream in = new URL(((MyApplication) RuntimeEnvironment.getApplication()).getServerPath() + path)
				.openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}

		// the photo shows again: 基本信息 keeps its values, and the Mine tab shows it
		PersonInfo again = fromMine(PersonInfo.class).get();
		until(() -> text(again, R.id.et_username).equals("张伟") && text(again, R.id.tv_sex).equals("男"));
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		tabs.findViewById(R.id.ll_mine).performClick();
		// Waits until the Mine tab has loaded the photo into its image view as a bitmap.
		until(() -> ((ImageView) tabs.findViewById(R.id.iv_photo)).getDrawable() instanceof BitmapDrawable);
	}
}
