/*
 * Confirm-button handler for the password dialog shown from a recruitment detail screen; it starts
 * a worker thread given itself and the password field, then cancels the dialog without waiting for
 * the result.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class DeleteConfirmListener implements View.OnClickListener {
	
	final TinyRecruitContent content;
	private final Dialog dialog;
	private final EditText password;

	DeleteConfirmListener(TinyRecruitContent tinyRecruitContent, Dialog dialog, EditText password) {
		content = tinyRecruitContent;
		this.dialog = dialog;
		this.password = password;
		
	}
	// 确定按钮：在后台线程中提交删除请求，并关闭Dialog
	@Override
	public void onClick(View v) {
		new Thread(new OnDeleteClickWorker(this, password)).start();
		dialog.cancel();
	}
}
