/*
 * Builds a dialog from the select_dialog layout, anchored at the bottom and as wide as the screen,
 * with three buttons. The Builder stores each button's text and listener, and create() applies
 * them through one helper.
 */
package com.belrevik.npwjob.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrevik.npwjob.phpyun.R;

/** Action sheet with three buttons at the bottom of the screen. */
public class SelectDialog extends Dialog {

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String positiveText;
		private String negativeText;
		private String neutralText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener neutralListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			neutralText = text;
			neutralListener = listener;
			return this;
		}

		/**
		 * Values are read only here, so every setter must be called before create().
		 */
		public SelectDialog create() {
			SelectDialog dialog = new SelectDialog(context, R.style.CustomDialogTheme);
			dialog.setContentView(R.layout.select_dialog);
			// Set after setContentView and before the dialog is shown, which pins the window to
			// the bottom edge and stretches it to full width.
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			setButton(dialog, R.id.select_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.select_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, R.id.select_neutral, neutralText, neutralListener,
					DialogInterface.BUTTON_NEUTRAL);
			return dialog;
		}

		/**
		 * Shared by all three buttons. It sets the text and forwards a click to the listener with
		 * the dialog and the given which constant. The dialog is not dismissed here.
		 */
		private void setButton(final SelectDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
