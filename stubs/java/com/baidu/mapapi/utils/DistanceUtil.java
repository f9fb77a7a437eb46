/* Stand-in for the Baidu map SDK's com.baidu.mapapi.utils.DistanceUtil. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	/** The great-circle distance in metres (haversine, mean earth radius 6371008.8 m). */
	public static double getDistance(LatLng a, LatLng b) {
		double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
		double s1 = Math.sin((p2 - p1) / 2);
		double s2 = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(s1 * s1 + Math.cos(p1) * Math.cos(p2) * s2 * s2));
	}
}
