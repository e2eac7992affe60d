/*
 * Confirm-button handler for the refresh password dialog; it starts a worker with itself and the
 * password field, cancels the dialog and shows the detail screen's progress dialog, which that
 * screen's handler cancels on result messages such as UPDATE_SUCCESS.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class UpdateConfirmListener implements View.OnClickListener {
	final TinyRecruitContent content;
	private final Dialog dialog;
	private final EditText password;

	UpdateConfirmListener(TinyRecruitContent tinyRecruitContent, Dialog dialog, EditText password) {
		content = tinyRecruitContent;
		this.dialog=dialog;
		this.password=password;
	}

	@Override
	public void onClick(View v) {
		new Thread(new OnRefreshClickWorker(this, password)).start();
		dialog.cancel();
		content.pro.show();
	}
}
