/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of MapStatus. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	final MapStatus status;
	final LatLngBounds fit;

	MapStatusUpdate(MapStatus status, LatLngBounds fit) {
		this.status = status;
		this.fit = fit;
	}
}
