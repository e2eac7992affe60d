/*
 * Shows the resume edit menu: the page title comes from the "title" extra and the resume ID from
 * the "id" extra, and each section row opens a separate screen for that part of the resume.
 * onCreate stores the activity in the static instance, reads the ID, then wires every row to
 * onClick, which builds an Intent carrying the ID and a fixed section title. Most sections receive
 * the ID under "eid", while the job intention screen receives it under "id", together with the
 * current page title as "purpose".
 */
package com.belrevik.npwjob.createresume;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;

public class Modification extends BaseActivity implements View.OnClickListener { //简历修改界面
	private TextView tv_expect,tv_skill,tv_work,tv_peoject,tv_edu,tv_training,tv_other;

	/**
	 * Set in onCreate before initView, because every row registers this object as its click
	 * listener; if it were null, the rows would have no listener.
	 */
	private static Modification instance;//当前的上下文
	private ImageView back;
	private TextView title;
	/**
	 * Resume ID from the launching Intent. It is null when the extra is absent, and is then
	 * forwarded as a null extra to each section screen.
	 */
	private String id;//ID
	
	protected static final int SUCCESS = 1;
	protected static final int NOTFIND = 2;
	protected static final int FAIL = 0;
	protected static final int PARAMERROR = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification);
		try {
			instance = this;
			// The ID is read before initView, so it is in place before any row can be tapped.
			getResumeId();//获取传递的ID 
			initView();
			
		} catch (Exception e) {

			e.printStackTrace();
		}


	}

	private void initView() {
		try {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(instance);
			title = (TextView) findViewById(R.id.tv_title);
			title.setText(getIntent().getStringExtra("title"));
			tv_expect = (TextView) findViewById(R.id.expect);//求职意向
			tv_expect.setOnClickListener(instance);
			tv_skill = (TextView) findViewById(R.id.skill);// 职业技能
			tv_skill.setOnClickListener(instance);
			tv_work = (TextView) findViewById(R.id.work);//工作经历
			tv_work.setOnClickListener(instance);
			tv_peoject = (TextView) findViewById(R.id.project);//项目经历
			tv_peoject.setOnClickListener(instance);
			tv_edu = (TextView) findViewById(R.id.edu);//教育经历
			tv_edu.setOnClickListener(instance);
			tv_training = (TextView) findViewById(R.id.training);//培训经历
			tv_training.setOnClickListener(instance);
			tv_other = (TextView) findViewById(R.id.other);//其他信息
			tv_other.setOnClickListener(instance);
			
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	/**
	 * 获取传递的ID
	 */
	private void getResumeId() {
		try {
			id = getIntent().getStringExtra("id");

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		try {
			// Dispatches on the tapped view's ID; a view not listed here does nothing.
			switch (v.getId()) {
			
			case R.id.back://返回
				finish();
				break;
			case R.id.expect://求职意向
				Intent intent_purpose = new Intent(instance, Purpose.class);
				intent_purpose.putExtra("title", "求职意向");
				// Passes the title shown on this page, not the section title set just above.
				String purpose = title.getText().toString();
				intent_purpose.putExtra("purpose", purpose);
				intent_purpose.putExtra("id", id);
				startActivity(intent_purpose);
				
				break;
			case R.id.work://工作经历
				Intent intent_work = new Intent(instance, WorkExpList.class);
				// The list screens read the resume ID under "eid"; the "title" extra becomes their
				// page heading.
				intent_work.putExtra("eid", id);
				intent_work.putExtra("title", "工作经历");
				startActivity(intent_work);
				
				break;
			case R.id.edu://教育经历
				Intent intent_edu = new Intent(instance,EduExpList.class);
				intent_edu.putExtra("eid", id);
				intent_edu.putExtra("title", "教育经历");
				startActivity(intent_edu);
				
				break;
			case R.id.training://培训经历
				Intent intent_training = new Intent(instance,TrainExpList.class);
				intent_training.putExtra("eid", id);
				intent_training.putExtra("title", "培训经历");
				startActivity(intent_training);
				
				break;
				
			case R.id.skill://职业技能
				Intent intent_skill = new Intent(instance,SkillList.class);
				intent_skill.putExtra("eid", id);
				intent_skill.putExtra("title", "职业技能");
				startActivity(intent_skill);
				
				break;
				
			case R.id.project://项目经历
				Intent intent_project = new Intent(instance,ProjectExpList.class);
				intent_project.putExtra("eid", id);
				intent_project.putExtra("title", "项目经验");
				startActivity(intent_project);
				
				break;
				
				
			case R.id.other://其他信息
				Intent intent_other = new Intent(instance,OtherExpList.class);
				intent_other.putExtra("eid", id);
				intent_other.putExtra("title", "附加信息");
				startActivity(intent_other);
				
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
