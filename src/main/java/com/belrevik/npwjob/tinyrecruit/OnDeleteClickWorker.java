/*
 * Runnable that reads the password from an EditText and sends the delete request through
 * TinyRecruitHandler.withPassword, using the id of content.trli. It reports back by sending a what
 * code to content.handler.
 */
package com.belrevik.npwjob.tinyrecruit;

import android.widget.EditText;

/**
 * 输入密码后删除微招聘：结果写入content.delError（1删除成功 2密码不正确 3信息不完整 4没有该条记录）
 */
class OnDeleteClickWorker implements Runnable {

	private static final int DEL_SUCCESS = 5;
	private static final int NO_PASSWORD = 6;

	private final TinyRecruitContent content;
	private final EditText password;

	OnDeleteClickWorker(DeleteConfirmListener listener, EditText password) {
		this.content = listener.content;
		this.password = password;
	}

	@Override
	public void run() {
		String pwd = password.getText().toString().trim();
		if (pwd.equals("")) {
			// A blank or whitespace-only password never reaches the server; what code 6 is sent
			// instead.
			content.handler.sendEmptyMessage(NO_PASSWORD);
			return;
		}
		try {
			content.delError = TinyRecruitHandler.withPassword("del", content.trli.getId(), pwd);
			// Code 5 only means the request returned. The server's verdict is in content.delError,
			// which is written before the message so the handler reads the new value.
			content.handler.sendEmptyMessage(DEL_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			content.handler.sendEmptyMessage(TinyRecruitContent.FAIL);
		}
	}
}
