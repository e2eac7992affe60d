// Stand-in for the Baidu map and location SDK, which can't be had: only what the app calls.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
