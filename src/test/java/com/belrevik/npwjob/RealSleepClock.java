package com.belrevik.npwjob;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import android.os.Looper;
import android.os.SystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on, so a worker thread that sleeps between
 * messages (HomeFragment's banner) would flood the main looper: off the main thread it really sleeps.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		// On the main thread, real sleeping would block the looper, so the paused clock is only
		// advanced.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the worker thread can still notice it.
			Thread.currentThread().interrupt();
		}
	}
}
