/*
 * Shows one feedback message on its own screen. onCreate inflates feed_content and sets the static
 * instance before setClick, because setClick registers that instance as the back button's
 * listener. It then fills the fixed title and the text from the launching intent's "content"
 * extra. Pressing back finishes the activity.
 */
package com.belrevik.npwjob.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;
import com.belrevik.npwjob.util.BaseActivity;

public class FeedBackContent extends BaseActivity implements View.OnClickListener{

	private static FeedBackContent instance ;
	private Button backButton ;
	private TextView title ;
	private TextView contentTextView  ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_content) ;
		instance = this ;
		findView() ;
		setClick() ;
		setValue() ;
	}
	private void findView(){
	backButton = (Button) findViewById(R.id.back) ;
	title = (TextView) findViewById(R.id.tv_title) ;
	contentTextView = (TextView) findViewById(R.id.liuyan_content);
	}
	private void setClick(){
		backButton.setOnClickListener(instance);
	}
	private void setValue(){
		title.setText("留言内容");
		// If the extra is absent, getStringExtra returns null and the TextView shows empty text.
		contentTextView.setText(getIntent().getStringExtra("content"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back :
			finish();
			break;

		default:
			break;
		}
	}


}
