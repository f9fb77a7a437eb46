/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a ViewGroup that draws a plain
 * map (background, lines, the phone's position) and lays out the views added with
 * MapViewLayoutParams, and the markers, at their points. A drag pans the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Unlike the SDK view, this draws no map tiles, and onResume and onPause do nothing where the SDK
 * resumes and pauses its rendering.
 */
public class MapView extends ViewGroup {
	private final BaiduMap map = new BaiduMap(this);
	private boolean loaded, dragging;
	private float lastX, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws neither a scale nor zoom controls. */
	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.main.removeCallbacksAndMessages(null);
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof MapViewLayoutParams) {
				MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
				PointF p = map.toScreen(lp.position);
				x = Math.round(p.x) - (lp.alignX == MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL ? w / 2
						: lp.alignX == MapViewLayoutParams.ALIGN_RIGHT ? w : 0);
				y = Math.round(p.y) + lp.yOffset - (lp.alignY == MapViewLayoutParams.ALIGN_CENTER_VERTICAL ? h / 2
						: lp.alignY == MapViewLayoutParams.ALIGN_BOTTOM ? h : 0);
			}
			child.layout(x, y, x + w, y + h);
		}
		if (!loaded && getWidth() > 0 && getHeight() > 0) {
			loaded = true;
			map.main.post(new Runnable() {
				@Override
				public void run() {
					if (map.loadedCallback != null) {
						map.loadedCallback.onMapLoaded();
					}
					moved();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(70, 86, 64)
				: Color.rgb(242, 239, 233));
		for (Overlay o : map.overlays) {
			o.draw(canvas);
		}
		MyLocationData me = map.myLocation;
		if (map.myLocationEnabled && me != null) {
			PointF p = map.toScreen(new LatLng(me.latitude, me.longitude));
			paint.setColor(Color.rgb(30, 110, 230));
			canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
		}
	}

	/**
	 * Only a one-finger drag pans the map here; pinch and rotate gestures, which the SDK map
	 * handles, are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(e.getX() - lastX, e.getY() - lastY) < ViewConfiguration
					.get(getContext()).getScaledTouchSlop()) {
				return true;
			}
			dragging = true;
			map.panBy(e.getX() - lastX, e.getY() - lastY);
			map.changed(false);
			moved();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.changed(true);
			}
			break;
		}
		lastX = e.getX();
		lastY = e.getY();
		return true;
	}
}
