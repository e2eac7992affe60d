/*
 * Shows the logged-in username and, after a confirmation dialog, erases the "loginstate"
 * preferences and closes the screen. The name is read once in initView, so it does not change
 * while the screen stays open. The back button and the cancel choice only close things and change
 * no data.
 */
package com.belrevik.npwjob.centeruser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;

/**
 * 设置：退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static SettingActivity instance;
	private ImageView img_back;
	private TextView tv_title, setting_user;
	private Button btn_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		try {
			instance = this;
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		setting_user = (TextView) findViewById(R.id.setting_user);
		SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
		// Shows empty text when the preferences hold no username, since the default is "".
		setting_user.setText(sp.getString("username", ""));
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_logout:
			new AlertDialog.Builder(instance)
					.setTitle("确定退出登录吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel only closes the dialog; the stored login stays as it
									// is.
									dialog.cancel();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									logout();
									dialog.cancel();
								}
							}).show();
			break;
		default:
			break;
		}
	}

	// 清除登录状态
	private void logout() {
		SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
		// clear() removes every key in the file, not just the login fields. commit writes
		// synchronously, so the data is gone before the toast appears.
		sp.edit().clear().commit();
		Toast.makeText(instance, "已退出登录", Toast.LENGTH_LONG).show();
		// Closes the settings screen once logout has finished.
		finish();
	}
}
