/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions: a line through points. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK rejects a list of fewer than two points with IllegalArgumentException; this stub accepts
 * and draws any list.
 */
public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xff000000;
	private int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay create() {
		return new Overlay() {
			@Override
			void draw(Canvas canvas) {
				Path path = new Path();
				for (LatLng p : points) {
					PointF s = map.toScreen(p);
					if (path.isEmpty()) {
						path.moveTo(s.x, s.y);
					} else {
						path.lineTo(s.x, s.y);
					}
				}
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(color);
				paint.setStrokeWidth(width);
				canvas.drawPath(path, paint);
			}
		};
	}
}
