/*
 * Edits the job seeker's basic resume details. It loads the current values from the server behind
 * a progress dialog. The user changes them through text fields, choice dialogs, a date picker and
 * a separate list screen, then sends them back on save. Loading and saving each run on a
 * background thread and report through the handler, which either fills the form via setValue or
 * shows the save outcome held in saveError. Education and experience are turned from ids into text
 * through DBManager on load, and later choices are read back from preferences in onRestart. The
 * DBManager opened in onCreate is closed in onDestroy.
 */
package com.belrevik.npwjob.centeruser;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevik.npwjob.app.MyApplication;
import com.belrevik.npwjob.db.DBManager;
import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.userinfo.UserInfo;
import com.belrevik.npwjob.util.BaseActivity;
import com.belrevik.npwjob.util.CustomProgressDialog;
import com.belrevik.npwjob.util.DatePickUtil;
import com.belrevik.npwjob.util.SelectDialog;

/**
 * 个人基本信息填写
 */
public class PersonInfo extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate. Used as the Context for toasts and dialogs and as the click listener for
	 * each tappable row.
	 */
	private static PersonInfo instance = null;
	MyApplication app;
	PersonAttribute personAttribute;

	private TextView sel_info;// 点击选填信息的文本框
	/**
	 * 页面可以填的信息，id
	 */
	EditText et_username, et_living, et_domicile, et_address, et_email,
			et_phone, et_height, et_weight, et_nationality;
	TextView tv_sex, tv_birth, tv_marriage;
	private TextView tv_edu, tv_exp;

	// 布局
	private LinearLayout layout_phpto;
	private LinearLayout layout_sex;
	private LinearLayout layout_birth;
	private LinearLayout layout_edu;
	private LinearLayout layout_exp;
	private LinearLayout layout_marriage;
	private ImageView img_back;
	private DBManager manager;
	private CustomProgressDialog pro;
	private Button btn_saveInfo;
	private LinearLayout ll_sel_info;
	private ImageView iv_photo;
	String marriageId, sexId;
	/**
	 * Save outcome written by saveRunnable on its worker thread and read by the handler on
	 * SAVESUCCESS: 1 saved, 2 failed, 3 required fields missing.
	 */
	int saveError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_basic_info);
		try {
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			// The load starts before the dialog is shown and before the views are bound. Handler
			// messages are processed only once onCreate returns, so pro and the views exist when
			// any result is handled.
			new Thread(runnable).start();
			pro.setMessage("载入中，请稍后").show();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.back);
		img_back.setOnClickListener(instance);
		
		btn_saveInfo = (Button) findViewById(R.id.btn_save);
		btn_saveInfo.setOnClickListener(instance);
		// 照片
		layout_phpto = (LinearLayout) findViewById(R.id.layout_img_photo);
		layout_phpto.setOnClickListener(instance);
		// 性别
		layout_sex = (LinearLayout) findViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(instance);
		// 生日
		layout_birth = (LinearLayout) findViewById(R.id.layout_birth);
		layout_birth.setOnClickListener(instance);
		// 教育程度
		layout_edu = (LinearLayout) findViewById(R.id.layout_edu);
		layout_edu.setOnClickListener(instance);
		// 工作经验
		layout_exp = (LinearLayout) findViewById(R.id.layout_exp);
		layout_exp.setOnClickListener(instance);

		// 婚姻状况
		layout_marriage = (LinearLayout) findViewById(R.id.layout_marriage);
		layout_marriage.setOnClickListener(instance);

		iv_photo = (ImageView) findViewById(R.id.iv_photo);// 加载照片图像
		// 名字
		et_username = (EditText) findViewById(R.id.et_username);
		// 性别
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		// 生日
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		// 教育程度
		tv_edu = (TextView) findViewById(R.id.tv_edu);
		// 工作经验
		tv_exp = (TextView) findViewById(R.id.tv_exp);

		// 选填信息
		ll_sel_info = (LinearLayout) findViewById(R.id.ll_sel_info);
		// 选填信息 默认隐藏部分
		sel_info = (TextView) findViewById(R.id.info_sel);
		sel_info.setOnClickListener(instance);
		// 手机
		et_phone = (EditText) findViewById(R.id.et_phone);
		// 邮箱
		et_email = (EditText) findViewById(R.id.et_email);
		// 现居地
		et_living = (EditText) findViewById(R.id.et_living);
		// 通讯地址
		et_address = (EditText) findViewById(R.id.et_address);
		// 户口所在地
		et_domicile = (EditText) findViewById(R.id.et_domicile);
		// 身高
		et_height = (EditText) findViewById(R.id.et_height);
		// 体重
		et_weight = (EditText) findViewById(R.id.et_weight);
		// 国籍
		et_nationality = (EditText) findViewById(R.id.et_nationality);
		// 婚姻状况
		tv_marriage = (TextView) findViewById(R.id.tv_marriage);
	}

	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOUSER = 2;
	protected static final int SAVESUCCESS = 3;
	// 更新ui线程
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:

				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_LONG).show();
				// Every load outcome closes the progress dialog. The isShowing check skips the
				// cancel when the dialog is already gone.
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:

				try {
					// A failure while filling the form is only printed; the dialog below is still
					// closed, so the screen is not left blocked.
					setValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case NOUSER:
				Toast.makeText(instance, "没有此用户", Toast.LENGTH_LONG).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			// 向服务器发送请求，信息保存
			case SAVESUCCESS:

				// Any value other than 1, 2 or 3 shows no message and leaves the screen open.
				switch (saveError) {
				case 3:// 请将信息填写完整
					Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG)
							.show();
					break;
				case 2:// 保存失败
					Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_LONG)
							.show();
					break;
				case 1:// 保存成功，关闭个人信息页面
					// On success, the user_edu and user_word preference files are emptied before
					// the screen closes. These are separate from the "user" file that setPreValue
					// reads.
					SharedPreferences user_edu = PersonInfo.this
							.getSharedPreferences("user_edu", MODE_PRIVATE);
					SharedPreferences user_exp = PersonInfo.this
							.getSharedPreferences("user_word", MODE_PRIVATE);
					SharedPreferences.Editor edueditor = user_edu.edit();
					SharedPreferences.Editor expeditor = user_exp.edit();
					edueditor.clear().commit();
					expeditor.clear().commit();
					Toast.makeText(instance, "保存成功", Toast.LENGTH_LONG).show();
					finish();
					break;

				}
				break;
			}
		}
	};

	/**
	 * 请求服务器，获取个人用户简历信息
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String urlString = app.getServerPath()
					+ "wap/index.php?c=personInfo&";
			new ZTools(instance, 0, handler).initPersionInfo(urlString);
		}
	};

	/**
	 * 保存到服务器
	 */
	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			// The view text is read on the worker thread at the moment Save is pressed.
			String username = et_username.getText().toString().trim();// 姓名
			String sex = tv_sex.getText().toString().trim(); // 性别
			String birth = tv_birth.getText().toString().trim();// 生日
			String edu = tv_edu.getText().toString().trim();// 教育程度
			String exp = tv_exp.getText().toString().trim();// 工作经验
			String phone = et_phone.getText().toString().trim();// 电话
			String email = et_email.getText().toString().trim();// email
			String living = et_living.getText().toString().trim();// 现居地
			String address = et_address.getText().toString().trim();// 通讯地址
			String domicile = et_domicile.getText().toString().trim();// 户口所在地
			String height = et_height.getText().toString().trim();// 身高
			String weight = et_weight.getText().toString().trim();// 体重
			String nationality = et_nationality.getText().toString().trim();// 国籍
			String marriage = tv_marriage.getText().toString().trim();// 婚姻状况

			// Name, sex, birthday, education, phone, email and current residence are required;
			// experience and all optional fields may be empty. For example, an empty email sets
			// saveError to 3 and no request is sent.
			if (username.equals("") || sex.equals("") || birth.equals("")
					|| edu.equals("") || phone.equals("") || email.equals("")
					|| living.equals("")) {
				saveError = 3;
			} else {
				String urlString = app.getServerPath()
						+ "wap/index.php?c=resume&m=resumeShow";
				try {
					// The arguments go in this fixed order, with weight before height and the two
					// preference names last. The returned code becomes saveError directly, and any
					// exception from the request counts as failure code 2.
					saveError = new ZTools(instance, 0, handler).saveInfo(
							urlString, username, sex, birth, edu, exp, phone,
							email, living, address, domicile, weight, height,
							nationality, marriage, "user_word",
							"user_edu");
				} catch (Exception e) {
					saveError = 2;

				}
			}

			// Sent in every case, so the outcome is always shown on the main thread, which reads
			// the saveError set just above.
			handler.sendEmptyMessage(SAVESUCCESS);

		}
	};

	/**
	 * Copies personAttribute, which this class never assigns, into the form. Server codes become
	 * text here: sex "152" shows 男, "153" shows 女, and any other value leaves the field unchanged.
	 * Marriage "8" shows 已婚 and any other non-empty value shows 未婚.
	 */
	protected void setValue() {
		// 加载照片
		String url = personAttribute.getResume_photo();
		if (url == null || url.equals("")) {

		} else {
			ImageLoader imageloader = ImageLoader.getInstance();
			String s = "http://www.jobsite.example/";
			imageloader.displayImage(s + url, iv_photo);
		}

		et_username.setText(personAttribute.getName());// 姓名
		String sex = personAttribute.getSex();// 性别
		if (sex.equals("152")) {
			tv_sex.setText("男");
		} else if (sex.equals("153")) {
			tv_sex.setText("女");
		}
		tv_birth.setText(personAttribute.getBirthday());// 出生年月

		et_phone.setText(personAttribute.getTelPhone());// 电话
		et_email.setText(personAttribute.getEmail());// email
		// Education and experience arrive as ids. manager.query looks each one up with the "user"
		// argument, and the returned text is what the form shows.
		String edu = manager.query(personAttribute.getEdu(),
				"user");// 教育程度
		tv_edu.setText(edu);
		String exp = manager.query(personAttribute.getExp(),
				"user");// 工作经验
		tv_exp.setText(exp);
		et_living.setText(personAttribute.getLiving());// 现居地
		et_address.setText(personAttribute.getAddress());// 通信地址
		et_domicile.setText(personAttribute.getDomicile());// 户口所在地
		String height = personAttribute.getHeight();// 身高
		// Optional fields are overwritten only when the server sends a non-empty value; otherwise
		// the field keeps its current text.
		if (!(height == null || height.equals(""))) {
			et_height.setText(height);
		}
		String weight = personAttribute.getWeight();// 体重
		if (!(weight == null || weight.equals(""))) {
			et_weight.setText(weight);
		}
		String nationality = personAttribute.getNationality();// 国籍
		if (!(nationality == null || nationality.equals(""))) {
			et_nationality.setText(nationality);
		}
		String marriage = personAttribute.getMarriage();// 婚姻状况
		if (!(marriage == null || marriage.equals(""))) {
			if (marriage.equals("8")) {
				tv_marriage.setText("已婚");
			} else {
				tv_marriage.setText("未婚");
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Built on every click but started only for the education and experience rows, which open
		// UserInfo as a list picker.
		Intent it = new Intent(this, UserInfo.class);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:
			new Thread(saveRunnable).start();
			break;
		case R.id.layout_sex:
			dialogShowSex();// 性别选择弹出框
			break;
		case R.id.layout_birth:
			// 取得已经保存的日期
			String date = personAttribute.getBirthday();
			// 弹出时间选择框
			DatePickUtil dateTimePicKDialog = new DatePickUtil(this, date);
			dateTimePicKDialog.dateTimePickerDialog(tv_birth);
			break;
		case R.id.layout_edu:
			// 设置标志

			it.putExtra("key", "user_edu");
			it.putExtra("keyid", "user_edu" + "id");
			it.putExtra("title", "教育程度");
			startActivity(it);
			break;
		case R.id.layout_exp:
			it.putExtra("key", "user_word");
			it.putExtra("keyid", "user_word" + "id");
			it.putExtra("title", "工作经验");
			startActivity(it);
			break;
		case R.id.layout_marriage:
			dialogShowMarriage();
			break;
		case R.id.layout_img_photo:
			// 上传图片
			startActivity(new Intent(PersonInfo.instance, PhotoUp.class));
			break;
		case R.id.info_sel:
			// The toggle works by comparing the label text, so both strings must match the label
			// exactly. If the text matches neither, neither branch runs and the optional section
			// stays as it is.
			if (sel_info.getText().toString().equals("选填信息 - 展开 ↓")) {
				sel_info.setText("选填信息 - 收起 ↑");
				ll_sel_info.setVisibility(View.VISIBLE);
			} else if (sel_info.getText().toString().equals("选填信息 - 收起 ↑")) {
				sel_info.setText("选填信息 - 展开 ↓");
				ll_sel_info.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 是否已婚选择弹出框 已婚/未婚
	 */
	private void dialogShowMarriage() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("已婚",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the displayed label changes. Save sends this text, not the marriage
						// code that setValue received.
						tv_marriage.setText("已婚");
					}
				});
		builder.setNegativeButton("未婚",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tv_marriage.setText("未婚");
					}
				});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 性别选择弹出框 男/女
	 */
	private void dialogShowSex() {
		SelectDialog.Builder builder = new SelectDialog.Builder(this);
		builder.setPositiveButton("男", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Save sends this label text rather than the 152 or 153 code received on load.
				tv_sex.setText("男");
			}
		});
		builder.setNegativeButton("女", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tv_sex.setText("女");
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Runs on every return to this screen, so a fresh picker choice replaces the loaded
			// education and experience text. Errors are printed and ignored.
			setPreValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面返回后，将相应选项的数据设置为所选值
	 */
	private void setPreValue() {
		SharedPreferences shared_user = PersonInfo.this
				.getSharedPreferences("user", MODE_PRIVATE);
		// Only non-empty stored values replace the text, so with nothing stored, the values filled
		// in by setValue remain.
		String edu = shared_user.getString("user_edu", "");
		if (edu != null && !edu.equals("")) {
			tv_edu.setText(edu);
		}
		String exp = shared_user.getString("user_word", "");
		if (exp != null && !exp.equals("")) {
			tv_exp.setText(exp);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DBManager created in onCreate, which setValue uses for its lookups.
		manager.close();
	}
}
