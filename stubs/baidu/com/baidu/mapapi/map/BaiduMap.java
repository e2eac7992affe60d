// Stand-in for the Baidu map and location SDK, which can't be had: only what the app calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/** Map state: centre, zoom, overlays and the "my location" layer, kept in fields and lists. */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 12;
	private OnMapClickListener onMapClickListener;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * Only records the flag and nothing draws traffic, unlike the Baidu SDK, which shows a traffic
	 * layer.
	 */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = new Overlay(options);
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
	}

	/**
	 * Applies the update at once, unlike the Baidu SDK, which animates the map to the new status.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** A click dx, dy pixels from the centre of the view (256-pixel tiles, Mercator scale). */
	void click(float dx, float dy) {
		if (onMapClickListener == null) {
			return;
		}
		double degreesPerPixel = 360.0 / (256 * Math.pow(2, zoom));
		double lat = target.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
		double lng = target.longitude + dx * degreesPerPixel;
		onMapClickListener.onMapClick(new LatLng(lat, lng));
	}
}
