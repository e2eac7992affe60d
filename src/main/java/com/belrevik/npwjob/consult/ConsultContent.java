/*
 * Displays one consultation and its reply as plain text, taken from the "content" and "reply"
 * intent extras. The reply button is hidden, and only the back button has an action, which closes
 * the screen.
 */
package com.belrevik.npwjob.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;

public class ConsultContent extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private TextView title;
	private static ConsultContent instance;

	private Button replyButton;
	private TextView contentTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_content);
		instance = this;
		findView();
		setClick();
		setValue();
	}

	private void findView() {
		backButton = (Button) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.tv_title);
		replyButton=(Button)findViewById(R.id.reply);
		// Hidden as soon as it is found, and onClick has no case for it.
		replyButton.setVisibility(View.GONE);
		contentTextView=(TextView) findViewById(R.id.liuyan_content);
	}

	private void setClick() {
		backButton.setOnClickListener(instance);
		replyButton.setOnClickListener(instance);
	}

	/**
	 * Builds one block of text: a content heading, a newline and the content extra, then a reply
	 * heading, a newline and the reply extra.
	 */
	private void setValue() {
		title.setText("咨询内容");
		contentTextView.setText("咨询内容："+"\n"+getIntent().getStringExtra("content")+"回复内容："+"\n"+getIntent().getStringExtra("reply"));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
