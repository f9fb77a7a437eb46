/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: a marker's picture. */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
