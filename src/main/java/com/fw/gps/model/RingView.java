/*
 * Draws the geofence ring centred in the view at radius pixels: a translucent red disc, a solid
 * red rim 3 px wide and a red centre dot of radius 4.
 */
package com.fw.gps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The geofence ring drawn over the map's centre; radius is in pixels. */
public class RingView extends View {
	public double radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = (float) radius;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(48, 255, 0, 0));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(230, 0, 0));
		// The rim's path lies 1.5 px inside r, so its 3 px stroke, centred on that path, reaches
		// exactly r.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - 1.5f, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 4, paint);
	}
}
