/*
 * Disables the button and starts a CountDownTimer; each tick shows the default text plus the
 * remaining seconds. When the timer ends, it re-enables the button, restores the plain text and
 * calls the finish listener if one was set. Call start() after construction; the listener can be
 * set any time before the timer finishes.
 */
package com.belrevik.npwjob.helper;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：倒计时期间按钮不可点，显示剩余秒数，结束后恢复文字
 */
public class CountDownButtonHelper {

	private final CountDownTimer countDownTimer;
	private final Button button;
	private OnFinishListener listener;

	public CountDownButtonHelper(final Button button,
			final String defaultString, int max, int interval) {
		this.button = button;
		// The tick interval is 10 ms shorter than the requested interval.
		countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {

			@Override
			public void onTick(long time) {
				// Adding 15 ms before the integer division keeps a tick that lands a few ms early
				// on the full second, so 59995 ms gives (59995+15)/1000 = 60 rather than 59.
				button.setText(defaultString + "(" + ((time + 15) / 1000) + "秒)");
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(defaultString);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void start() {
		button.setEnabled(false);
		countDownTimer.start();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public interface OnFinishListener {
		public void finish();
	}
}
