/* Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Marker. */
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}
}
