/*
 * Runnable that reads the password from an EditText and sends the refresh request through
 * TinyRecruitHandler.withPassword, using the id of content.trli. It reports back by sending a what
 * code to content.handler.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.widget.EditText;

/**
 * 输入密码后刷新微招聘：结果写入content.updateError（1刷新成功 2密码不正确 3信息不完整 4没有该条记录 5刷新失败）
 */
class OnRefreshClickWorker implements Runnable {

	private static final int UPDATE_SUCCESS = 4;
	private static final int NO_PASSWORD = 6;

	private final TinyRecruitContent content;
	private final EditText password;

	OnRefreshClickWorker(UpdateConfirmListener listener, EditText password) {
		this.content = listener.content;
		this.password = password;
	}

	@Override
	public void run() {
		String pwd = password.getText().toString().trim();
		// A blank or whitespace-only password never reaches the server; what code 6 is sent
		// instead.
		if (pwd.equals("")) {
			content.handler.sendEmptyMessage(NO_PASSWORD);
			return;
		}
		try {
			content.updateError = TinyRecruitHandler.withPassword("refresh", content.trli.getId(), pwd);
			// Code 4 only means the request returned. The server's verdict is in
			// content.updateError, which is assigned before the message so the handler sees it.
			content.handler.sendEmptyMessage(UPDATE_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			content.handler.sendEmptyMessage(TinyRecruitContent.FAIL);
		}
	}
}
