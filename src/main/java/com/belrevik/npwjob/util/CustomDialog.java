/*
 * Builds a themed dialog from the custom_dialog layout. The Builder stores a title, a message and
 * two button texts with their listeners, and each setter returns the Builder for chaining.
 * create() copies these values into the layout's views and wires the clicks. Values are read only
 * in create(), so every setter must be called before it.
 */
package com.belrevik.npwjob.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevik.npwjob.phpyun.R;

/** Dialog with a title, a message and two buttons. */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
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

		public CustomDialog create() {
			// Declared final so the anonymous click listeners can pass this same dialog to the
			// caller's listener.
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogTheme);
			dialog.setContentView(R.layout.custom_dialog);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			Button positive = (Button) dialog.findViewById(R.id.dialog_positive);
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is forwarded with BUTTON_POSITIVE. The dialog is not dismissed
					// here, so the listener must call dismiss itself if the dialog should close.
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negative = (Button) dialog.findViewById(R.id.dialog_negative);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Forwarded with BUTTON_NEGATIVE; as with the positive button, closing is left
					// to the listener.
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			return dialog;
		}
	}
}
