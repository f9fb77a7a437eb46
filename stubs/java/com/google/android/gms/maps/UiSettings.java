/* Stand-in for the Google Maps Android API's com.google.android.gms.maps.UiSettings: the stand-in map shows no buttons. */
package com.google.android.gms.maps;

public final class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
