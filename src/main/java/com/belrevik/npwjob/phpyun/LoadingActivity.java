/*
 * Splash activity that builds three guide image URLs from app.HOST, then opens Loading and
 * finishes at once. It also holds a download path: startDownload runs one thread per image,
 * downloadFile streams each image into the app file directory and posts progress codes, and the
 * handler updates the progress bar and percentage text, opening Loading when the percentage
 * reaches 100. All download threads add to one shared downloadSize counter.
 */
package com.belrevik.npwjob.phpyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LoadingActivity extends Activity {

	private static final String TAG = "LoadingActivity";
	public static float ScreenW = 0;
	public static float ScreenH = 0;
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private ProgressBar pb;
	private TextView message;
	/**
	 * Bytes received so far, summed over all download threads; also the progress maximum and the
	 * percentage divisor.
	 */
	int downloadSize;
	private String url1;
	private String url2;
	private String url3;
	private float DownloadFileCount;// 图片总数
	private String path;
	public static LoadingActivity instance = null;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			init();
			startActivity(new Intent(instance, Loading.class));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		try {
			// 初始化
			DownloadFileCount = 1;
			String HOST=app.HOST;
			// Drops the last nine characters of HOST. Example: a 30-character HOST keeps its first
			// 21. A shorter HOST throws, the catch absorbs it, and the URLs stay null.
			String url = HOST.substring(0, HOST.length() - 9);
			url1 = url + "images/globalguide_photo1.png";
			url2 = url + "images/globalguide_photo2.png";
			url3 = url + "images/globalguide_photo3.png";
			path = FileUtil.getPath(instance);
			message = (TextView) findViewById(R.id.loading_message);
			pb = (ProgressBar) findViewById(R.id.progressBar1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startDownload() {
		System.err.println(filesExists("globalguide_photo1.png"));
		new Thread() {
			@Override
			public void run() {
				downloadFile(url1);
				super.run();
			}

		}.start();
		new Thread() {
			@Override
			public void run() {
				downloadFile(url2);
				super.run();
			}

		}.start();
		new Thread() {
			@Override
			public void run() {
				downloadFile(url3);
				super.run();
			}

		}.start();
	}

	/**
	 * True only when a file exists at path plus fileName; any exception gives false.
	 */
	private boolean filesExists(String fileName) {
		try {
			File file = new File(path + fileName);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void downloadFile(String url) {
		URL u;
		try {
			u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int length = conn.getContentLength();
			// A negative or zero content length, or a null stream, counts as an error, and no file
			// is written.
			if (length < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
			} else {
				sendMessage(DOWNLOAD_PREPARE);
				// Names the file after the text following the last slash. Example:
				// .../images/globalguide_photo2.png is saved as globalguide_photo2.png.
				FileOutputStream fout = new FileOutputStream(path
						+ url.substring(url.lastIndexOf("/") + 1));
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = is.read(buff)) != -1) {
					fout.write(buff, 0, len);
					downloadSize += len;
					// Sends the running total, boxed as an Integer, after each chunk of up to 1024
					// bytes.
					handler.obtainMessage(DOWNLOAD_WORK, downloadSize)
							.sendToTarget();
				}
				DownloadFileCount += 1;// 下载总数
				sendMessage(DOWNLOAD_OK);
				is.close();
				fout.close();
			}
		} catch (Exception e) {
			sendMessage(DOWNLOAD_ERROR);

			e.printStackTrace();
		}
	}

	/**
	 * Wraps the bare type code in a Message for the handler.
	 */
	private void sendMessage(int type) {
		Message message = new Message();
		message.what = type;
		handler.sendMessage(message);
	}

	/**
	 * 消息队列
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				Log.e(TAG, "一共:" + downloadSize);
				// Uses the counter's value at the moment this message is handled.
				pb.setMax(downloadSize);
				break;
			case DOWNLOAD_WORK:
				int size = (Integer) msg.obj;
				Log.e(TAG, "已下载:" + size);
				pb.setProgress(size);
				// Example: size 512 with downloadSize 1024 gives jd = 50; jd is 100 when the
				// posted total equals the current counter.
				int jd = size * 100 / downloadSize;
				message.setText("已下载：" + jd + "%");
				if (jd == 100) {
					startActivity(new Intent(instance, Loading.class));
					finish();
				}
				break;
			// DOWNLOAD_OK and DOWNLOAD_ERROR fall here and change nothing on screen.
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

}
