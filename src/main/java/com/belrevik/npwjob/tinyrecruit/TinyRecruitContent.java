/*
 * Shows one part-time recruitment post, looked up by the id extra, and offers refresh, edit and
 * delete actions on it. runnable fetches the detail on a worker thread, stores it in trli and
 * signals handler, which fills the views through setValue and closes the progress dialog; runnable
 * runs again on every restart, so the view is reloaded after returning from other screens. Refresh
 * and delete open a password dialog whose confirm button goes to UpdateConfirmListener or
 * DeleteConfirmListener, and their outcomes arrive at handler as UPDATE_SUCCESS or DEL_SUCCESS,
 * read together with updateError or delError.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.centercom.ComCenter;
import com.belrevik.npwjob.centeruser.PersonCenter;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.logreg.Login;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;

import java.sql.Date;

public class TinyRecruitContent extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes handled by handler; FAIL and NOLIST have different values from the list
	 * screen's constants of the same names, so the two sets cannot be mixed.
	 */
	protected static final int FAIL = 0;
	protected static final int PERROR = 3;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 2;
	private static final int UPDATE_SUCCESS=4;
	private static final int DEL_SUCCESS=5;
	private static final int NO_PASSWORD=6;
	private TextView trc_name;
	private TextView trc_comname;
	private TextView trc_hits;
	private TextView trc_man;
	private TextView trc_tel;
	private TextView trc_ctime;
	private TextView trc_require;
	private TextView modify;
	private TextView del;
	private TextView update;
	private ImageView back;
	private ImageView personal;
	private DBManager manager;
	/**
	 * Public static reference to the most recently created instance, used as Context and click
	 * listener.
	 */
	public static TinyRecruitContent instance;
	MyApplication app;
	private static final String TAG = "TinyRecuritContent";
	/**
	 * Package-visible so UpdateConfirmListener can show it while an update runs.
	 */
	CustomProgressDialog pro;
	/**
	 * Detail loaded by runnable; null until the first successful fetch.
	 */
	TinyRecruitInfo trli;
	/**
	 * Result codes that handler reads for UPDATE_SUCCESS and DEL_SUCCESS; they must be set before
	 * those messages are sent, since handler only reads them.
	 */
	int updateError,delError;
	private int pswError;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tinyrecruitcontent);
		try {
			app = (MyApplication) getApplication();
			instance = this;
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			findView();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run on the main thread after trli is loaded; only NumberFormatException from the time
	 * parse is caught here, and other errors reach the catch around the call in handler.
	 */
	protected void setValue() {
		try {
			trc_name.setText(trli.getTitle());
			trc_comname.setText(trli.getCompanyName());
			trc_hits.setText("被浏览：" + trli.getHits() + "次");
			trc_man.setText(trli.getLinkMan());
			SharedPreferences sp = getSharedPreferences("loginstate",
					MODE_PRIVATE);
			String uid = sp.getString("uid", "");
			// The phone number is shown only to logged-in users; otherwise a red prompt is shown
			// and the field becomes a link to the login screen.
			if (uid != null && !uid.equals("")) {
				trc_tel.setText(trli.getPhone());
				trc_tel.setTextColor(Color.BLACK);
			} else {
				trc_tel.setText("登录后查看联系方式");
				trc_tel.setTextColor(Color.RED);
				trc_tel.setOnClickListener(instance);
			}
			// ctime is read as seconds since the epoch and scaled to milliseconds, so 1000 becomes
			// 1000000 ms, then printed as year-month-day; a non-numeric value throws and leaves
			// this field and the requirement field unset.
			Date date = new Date(Long.valueOf(trli.getCtime()) * 1000);
			trc_ctime.setText(date.toString());
			trc_require.setText(trli.getRequire());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					try {
						setValue();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NO_PASSWORD:
					Toast.makeText(instance, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case PERROR:
					Toast.makeText(instance, "参数出错", Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOLIST:
					Toast.makeText(instance, "没有兼职信息",Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case UPDATE_SUCCESS:
					// updateError 1 reports success and 2 to 5 report a wrong password, incomplete
					// input, a missing record or a failed refresh; any other value shows nothing
					// but still closes the progress dialog.
					switch (updateError) {
					case 1:
						Toast.makeText(instance, "刷新成功", Toast.LENGTH_LONG)
								.show();
						break;
					case 2:
						Toast.makeText(instance, "密码不正确", Toast.LENGTH_LONG)
								.show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG)
								.show();
						break;
					case 4:
						Toast.makeText(instance, "没有该条记录", Toast.LENGTH_LONG)
								.show();
						break;
					case 5:
						Toast.makeText(instance, "刷新失败，请稍后再试",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DEL_SUCCESS:
					// delError 1 closes this screen after the success toast; 2 to 4 report errors
					// and keep it open.
					switch (delError) {
					case 1:
						Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG)
								.show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "密码不正确，请重试",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "没有该条记录", Toast.LENGTH_LONG)
								.show();
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
					
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			TinyRecruitHandler tiny = new TinyRecruitHandler();
			// The id extra is read on the worker thread; a missing or empty id sends no message,
			// so the progress dialog is never cancelled.
			Intent intent = getIntent();
			if (intent != null) {
				String ID = intent.getStringExtra("id");
				if (ID != null && !ID.equals("")) {
					// trli is written on this thread and read by setValue on the main thread once
					// SUCCESS is handled.
					trli = tiny.getTinyRecruitDetail(ID);
					if (trli != null)
						handler.sendEmptyMessage(SUCCESS);
					else {
						switch (tiny.getState()) {
						case TinyRecruitHandler.FAIL:
							handler.sendEmptyMessage(FAIL);
							break;
						case TinyRecruitHandler.NOLIST:
							handler.sendEmptyMessage(NOLIST);
							break;
						}
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void findView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			personal = (ImageView) findViewById(R.id.personal);
			personal.setOnClickListener(instance);
			trc_name = (TextView) findViewById(R.id.trc_name);
			trc_comname = (TextView) findViewById(R.id.trc_comname);
			trc_hits = (TextView) findViewById(R.id.trc_hits);
			trc_man = (TextView) findViewById(R.id.trc_man);
			trc_tel = (TextView) findViewById(R.id.trc_tel);
			trc_ctime = (TextView) findViewById(R.id.trc_ctime);
			trc_require = (TextView) findViewById(R.id.trc_require);
			modify = (TextView) findViewById(R.id.trc_modify);
			modify.setOnClickListener(instance);
			del = (TextView) findViewById(R.id.trc_del);
			del.setOnClickListener(instance);
			update = (TextView) findViewById(R.id.trc_update);
			update.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		
		try {
			// A fresh password dialog is inflated on every click, including clicks that only
			// navigate; only the update and delete cases show it.
			View dialogView = View.inflate(instance,
					R.layout.tiny_password, null);
			final Dialog dialog = new Dialog(instance,
					R.style.ResumeDialog);
			final EditText password=(EditText)dialogView.findViewById(R.id.password);
			Button sure=(Button)dialogView.findViewById(R.id.sure);
			Button cancel=(Button)dialogView.findViewById(R.id.cancel);
			dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			SharedPreferences sp = instance.getSharedPreferences("loginstate",
					MODE_PRIVATE);
			String uid = sp.getString("uid", "");
			int userType = sp.getInt("usertype", 0);
			Intent intent;
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.personal:

				if (uid.equals("") || uid == null) {
					startActivity(new Intent(instance, Login.class));
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					if (userType == 2)
						startActivity(new Intent(instance, ComCenter.class));
					else
						startActivity(new Intent(instance, PersonCenter.class));
				}

				break;
			case R.id.trc_tel:
				startActivity(new Intent(instance, Login.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			case R.id.trc_update:
				dialog.show();
				// The update confirm also shows pro, which handler cancels when a result message
				// arrives.
				sure.setOnClickListener(new UpdateConfirmListener(this,dialog,password));
				cancel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
					
				});
				
				break;
			case R.id.trc_modify:
				intent = new Intent(instance, IssueTinyRecruit.class);
				// Needs trli loaded: tapping edit before the detail arrives throws a
				// NullPointerException that the outer catch swallows.
				intent.putExtra("id", trli.getId().trim());
				startActivity(intent);
				break;
			case R.id.trc_del:
				dialog.show();
				// The delete confirm does not show pro; DEL_SUCCESS handling cancels it only if it
				// is showing.
				sure.setOnClickListener(new DeleteConfirmListener(this,dialog,password));
				cancel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
					
				});
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {

			// Reloads the detail each time the activity restarts, so changes made in the edit
			// screen are displayed.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
