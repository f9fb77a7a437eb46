/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: keeps the map's status (target,
 * zoom and the box the view shows, on a Web-Mercator-like scale of 256 dp for the world at zoom 0),
 * its overlays and its listeners. Status changes are reported on the main thread, as the SDK does.
 */
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	final Handler main = new Handler(Looper.getMainLooper());
	private volatile LatLng target = new LatLng(39.915, 116.404);
	private volatile float zoom = 12;
	int mapType = MAP_TYPE_NORMAL;
	boolean myLocationEnabled;
	MyLocationData myLocation;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapStatusChangeListener statusListener;
	OnMapLoadedCallback loadedCallback;
	private OnMarkerClickListener markerListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public float getMinZoomLevel() {
		return 3;
	}

	/** Applies the change at once and reports it (start, change, finish) on the main thread. */
	public void setMapStatus(MapStatusUpdate update) {
		if (update.fit != null) {
			LatLng ne = update.fit.northeast, sw = update.fit.southwest;
			target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			double[] size = size();
			double zx = Math.log(size[0] * 360 / ((ne.longitude - sw.longitude) * size[2])) / Math.log(2);
			double zy = Math.log(size[1] * 360 * Math.cos(Math.toRadians(target.latitude))
					/ ((ne.latitude - sw.latitude) * size[2])) / Math.log(2);
			// a fifth of a zoom level to spare, so markers at the box's edges show whole
			setZoom((float) Math.min(zx, zy) - 0.2f);
		} else if (update.status != null) {
			if (update.status.target != null) {
				target = update.status.target;
			}
			if (!Float.isNaN(update.status.zoom)) {
				setZoom(update.status.zoom);
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				MapStatus status = getMapStatus();
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(status);
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
				view.moved();
			}
		});
	}

	private void setZoom(float z) {
		zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), z));
	}

	public MapStatus getMapStatus() {
		LatLng t = target;
		double[] size = size();
		double unit = size[2] * Math.pow(2, zoom);
		LatLng ne = new LatLng(t.latitude + size[1] / 2 * 360 / unit * Math.cos(Math.toRadians(t.latitude)),
				t.longitude + size[0] / 2 * 360 / unit);
		LatLng sw = new LatLng(mirror(t.latitude, ne.latitude), mirror(t.longitude, ne.longitude));
		return new MapStatus(t, zoom, new LatLngBounds.Builder().include(ne).include(sw).build());
	}

	/** The b whose midpoint with a is exactly c in doubles, so the box's centre is the target. */
	private static double mirror(double c, double a) {
		double b = 2 * c - a;
		for (int i = 0; i < 16 && (a + b) / 2 != c; i++) {
			b = (a + b) / 2 < c ? Math.nextUp(b) : Math.nextDown(b);
		}
		return b;
	}

	/** View width and height in px (the screen's before layout) and the world's width at zoom 0. */
	private double[] size() {
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		boolean laid = view.getWidth() > 0 && view.getHeight() > 0;
		return new double[] { laid ? view.getWidth() : dm.widthPixels,
				laid ? view.getHeight() : dm.heightPixels, 256 * dm.density };
	}

	private double[] world(LatLng p) {
		double unit = size()[2] * Math.pow(2, zoom);
		double s = Math.sin(Math.toRadians(p.latitude));
		return new double[] { (p.longitude + 180) / 360 * unit,
				(0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * unit };
	}

	PointF toScreen(LatLng p) {
		double[] a = world(p), t = world(target);
		return new PointF((float) (a[0] - t[0] + view.getWidth() / 2.0),
				(float) (a[1] - t[1] + view.getHeight() / 2.0));
	}

	/** Moves the target by a drag of dx, dy px. */
	void panBy(float dx, float dy) {
		double unit = size()[2] * Math.pow(2, zoom);
		double[] t = world(target);
		double x = t[0] - dx, y = t[1] - dy;
		target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / unit)))),
				x / unit * 360 - 180);
	}

	void changed(boolean finished) {
		if (statusListener != null) {
			if (finished) {
				statusListener.onMapStatusChangeFinish(getMapStatus());
			} else {
				statusListener.onMapStatusChange(getMapStatus());
			}
		}
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		view.postInvalidate();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	void markerClicked(Marker marker) {
		if (markerListener != null) {
			markerListener.onMarkerClick(marker);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		if (overlay instanceof Marker) {
			Marker m = (Marker) overlay;
			MapViewLayoutParams.Builder lp = new MapViewLayoutParams.Builder().position(m.position);
			view.addView(m.makeView(view), lp.build());
		}
		view.invalidate();
		return overlay;
	}

	void remove(Overlay overlay) {
		overlays.remove(overlay);
		if (overlay instanceof Marker) {
			view.removeView(((Marker) overlay).view);
		}
		view.invalidate();
	}
}
