/* Stand-in for the Google Maps Android API's com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback. */
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
	void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
