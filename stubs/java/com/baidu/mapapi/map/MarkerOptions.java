/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Flat markers lie on the map; the stand-in draws every marker the same way. */
	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(position, title, icon);
	}
}
