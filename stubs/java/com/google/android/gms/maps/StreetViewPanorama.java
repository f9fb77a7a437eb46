/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.StreetViewPanorama: keeps
 * the position and camera; its view shows them in words in place of the imagery.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.Locale;

public class StreetViewPanorama {
	private LatLng position;
	private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
	TextView view;

	/** Gestures and street names belong to the imagery, which the stand-in has not. */
	public void setPanningGesturesEnabled(boolean enabled) {
	}

	public void setUserNavigationEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setStreetNamesEnabled(boolean enabled) {
	}

	public void setPosition(LatLng position) {
		this.position = position;
		show();
	}

	public StreetViewPanoramaCamera getPanoramaCamera() {
		return camera;
	}

	/** Turns at once. */
	public void animateTo(StreetViewPanoramaCamera camera, long duration) {
		this.camera = camera;
		show();
	}

	void show() {
		if (view != null && position != null) {
			view.setText(String.format(Locale.US, "%.5f, %.5f  %.0f°", position.latitude,
					position.longitude, camera.bearing));
		}
	}
}
