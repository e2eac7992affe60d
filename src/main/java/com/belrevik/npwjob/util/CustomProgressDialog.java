/*
 * Builds a themed dialog from a fixed layout with one settable text view, and returns the dialog
 * so calls can chain.
 */
package com.belrevik.npwjob.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

/** Loading dialog: a spinner with a message. */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	/**
	 * Needs the layout that createDialog sets; a dialog made with the bare constructor has no
	 * progress_message view.
	 */
	public CustomProgressDialog setMessage(String msg) {
		((TextView) findViewById(R.id.progress_message)).setText(msg);
		return this;
	}
}
