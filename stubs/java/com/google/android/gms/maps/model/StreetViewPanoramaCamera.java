/* Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.StreetViewPanoramaCamera. */
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK, bearing isn't normalized and tilt isn't range-checked.
 */
public class StreetViewPanoramaCamera {
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	public static final class Builder {
		private float zoom, tilt, bearing;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public StreetViewPanoramaCamera build() {
			return new StreetViewPanoramaCamera(zoom, tilt, bearing);
		}
	}
}
