// Stand-in for the Baidu map and location SDK, which can't be had: only what the app calls.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
