/*
 * Lets the user pick an image, shows a preview, and uploads the file as Base64 text in a form post
 * together with the stored login values. Tapping btn_choose opens a picker. onActivityResult then
 * reads the whole file into photoBytes and shows a quarter-scale preview. Tapping btn_upload needs
 * photoBytes, shows the progress dialog, and runs upRunnable on a new thread. The thread stores
 * the server's error code in a field and posts SUCCESS or FAIL to handler, which runs on the main
 * thread, shows a toast and closes the dialog.
 */
package com.belrevik.npwjob.centeruser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DES2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传个人照片
 */
public class PhotoUp extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used as the Context for toasts, the dialog and the click listeners.
	 */
	private static PhotoUp instance;
	/**
	 * PICK_PHOTO and SUCCESS both equal 1, but they belong to separate spaces: activity request
	 * codes and handler message codes.
	 */
	protected static final int PICK_PHOTO = 1;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	MyApplication app;
	private ImageView img_back, iv_photo;
	private TextView tv_title;
	private Button btn_choose, btn_upload;
	private CustomProgressDialog pro;
	/**
	 * Full bytes of the last successfully read file; while this is null the upload button only
	 * shows a toast.
	 */
	private byte[] photoBytes;
	/**
	 * Written by the upload thread before it posts SUCCESS; the handler reads it only when
	 * handling that message.
	 */
	private int error;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// 1 is the only value treated as success. Any other value, including 0 when the
				// reply lacks "error" (optInt's default), shows the retry toast and keeps the
				// screen open.
				switch (error) {
				case 1:
					Toast.makeText(instance, "上传成功", Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
					break;
				default:
					Toast.makeText(instance, "上传失败，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				}
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
				break;
			}
			// Runs after either message, so the dialog opened in onClick is dismissed whatever the
			// outcome.
			if (pro.isShowing()) {
				pro.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_up);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			// Created before initView, because onClick and the handler both depend on pro being
			// set.
			pro = CustomProgressDialog.createDialog(instance);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("上传照片");
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		btn_choose = (Button) findViewById(R.id.btn_choose);
		btn_choose.setOnClickListener(instance);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_choose:
			try {
				// Tries ACTION_PICK on the media store first. If no app handles it, it falls back
				// to a generic content chooser under the same request code, so onActivityResult
				// treats both the same way.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PICK_PHOTO);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
			break;
		case R.id.btn_upload:
			if (photoBytes == null) {
				Toast.makeText(instance, "请先选择图片", Toast.LENGTH_LONG).show();
			} else {
				pro.setMessage("上传中，请稍候").show();
				new Thread(upRunnable).start();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a URI return early and keep the
		// previous photoBytes and preview.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK
				|| data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(
					data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the stream in 4096-byte chunks until read returns -1, so photoBytes holds the
			// complete file as stored rather than a resized bitmap.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			photoBytes = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the preview is decoded at 1/4 width and height, which is 1/16 of the pixels
			// (for example 4000x3000 becomes 1000x750); the upload still sends the full-size
			// bytes.
			opts.inSampleSize = 4;
			iv_photo.setImageBitmap(BitmapFactory.decodeByteArray(photoBytes,
					0, photoBytes.length, opts));
		} catch (Exception e) {
			// If the failure happens before photoBytes is assigned, the earlier selection stays in
			// place and can still be uploaded.
			Toast.makeText(instance, "读取图片失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	// 上传照片
	Runnable upRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the background thread started by onClick, because the blocking network
				// call would otherwise stall the UI.
				HttpClient httpClient = app.getHttpClient();
				HttpPost httpPost = new HttpPost(app.url + "?c=photo_up");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Login values are read at upload time from "loginstate", using "" for any missing
				// key.
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				params.add(new BasicNameValuePair("safekey", DES2.encode(
						"YOUR_KEY", "YOUR_KEY")));
				params.add(new BasicNameValuePair("desname", sp.getString(
						"desname", "")));
				params.add(new BasicNameValuePair("username", sp.getString(
						"username", "")));
				params.add(new BasicNameValuePair("desword", sp.getString(
						"desword", "")));
				params.add(new BasicNameValuePair("uid", sp.getString("uid",
						"")));
				// NO_WRAP keeps the Base64 text on one line, and the form encoding then escapes
				// characters such as + and /. Base64 grows the data by about 4/3, so a 3 MB image
				// becomes about 4 MB of text.
				params.add(new BasicNameValuePair("photo", Base64
						.encodeToString(photoBytes, Base64.NO_WRAP)));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only a 200 reply is parsed. Any other status, or any exception including
				// malformed JSON, posts FAIL, which shows the network toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject object = new JSONObject(result);
					// Stored before the message is sent, so the handler sees the new value when it
					// processes SUCCESS.
					error = object.optInt("error");
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
}
