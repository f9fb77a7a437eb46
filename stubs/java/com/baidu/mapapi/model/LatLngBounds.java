/* Stand-in for the Baidu map SDK's com.baidu.mapapi.model.LatLngBounds: the box around some points. */
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static class Builder {
		private double north = Double.NaN, south, east, west;

		public Builder include(LatLng p) {
			if (Double.isNaN(north)) {
				north = south = p.latitude;
				east = west = p.longitude;
			} else {
				north = Math.max(north, p.latitude);
				south = Math.min(south, p.latitude);
				east = Math.max(east, p.longitude);
				west = Math.min(west, p.longitude);
			}
			return this;
		}

		/** null when no point was included. */
		public LatLngBounds build() {
			return Double.isNaN(north) ? null
					: new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
