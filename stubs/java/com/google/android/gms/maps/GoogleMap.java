/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.GoogleMap: keeps the
 * camera and the markers, and shows the markers as pictures on a plain view, placed on a
 * Web-Mercator scale (256 dp for the world at zoom 0) around the camera's target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private MapLayout view;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Moves the camera at once and reports onFinish on the main thread. */
	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		camera = update.position;
		if (view != null) {
			view.requestLayout();
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	public Marker addMarker(MarkerOptions options) {
		if (view != null) {
			ImageView picture = new ImageView(view.getContext());
			picture.setImageBitmap(options.getIcon().bitmap);
			picture.setTag(options.getPosition());
			view.addView(picture);
		}
		return new Marker(options);
	}

	public void clear() {
		if (view != null) {
			view.removeAllViews();
		}
	}

	View makeView(Context context) {
		view = new MapLayout(context);
		return view;
	}

	/** Lays each marker picture out with its bottom centre at its point. */
	private class MapLayout extends ViewGroup {
		MapLayout(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(229, 227, 223));
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			double unit = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
			double[] c = world(camera.target, unit);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				double[] p = world((LatLng) child.getTag(), unit);
				int x = (int) Math.round(p[0] - c[0] + getWidth() / 2.0) - child.getMeasuredWidth() / 2;
				int y = (int) Math.round(p[1] - c[1] + getHeight() / 2.0) - child.getMeasuredHeight();
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}

		private double[] world(LatLng p, double unit) {
			double s = Math.sin(Math.toRadians(p.latitude));
			return new double[] { (p.longitude + 180) / 360 * unit,
					(0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * unit };
		}
	}
}
