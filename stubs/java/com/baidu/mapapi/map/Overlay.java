/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something drawn on the map. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {
	BaiduMap map;

	/** Takes the overlay off its map. */
	public void remove() {
		if (map != null) {
			map.remove(this);
		}
		map = null;
	}

	void draw(Canvas canvas) {
	}
}
