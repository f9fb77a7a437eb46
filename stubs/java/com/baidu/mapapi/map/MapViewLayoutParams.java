/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapViewLayoutParams: a view placed on the map at a LatLng. */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
	public static final int ALIGN_LEFT = 3;
	public static final int ALIGN_CENTER_HORIZONTAL = 4;
	public static final int ALIGN_RIGHT = 5;
	public static final int ALIGN_TOP = 8;
	public static final int ALIGN_BOTTOM = 16;
	public static final int ALIGN_CENTER_VERTICAL = 32;

	public enum ELayoutMode {
		mapMode, absoluteMode
	}

	LatLng position;
	int alignX = ALIGN_CENTER_HORIZONTAL, alignY = ALIGN_BOTTOM;
	int yOffset;

	MapViewLayoutParams() {
		super(WRAP_CONTENT, WRAP_CONTENT);
	}

	/** Only the map mode (views at a LatLng) is kept. */
	public static final class Builder {
		private final MapViewLayoutParams p = new MapViewLayoutParams();

		public Builder position(LatLng position) {
			p.position = position;
			return this;
		}

		/** alignX: which side of the view is at the point, ALIGN_LEFT/RIGHT/CENTER_HORIZONTAL; alignY: ALIGN_TOP/BOTTOM/CENTER_VERTICAL. */
		public Builder align(int alignX, int alignY) {
			p.alignX = alignX;
			p.alignY = alignY;
			return this;
		}

		public Builder yOffset(int yOffset) {
			p.yOffset = yOffset;
			return this;
		}

		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public MapViewLayoutParams build() {
			MapViewLayoutParams q = new MapViewLayoutParams();
			q.position = p.position;
			q.alignX = p.alignX;
			q.alignY = p.alignY;
			q.yOffset = p.yOffset;
			return q;
		}
	}
}
