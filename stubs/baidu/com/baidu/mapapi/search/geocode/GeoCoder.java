// Stand-in for the Baidu map and location SDK, which can't be had: only what the app calls.
package com.baidu.mapapi.search.geocode;

import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

/** Reverse geocoding through the platform's android.location.Geocoder, answered on the main thread. */
public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Always returns true and resolves the address with the platform Geocoder on a new thread,
	 * whereas the Baidu SDK sends the query to Baidu's own service.
	 */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = null;
				try {
					List<Address> list = new Geocoder(SDKInitializer.getContext()).getFromLocation(
							option.location.latitude, option.location.longitude, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
							sb.append(a.getAddressLine(i));
						}
						address = sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}
}
